/*
 * Bundles several chat-screen actions into one object that can serve as a Task or a Transformer.
 * invoke() switches on kind and casts the three captured values to the types that branch expects,
 * so a caller must pass them in matching order. The branches cover menu and project picks, an
 * attachment upload with a 25 MB cap, building a send-message request, renaming a thread over
 * GraphQL, choosing streamed reasoning text, building tool-status labels and sharing a media link.
 * Several branches only set up work and pass it to the activity's runInBackground with a follow-up
 * callback. Any throwable from a branch leaves invoke() unchanged through rethrow, checked ones
 * included.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import pro.fennovio.MainActivity;
import pro.fennovio.MediaActivity;

/**
 * Shared callback holder; {@code kind} selects which action runs on the three captured values.
 */
public final class ChatSource implements Task, Transformer {
    /**
     * Values 0 to 8 pick a branch of invoke(), and any other value runs the share branch.
     */
    public final int kind;
    /**
     * The meaning of first, second and third changes with kind, but transform() always reads them
     * as activity, thread and user message.
     */
    public final Object first;
    public final Object second;
    public final Object third;

    /**
     * kind comes last here, after the three captured values, unlike the field order.
     */
    public ChatSource(Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public Object invoke() {
        // The outer try only exists to route every throwable, checked ones included, through
        // rethrow.
        try {
            switch (this.kind) {
                case 0: {
                    PopupWindow popup = (PopupWindow) first;
                    Function1 onModelChange = (Function1) second;
                    MenuItem item = (MenuItem) third;
                    popup.dismiss();
                    onModelChange.invoke(item.id);
                    return Unit.INSTANCE;
                }
                case 1: {
                    MainActivity activity = (MainActivity) first;
                    Uri uri = (Uri) second;
                    String threadId = (String) third;
                    try {
                        // A provider that reports no MIME type gets application/octet-stream,
                        // which later maps to the upload kind document.
                        String cmt = activity.getContentResolver().getType(uri);
                        if (cmt == null) {
                            cmt = "application/octet-stream";
                        }
                        // This fallback name is kept when the cursor is null or has no first row.
                        String str = "attachment";
                        Cursor c = activity.getContentResolver().query(uri, new String[]{"_display_name", "_size"}, null, null, null);
                        if (c != null) {
                            try {
                                if (c.moveToFirst()) {
                                    str = c.getString(0);
                                    // 26214400 bytes = 25 MB upload limit
                                    if (!c.isNull(1) && c.getLong(1) > 26214400L) {
                                        // The reported size lets an oversize file be rejected
                                        // before any bytes are read. A null size column skips this
                                        // check and leaves it to the byte count below.
                                        throw new IllegalArgumentException("Максимум 25 МБ");
                                    }
                                }
                            } catch (Throwable th) {
                                // On failure the cursor is closed with any close error attached as
                                // suppressed, and then the original throwable propagates. The
                                // normal path closes it just after the try.
                                ChatLayouts.closeWithSuppressed(c, th);
                                throw th;
                            }
                            c.close();
                        }
                        InputStream input = activity.getContentResolver().openInputStream(uri);
                        byte[] bytes;
                        try {
                            ByteArrayOutputStream out = new ByteArrayOutputStream();
                            // Reading in 8192-byte chunks holds at most one chunk past the limit.
                            // For example, after 3200 full chunks out holds exactly 26214400
                            // bytes, the loop runs once more, and the resulting 26222592 bytes
                            // fail the check below.
                            byte[] buf = new byte[8192];
                            // stops once the limit is passed; the size check below rejects the file
                            while (out.size() <= 26214400) {
                                int read = input.read(buf);
                                if (read < 0) {
                                    break;
                                }
                                out.write(buf, 0, read);
                            }
                            bytes = out.toByteArray();
                        } catch (Throwable th) {
                            ChatLayouts.closeWithSuppressed(input, th);
                            throw th;
                        }
                        input.close();
                        // This check catches files whose size the provider did not report or
                        // reported too small.
                        if (bytes.length > 26214400) {
                            throw new IllegalArgumentException("Максимум 25 МБ");
                        }
                        // Only the MIME prefix decides the upload kind: image/png gives image,
                        // audio/ogg gives audio and video/mp4 gives video. Anything else,
                        // including application/octet-stream, gives document.
                        String kind = StringUtils.startsWithOptionalIgnoreCase(cmt, "image/", false) ? "image" : StringUtils.startsWithOptionalIgnoreCase(cmt, "audio/", false) ? "audio" : StringUtils.startsWithOptionalIgnoreCase(cmt, "video/", false) ? "video" : "document";
                        // The bytes go up as the multipart field file, with threadId and kind as
                        // extra fields. The response must carry mediaId, or getString throws.
                        JSONObject json = activity.getApi().uploadMultipart("/chat-media/upload", "file", bytes, str, cmt, MapUtils.mapOf(new GraphQlVariable("threadId", threadId), new GraphQlVariable("kind", kind)), true);
                        String id = json.getString("mediaId");
                        // The result pairs the server's mediaId with the display name, using
                        // GraphQlVariable as a two-value holder.
                        GraphQlVariable graphQlVariable = new GraphQlVariable(id, str);
                        return graphQlVariable;
                    } finally {
                        // Because this runs in finally, the UI action for this thread is posted to
                        // the UI thread whether the upload succeeded or threw.
                        activity.runOnUiThread(new UiAction(activity, threadId, 0));
                    }
                }
                case 2: {
                    LinearLayout layout = (LinearLayout) first;
                    MainActivity activity = (MainActivity) second;
                    AlertDialog dialog = (AlertDialog) third;
                    // Old content is cleared and a loading label (Загрузка…) is shown before the
                    // background load starts, so stale entries are gone while it runs.
                    layout.removeAllViews();
                    layout.addView(ViewFactory.createLabelText(activity, "Загрузка…", 13.0f));
                    activity.runInBackground(true, new ActivityTask(activity, 7), new DialogUpdater(dialog, layout, activity));
                    return Unit.INSTANCE;
                }
                case 3: {
                    EditText editProject = (EditText) first;
                    MainActivity activity = (MainActivity) second;
                    LinearLayout genMedia = (LinearLayout) third;
                    // The input is trimmed first, so a name made only of spaces counts as empty
                    // and nothing is started.
                    String name = StringUtils.trim(editProject.getText().toString()).toString();
                    if (name.length() == 0) {
                        return Unit.INSTANCE;
                    }
                    activity.runInBackground(true, new AddAction(activity, name, 4), new SettingsSectionBinder(activity, genMedia, 3));
                    return Unit.INSTANCE;
                }
                case 4: {
                    MainActivity activity = (MainActivity) first;
                    String text = (String) second;
                    Integer replaceIdx = (Integer) third;
                    JSONObject curThread = activity.currentThread;
                    // Without an open thread there is nowhere to send, so nothing happens.
                    if (curThread == null) {
                        return Unit.INSTANCE;
                    }
                    JSONObject model = null;
                    // The loop looks for the entry in activity.messages whose id equals
                    // activity.model, and the first match wins. With no match, model stays null
                    // and the plain send path is taken.
                    for (Object item : activity.messages) {
                        if (ChatUi.optStringOrDefault((JSONObject) item, "id", "").equals(activity.model)) {
                            model = (JSONObject) item;
                            break;
                        }
                    }
                    JSONObject model2 = model;
                    GraphQlVariable[] graphQlVariableArr = new GraphQlVariable[5];
                    graphQlVariableArr[0] = new GraphQlVariable("threadId", ChatUi.optStringOrDefault(curThread, "id", ""));
                    GraphQlVariable[] graphQlVariableArr2 = new GraphQlVariable[3];
                    graphQlVariableArr2[0] = new GraphQlVariable("role", "user");
                    graphQlVariableArr2[1] = new GraphQlVariable("content", text);
                    JSONArray jSONArray = new JSONArray();
                    // mediaIds is a new JSONArray built from activity.history as it stands at this
                    // moment.
                    graphQlVariableArr2[2] = new GraphQlVariable("mediaIds", new JSONArray(activity.history));
                    // The messages array holds only the one new user message, which matches
                    // inputMessagesOnly being true.
                    graphQlVariableArr[1] = new GraphQlVariable("messages", jSONArray.put(ChatUi.buildJsonObject(graphQlVariableArr2)));
                    graphQlVariableArr[2] = new GraphQlVariable("inputMessagesOnly", (Object) true);
                    graphQlVariableArr[3] = new GraphQlVariable("stream", (Object) true);
                    graphQlVariableArr[4] = new GraphQlVariable("webSearch", (Object) false);
                    JSONObject parts = ChatUi.buildJsonObject(graphQlVariableArr);
                    // The literal auto is sent as model, and any other value is sent under
                    // modelMongoId.
                    if (ChatUtilsKt.areEqual(activity.model, "auto")) {
                        parts.put("model", "auto");
                    } else {
                        parts.put("modelMongoId", activity.model);
                    }
                    // When an earlier user message is replaced, the tail and the assistant reply
                    // both start right after it. For example, replaceIdx 2 gives
                    // replaceUserMessageIndex 2, tailStartIndex 3 and assistantInsertAtIndex 3.
                    if (replaceIdx != null) {
                        parts.put("replaceUserMessageIndex", replaceIdx.intValue());
                        parts.put("tailStartIndex", replaceIdx.intValue() + 1);
                        parts.put("assistantInsertAtIndex", replaceIdx.intValue() + 1);
                    }
                    JSONObject mg = model2 != null ? model2.optJSONObject("mediaGeneration") : null;
                    // A matched entry with a mediaGeneration object first shows extra media fields
                    // and sends through RequestCallback. Everything else sends at once via
                    // onThreadCreated. Each path returns right after, so only one of them runs.
                    if (mg != null) {
                        ChatUi.showMediaFields(activity, model2, text, new RequestCallback(parts, activity, text, 1));
                        return Unit.INSTANCE;
                    }
                    ChatUi.onThreadCreated(parts, activity, text);
                    return Unit.INSTANCE;
                }
                case 5: {
                    MainActivity activity = (MainActivity) first;
                    JSONObject active = (JSONObject) second;
                    List titles = (List) third;
                    ApiClient api = activity.getApi();
                    // This renames the thread whose id comes from active to the first element of
                    // titles and returns the raw query result. An empty titles list throws before
                    // any request is made.
                    return ApiClient.queryGraphql(api, "mutation RenameChatThread($id: String!, $title: String!) {\n    renameChatThread(id: $id, title: $title) {\n      id title updatedAt chatModel inputDraft pinned pinnedRank projectId lastContextTokens pendingQuestion { questions { executionId header question options { label description } multiple } currentIndex answers }\n\n      messages {\n        id\n        usage { id kind threadId status startedAt durationMs points operations { id kind model provider startedAt durationMs points status promptTokens completionTokens estimated pricing } }\n        role\n        content\n        reasoningContent\n        model\n        parts {\n          type\n          text\n          url\n          shareUrl\n          mimeType\n          language\n          action\n        }\n        webSearchSources {\n          title\n          url\n        }\n        toolCalls {\n          id\n          name\n          arguments\n        }\n        toolCallId\n      }\n    }\n  }", ChatUi.buildJsonObject(new GraphQlVariable("id", ChatUi.optStringOrDefault(active, "id", "")), new GraphQlVariable("title", titles.get(0))), false, null, 28);
                }
                case 6: {
                    PopupWindow popup = (PopupWindow) first;
                    SearchPanel panel = (SearchPanel) second;
                    String pid = (String) third;
                    popup.dismiss();
                    // The project id is stored before renderProjectChip and clearSearch run.
                    panel.selectedProjectId = pid;
                    panel.renderProjectChip();
                    panel.clearSearch();
                    return Unit.INSTANCE;
                }
                case 7: {
                    MessageNavigatorView navigator = (MessageNavigatorView) first;
                    String threadId = (String) second;
                    ChatRow message = (ChatRow) third;
                    // With no current thread the left side of the comparison is null, so the
                    // result is the empty string.
                    JSONObject curThread = navigator.activity.currentThread;
                    // streamed text only belongs to the active message of the open thread
                    return ChatUtilsKt.areEqual(curThread != null ? ChatUi.optStringOrDefault(curThread, "id", "") : null, threadId) && ChatUtilsKt.areEqual(message.key, navigator.reasoningKey) ? navigator.activity.reasoningText : "";
                }
                case 8: {
                    String toolCallName = (String) first;
                    String content = (String) second;
                    MessageNavigatorView navigator = (MessageNavigatorView) third;
                    TextView text;
                    // Only a web_search call whose content still equals its running status text
                    // gets body styling, and every other tool line gets muted label text. Trimming
                    // lets a name with stray spaces still match web_search.
                    if (ChatUtilsKt.areEqual(StringUtils.trim(toolCallName).toString(), "web_search") && ChatUtilsKt.areEqual(content, ToolCallUtils.getToolStatusText(toolCallName, "running"))) {
                        text = ViewFactory.createBodyText(navigator.activity, content, 14.0f);
                    } else {
                        TextView textView = ViewFactory.createLabelText(navigator.activity, content, 14.0f);
                        textView.setTextColor(navigator.activity.defaults.muted);
                        text = textView;
                    }
                    return text;
                }
                default: {
                    ApiClient api = (ApiClient) first;
                    MediaActivity activity = (MediaActivity) second;
                    String url = (String) third;
                    // An absent shareUrl extra counts as empty, which falls back to url below.
                    String shareUrl = "";
                    String stringExtra = activity.getIntent().getStringExtra("shareUrl");
                    if (stringExtra != null) {
                        shareUrl = stringExtra;
                    }
                    // A non-blank shareUrl from the launching intent wins over url, and whichever
                    // is chosen passes through resolveUrl before sharing.
                    String site = api.resolveUrl(!StringUtils.isBlank(shareUrl) ? shareUrl : url);
                    // A plain-text send intent is wrapped in a system chooser titled Поделиться
                    // (Share).
                    Intent chooser = Intent.createChooser(new Intent("android.intent.action.SEND").setType("text/plain").putExtra("android.intent.extra.TEXT", site), "Поделиться");
                    activity.startActivity(chooser);
                    return Unit.INSTANCE;
                }
            }
        } catch (Throwable error) {
            // rethrow never returns, and the throw keyword only satisfies the compiler.
            throw rethrow(error);
        }
    }

    @Override
    public Object transform(Object result, Serializable cap) {
        MainActivity activity = (MainActivity) this.first;
        JSONObject active = (JSONObject) this.second;
        JSONObject userMessage = (JSONObject) this.third;
        JSONObject envelope = (JSONObject) result;
        String text = (String) cap;
        activity.runInBackground(true, new ActionTask2(activity, active, userMessage, envelope, text, 5), new ToolCallFormatter(7));
        return Unit.INSTANCE;
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
