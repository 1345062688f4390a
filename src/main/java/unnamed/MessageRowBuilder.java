/*
 * Turns one entry of a chat message list into an Android view tree, toggles a reasoning block, or
 * delays a reconnect, depending on which constructor built the task and what it stored in kind.
 * The row path works on a private copy of the message JSON. It rewrites and normalizes parts, then
 * chooses which media, text and tool-call results to render. It also assembles the copy text and
 * lays out the bubble, its action chips and an assistant footer with usage, model name and web
 * sources. Shared state lives on MainActivity: visibleProjects decides which source lists start
 * expanded, pendingThreads marks usage rows, and selectedItems holds the open reasoning blocks.
 * Any exception, including the checked JSONException, leaves invoke unchecked through sneakyThrow.
 */
package unnamed;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import pro.fennovio.MainActivity;

/**
 * One Task with three behaviours picked by kind: kind 0 builds the view for one chat message, kind 1
 * schedules the live session's reconnect, kind 2 shows or hides a reasoning block. The constructor
 * sets kind, and the fields payload, target and index mean different things for each kind.
 */
public final class MessageRowBuilder implements Task {
    /**
     * Selects the branch in invoke; 0 builds a row, 2 toggles reasoning, and every other value
     * takes the reconnect branch.
     */
    public final int kind;
    /**
     * Kind 0 holds the whole message list, kind 1 the LiveSession, kind 2 null.
     */
    public final Object payload;
    /**
     * Kind 0 holds the MessageNavigatorView whose activity supplies context, kind 1 the
     * MainActivity, kind 2 the ReasoningView.
     */
    public final KeyEvent.Callback target;
    /**
     * Kind 0 holds the position of the message to render within payload, kind 1 the int handed to
     * the delayed UiRunnable, kind 2 always 0.
     */
    public final int index;

    /**
     * Kind 0 constructor; index must be a valid position in messages, because invoke calls
     * messages.get(index) without a bounds check.
     */
    public MessageRowBuilder(MessageNavigatorView messageNavigator, List messages, int index) {
        kind = 0;
        this.target = messageNavigator;
        this.payload = messages;
        this.index = index;
    }

