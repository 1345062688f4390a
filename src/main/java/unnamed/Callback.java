/*
 * Implements several unrelated one-argument callbacks in a single class, with kind choosing the
 * branch and target holding the object each branch works on. The branches cover printing a
 * collection element, finishing an update check and opening the APK installer, refilling reused
 * Markdown and choice-list views, reading a match group, collecting media references from regex
 * matches, joining question answers, and buffering live chat stream events. The stream branch is
 * used with a StreamEventBuffer, as LiveSession does with kind 6. It merges completion deltas per
 * thread and hands finished batches to the buffer's sink.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import pro.fennovio.MainActivity;

public final class Callback implements Function1 {
    /**
     * Selects the branch in invoke; any value other than 0 to 5 and 7 falls through to the
     * stream-event branch.
     */
    public final int kind;
    /**
     * The captured object for the chosen branch, cast to a different type in each case, so kind
     * and target must be created as a matching pair.
     */
    public final Object target;

    public Callback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke(Object arg) {
        try {
            boolean handled = false;
            MarkdownView markdownView = null;
            ChoiceListView choiceListView = null;
            Object captured = this.target;
            switch (this.kind) {
                case 0:
                    // An element that is the captured collection itself is printed as a marker
                    // instead of through String.valueOf, which avoids recursing into it.
                    return arg == captured ? "(this Collection)" : String.valueOf(arg);
                case 1:
                    UpdateManager updateManager = (UpdateManager) captured;
                    ResultHelper fetchResult = (ResultHelper) arg;
                    Unit unit = Unit.INSTANCE;
                    // Cleared first, whatever the outcome, so the manager no longer reports a
                    // check in progress.
                    updateManager.checkingUpdate = false;
                    MainActivity mainActivity = updateManager.activity;
                    // The result is acted on only while the manager still waits to install;
                    // otherwise it is dropped and Unit is returned.
                    if (updateManager.waitingForInstall) {
                        UpdateDialog dialogHolder = updateManager.progressDialog;
                        if (dialogHolder != null) {
                            dialogHolder.progressText = "Обновление проверено";
                            dialogHolder.statusView.setText("Обновление проверено");
                            dialogHolder.installButton.setEnabled(true);
                        }
                        // fetchResult.value holds either the downloaded APK's Uri or a failure;
                        // exceptionOrNull returns null only on success.
                        Throwable fetchError = ResultHelper.exceptionOrNull(fetchResult.value);
                        if (fetchError == null) {
                            Uri uri = (Uri) fetchResult.value;
                            Object installResult = unit;
                            try {
                                // Without the install-unknown-apps permission, the branch below
                                // asks for it instead of launching the installer.
                                if (mainActivity.getPackageManager().canRequestPackageInstalls()) {
                                    // Flag 1 is Intent.FLAG_GRANT_READ_URI_PERMISSION, which lets
                                    // the installer read the content Uri.
                                    mainActivity.startActivity(new Intent("android.intent.action.VIEW").setDataAndType(uri, "application/vnd.android.package-archive").addFlags(1));
                                } else {
                                    // The old dialog is dismissed before progressDialog is
                                    // overwritten below, so it is not left on screen without a
                                    // reference.
                                    UpdateDialog previousDialog = updateManager.progressDialog;
                                    if (previousDialog != null) {
                                        previousDialog.dismiss();
                                    }
                                    UpdateDialog permissionDialog = new UpdateDialog(mainActivity);
                                    permissionDialog.bindAction("Разрешите установку приложений из Corvane. После возвращения установка продолжится автоматически.", "Остался один шаг", "Разрешение Android на установку", "Открыть настройки", new UpdateTask(permissionDialog, updateManager));
                                    permissionDialog.show();
                                    updateManager.progressDialog = permissionDialog;
                                }
                            } catch (Throwable th) {
                                // Any failure in launching or building the dialogs becomes a
                                // ResultFailure, so the toast below is the single error path.
                                installResult = new ResultFailure(th);
                            }
                            Throwable installError = ResultHelper.exceptionOrNull(installResult);
                            if (installError != null) {
                                String message = installError.getMessage();
                                if (message == null) {
                                    message = "Не удалось открыть установку";
                                }
                                UiFactory.showToast(mainActivity, message);
                            }
                        } else {
                            // The check failed: the error text goes into the existing dialog and
                            // the install button is enabled again.
                            UpdateDialog errorDialog = updateManager.progressDialog;
                            if (errorDialog != null) {
                                String message2 = fetchError.getMessage();
                                if (message2 == null) {
                                    message2 = "Не удалось проверить APK";
                                }
                                errorDialog.progressText = message2;
                                errorDialog.statusView.setText(message2);
                                errorDialog.installButton.setEnabled(true);
                            }
                        }
                    }
                    return unit;
                case 2:
                    String markdown = (String) captured;
                    View view = (View) arg;
                    // Update-in-place function for a reused child, as ContentHostLayout calls it:
                    // false when the view is not a MarkdownView, so the caller builds a new view
                    // instead.
                    if (view instanceof MarkdownView) {
                        markdownView = (MarkdownView) view;
                    }
                    if (markdownView != null) {
                        markdownView.setMarkdown(markdown);
                        handled = true;
                    }
                    return Boolean.valueOf(handled);
                case 3:
                    List items = (List) captured;
                    View itemView = (View) arg;
                    // Same contract as the Markdown branch, for a ChoiceListView filled with the
                    // captured list.
                    if (itemView instanceof ChoiceListView) {
                        choiceListView = (ChoiceListView) itemView;
                    }
                    if (choiceListView != null) {
                        choiceListView.setItems(items);
                        handled = true;
                    }
                    return Boolean.valueOf(handled);
                case 4:
                    return ((MatchValues) captured).group((Integer) arg);
                case 5:
                    Map assets = (LinkedHashMap) captured;
                    MatchHit regexMatch = (MatchHit) arg;
                    // Group 1, trimmed and compared ignoring case, picks the media type:
                    // "generated video" gives "video", any other text gives "image"; group 2 is
                    // the URL.
                    String mediaType = StringUtils.equalsIgnoreCaseNullable(StringUtils.trim((String) ((MatchGroups) regexMatch.getGroups()).get(1)).toString(), "generated video") ? "video" : "image";
                    String mediaUrl = (String) ((MatchGroups) regexMatch.getGroups()).get(2);
                    // Keyed by the (type, url) pair, so a repeated reference to the same media
                    // keeps one entry in the LinkedHashMap, in first-seen order.
                    assets.put(new GraphQlVariable(mediaType, mediaUrl), ChatUi.buildJsonObject(new GraphQlVariable("type", mediaType), new GraphQlVariable("url", mediaUrl)));
                    // Returns an empty string as the text for this match.
                    return "";
                case 7: {
                    // The element at the given index of a JSONArray, as text (ask_question answers):
                    // a question's answers, one array each (SubmitClickListener), joined with ", ".
                    JSONArray answer = ((JSONArray) captured).optJSONArray((Integer) arg);
                    if (answer == null) {
                        return ((JSONArray) captured).optString((Integer) arg);
                    }
                    StringBuilder joined = new StringBuilder();
                    for (int i = 0; i < answer.length(); i++) {
                        joined.append(i > 0 ? ", " : "").append(answer.optString(i));
                    }
                    return joined.toString();
                }
                default:
                    StreamEventBuffer streamEventBuffer = (StreamEventBuffer) captured;
                    JSONObject event = (JSONObject) arg;
                    // Every read and change of the buffer's pending map and flags happens under
                    // its monitor.
                    synchronized (streamEventBuffer) {
                        // Once the buffer is closed, as LiveSession does on reconnect, incoming
                        // events are ignored.
                        if (!streamEventBuffer.closed) {
                            JSONObject userEvents = event.optJSONObject("chatThreadUserEvents");
                            JSONObject completionStream = userEvents != null ? userEvents.optJSONObject("completionStream") : null;
                            String eventKind = userEvents != null ? ChatUi.optStringOrDefault(userEvents, "kind", "") : null;
                            // Only unfinished COMPLETION_STREAM events are merged; a done stream
                            // or any other event takes the else branch.
                            if (ChatUtilsKt.areEqual(eventKind, "COMPLETION_STREAM") && completionStream != null && !completionStream.optBoolean("done")) {
                                String threadId = ChatUi.optStringOrDefault(userEvents, "threadId", "");
                                // The segment key joins insert index, phase and tool name with
                                // "|"; for example 2, "answer" and "search" give
                                // "2|answer|search".
                                String segmentKey = ListUtils.joinToString(ChatUtilsKt.listOfAll(completionStream.opt("assistantInsertAtIndex"), completionStream.opt("phase"), completionStream.opt("toolName")), "|", null, 62);
                                MessageBuffer current = (MessageBuffer) streamEventBuffer.pending.get(threadId);
                                // When a thread moves to a new segment, everything buffered so far
                                // is flushed to the sink first, so two segments are never merged
                                // into one buffer.
                                if (current != null && !current.name.equals(segmentKey)) {
                                    streamEventBuffer.sink.invoke(streamEventBuffer.drain());
                                }
                                LinkedHashMap pending = streamEventBuffer.pending;
                                MessageBuffer messageBuffer = (MessageBuffer) pending.get(threadId);
                                if (messageBuffer == null) {
                                    // The event is copied through a toString round trip, so later
                                    // changes to the caller's JSONObject do not reach the buffered
                                    // one.
                                    messageBuffer = new MessageBuffer(new JSONObject(event.toString()), segmentKey);
                                    pending.put(threadId, messageBuffer);
                                }
                                // A contentSnapshot replaces the accumulated text and marks the
                                // buffer finished; otherwise contentDelta is appended. isNull is
                                // true both for a missing key and for JSON null.
                                if (!completionStream.isNull("contentSnapshot")) {
                                    messageBuffer.finished = true;
                                    messageBuffer.textBuffer.setLength(0);
                                    messageBuffer.textBuffer.append(ChatUi.optStringOrDefault(completionStream, "contentSnapshot", ""));
                                } else {
                                    messageBuffer.textBuffer.append(ChatUi.optStringOrDefault(completionStream, "contentDelta", ""));
                                }
                                messageBuffer.outputBuffer.append(ChatUi.optStringOrDefault(completionStream, "reasoningDelta", ""));
                                // At most one flush is scheduled at a time; the flag keeps each
                                // delta from posting its own flushTask.
                                if (!streamEventBuffer.scheduled) {
                                    streamEventBuffer.scheduled = true;
                                    streamEventBuffer.handler.invoke(streamEventBuffer.flushTask);
                                }
                            } else {
                                // Pending buffers are drained first, so deltas already received
                                // reach the sink ahead of this event.
                                ArrayList drained = streamEventBuffer.drain();
                                streamEventBuffer.sink.invoke(ListUtils.plusElement(drained, event));
                            }
                        }
                    }
                    return Unit.INSTANCE;
            }
        } catch (Throwable thrown) {
            // Checked exceptions, such as JSONException from the JSON copy, leave invoke unchanged
            // and unwrapped.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions (such as JSONException) without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