    /**
     * Runs the behaviour chosen by kind and returns the built View for kind 0 or Unit for kinds 1
     * and 2. Every throwable is caught at the end and rethrown unchecked.
     */
    @Override
    public final Object invoke() {
        try {
            int kind = this.kind;
            Object payload = this.payload;
            int index = this.index;
            KeyEvent.Callback target = this.target;
            switch (kind) {
                case 0: {
                    MessageNavigatorView owner = (MessageNavigatorView) target;
                    List messages = (List) payload;
                    MainActivity activity = owner.activity;
                    // Throws NullPointerException at once if the navigator has no activity, before
                    // any view work starts.
                    activity.getClass();
                    // Holds the message keys whose source lists are expanded; the key for this row
                    // is built further down and looked up here.
                    Set expandedSources = activity.visibleProjects;
                    String messageJson = ((JSONObject) messages.get(index)).toString();
                    // Round-tripping through a string gives a deep copy, so the edits below to
                    // content, parts and reasoningContent never touch the JSON object held in the
                    // caller's list.
                    JSONObject original = new JSONObject(messageJson);
                    String assistantText = ToolCallUtils.getMessageText(original);
                    String noModel = "";
                    // When the text from getMessageText differs from the raw content field, the
                    // display text replaces content. Text parts that repeat the old content are
                    // then blanked. For example, content "Hi " and a text part "Hi" match after
                    // trimming, so that part's text becomes "".
                    if (!assistantText.equals(ChatUi.optStringOrDefault(original, "content", ""))) {
                        String contentText = ChatUi.optStringOrDefault(original, "content", "");
                        original.put("content", assistantText);
                        Iterable parts = ChatUi.getObjectList(original, "parts");
                        // Matches are gathered first and blanked in a second loop, so the parts
                        // array is not changed while it is being iterated.
                        ArrayList duplicateParts = new ArrayList<>();
                        for (Object item : parts) {
                            JSONObject part = (JSONObject) item;
                            if (ChatUi.optStringOrDefault(part, "type", "").equals("text")
                                    && ChatUtilsKt.areEqual(StringUtils.trim(ChatUi.optStringOrDefault(part, "text", "")).toString(), StringUtils.trim(contentText).toString())) {
                                duplicateParts.add(item);
                            }
                        }
                        int duplicateCount = duplicateParts.size();
                        int i = 0;
                        while (i < duplicateCount) {
                            Object item = duplicateParts.get(i);
                            i++;
                            ((JSONObject) item).put("text", "");
                        }
                    }
                    // The copy drops any reasoning text before the row is built; the original list
                    // entry keeps it.
                    original.put("reasoningContent", "");
                    // Computed from the unmodified list, so it reflects the stored messages rather
                    // than the edited copy.
                    boolean isFinalReply = ToolCallUtils.isFinalAssistantReply(messages, index);
                    // Messages with role "tool" skip all of this and end at the empty View at the
                    // bottom of case 0. Their content is read only when an assistant tool call
                    // looks up its result.
                    if (!ChatUi.optStringOrDefault(original, "role", "").equals("tool")) {
                        Iterable toolCalls = ChatUi.getObjectList(original, "toolCalls");
                        ArrayList mediaToolCalls = new ArrayList<>();
                        // Only calls whose name passes isMediaTool are kept. Their results are
                        // rendered later inside this message's bubble.
                        for (Object item : toolCalls) {
                            JSONObject toolCall = (JSONObject) item;
                            Map labels = ToolCallUtils.toolStatusLabels;
                            if (ToolCallUtils.isMediaTool(ChatUi.optStringOrDefault(toolCall, "name", ""))) {
                                mediaToolCalls.add(item);
                            }
                        }
                        // When isToolOnlyMessage accepts the copy, an empty View stands in for the
                        // row.
                        if (ToolCallUtils.isToolOnlyMessage(original)) {
                            return new View(activity);
                        }
                        boolean isUser = ChatUi.optStringOrDefault(original, "role", "").equals("user");
                        JSONObject currentThread = activity.currentThread;
                        String threadId = currentThread != null ? ChatUi.optStringOrDefault(currentThread, "id", "") : null;
                        String messageId = ChatUi.optStringOrDefault(original, "id", "");
                        // Key used for expanded sources. For example, thread "t1" with a blank
                        // message id at index 5 gives "t1:5". With no current thread, the prefix
                        // is the text "null".
                        String messageKey = threadId + ":" + (StringUtils.isBlank(messageId) ? String.valueOf(index) : messageId);
                        LinearLayout messageRow = ViewFactory.createVerticalLayout(activity);
                        messageRow.setTag(isUser ? "user-message" : null);
                        int startGravity = 8388611;
                        // Gravity END for user rows and START for the rest, so user messages sit
                        // on the trailing side.
                        messageRow.setGravity(isUser ? 8388613 : 8388611);
                        // Full width, height wrapping the content, with 10dp below each row.
                        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(-1, -2);
                        rowParams.bottomMargin = ViewFactory.dp(activity, 10);
                        messageRow.setLayoutParams(rowParams);
                        Iterable rawParts = ChatUi.getObjectList(original, "parts");
                        int partCount = CollectionUtils.sizeOrDefault(rawParts);
                        ArrayList normalizedParts = new ArrayList<>(partCount);
                        // Each part is copied, and its type is trimmed and lowercased with
                        // Locale.ROOT so the result does not depend on the device language. For
                        // example, " Image " becomes "image". The original parts stay untouched.
                        for (JSONObject part : (Iterable<JSONObject>) rawParts) {
                            String partJson = part.toString();
                            JSONObject copy = new JSONObject(partJson);
                            String type = StringUtils.trim(ChatUi.optStringOrDefault(part, "type", "")).toString().toLowerCase(Locale.ROOT);
                            // Forces a NullPointerException if trimming ever produced null, before
                            // the value is stored.
                            type.getClass();
                            copy.put("type", type);
                            normalizedParts.add(copy);
                        }
                        // The outer vertical layout; the footer, source list and finally the
                        // bubble row are added to it.
                        ViewGroup container = messageRow;
                        ArrayList blocks = ChatUi.splitCodeFences(ChatUi.optStringOrDefault(original, "content", ""));
                        ArrayList textBlocks = new ArrayList<>();
                        int blockCount = blocks.size();
                        int blockIndex = 0;
                        while (blockIndex < blockCount) {
                            Object block = blocks.get(blockIndex);
                            blockIndex++;
                            // Blocks with a null language are plain text outside code fences. Only
                            // these are scanned for markdown images, so image syntax inside a
                            // fenced code block is ignored.
                            if (((RawBlock) block).language == null) {
                                textBlocks.add(block);
                            }
                        }
                        ArrayList markdownMedia = new ArrayList<>();
                        int textBlockCount = textBlocks.size();
                        int textBlockIndex = 0;
                        while (textBlockIndex < textBlockCount) {
                            Object block = textBlocks.get(textBlockIndex);
                            textBlockIndex++;
                            MutableCollectionUtils.addAll(markdownMedia, ChatUtilsKt.parseImageMarkdown(((RawBlock) block).text).media);
                        }
                        Iterable mediaTypes = ChatUtilsKt.listOfAll(new String[]{"image", "video"});
                        ArrayList mediaParts = new ArrayList<>();
                        // Images are handled first, then videos, so every image precedes every
                        // video in mediaParts.
                        for (String mediaType : (Iterable<String>) mediaTypes) {
                            ArrayList matching = new ArrayList<>();
                            int normalizedCount = normalizedParts.size();
                            int partIndex = 0;
                            while (partIndex < normalizedCount) {
                                Object item = normalizedParts.get(partIndex);
                                partIndex++;
                                JSONObject part = (JSONObject) item;
                                // A structured part counts only when its type matches and it has a
                                // non-blank url. An image part with a blank url lands in neither
                                // this list nor otherParts, so it is never rendered.
                                if (ChatUi.optStringOrDefault(part, "type", "").equals(mediaType) && !StringUtils.isBlank(ChatUi.optStringOrDefault(part, "url", ""))) {
                                    matching.add(item);
                                }
                            }
                            // Fall back to media embedded in the markdown text
                            if (matching.isEmpty()) {
                                matching = new ArrayList<>();
                                int markdownCount = markdownMedia.size();
                                int markdownIndex = 0;
                                while (markdownIndex < markdownCount) {
                                    Object item = markdownMedia.get(markdownIndex);
                                    markdownIndex++;
                                    if (ChatUi.optStringOrDefault((JSONObject) item, "type", "").equals(mediaType)) {
                                        matching.add(item);
                                    }
                                }
                            }
                            // Duplicates by url are dropped and the first one is kept. For
                            // example, two image parts with url "a" and one with url "b" give [a,
                            // b].
                            HashSet seenUrls = new HashSet<>();
                            ArrayList uniqueParts = new ArrayList<>();
                            int matchingCount = matching.size();
                            int matchingIndex = 0;
                            while (matchingIndex < matchingCount) {
                                Object item = matching.get(matchingIndex);
                                matchingIndex++;
                                if (seenUrls.add(ChatUi.optStringOrDefault((JSONObject) item, "url", ""))) {
                                    uniqueParts.add(item);
                                }
                            }
                            // The fallback is chosen per type. A message with structured video
                            // parts but only markdown images therefore shows the markdown images
                            // and the structured videos.
                            MutableCollectionUtils.addAll(mediaParts, uniqueParts);
                        }
                        ArrayList otherParts = new ArrayList<>();
                        int otherCount = normalizedParts.size();
                        int otherIndex = 0;
                        while (otherIndex < otherCount) {
                            Object item = normalizedParts.get(otherIndex);
                            otherIndex++;
                            JSONObject part = (JSONObject) item;
                            // Keeps every part that is not an image or video, including text,
                            // code, file and audio, in its original order.
                            if (!ChatUtilsKt.listOfAll(new String[]{"image", "video"}).contains(ChatUi.optStringOrDefault(part, "type", ""))) {
                                otherParts.add(item);
                            }
                        }
                        // Non-media parts come first and the deduplicated media after them, which
                        // is the order the bubble renders them in.
                        ArrayList allParts = ListUtils.plus(otherParts, mediaParts);
                        boolean hasAttachments = false;
                        int allCount = allParts.size();
                        int allIndex = 0;
                        while (allIndex < allCount) {
                            Object item = allParts.get(allIndex);
                            allIndex++;
                            JSONObject part = (JSONObject) item;
                            // The scan stops at the first typed part with a non-blank url. Any
                            // such attachment hides the copy and edit actions below.
                            if (ChatUtilsKt.listOfAll(new String[]{"image", "video", "audio", "file"}).contains(ChatUi.optStringOrDefault(part, "type", ""))
                                    && !StringUtils.isBlank(ChatUi.optStringOrDefault(part, "url", ""))) {
                                hasAttachments = true;
                                break;
                            }
                        }
                        // Collects the distinct text pieces that the copy action joins into one
                        // string.
                        BlockListBuilder copyParts = new BlockListBuilder(10);
                        String reasoning = ChatUi.optStringOrDefault(original, "reasoningContent", "");
                        if (StringUtils.isBlank(reasoning)) {
                            reasoning = null;
                        }
                        // Reasoning goes first, then content, then text and code parts, and that
                        // order is kept in the copied text.
                        if (reasoning != null) {
                            copyParts.add(reasoning);
                        }
                        String content = ChatUi.optStringOrDefault(original, "content", "");
                        if (StringUtils.isBlank(content)) {
                            content = null;
                        }
                        if (content != null) {
                            copyParts.add(content);
                        }
                        // Read from the edited copy's raw parts rather than the normalized ones,
                        // so the types are compared exactly as stored. Parts blanked earlier are
                        // skipped here because they are blank.
                        Iterable partsForCopy = ChatUi.getObjectList(original, "parts");
                        ArrayList textParts = new ArrayList<>();
                        for (Object item : partsForCopy) {
                            JSONObject part = (JSONObject) item;
                            if (ChatUtilsKt.listOfAll(new String[]{"text", "code"}).contains(ChatUi.optStringOrDefault(part, "type", ""))) {
                                textParts.add(item);
                            }
                        }
                        int textPartCount = textParts.size();
                        int textPartIndex = 0;
                        while (textPartIndex < textPartCount) {
                            Object item = textParts.get(textPartIndex);
                            textPartIndex++;
                            String partText = ChatUi.optStringOrDefault((JSONObject) item, "text", "");
                            // A part is skipped when it is blank or already collected. For
                            // example, content "Hello" with parts [text "Hello", code "x=1"]
                            // yields the pieces ["Hello", "x=1"].
                            if (StringUtils.isBlank(partText) || copyParts.contains(partText)) {
                                partText = null;
                            }
                            if (partText != null) {
                                copyParts.add(partText);
                            }
                        }
                        copyParts.checkMutable();
                        // Marks the builder frozen right after checkMutable, so it is used only
                        // for reading from here on.
                        copyParts.frozen = true;
                        // Pieces are joined with a blank line between them, giving "Hello\n\nx=1"
                        // for the example above. An empty builder is swapped for the shared EMPTY
                        // instance before joining.
                        String copyText = ListUtils.joinToString(copyParts.length <= 0 ? BlockListBuilder.EMPTY : copyParts, "\n\n", null, 62);
                        // Copy and edit chips appear only for user or assistant messages that have
                        // no attachment and have some non-blank text to copy.
                        boolean showActions = !hasAttachments && !StringUtils.isBlank(copyText)
                                && ChatUtilsKt.listOfAll(new String[]{"user", "assistant"}).contains(ChatUi.optStringOrDefault(original, "role", ""));
                        // Kept as an int of 0 or 1 rather than a boolean so the actions column can
                        // flip it with XOR into a LinearLayout orientation.
                        int singleLine;
                        if (!StringUtils.contains(copyText, '\n') && StringUtils.isBlank(ChatUi.optStringOrDefault(original, "reasoningContent", ""))) {
                            singleLine = 1;
                        } else {
                            singleLine = 0;
                        }
                        int actionColumnWidth;
                        // In single-line mode the two chips sit side by side and need 60dp;
                        // otherwise they stack in a 28dp column.
                        if (singleLine != 0) {
                            actionColumnWidth = ViewFactory.dp(activity, 60);
                        } else {
                            actionColumnWidth = ViewFactory.dp(activity, 28);
                        }
                        MessageBubble messageBubble = new MessageBubble(activity, isUser, original, showActions, actionColumnWidth, hasAttachments);
                        messageBubble.setOrientation(1);
                        // User bubbles get 12dp side padding and 10dp top and bottom padding.
                        // Assistant bubbles get only 10dp at the top, so their text aligns with
                        // the row edge.
                        messageBubble.setPadding(isUser ? ViewFactory.dp(activity, 12) : 0, ViewFactory.dp(activity, 10), isUser ? ViewFactory.dp(activity, 12) : 0,
                                isUser ? ViewFactory.dp(activity, 10) : 0);
                        messageBubble.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
                        if (isUser) {
                            // Only user bubbles get a rounded background, filled with the theme
                            // accent.
                            messageBubble.setBackground(ViewFactory.createDefaultRoundedBackground(activity, activity.defaults.accent, 14, 4));
                        }
                        String bubbleText = ChatUi.optStringOrDefault(original, "content", "");
                        // The message content always renders first in the bubble, even when it is
                        // empty, and the parts follow below it.
                        MarkdownView contentView = new MarkdownView(activity, false);
                        contentView.setMarkdown(bubbleText);
                        messageBubble.addView(contentView);
                        int attachmentCount = allParts.size();
                        int attachmentIndex = 0;
                        while (attachmentIndex < attachmentCount) {
                            Object item = allParts.get(attachmentIndex);
                            attachmentIndex++;
                            JSONObject part = (JSONObject) item;
                            String url = ChatUi.optStringOrDefault(part, "url", "");
                            String partType = ChatUi.optStringOrDefault(part, "type", "");
                            // Types not listed here fall through to default and add nothing. Media
                            // parts always have a non-blank url at this point, because the media
                            // filter above required one.
                            switch (partType) {
                                case "code":
                                    messageBubble.addView(ChatLayouts.buildCodeBlock(activity, ChatUi.optStringOrDefault(part, "text", ""),
                                            ChatUi.optStringOrDefault(part, "language", "")));
                                    break;
                                case "text": {
                                    // A text part equal to the content, compared exactly and
                                    // without trimming, is skipped so the same text is not drawn
                                    // twice.
                                    if (ChatUi.optStringOrDefault(part, "text", "").equals(ChatUi.optStringOrDefault(original, "content", ""))) {
                                        break;
                                    }
                                    String partText = ChatUi.optStringOrDefault(part, "text", "");
                                    MarkdownView partView = new MarkdownView(activity, true);
                                    partView.setMarkdown(partText);
                                    messageBubble.addView(partView);
                                    break;
                                }
                                case "image":
                                case "video":
                                    if (!StringUtils.isBlank(url)) {
                                        messageBubble.addView(ChatLayouts.buildMediaItem(part, activity));
                                    }
                                    break;
                                case "file":
                                case "audio":
                                    if (!StringUtils.isBlank(url)) {
                                        // File and audio parts become a button with a label that
                                        // depends on the type. The button's MutationTask receives
                                        // the part JSON.
                                        messageBubble.addView(ViewFactory.createButton(activity,
                                                ChatUi.optStringOrDefault(part, "type", "").equals("audio")
                                                ? "Открыть аудио"
                                                : "Открыть файл",
                                                new MutationTask(activity, part, 12)));
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                        int toolCallCount = mediaToolCalls.size();
                        int toolCallIndex = 0;
                        // Only media tool calls collected at the start are rendered here. Each one
                        // scans the whole message list, so the cost grows with calls times
                        // messages.
                        while (toolCallIndex < toolCallCount) {
                            Object item = mediaToolCalls.get(toolCallIndex);
                            toolCallIndex++;
                            JSONObject toolCall = (JSONObject) item;
                            // Find the tool message answering this call
                            JSONObject toolResult = null;
                            Iterator iterator = messages.iterator();
                            while (iterator.hasNext()) {
                                JSONObject candidate = (JSONObject) iterator.next();
                                // The first tool message whose toolCallId equals this call's id
                                // wins; later matches are ignored.
                                if (ChatUi.optStringOrDefault(candidate, "role", "").equals("tool")
                                        && ChatUi.optStringOrDefault(candidate, "toolCallId", "").equals(ChatUi.optStringOrDefault(toolCall, "id", ""))) {
                                    toolResult = candidate;
                                    break;
                                }
                            }
                            String toolName = ChatUi.optStringOrDefault(toolCall, "name", "");
                            String resultText;
                            if (toolResult != null) {
                                resultText = ChatUi.optStringOrDefault(toolResult, "content", "");
                            } else {
                                resultText = null;
                            }
                            // A missing tool result and a result without content both end up as
                            // the empty string.
                            if (resultText == null) {
                                resultText = "";
                            }
                            Object shownResult = resultText;
                            Object error;
                            // The result counts as an error only if it parses as a JSON object
                            // with a truthy "error" field. For example, {"error":"timeout"} gives
                            // "timeout". Plain text fails to parse and gives null, and
                            // {"error":false} or {"error":null} also give null.
                            try {
                                error = new JSONObject(resultText).opt("error");
                            } catch (Throwable e) {
                                error = new ResultFailure(e);
                            }
                            if (error instanceof ResultFailure) {
                                error = null;
                            }
                            if (error == null || error.equals(JSONObject.NULL) || error.equals(Boolean.FALSE)) {
                                error = null;
                            }
                            // An ask_question call with no answering tool message produces no
                            // views at all. Every other tool call is shown even before it has a
                            // result.
                            if (!toolName.equals("ask_question") || toolResult != null) {
                                ViewGroup toolContainer;
                                // Question calls get their own bordered card with 6dp above it
                                // inside the bubble. Other tools write straight into the bubble.
                                if (toolName.equals("ask_question")) {
                                    LinearLayout questionCard = ViewFactory.createVerticalLayout(activity);
                                    ThemeColors theme = activity.defaults;
                                    questionCard.setBackground(ViewFactory.createRoundedBackground(activity, theme.card, 10, theme.border));
                                    questionCard.setPadding(ViewFactory.dp(activity, 12), ViewFactory.dp(activity, 10), ViewFactory.dp(activity, 12), ViewFactory.dp(activity, 10));
                                    LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(-1, -2);
                                    cardParams.topMargin = ViewFactory.dp(activity, 6);
                                    questionCard.setLayoutParams(cardParams);
                                    messageBubble.addView(questionCard);
                                    toolContainer = questionCard;
                                } else {
                                    toolContainer = messageBubble;
                                }
                                // The status line always appears for ordinary tools but for
                                // ask_question only on error. The state is "error" first, then
                                // "done" if a result exists, else "invoked".
                                if (!toolName.equals("ask_question") || error != null) {
                                    Map labels = ToolCallUtils.toolStatusLabels;
                                    TextView statusView = ViewFactory.createLabelText(activity,
                                            ToolCallUtils.getToolStatusText(toolName, error != null ? "error" : toolResult != null ? "done" : "invoked"),
                                            14.0F);
                                    statusView.setTextColor(activity.defaults.muted);
                                    toolContainer.addView(statusView);
                                }
                                Map labels = ToolCallUtils.toolStatusLabels;
                                // Shown text comes from the call arguments: a non-blank "query"
                                // value, otherwise every entry of "questions" joined by newlines.
                                // Unparsable arguments give "".
                                String argumentsJson = ChatUi.optStringOrDefault(toolCall, "arguments", "");
                                Object query;
                                try {
                                    JSONObject arguments = new JSONObject(argumentsJson);
                                    String queryValue = arguments.optString("query");
                                    query = queryValue;
                                    // optString from org.json returns "" rather than null for a
                                    // missing key, so this null check normally passes.
                                    query.getClass();
                                    if (StringUtils.isBlank(queryValue)) {
                                        query = null;
                                    }
                                    if (query == null) {
                                        query = ListUtils.joinToString(ChatUi.getObjectList(arguments, "questions"), "\n", new ToolCallFormatter(12), 30);
                                    }
                                } catch (Throwable e) {
                                    query = new ResultFailure(e);
                                }
                                if (query instanceof ResultFailure) {
                                    query = "";
                                }
                                String queryText = (String) query;
                                if (StringUtils.isBlank(queryText)) {
                                    queryText = null;
                                }
                                // For ask_question the text goes into the card in bold. For other
                                // tools it is selectable text placed directly in the bubble.
                                if (queryText != null) {
                                    if (toolName.equals("ask_question")) {
                                        TextView questionView = ViewFactory.createLabelText(activity, queryText, 14.0F);
                                        questionView.setTypeface(questionView.getTypeface(), 1);
                                        toolContainer.addView(questionView);
                                    } else {
                                        TextView queryView = ViewFactory.createLabelText(activity, queryText, 14.0F);
                                        queryView.setTextIsSelectable(true);
                                        messageBubble.addView(queryView);
                                    }
                                }
                                // An answered question without error treats the result as a JSON
                                // array and renders each index through the callback, joined by
                                // blank lines. If parsing fails, the raw result text is shown
                                // instead.
                                if (!StringUtils.isBlank(resultText) && toolName.equals("ask_question") && error == null) {
                                    Object answers;
                                    try {
                                        JSONArray array = new JSONArray(resultText);
                                        answers = ListUtils.joinToString(ChatUtilsKt.until(0, array.length()), "\n\n", new Callback(7, array), 30);
                                    } catch (Throwable e) {
                                        answers = new ResultFailure(e);
                                    }
                                    if (!(answers instanceof ResultFailure)) {
                                        shownResult = answers;
                                    }
                                    TextView answerView = ViewFactory.createLabelText(activity, (String) shownResult, 14.0F);
                                    answerView.setTextIsSelectable(true);
                                    toolContainer.addView(answerView);
                                } else if (!StringUtils.isBlank(resultText)) {
                                    TextView resultView = ViewFactory.createLabelText(activity, resultText, 13.0F);
                                    resultView.setTextColor(activity.defaults.muted);
                                    resultView.setTextIsSelectable(true);
                                    if (!toolName.equals("ask_question")) {
                                        resultView.setMaxLines(3);
                                    }
                                    messageBubble.addView(resultView);
                                }
                            }
                        }
                        LinearLayout bubbleRow = ViewFactory.createHorizontalRow(activity);
                        // Combines horizontal gravity, END for user and START otherwise, with
                        // vertical gravity, centered in single-line mode and top-aligned when the
                        // chips are stacked.
                        bubbleRow.setGravity((isUser ? 8388613 : startGravity) | (singleLine != 0 ? 16 : 48));
                        bubbleRow.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
                        LinearLayout actionsColumn = new LinearLayout(activity);
                        // singleLine 1 becomes orientation 0 (horizontal chips side by side) and 0
                        // becomes 1 (vertical stack), matching the 60dp and 28dp widths chosen
                        // above.
                        actionsColumn.setOrientation(singleLine ^ 1);
                        actionsColumn.setGravity(17);
                        ViewGroup.MarginLayoutParams actionsParams = new LinearLayout.LayoutParams(actionColumnWidth, -2);
                        int actionsMargin = ViewFactory.dp(activity, 6);
                        // The margin goes on the side facing the bubble. User rows put the column
                        // before the bubble, and assistant rows put it after.
                        if (isUser) {
                            actionsParams.setMarginEnd(actionsMargin);
                        } else {
                            actionsParams.setMarginStart(actionsMargin);
                        }
                        actionsColumn.setLayoutParams(actionsParams);
                        if (showActions) {
                            actionsColumn.addView(ChatUi.createChipButton(activity, "copy", "Скопировать всё сообщение", new AddAction(activity, copyText, 14)));
                            View editButton = ChatUi.createChipButton(activity, "edit", "Редактировать сообщение",
                                    new EditMessageListener(original, activity, copyText, index));
                            // The enabled state is read once, while building; an edit chip built
                            // during an active generation stays dimmed to 40% alpha.
                            editButton.setEnabled(!activity.hasActiveGeneration());
                            editButton.setAlpha(editButton.isEnabled() ? 1.0F : 0.4F);
                            int editWidth = ViewFactory.dp(activity, 28);
                            int editHeight = ViewFactory.dp(activity, 32);
                            ViewGroup.MarginLayoutParams editLayout = new LinearLayout.LayoutParams(editWidth, editHeight);
                            if (singleLine != 0) {
                                // The 4dp gap is needed only when the edit chip sits beside the
                                // copy chip.
                                editLayout.setMarginStart(ViewFactory.dp(activity, 4));
                            }
                            actionsColumn.addView(editButton, editLayout);
                        }
                        // Adding the column before or after the bubble puts the actions on the
                        // outer side. When showActions is false the column is built but never
                        // attached.
                        if (isUser && showActions) {
                            bubbleRow.addView(actionsColumn);
                        }
                        bubbleRow.addView(messageBubble);
                        if (!isUser && showActions) {
                            bubbleRow.addView(actionsColumn);
                        }
                        // Footer, usage and sources are built only for assistant messages, and
                        // only the final reply collects web sources.
                        if (ChatUi.optStringOrDefault(original, "role", "").equals("assistant")) {
                            List sources;
                            if (isFinalReply) {
                                sources = ChatUi.collectWebSources(messages, index);
                            } else {
                                sources = EmptyList.INSTANCE;
                            }
                            LinearLayout sourcesLayout = ViewFactory.createVerticalLayout(activity);
                            // Starts visible only when this message's key is in the activity's
                            // expanded set, so the open or closed state survives a rebuild of the
                            // row.
                            sourcesLayout.setVisibility(expandedSources.contains(messageKey) ? 0 : 8);
                            Iterator sourceIterator = sources.iterator();
                            int sourceIndex = 0;
                            while (sourceIterator.hasNext()) {
                                Object item = sourceIterator.next();
                                int sourceNumber = sourceIndex + 1;
                                // Guards against the counter wrapping past Integer.MAX_VALUE; for
                                // any realistic list, buttons are numbered 1, 2, 3 and so on.
                                if (sourceIndex < 0) {
                                    ChatUtilsKt.throwIndexOverflow();
                                    throw null;
                                }
                                JSONObject source = (JSONObject) item;
                                String sourceText = ChatUi.optStringOrDefault(source, "title", "");
                                // A source without a title falls back to its url, so a button
                                // reads "[1] " followed by the title or url.
                                if (StringUtils.isBlank(sourceText)) {
                                    sourceText = ChatUi.optStringOrDefault(source, "url", "");
                                }
                                TextView sourceButton = ViewFactory.createButton(activity, "[" + sourceNumber + "] " + sourceText, new MutationTask(activity, source, 13));
                                sourceButton.setGravity(8388627);
                                sourcesLayout.addView(sourceButton);
                                sourceIndex = sourceNumber;
                            }
                            TextView sourceLabel;
                            // The "sources" toggle exists only when there is at least one source.
                            // Later code therefore checks sourceLabel for null before placing it.
                            if (sources.isEmpty()) {
                                sourceLabel = null;
                            } else {
                                sourceLabel = ViewFactory.createLabelText(activity, "Источники", 11.0F);
                                sourceLabel.setTextColor(activity.defaults.accent);
                                // Paint flag 8 is Paint.UNDERLINE_TEXT_FLAG, which makes the label
                                // look like a link.
                                sourceLabel.setPaintFlags(sourceLabel.getPaintFlags() | 8);
                                sourceLabel.setMinHeight(ViewFactory.dp(activity, 32));
                                sourceLabel.setGravity(16);
                                sourceLabel.setPadding(ViewFactory.dp(activity, 8), ViewFactory.dp(activity, 4), ViewFactory.dp(activity, 2), ViewFactory.dp(activity, 4));
                                // The click handler receives the list, the activity, the message
                                // key and the label itself, so it can change visibility, the
                                // expanded set and the label state together.
                                sourceLabel.setOnClickListener(new ClickHandler(sourcesLayout, activity, messageKey, sourceLabel, 3));
                                ChatUi.updateSourcesToggle(sourceLabel, expandedSources.contains(messageKey));
                            }
                            JSONObject usageObject = original.optJSONObject("usage");
                            if (usageObject != null) {
                                // Usage without its own id is keyed "threadId:index", the same
                                // pattern as messageKey, but always by position even when the
                                // message has an id.
                                String usageKey = ChatUi.optStringOrDefault(usageObject, "id", "");
                                if (StringUtils.isBlank(usageKey)) {
                                    JSONObject thread = activity.currentThread;
                                    usageKey = (thread != null ? ChatUi.optStringOrDefault(thread, "id", "") : null) + ":" + index;
                                }
                                ThemeColors theme = activity.defaults;
                                // Only the final reply passes its model name; other messages pass
                                // the empty string.
                                String modelLabel = isFinalReply ? ChatUi.optStringOrDefault(original, "model", "") : noModel;
                                boolean pending = activity.pendingThreads.contains(usageKey);
                                ActionCallback usageAction = new ActionCallback(activity, usageKey, 4);
                                ExpenseRowView usageView = new ExpenseRowView(activity, theme, usageObject, modelLabel, pending, usageAction);
                                // When sources exist, the toggle joins the usage header rather
                                // than getting a row of its own. The header's first text is shrunk
                                // to one line to leave room for it.
                                if (sourceLabel != null) {
                                    ViewGroup headerRow = usageView.headerRow;
                                    View firstChild = headerRow.getChildAt(0);
                                    TextView firstText;
                                    if (firstChild instanceof TextView) {
                                        firstText = (TextView) firstChild;
                                    } else {
                                        firstText = null;
                                    }
                                    if (firstText != null) {
                                        // The usage row's own toggle button is left untouched even
                                        // if it is the header's first child.
                                        if (firstText == usageView.toggleButton) {
                                            firstText = null;
                                        }
                                        if (firstText != null) {
                                            firstText.setMaxLines(1);
                                            firstText.setEllipsize(TextUtils.TruncateAt.END);
                                            // Narrows the first text by 64dp but never below 48dp.
                                            // At density 2 with a 300px limit, 300 minus 128 is
                                            // 172, which is above the 96px floor, so 172 is used.
                                            int width = firstText.getMaxWidth() - usageView.dpToPx(64);
                                            int minWidth = usageView.dpToPx(48);
                                            firstText.setMaxWidth(width < minWidth ? minWidth : width);
                                            ViewGroup.MarginLayoutParams textParams = new LinearLayout.LayoutParams(-2,
                                                    -2);
                                            textParams.setMarginEnd(usageView.dpToPx(8));
                                            firstText.setLayoutParams(textParams);
                                        }
                                    }
                                    headerRow.addView(sourceLabel);
                                }
                                container.addView(usageView);
                            } else if (isFinalReply) {
                                LinearLayout modelName = ViewFactory.createHorizontalRow(activity);
                                modelName.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
                                if (!StringUtils.isBlank(ChatUi.optStringOrDefault(original, "model", ""))) {
                                    TextView modelLabel = ViewFactory.createLabelText(activity, ChatUi.optStringOrDefault(original, "model", ""), 11.0F);
                                    modelLabel.setTextColor(activity.defaults.placeholder);
                                    modelLabel.setMaxLines(1);
                                    modelLabel.setEllipsize(TextUtils.TruncateAt.END);
                                    modelName.addView(modelLabel, new LinearLayout.LayoutParams(-2, -2));
                                }
                                if (sourceLabel != null) {
                                    modelName.addView(sourceLabel);
                                }
                                container.addView(modelName);
                            }
                            // The numbered source list goes below the footer, so the toggle sits
                            // directly above the list it opens.
                            if (!sources.isEmpty()) {
                                container.addView(sourcesLayout);
                            }
                        }
                        if (isUser) {
                            // Runs after every child has been added to the bubble, so the tint
                            // covers the tool, media and action views as well as the content.
                            ChatUi.tintViewsWhite(activity, messageBubble);
                        }
                        // Inserted at index 0 because the footer and sources were added first;
                        // this puts the bubble above them.
                        container.addView(bubbleRow, 0);
                        return container;
                    }
                    // Reached only by messages with role "tool".
                    return new View(activity);
                }
                // Kind 2 flips whether the reasoning block's text is shown; the shown blocks are kept
                // by key in the activity's selectedItems, so a rebuilt row keeps the state.
                case 2: {
                    ReasoningView view = (ReasoningView) target;
                    // Set.remove returns false when the id was absent, so one call either removes
                    // or adds it, and the block flips open or closed.
                    if (!view.activity.selectedItems.remove(view.messageId)) {
                        view.activity.selectedItems.add(view.messageId);
                    }
                    // Redraws the block from the updated set, so the view shows the new state
                    // right away.
                    view.refresh();
                    return Unit.INSTANCE;
                }
                // Kind 1 runs when the live session's socket has closed: 4000 ms later on the
                // activity's main handler it reconnects, unless that session was replaced meanwhile.
                default: {
                    MainActivity activity = (MainActivity) target;
                    LiveSession info = (LiveSession) payload;
                    // invoke returns Unit at once. The stored index and session go to the posted
                    // UiRunnable, which makes the replacement check when it runs.
                    activity.mainHandler.postDelayed(new UiRunnable(index, info, activity, 2), 4000L);
                    return Unit.INSTANCE;
                }
            }
        } catch (Throwable thrown) {
            // sneakyThrow always throws, so control never returns here. The throw keyword only
            // satisfies the compiler's need for a terminating statement.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Kind 1 constructor. The session's generation is stored in index and the LiveSession in payload.
     */
    public MessageRowBuilder(MainActivity mainActivity, int tabIndex, LiveSession info) {
        kind = 1;
        this.target = mainActivity;
        this.index = tabIndex;
        this.payload = info;
    }

    /**
     * Kind 2 constructor: the toggle of a reasoning block.
     */
    public MessageRowBuilder(ReasoningView view) {
        kind = 2;
        this.target = view;
        // Kind 2 reads only target; payload and index carry no data for it.
        this.payload = null;
        this.index = 0;
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Type erasure removes the cast to T, so the original throwable is rethrown unchanged
        // without a wrapping exception.
        throw (T) thrown;
    }
}
