/*
 * Static helpers behind a chat-centred Android screen, each working on state held by the activity
 * and its message list view. The central path starts in renderChatMessages: it turns the current
 * thread's message JSON into chat rows and adds reasoning groups, live tool, answer and thinking
 * rows and a pending-question row. It folds the newest exchange into one row, diffs the result
 * against the adapter's rows, dispatches batched insert, remove, move and change events, and then
 * restores or targets a scroll position. onThreadCreated and finishGeneration update the
 * per-thread generation maps that this rendering reads, and sendMessage and ensureChatReady make
 * sure a thread exists before sending. The rest are separate utilities: media-field prompting,
 * settings and verification views, web-source collection, code-fence splitting, HTTP header and
 * TLS checks, bitmap download, and scrollbar metrics.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.text.DateFormat;
import java.time.Instant;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pro.fennovio.MainActivity;

/**
 * Abstract and made only of static members, so it works as a namespace and cannot be instantiated
 * directly.
 */
public abstract class ChatUi {
    public static final Object[] EMPTY_OBJECTS = new Object[0];
    public static final int[] EMPTY_INTS = new int[0];

    /**
     * getJSONObject throws when the request has no "mediaGeneration" object. The prompting chain
     * starts at field 0 with a fresh, empty answers object that the dialog listeners fill in.
     */
    public static final void showMediaFields(MainActivity activity, JSONObject request, String prompt,
            Transformer callback) throws JSONException {
        JSONObject mediaGeneration = request.getJSONObject("mediaGeneration");
        JSONObject answers = buildJsonObject();
        promptFieldsFrom(getObjectList(mediaGeneration, "fields"), activity, request, prompt, answers, callback, 0);
    }

    /**
     * Shows one single-choice dialog for the field at index. The listener gets the field list, the
     * index, the shared answers object and the callback, which is everything needed to continue
     * with the next field. Once index is past the last field, including when the list is empty, no
     * dialog is shown and the request runs in the background with the collected answers.
     */
    public static final void promptFieldsFrom(List fields, MainActivity activity, JSONObject request, String prompt,
            JSONObject answers, Transformer callback, int index) throws JSONException {
        if (index >= fields.size()) {
            // The request task and the completion handler both get the same answers object, so
            // every choice stored by earlier dialogs is included in the request.
            TaskRunnable requestTask = new TaskRunnable(activity, request, prompt, answers, 0);
            DialogUpdater onDone = new DialogUpdater(activity, callback, answers, 3);
            activity.runInBackground(true, requestTask, onDone);
            return;
        }
        JSONObject field = (JSONObject) fields.get(index);
        JSONArray values = field.optJSONArray("values");
        // A field without a "values" array still opens a dialog, but with no choices.
        JSONArray options = values == null ? new JSONArray() : values;
        String label = optStringOrDefault(field, "label", "");
        IndexRange range = ChatUtilsKt.until(0, options.length());
        // Each option is turned into its display label with toString, so mixed values such as [1,
        // "a"] become the labels ["1", "a"].
        ArrayList choices = new ArrayList<>(CollectionUtils.sizeOrDefault(range));
        Iterator iterator = range.iterator();
        while (true) {
            StepIterator stepIterator = (StepIterator) iterator;
            if (!stepIterator.hasNext) {
                break;
            }
            choices.add(options.get(stepIterator.nextInt()).toString());
        }
        AnswerStoreCallback choiceListener = new AnswerStoreCallback(answers, field, options, index, fields, activity, request,
                prompt, callback);
        ViewFactory.showSingleChoiceDialog(activity, label, choices, choiceListener);
    }

    /**
     * Reuses the standard icon button and then shrinks it to a 28x32 dp chip. The 15 dp icon is
     * drawn as a foreground in a dark or light grey picked from the session theme.
     */
    public static final Button createChipButton(MainActivity activity, String icon, String description, Task task) {
        Button createButton = ViewFactory.createIconButton(activity, icon, description, task);
        createButton.setForeground(new IconDrawable(icon,
                Color.parseColor(activity.getSession().isLightTheme() ? "#1f2937" : "#cbd5e1"), ViewFactory.dp(activity, 15)));
        // Padding and both minimum heights are zeroed; otherwise the button's default minimums
        // would override the small layout size set below.
        createButton.setPadding(0, 0, 0, 0);
        createButton.setMinHeight(0);
        createButton.setMinimumHeight(0);
        createButton.setLayoutParams(
                new LinearLayout.LayoutParams(ViewFactory.dp(activity, 28), ViewFactory.dp(activity, 32)));
        return createButton;
    }

    /**
     * Builds a JSONObject from key/value pairs in argument order; a later duplicate key overwrites
     * an earlier one.
     */
    public static final JSONObject buildJsonObject(GraphQlVariable... pairs) {
        try {
            JSONObject jSONObject = new JSONObject();
            for (GraphQlVariable pair : pairs) {
                String key = (String) pair.first;
                Object value = pair.second;
                // Putting a plain null into an org.json object removes the key, so null is swapped
                // for JSONObject.NULL to keep the key with a JSON null value.
                if (value == null) {
                    value = JSONObject.NULL;
                }
                jSONObject.put(key, value);
            }
            return jSONObject;
        } catch (Throwable thrown) {
            // A bad key type or an invalid value such as NaN is rethrown unchecked, so callers
            // need no throws clause.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Takes a flat list of alternating names and values. An odd count or any null entry is
     * rejected through throwArgumentMessage. Otherwise the list is cloned and trimmed, each pair
     * is validated, and the trimmed copy is wrapped.
     */
    public static Headers headersOf(String... namesAndValues) {
        try {
            if (namesAndValues.length % 2 == 0) {
                // Working on a clone leaves the caller's array untouched by the trimming.
                String[] trimmed = (String[]) namesAndValues.clone();
                int length = trimmed.length;
                int pairIndex = 0;
                for (int i = 0; i < length; i++) {
                    String str = trimmed[i];
                    if (str == null) {
                        KeyedTask.throwArgumentMessage("Headers cannot be null");
                        return null;
                    }
                    trimmed[i] = StringUtils.trim(str).toString();
                }
                // alignIndex(0, length - 1, 2) gives the index of the last name. For 4 entries
                // alignIndex(0, 3, 2) returns 2, so the loop checks pairs 0-1 and 2-3. For 0
                // entries it returns -1 and the loop is skipped.
                int lastPair = alignIndex(0, trimmed.length - 1, 2);
                if (lastPair >= 0) {
                    while (true) {
                        String name = trimmed[pairIndex];
                        String value = trimmed[pairIndex + 1];
                        checkHeaderName(name);
                        checkHeaderValue(value, name);
                        if (pairIndex == lastPair) {
                            break;
                        }
                        pairIndex += 2;
                    }
                }
                return new Headers(trimmed);
            }
            KeyedTask.throwArgumentMessage("Expected alternating header names and values");
            return null;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Rebuilds the rows of the chat list for the activity's current thread and applies them to the
     * adapter with a diff, so unchanged rows keep their views. Base rows are rebuilt only when
     * forced, when the thread changes or when the generation state flips. The live rows, the
     * reasoning expansion and the exchange collapse are recomputed on every call.
     */
    public static final void renderChatMessages(MainActivity activity, boolean force) {
        MessageNavigatorView navigator = activity.messageNavigator;
        // Without a message navigator nothing is rendered, and no scroll state is touched.
        if (navigator != null) {
            if (force && ChatUtilsKt.areEqual(activity.page, "chat")) {
                ViewFactory.renderChatHeader(activity);
            }
            StableIdAdapter adapter = navigator.adapter;
            MainActivity owner = navigator.activity;
            // Only renders while this navigator is still the activity's current one and the chat
            // page is showing; a stale navigator returns without changes.
            if (owner.messageNavigator == navigator && ChatUtilsKt.areEqual(owner.page, "chat")) {
                JSONObject thread = owner.currentThread;
                String threadId;
                if (thread != null) {
                    threadId = optStringOrDefault(thread, "id", "");
                } else {
                    threadId = null;
                }
                // With no current thread, or a thread without an id, threadId is "". The
                // comparisons and map lookups below then use the empty key.
                if (threadId == null) {
                    threadId = "";
                }
                // firstLoad stores the negation of the generation flag from the last rebuild, so
                // firstLoad equal to hasActiveGeneration() means the flag has changed since then.
                // Example: a rebuild during a generation stores false; once generation stops,
                // false == false triggers a rebuild.
                if (force || !ChatUtilsKt.areEqual(navigator.chatId, threadId)
                        || navigator.firstLoad == owner.hasActiveGeneration()) {
                    navigator.firstLoad = !owner.hasActiveGeneration();
                    navigator.chatId = threadId;
                    JSONObject currentThread = owner.currentThread;
                    List messages;
                    if (currentThread != null) {
                        messages = getObjectList(currentThread, "messages");
                    } else {
                        messages = null;
                    }
                    if (messages == null) {
                        messages = EmptyList.INSTANCE;
                    }
                    // The raw message list is kept on the navigator; the live-answer check further
                    // down reads it even on calls that skip the rebuild.
                    navigator.items = messages;
                    ArrayList items = new ArrayList<>();
                    LinkedHashMap groups = new LinkedHashMap<>();
                    // First pass: collect the positions of all messages whose role is "user", in
                    // list order.
                    IndexRange indices = ChatUtilsKt.getIndices(messages);
                    ArrayList userIndices = new ArrayList<>();
                    Iterator indexIterator = indices.iterator();
                    while (true) {
                        StepIterator stepIterator = (StepIterator) indexIterator;
                        if (!stepIterator.hasNext) {
                            break;
                        }
                        Object index = stepIterator.next();
                        if (optStringOrDefault((JSONObject) messages.get(((Number) index).intValue()), "role", "")
                                .equals("user")) {
                            userIndices.add(index);
                        }
                    }
                    IterableWrapper userSource = new IterableWrapper(0, userIndices);
                    IndexedIterable indexedUsers = new IndexedIterable(0, userSource);
                    int capacity = MapUtils.mapCapacity(CollectionUtils.sizeOrDefault(indexedUsers));
                    int mapSize = capacity < 16 ? 16 : capacity;
                    // message index -> ordinal of that user message
                    LinkedHashMap userOrdinals = new LinkedHashMap<>(mapSize);
                    Iterator indexedIterator = indexedUsers.iterator();
                    while (true) {
                        IndexedIterator cursor = (IndexedIterator) indexedIterator;
                        if (!cursor.iterator.hasNext()) {
                            break;
                        }
                        IndexedEntry entry = (IndexedEntry) cursor.next();
                        userOrdinals.put(entry.value, entry.index);
                    }
                    Number lastUser = (Integer) ListUtils.lastOrNull(userIndices);
                    // The last user message's key, for example "user:1" in the case above. It
                    // marks where the collapsed exchange starts and is null when the thread has no
                    // user message.
                    navigator.lastUserKey = lastUser != null
                            ? "user:" + userOrdinals.get(Integer.valueOf(lastUser.intValue()))
                            : null;
                    Number lastUserAgain = (Integer) ListUtils.lastOrNull(userIndices);
                    Integer lastOrdinal;
                    int reasoningOrdinal;
                    // The latest reasoning group takes the last user message's ordinal, or -1 when
                    // there is no user message, so live reasoning text attaches to the newest
                    // turn.
                    if (lastUserAgain != null
                            && (lastOrdinal = (Integer) userOrdinals.get(lastUserAgain.intValue())) != null) {
                        reasoningOrdinal = lastOrdinal;
                    } else {
                        reasoningOrdinal = -1;
                    }
                    navigator.reasoningKey = ArrayUtil.concatIntString(reasoningOrdinal, "reasoning:");
                    Integer firstUser = (Integer) ListUtils.firstOrNull(userIndices);
                    // Messages before the first user message, or the whole thread when no user
                    // message exists, get a leading reasoning group passed -1. It ends at the
                    // first user position or at the list size.
                    if (firstUser == null || firstUser.intValue() != 0) {
                        Integer groupEnd = (Integer) ListUtils.firstOrNull(userIndices);
                        MessageNavigatorView.addReasoningGroup(userOrdinals, messages, groups, items, navigator, -1,
                                groupEnd != null ? groupEnd.intValue() : messages.size());
                    }
                    Iterator messageIterator = messages.iterator();
                    int position = 0;
                    while (messageIterator.hasNext()) {
                        Object next = messageIterator.next();
                        int nextPosition = position + 1;
                        // position comes from an incrementing counter; a negative value can only
                        // come from int overflow, which is reported through throwIndexOverflow.
                        if (position < 0) {
                            ChatUtilsKt.throwIndexOverflow();
                            throw null;
                        }
                        JSONObject message = (JSONObject) next;
                        boolean isUser = optStringOrDefault(message, "role", "").equals("user");
                        // Tool-result messages and assistant messages that carry only tool calls
                        // get no row of their own. Their content still reaches the owning
                        // assistant row through extraKey below.
                        if (!optStringOrDefault(message, "role", "").equals("tool")
                                && !ToolCallUtils.isToolOnlyMessage(message)) {
                            String itemId;
                            // Row ids are stable across rebuilds. User rows use their ordinal, and
                            // other rows use their "id" field or, when that is blank, their
                            // position. An assistant at position 3 with no id becomes "message:3".
                            if (isUser) {
                                itemId = "user:" + userOrdinals.get(position);
                            } else {
                                String messageId = optStringOrDefault(message, "id", "");
                                if (StringUtils.isBlank(messageId)) {
                                    messageId = String.valueOf(position);
                                }
                                itemId = "message:" + messageId;
                            }
                            String extraKey;
                            if (isUser) {
                                extraKey = "";
                            } else {
                                // For an assistant row, extraKey joins the tool results whose
                                // toolCallId matches one of this message's call ids, the web
                                // sources collected up to this position, and the final-reply flag.
                                // The row's revision then changes when any of these change, even
                                // if the message JSON itself does not.
                                Iterable toolCalls = getObjectList(message, "toolCalls");
                                int callCount = CollectionUtils.sizeOrDefault(toolCalls);
                                ArrayList callIds = new ArrayList<>(callCount);
                                for (JSONObject call : (Iterable<JSONObject>) toolCalls) {
                                    callIds.add(optStringOrDefault(call, "id", ""));
                                }
                                Set callIdSet = ListUtils.toSet(callIds);
                                ArrayList toolResults = new ArrayList<>();
                                Iterator resultIterator = messages.iterator();
                                while (resultIterator.hasNext()) {
                                    Object candidate = resultIterator.next();
                                    if (callIdSet.contains(
                                            optStringOrDefault((JSONObject) candidate, "toolCallId", ""))) {
                                        toolResults.add(candidate);
                                    }
                                }
                                extraKey = ListUtils.joinToString(toolResults, null, null, 63)
                                        + ListUtils.joinToString(collectWebSources(messages, position), null, null, 63)
                                        + ToolCallUtils.isFinalAssistantReply(messages, position);
                            }
                            boolean generating = owner.hasActiveGeneration();
                            // The revision string is the message JSON text plus extraKey plus the
                            // generation flag. Any edit to the message, or the start or end of a
                            // generation, marks the row as changed for the diff.
                            String itemKey = message + extraKey + ":" + generating;
                            MessageRowBuilder binder = new MessageRowBuilder(navigator, messages, position);
                            items.add(new ChatRow(itemId, itemKey, isUser, binder, null, 16));
                        }
                        // After each user row, a reasoning group is added for the messages up to
                        // the next user message. The do-while finds the first user position
                        // greater than the current one, or uses the list size when there is none.
                        if (isUser) {
                            int userCount = userIndices.size();
                            int k = 0;
                            Object nextUser;
                            do {
                                if (k >= userCount) {
                                    nextUser = null;
                                    break;
                                }
                                nextUser = userIndices.get(k);
                                k++;
                            } while (((Number) nextUser).intValue() <= position);
                            Integer groupEnd = (Integer) nextUser;
                            MessageNavigatorView.addReasoningGroup(userOrdinals, messages, groups, items, navigator,
                                    position, groupEnd != null ? groupEnd.intValue() : messages.size());
                        }
                        position = nextPosition;
                    }
                    // The cached base rows and groups are reused on calls that skip the rebuild
                    // above.
                    navigator.baseItems = items;
                    navigator.reasoningGroups = groups;
                }
                Iterable baseItems = navigator.baseItems;
                ArrayList visible = new ArrayList<>();
                // Second pass, run on every call: rows whose id has a reasoning group are replaced
                // by a reasoning row, or dropped; all other rows pass through unchanged.
                for (ChatRow item : (Iterable<ChatRow>) baseItems) {
                    Map reasoningGroups = navigator.reasoningGroups;
                    String itemId = item.key;
                    List group = (List) reasoningGroups.get(itemId);
                    buildItem: {
                        if (group != null) {
                            String liveReasoning;
                            // Only the group that matches reasoningKey, the newest turn, shows the
                            // activity's streaming reasoningText; older groups rely on their
                            // stored messages.
                            if (ChatUtilsKt.areEqual(itemId, navigator.reasoningKey)) {
                                liveReasoning = owner.reasoningText;
                            } else {
                                liveReasoning = "";
                            }
                            hasReasoning: {
                                // A reasoning row is dropped when there is no live text and no
                                // message in its group has non-blank "reasoningContent". An empty
                                // group is always dropped in that case.
                                if (StringUtils.isBlank(liveReasoning)) {
                                    noneFound: {
                                        if (!group.isEmpty()) {
                                            Iterator groupIterator = group.iterator();
                                            do {
                                                if (!groupIterator.hasNext()) {
                                                    break noneFound;
                                                }
                                            } while (StringUtils.isBlank(optStringOrDefault(
                                                    (JSONObject) groupIterator.next(), "reasoningContent", "")));
                                            break hasReasoning;
                                        }
                                    }
                                    item = null;
                                    break buildItem;
                                }
                            }
                            // Expansion is remembered per chat and row as "<chatId>:<rowId>" in
                            // the activity's selectedItems set.
                            boolean expanded = owner.selectedItems.contains(navigator.chatId + ":" + itemId);
                            boolean thinking;
                            // The "thinking" state applies only to the newest reasoning row, while
                            // a generation runs and before any answer text has arrived.
                            if (ChatUtilsKt.areEqual(itemId, navigator.reasoningKey) && owner.hasActiveGeneration()
                                    && StringUtils.isBlank(owner.liveAnswer)) {
                                thinking = true;
                            } else {
                                thinking = false;
                            }
                            // Live reasoning text goes into the revision only when the row is
                            // expanded, so a collapsed row is not marked changed on every streamed
                            // token.
                            String key = item.revision + ":" + thinking + (expanded ? liveReasoning : "");
                            FetchTask binder = new FetchTask(navigator, item, threadId, group,
                                    liveReasoning, thinking);
                            ViewConfigurer textProvider = new ViewConfigurer(group, liveReasoning,
                                    thinking);
                            boolean isUser = item.user;
                            item = new ChatRow(itemId, key, isUser, binder, textProvider);
                        }
                    }
                    if (item != null) {
                        visible.add(item);
                    }
                }
                ArrayList rendered = new ArrayList<>(visible);
                // A live tool status for this thread adds a trailing status row, except for a tool
                // whose trimmed name is "memory".
                GraphQlVariable toolStatus = (GraphQlVariable) owner.liveToolStatus.get(threadId);
                if (toolStatus != null) {
                    String toolName = (String) toolStatus.first;
                    String toolArguments = (String) toolStatus.second;
                    if (!ChatUtilsKt.areEqual(StringUtils.trim(toolName).toString(), "memory")) {
                        String statusText = ToolCallUtils.getToolStatusText(toolName, toolArguments);
                        ChatSource binder = new ChatSource(toolName, statusText, navigator, 8);
                        rendered.add(new ChatRow("live-tool", statusText, false, binder, null, 20));
                    }
                }
                liveItems: {
                    answerSaved: {
                        // A live answer row is added unless the same text already sits in history
                        // as the saved assistant reply after the last user message. Example:
                        // history [user, assistant "Hi"] with live answer "Hi" gives lastUserIndex
                        // 0 and assistantIndex 1 with matching content, so no live row is added.
                        if (!StringUtils.isBlank(owner.liveAnswer)) {
                            List history = navigator.items;
                            String answer = owner.liveAnswer;
                            Integer answerIndex = (Integer) owner.answerIndexes.get(threadId);
                            if (answer.length() != 0) {
                                ListIterator backwards = history.listIterator(history.size());
                                int lastUserIndex;
                                while (true) {
                                    if (!backwards.hasPrevious()) {
                                        lastUserIndex = -1;
                                        break;
                                    }
                                    if (optStringOrDefault((JSONObject) backwards.previous(), "role", "")
                                            .equals("user")) {
                                        // After previous() the cursor sits before the returned
                                        // element, so nextIndex() is that element's index.
                                        lastUserIndex = backwards.nextIndex();
                                        break;
                                    }
                                }
                                int assistantIndex;
                                assistantFound: {
                                    // An index recorded in answerIndexes for this thread takes
                                    // priority; otherwise the last assistant message in history is
                                    // used.
                                    if (answerIndex == null) {
                                        ListIterator assistantSearch = history.listIterator(history.size());
                                        do {
                                            if (!assistantSearch.hasPrevious()) {
                                                assistantIndex = -1;
                                                break assistantFound;
                                            }
                                        } while (!optStringOrDefault((JSONObject) assistantSearch.previous(), "role",
                                                "").equals("assistant"));
                                        assistantIndex = assistantSearch.nextIndex();
                                    } else {
                                        assistantIndex = answerIndex;
                                    }
                                }
                                // A matching assistant message at or before the last user message
                                // belongs to an earlier turn and does not suppress the live row.
                                if (assistantIndex > lastUserIndex) {
                                    JSONObject saved = (JSONObject) ListUtils.getOrNull(history, assistantIndex);
                                    if (saved != null && optStringOrDefault(saved, "role", "").equals("assistant")
                                            && optStringOrDefault(saved, "content", "").equals(answer)) {
                                        break answerSaved;
                                    }
                                }
                            }
                            String liveAnswer = owner.liveAnswer;
                            ActivityTask2 binder = new ActivityTask2(navigator, liveAnswer, 5);
                            Callback textSupplier = new Callback(2, liveAnswer);
                            rendered.add(new ChatRow("live-answer", liveAnswer, false, binder, textSupplier, 4));
                            break liveItems;
                        }
                    }
                    // The placeholder "thinking" row appears only while generating with neither
                    // answer nor reasoning text. A live answer that is non-blank never reaches
                    // this check.
                    if (StringUtils.isBlank(owner.liveAnswer) && owner.hasActiveGeneration()
                            && StringUtils.isBlank(owner.reasoningText)) {
                        ViewSupplier binder = new ViewSupplier(navigator, 1);
                        rendered.add(new ChatRow("live-thinking", "thinking", false, binder, null, 20));
                    }
                }
                JSONObject current = owner.currentThread;
                if (current != null) {
                    // A pending agent question is appended last, with its JSON text as the
                    // revision, so any change to the question redraws the row.
                    JSONObject question = current.optJSONObject("pendingQuestion");
                    if (question != null) {
                        String questionKey = question.toString();
                        ActivityTask2 binder = new ActivityTask2(navigator, question, 3);
                        rendered.add(new ChatRow("agent-question", questionKey, false, binder, null, 20));
                    }
                }
                // Finds the first rendered row whose id equals lastUserKey, or -1 when it is
                // missing, for example when the thread has no user message.
                int renderedCount = rendered.size();
                int anchorIndex = 0;
                int scan = 0;
                while (true) {
                    if (scan >= renderedCount) {
                        anchorIndex = -1;
                        break;
                    }
                    Object candidate = rendered.get(scan);
                    scan++;
                    if (ChatUtilsKt.areEqual(((ChatRow) candidate).key, navigator.lastUserKey)) {
                        break;
                    }
                    anchorIndex++;
                }
                // Everything from the last user row onward, including the live rows, is replaced
                // by one exchange row. Example: rendered [a, user:1, message:x, live-answer] with
                // the anchor at 1 becomes [a, exchange].
                if (anchorIndex >= 0) {
                    // the latest exchange starts at the last user message and is shown as one item
                    List exchange = ListUtils.drop(rendered, anchorIndex);
                    compare: {
                        // exchangeVersion goes up when the tail's length differs, or when any row
                        // differs in id or revision from the tail stored last time. An identical
                        // tail keeps the version, so the exchange row's revision string stays the
                        // same and the diff reports no change.
                        if (navigator.exchangeItems.size() == exchange.size()) {
                            IndexRange range = ChatUtilsKt.getIndices(exchange);
                            if (!(range instanceof Collection) || !((Collection) range).isEmpty()) {
                                Iterator iterator = range.iterator();
                                int k;
                                do {
                                    StepIterator stepIterator = (StepIterator) iterator;
                                    if (!stepIterator.hasNext) {
                                        break compare;
                                    }
                                    k = stepIterator.nextInt();
                                } while (ChatUtilsKt.areEqual(((ChatRow) exchange.get(k)).key,
                                        ((ChatRow) navigator.exchangeItems.get(k)).key)
                                        && ChatUtilsKt.areEqual(((ChatRow) exchange.get(k)).revision,
                                                ((ChatRow) navigator.exchangeItems.get(k)).revision));
                                navigator.exchangeVersion += 1L;
                            }
                        } else {
                            navigator.exchangeVersion += 1L;
                        }
                    }
                    navigator.exchangeItems = exchange;
                    // The exchange row takes the id of its first row, the last user row. Scroll
                    // targets of the form "user:N" for the newest turn therefore still find it.
                    String lastId = ((ChatRow) exchange.get(0)).key;
                    String exchangeKey = "exchange:" + navigator.exchangeVersion;
                    ActivityTask2 binder = new ActivityTask2(navigator, exchange, 4);
                    Callback textSupplier = new Callback(3, exchange);
                    ChatRow exchangeItem = new ChatRow(lastId, exchangeKey, true, binder, textSupplier);
                    rendered = ListUtils.plusElement(ListUtils.take(rendered, anchorIndex), exchangeItem);
                }
                ChatScrollAnchor savedScroll;
                // A saved scroll position for this thread is used only on the navigator's first
                // render, because hasRendered is set at the end.
                if (!navigator.hasRendered) {
                    savedScroll = (ChatScrollAnchor) owner.chatScrollPositions.get(threadId);
                } else {
                    savedScroll = null;
                }
                // Myers diff between the old and the new rows
                List oldRows = adapter.items;
                DualAction diffCallback = new DualAction(oldRows, rendered, 1);
                int oldSize = oldRows.size();
                int newSize = rendered.size();
                ArrayList diagonals = new ArrayList<>();
                ArrayList stack = new ArrayList<>();
                DiffRange initial = new DiffRange();
                initial.oldListStart = 0;
                initial.oldListEnd = oldSize;
                initial.newListStart = 0;
                initial.newListEnd = newSize;
                stack.add(initial);
                // The arrays need one slot for each diagonal k from -D to D plus neighbours,
                // offset by mid. For 3 old and 4 new rows, (8 / 2) * 2 + 1 = 9 slots, with mid 4.
                int max = (oldSize + newSize + 1) / 2 * 2 + 1;
                int[] forward = new int[max];
                int mid = max / 2;
                int[] backward = new int[max];
                ArrayList rangePool = new ArrayList<>();
                while (!stack.isEmpty()) {
                    DiffRange range = (DiffRange) stack.remove(stack.size() - 1);
                    DiffSnake snake;
                    midPoint: {
                        // A range with an empty side has no snake. It falls through with snake
                        // null and its object is returned to the pool.
                        if (range.oldSize() >= 1 && range.newSize() >= 1) {
                            int oldLength = range.oldSize();
                            // The middle snake always lies within half the combined length,
                            // rounded up, so the search for a range stops after that many rounds.
                            int maxD = (range.newSize() + oldLength + 1) / 2;
                            int startX = range.oldListStart;
                            int center = 1 + mid;
                            // Seeding slot k = 1 with the range start lets the d = 0 step for k =
                            // 0 take its start x from the k + 1 neighbour.
                            forward[center] = startX;
                            backward[center] = range.oldListEnd;
                            for (int d = 0; d < maxD; d++) {
                                // With an odd length difference the two searches can first overlap
                                // during the forward step; with an even one, during the backward
                                // step. Each step only checks in its own case.
                                int checkInForward = Math.abs(range.oldSize() - range.newSize()) % 2 == 1 ? 1 : 0;
                                int delta = range.oldSize() - range.newSize();
                                int minK = -d;
                                int k = minK;
                                while (true) {
                                    if (k > d) {
                                        snake = null;
                                        break;
                                    }
                                    int prevX;
                                    int x;
                                    // Chooses whether diagonal k is reached from k - 1, a step
                                    // right that deletes an old row and adds one to x, or from k +
                                    // 1, a step down that inserts a new row and keeps x. The
                                    // neighbour that reached further is taken.
                                    if (k != minK && (k == d || forward[k + 1 + mid] <= forward[k - 1 + mid])) {
                                        prevX = forward[k - 1 + mid];
                                        x = prevX + 1;
                                    } else {
                                        prevX = forward[k + 1 + mid];
                                        x = prevX;
                                    }
                                    int newStart = range.newListStart;
                                    // y follows from x and the diagonal, since k = (x - oldStart)
                                    // - (y - newStart).
                                    int startY = x - range.oldListStart + newStart - k;
                                    int y;
                                    // After a step down, the snake's recorded start y is one row
                                    // above where the matching run begins.
                                    if (d != 0 && x == prevX) {
                                        y = startY;
                                        startY--;
                                    } else {
                                        y = startY;
                                    }
                                    // Follows the run of rows that match under the diff callback
                                    // as far as both ranges allow.
                                    for (; x < range.oldListEnd && y < range.newListEnd
                                            && diffCallback.itemsMatch(x, y); x++, y++) {}
                                    forward[k + mid] = x;
                                    if (checkInForward != 0) {
                                        int backwardK = delta - k;
                                        // Forward diagonal k meets backward diagonal delta - k.
                                        // The two paths overlap once the backward x is at or
                                        // before the forward x.
                                        if (backwardK >= minK + 1 && backwardK <= d - 1
                                                && backward[backwardK + mid] <= x) {
                                            snake = new DiffSnake();
                                            snake.startX = prevX;
                                            snake.startY = startY;
                                            snake.endX = x;
                                            snake.endY = y;
                                            snake.reverse = false;
                                            break;
                                        }
                                    }
                                    k += 2;
                                }
                                if (snake != null) {
                                    break midPoint;
                                }
                                int checkInBackward = (range.oldSize() - range.newSize()) % 2 == 0 ? 1 : 0;
                                int backwardDelta = range.oldSize() - range.newSize();
                                int backK = minK;
                                while (true) {
                                    if (backK > d) {
                                        snake = null;
                                        break;
                                    }
                                    int prevX;
                                    int x;
                                    if (backK != minK
                                            && (backK == d || backward[backK + 1 + mid] >= backward[backK - 1 + mid])) {
                                        prevX = backward[backK - 1 + mid];
                                        x = prevX - 1;
                                    } else {
                                        prevX = backward[backK + 1 + mid];
                                        x = prevX;
                                    }
                                    // The backward search measures diagonals from the range end,
                                    // so y is derived from the distance of x to oldListEnd.
                                    int y = range.newListEnd - (range.oldListEnd - x - backK);
                                    int endY = d != 0 && x == prevX ? y + 1 : y;
                                    for (; x > range.oldListStart && y > range.newListStart
                                            && diffCallback.itemsMatch(x - 1, y - 1); x--, y--) {}
                                    backward[backK + mid] = x;
                                    // The backward search checks for overlap only with an even
                                    // length difference, as explained above, and then returns a
                                    // reversed snake.
                                    if (checkInBackward != 0) {
                                        int forwardK = backwardDelta - backK;
                                        if (forwardK >= minK && forwardK <= d && forward[forwardK + mid] >= x) {
                                            snake = new DiffSnake();
                                            snake.startX = x;
                                            snake.startY = y;
                                            snake.endX = prevX;
                                            snake.endY = endY;
                                            snake.reverse = true;
                                            break;
                                        }
                                    }
                                    backK += 2;
                                }
                                if (snake != null) {
                                    break midPoint;
                                }
                            }
                        }
                        snake = null;
                    }
                    if (snake != null) {
                        if (snake.diagonalSize() > 0) {
                            int endY = snake.endY;
                            int startY = snake.startY;
                            int yDiff = endY - startY;
                            int endX = snake.endX;
                            int startX = snake.startX;
                            int xDiff = endX - startX;
                            DiffDiagonal diagonal;
                            // When a snake's x and y extents differ, it also contains one insert
                            // or delete step besides its matches. A forward snake starts with that
                            // step, so the matched diagonal starts one row later on the longer
                            // axis; a reversed snake ends with it, so its start stays. Example:
                            // forward snake (2,3)→(5,7) has yDiff 4 > xDiff 3, so the diagonal
                            // starts at (2,4).
                            if (yDiff != xDiff) {
                                if (snake.reverse) {
                                    int diagonalSize = snake.diagonalSize();
                                    diagonal = new DiffDiagonal(startX, startY, diagonalSize);
                                } else if (yDiff > xDiff) {
                                    startY++;
                                    int diagonalSize = snake.diagonalSize();
                                    diagonal = new DiffDiagonal(startX, startY, diagonalSize);
                                } else {
                                    startX++;
                                    int diagonalSize = snake.diagonalSize();
                                    diagonal = new DiffDiagonal(startX, startY, diagonalSize);
                                }
                            } else {
                                diagonal = new DiffDiagonal(startX, startY, xDiff);
                            }
                            diagonals.add(diagonal);
                        }
                        // The range is split around the snake: a left part before its start and
                        // the same range object reused for the part after its end. DiffRange
                        // objects are taken from the pool to avoid new allocations.
                        DiffRange left;
                        if (rangePool.isEmpty()) {
                            left = new DiffRange();
                        } else {
                            left = (DiffRange) rangePool.remove(rangePool.size() - 1);
                        }
                        left.oldListStart = range.oldListStart;
                        left.newListStart = range.newListStart;
                        left.oldListEnd = snake.startX;
                        left.newListEnd = snake.startY;
                        stack.add(left);
                        range.oldListEnd = range.oldListEnd;
                        range.newListEnd = range.newListEnd;
                        range.oldListStart = snake.endX;
                        range.newListStart = snake.endY;
                        stack.add(range);
                    } else {
                        rangePool.add(range);
                    }
                }
                // Diagonals are sorted with the shared comparator and then walked from last to
                // first during dispatch.
                Collections.sort(diagonals, ViewFactory.diagonalComparator);
                // After this point the forward array is read as per-old-row status flags, and
                // diffResult supplies the matching statuses for the new rows.
                DiffOutcome diffResult = new DiffOutcome(diffCallback, diagonals, forward, backward);
                // The adapter already holds the new rows while the change events are dispatched.
                adapter.items = rendered;
                MultiCallback adapterCallback = new MultiCallback(1, adapter);
                BatchingUpdates updates = new BatchingUpdates(adapterCallback);
                ArrayDeque postponed = new ArrayDeque<>();
                // Events are issued from the end of both lists toward the start, so positions
                // before the current point are still valid when each event is sent. For each
                // diagonal, the removals after it come first, then the insertions, then the
                // content changes of its matched rows.
                int diagonalIndex = diagonals.size() - 1;
                int currentListSize = diffResult.oldSize;
                int posY = diffResult.newSize;
                int posX = currentListSize;
                while (diagonalIndex >= 0) {
                    DiffDiagonal diagonal = (DiffDiagonal) diagonals.get(diagonalIndex);
                    int diagonalX = diagonal.x;
                    int diagonalY = diagonal.y;
                    int size = diagonal.size;
                    int endX = diagonalX + size;
                    int endY = diagonalY + size;
                    while (true) {
                        if (posX <= endX) {
                            break;
                        }
                        posX--;
                        int status = forward[posX];
                        // A status with either of the 0xc bits set is handled as a move, with its
                        // partner found through status >> 4. The first side seen is stored as
                        // postponed, and the move is issued when the other side turns up.
                        if ((status & 0xc) != 0) {
                            PostponedMove update = DiffOutcome.findPostponedUpdate(postponed, status >> 4, false);
                            if (update != null) {
                                // Postponed entries store their position counted from the end of
                                // the list. Subtracting from the current size turns that back into
                                // an index from the start.
                                int updatedNewPos = currentListSize - update.currentPos - 1;
                                updates.onMoved(posX, updatedNewPos);
                                if ((status & 4) != 0) {
                                    updates.onChanged(updatedNewPos, 1, "content");
                                }
                            } else {
                                postponed.add(new PostponedMove(posX, currentListSize - posX - 1, true));
                            }
                        } else {
                            int lastPosition;
                            // A removal at posX right before or at the start of the pending
                            // removal batch extends it. Example: removals at 5 and then 4 become
                            // one event at 4 with count 2.
                            if (updates.lastEventType == 2 && (lastPosition = updates.lastEventPosition) >= posX
                                    && lastPosition <= posX + 1) {
                                updates.lastEventCount++;
                                updates.lastEventPosition = posX;
                            } else {
                                updates.dispatchLastEvent();
                                updates.lastEventPosition = posX;
                                updates.lastEventCount = 1;
                                updates.lastEventType = 2;
                            }
                            // Each removal shrinks the list length tracked for position
                            // arithmetic.
                            currentListSize--;
                        }
                    }
                    while (posY > endY) {
                        posY--;
                        int status = diffResult.newItemStatuses[posY];
                        if ((status & 0xc) != 0) {
                            PostponedMove update = DiffOutcome.findPostponedUpdate(postponed, status >> 4, true);
                            if (update == null) {
                                postponed.add(new PostponedMove(posY, currentListSize - posX, false));
                            } else {
                                updates.onMoved(currentListSize - update.currentPos - 1, posX);
                                if ((status & 4) != 0) {
                                    updates.onChanged(posX, 1, "content");
                                }
                            }
                        } else {
                            insert: {
                                // An insertion inside or directly after the pending insertion
                                // batch joins it, and the batch start moves to the lower position.
                                if (updates.lastEventType == 1) {
                                    int lastPosition = updates.lastEventPosition;
                                    if (posX >= lastPosition) {
                                        int lastCount = updates.lastEventCount;
                                        if (posX <= lastPosition + lastCount) {
                                            lastCount++;
                                            updates.lastEventCount = lastCount;
                                            updates.lastEventPosition = Math.min(posX, lastPosition);
                                            break insert;
                                        }
                                    }
                                }
                                updates.dispatchLastEvent();
                                updates.lastEventPosition = posX;
                                updates.lastEventCount = 1;
                                updates.lastEventType = 1;
                            }
                            currentListSize++;
                        }
                    }
                    int oldPosition = diagonalX;
                    for (int step = 0; step < size; step++) {
                        // Matched rows whose low status bits equal 2 have the same id but
                        // different content, so they get an in-place change with the "content"
                        // payload.
                        if ((forward[oldPosition] & 0xf) == 2) {
                            updates.onChanged(oldPosition, 1, "content");
                        }
                        oldPosition++;
                    }
                    diagonalIndex--;
                    posY = diagonalY;
                    posX = diagonalX;
                }
                // Sends the last batched event, which is held back until no further event can
                // merge into it.
                updates.dispatchLastEvent();
                GraphQlVariable pending = owner.pendingScrollTarget;
                // A pending scroll target applies only when it belongs to this thread. If no row
                // has its key yet, it stays pending for a later render.
                if (ChatUtilsKt.areEqual(pending != null ? (String) pending.first : null, threadId)) {
                    int count = rendered.size();
                    int searchIndex = 0;
                    int target = 0;
                    while (true) {
                        if (searchIndex < count) {
                            Object candidate = rendered.get(searchIndex);
                            searchIndex++;
                            if (!ChatUtilsKt.areEqual(((ChatRow) candidate).key, pending.second)) {
                                target++;
                                continue;
                            }
                        } else {
                            target = -1;
                        }
                        if (target >= 0) {
                            owner.pendingScrollTarget = null;
                            // An earlier scroll runnable is removed before the new one is posted,
                            // so only the latest target is scrolled to.
                            ScrollToRunnable previous = navigator.scrollRestoreTask;
                            if (previous != null) {
                                navigator.removeCallbacks(previous);
                            }
                            ScrollToRunnable scroll = new ScrollToRunnable(navigator, target, 0);
                            navigator.post(scroll);
                            navigator.scrollRestoreTask = scroll;
                        }
                        break;
                    }
                } else {
                    // The first-render restore looks for the saved row key first. If the key is
                    // gone, the saved index is clamped to the last row, or to 0 for an empty list.
                    if (!navigator.hasRendered && savedScroll != null) {
                        Iterator rowIterator = adapter.items.iterator();
                        int found = 0;
                        while (true) {
                            if (!rowIterator.hasNext()) {
                                found = -1;
                                break;
                            }
                            if (ChatUtilsKt.areEqual(((ChatRow) rowIterator.next()).key, savedScroll.key)) {
                                break;
                            }
                            found++;
                        }
                        Integer foundIndex = found;
                        if (found < 0) {
                            foundIndex = null;
                        }
                        int scrollPosition;
                        if (foundIndex != null) {
                            scrollPosition = foundIndex;
                        } else {
                            int savedPosition = savedScroll.index;
                            int lastIndex = adapter.items.size() - 1;
                            scrollPosition = Math.min(savedPosition, lastIndex >= 0 ? lastIndex : 0);
                        }
                        LinearLayoutManager layoutManager = navigator.layoutManager;
                        int offset = savedScroll.offset;
                        // The pending position and offset are set directly on the layout manager.
                        // The anchor of any pending saved state is cleared so that it does not
                        // override this position on the next layout.
                        layoutManager.mPendingScrollPosition = scrollPosition;
                        layoutManager.mPendingScrollPositionOffset = offset;
                        ScrollSavedState savedState = layoutManager.mPendingSavedState;
                        if (savedState != null) {
                            savedState.anchorPosition = -1;
                        }
                        layoutManager.requestLayout();
                    }
                }
                // Later calls skip the saved-scroll restore, because it is meant for the first
                // render only.
                navigator.hasRendered = true;
                return;
            }
        }
    }

    /**
     * Keeps only the object elements of the named array: [{...}, 3, null] yields one object. A
     * missing key or a non-array value yields the shared empty list.
     */
    public static final List<JSONObject> getObjectList(JSONObject jSONObject, String str) {
        JSONArray jSONArrayOptJSONArray = jSONObject.optJSONArray(str);
        if (jSONArrayOptJSONArray != null) {
            IndexRange intRangeUntil = ChatUtilsKt.until(0, jSONArrayOptJSONArray.length());
            ArrayList arrayList = new ArrayList<>();
            Iterator it = intRangeUntil.iterator();
            while (true) {
                StepIterator stepIterator = (StepIterator) it;
                if (!stepIterator.hasNext) {
                    return arrayList;
                }
                JSONObject jSONObjectOptJSONObject = jSONArrayOptJSONArray.optJSONObject(stepIterator.nextInt());
                if (jSONObjectOptJSONObject != null) {
                    arrayList.add(jSONObjectOptJSONObject);
                }
            }
        }
        return EmptyList.INSTANCE;
    }

    /**
     * Sending is ignored while the email verification screen is shown, during a generation, during
     * an upload, or when the text is blank and history is empty. Blank text is accepted only when
     * history has entries.
     */
    public static final void sendMessage(MainActivity mainActivity, String text, Integer replaceIndex) {
        if (!ViewFactory.showEmailVerification(mainActivity) && !mainActivity.hasActiveGeneration()
                && !mainActivity.isUploading()
                && (!StringUtils.isBlank(text) || !mainActivity.history.isEmpty())) {
            ViewFactory.hideKeyboard(mainActivity);
            // Sending goes through ensureChatReady, so a thread exists before the send task runs.
            ensureChatReady(mainActivity, new ChatSource(mainActivity, text, replaceIndex, 4));
        }
    }

    /**
     * When bit 0 of i is set, the given text is replaced by the input field's current text, or by
     * "" when there is no field or text. Otherwise str is sent as given.
     */
    public static void sendFromInput(MainActivity mainActivity, String str, int i) {
        if ((i & 1) != 0) {
            EditText editText = mainActivity.inputField;
            Editable text;
            if (editText != null && (text = editText.getText()) != null) {
                str = text.toString();
            } else {
                str = null;
            }
            if (str == null) {
                str = "";
            }
        }
        sendMessage(mainActivity, str, null);
    }

    /**
     * Stops at the email-verification gate. Otherwise it marks the page as settings, shows the
     * screen and appends ten sections in call order, each filled by its own callback.
     */
    public static final void openSettings(MainActivity mainActivity) {
        if (ViewFactory.showEmailVerification(mainActivity)) {
            return;
        }
        mainActivity.page = "settings";
        ViewFactory.showScreen("Настройки", mainActivity, true);
        LinearLayout linearLayoutCreatePageLayout = ViewFactory.createScrollableColumn(mainActivity);
        addSettingsSection(mainActivity, linearLayoutCreatePageLayout, "Аккаунт", new CallbackHandler(mainActivity, 20));
        addSettingsSection(mainActivity, linearLayoutCreatePageLayout, "Тариф", new CallbackHandler(mainActivity, 26));
        addSettingsSection(mainActivity, linearLayoutCreatePageLayout, "Безопасность", new CallbackHandler(mainActivity, 28));
        addSettingsSection(mainActivity, linearLayoutCreatePageLayout, "API", new CallbackHandler(mainActivity, 29));
        addSettingsSection(mainActivity, linearLayoutCreatePageLayout, "Контекст", new ViewBuilderAction(mainActivity, 0));
        addSettingsSection(mainActivity, linearLayoutCreatePageLayout, "Оформление", new ViewBuilderAction(mainActivity, 1));
        addSettingsSection(mainActivity, linearLayoutCreatePageLayout, "Обратная связь", new ViewBuilderAction(mainActivity, 2));
        addSettingsSection(mainActivity, linearLayoutCreatePageLayout, "Промокоды", new ViewBuilderAction(mainActivity, 3));
        addSettingsSection(mainActivity, linearLayoutCreatePageLayout, "Ссылки", new ViewBuilderAction(mainActivity, 4));
        addSettingsSection(mainActivity, linearLayoutCreatePageLayout, "Юридическая информация", new ViewBuilderAction(mainActivity, 5));
    }

    /**
     * Adds a full-width link button in the accent colour with a 22 dp leading icon. Gravity
     * 8388627 is start plus vertical centre, and the click action gets the url.
     */
    public static final void addLinkRow(LinearLayout linearLayout, MainActivity mainActivity, String title, String icon,
            String url) {
        TextView textViewLink = ViewFactory.createButton(mainActivity, title, new AddAction(mainActivity, url, 18));
        textViewLink.setGravity(8388627);
        textViewLink.setTextColor(mainActivity.defaults.accent);
        textViewLink.setCompoundDrawablesWithIntrinsicBounds(
                new IconDrawable(icon, mainActivity.defaults.accent, ViewFactory.dp(mainActivity, 22)), null, null, null);
        textViewLink.setCompoundDrawablePadding(ViewFactory.dp(mainActivity, 10));
        linearLayout.addView(textViewLink, new LinearLayout.LayoutParams(-1, -2));
    }

    /**
     * Builds an uppercase, muted, bold 13 sp title above a rounded card and adds both to the
     * parent with a 16 dp bottom margin. The callback runs last, so it fills a card that is
     * already attached.
     */
    public static final void addSettingsSection(MainActivity mainActivity, LinearLayout linearLayout, String str,
            Function1 callback2) {
        ViewGroup section = ViewFactory.createVerticalLayout(mainActivity);
        TextView textViewCreateTextView = ViewFactory.createLabelText(mainActivity, str, 13.0f);
        textViewCreateTextView.setTextColor(mainActivity.defaults.muted);
        textViewCreateTextView.setAllCaps(true);
        textViewCreateTextView.setLetterSpacing(0.04f);
        textViewCreateTextView.setTypeface(textViewCreateTextView.getTypeface(), 1);
        section.addView(textViewCreateTextView);
        View card = ViewFactory.createVerticalLayout(mainActivity);
        ThemeColors colors = mainActivity.defaults;
        card.setBackground(ViewFactory.createRoundedBackground(mainActivity, colors.card, 12, colors.border));
        card.setPadding(ViewFactory.dp(mainActivity, 10), ViewFactory.dp(mainActivity, 8),
                ViewFactory.dp(mainActivity, 10), ViewFactory.dp(mainActivity, 8));
        section.addView(card);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
        layoutParams.bottomMargin = ViewFactory.dp(mainActivity, 16);
        linearLayout.addView(section, layoutParams);
        callback2.invoke(card);
    }

    /**
     * Parses an ISO-8601 instant and formats it as short date and time for the Russian locale
     * (style 3 is SHORT). Input that does not parse, such as a plain word, comes back unchanged.
     */
    public static final String formatDateTime(String str) {
        try {
            DateFormat dateTimeInstance = DateFormat.getDateTimeInstance(3, 3, Locale.forLanguageTag("ru"));
            return dateTimeInstance.format(Date.from(Instant.parse(str)));
        } catch (Throwable unused) {
            return str;
        }
    }

    /**
     * Adds a container holding a loading label and posts the callback's action to that container.
     * The action therefore runs on a later pass of the UI thread, after the row has been added.
     */
    public static final void addLoadingRow(MainActivity mainActivity, LinearLayout linearLayout, Function1 callback2) {
        LinearLayout linearLayoutCreateRowContainer = ViewFactory.createVerticalLayout(mainActivity);
        linearLayout.addView(linearLayoutCreateRowContainer);
        linearLayoutCreateRowContainer.addView(ViewFactory.createLabelText(mainActivity, "Загрузка…", 13.0f));
        linearLayoutCreateRowContainer.post(new UiAction(linearLayoutCreateRowContainer, callback2, 5));
    }

    /**
     * A missing key and an explicit JSON null both give the fallback. Other values are converted
     * by optString, so a number 5 gives "5".
     */
    public static final String optStringOrDefault(JSONObject json, String key, String fallback) {
        if (json.isNull(key)) {
            return fallback;
        }
        return json.optString(key, fallback);
    }

    /**
     * Walks the view tree depth-first. Every TextView gets white (-1 is opaque white) text, link
     * colour and compound-drawable tint.
     */
    public static final void tintViewsWhite(MainActivity mainActivity, View view) {
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            textView.setTextColor(-1);
            textView.setLinkTextColor(-1);
            Drawable[] compoundDrawables = textView.getCompoundDrawables();
            for (Object drawable : ArrayUtils.nonNullList(compoundDrawables)) {
                ((Drawable) drawable).setTint(-1);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            int childCount = viewGroup.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View childAt = viewGroup.getChildAt(i);
                tintViewsWhite(mainActivity, childAt);
            }
        }
    }

    /**
     * Sets the accessibility wording and the selected state for the sources toggle. The state
     * description is only set on API 30 and later, where it exists.
     */
    public static final void updateSourcesToggle(TextView textView, boolean expanded) {
        textView.setContentDescription(expanded ? "Скрыть источники" : "Показать источники");
        textView.setSelected(expanded);
        if (Build.VERSION.SDK_INT >= 30) {
            textView.setStateDescription(expanded ? "Развернуто" : "Свернуто");
        }
    }

    /**
     * Searches from start and wraps the matcher's state in a MatchHit, or returns null when there
     * is no further match. The matcher must not be reused until the returned hit has been read.
     */
    public static final MatchHit findMatchAt(Matcher matcher, int start, CharSequence input) {
        if (!matcher.find(start)) {
            return null;
        }
        return new MatchHit(matcher, input);
    }

    /**
     * Collects the web sources for the turn ending at message i. It finds the nearest user message
     * at or before i and uses the messages after it up to i, or from 0 when there is none. It then
     * gathers the assistants' web_search calls, the sources embedded in those assistants and the
     * sources parsed from the matching tool results. Entries without a URL are dropped, and
     * duplicates are removed by trimmed URL, keeping the first.
     */
    public static final ArrayList collectWebSources(List list, int i) {
        int uniqueIndex = 0;
        int userIndex = -1;
        // With step -1, alignIndex returns 0, so the iterator counts down from i to 0 inclusive.
        // For i = 0 it yields only 0.
        int iAlignIndex = alignIndex(i, 0, -1);
        StepIterator backwards = new StepIterator(i, iAlignIndex, -1);
        Object found;
        do {
            if (!backwards.hasNext) {
                found = null;
                break;
            }
            found = backwards.next();
        } while (!optStringOrDefault((JSONObject) list.get(((Number) found).intValue()), "role", "").equals("user"));
        Integer num = (Integer) found;
        if (num != null) {
            userIndex = num;
        }
        // Adding one turns "no user found" (-1) into a start at 0, and a user at 2 into a start at
        // 3. For i = 4 that gives messages 3..4.
        userIndex++;
        Iterable listSubList = list.subList(userIndex, i + 1);
        ArrayList arrayList2 = new ArrayList<>();
        for (Object obj : listSubList) {
            if (optStringOrDefault((JSONObject) obj, "role", "").equals("assistant")) {
                arrayList2.add(obj);
            }
        }
        ArrayList arrayList3 = new ArrayList<>();
        int assistantCount = arrayList2.size();
        int assistantIndex = 0;
        while (assistantIndex < assistantCount) {
            Object item = arrayList2.get(assistantIndex);
            assistantIndex++;
            JSONObject jSONObject2 = (JSONObject) item;
            List objectList = getObjectList(jSONObject2, "toolCalls");
            Iterable parts = getObjectList(jSONObject2, "parts");
            ArrayList arrayList4 = new ArrayList<>();
            // Calls can sit in the "toolCalls" list or in parts whose action has kind
            // "tool_calls". Both are merged per assistant message, direct calls first.
            for (JSONObject part : (Iterable<JSONObject>) parts) {
                JSONObject action = part.optJSONObject("action");
                List objectList2;
                if (action != null) {
                    if (!optStringOrDefault(action, "kind", "").equals("tool_calls")) {
                        action = null;
                    }
                    if (action != null) {
                        objectList2 = getObjectList(action, "calls");
                    } else {
                        objectList2 = null;
                    }
                } else {
                    objectList2 = null;
                }
                if (objectList2 == null) {
                    objectList2 = EmptyList.INSTANCE;
                }
                MutableCollectionUtils.addAll(arrayList4, objectList2);
            }
            MutableCollectionUtils.addAll(arrayList3, ListUtils.plus(objectList, arrayList4));
        }
        ArrayList arrayList5 = new ArrayList<>();
        int callCount = arrayList3.size();
        int callIndex = 0;
        while (callIndex < callCount) {
            Object obj3 = arrayList3.get(callIndex);
            callIndex++;
            // Call names are trimmed before the comparison, so " web_search " still counts.
            if (ChatUtilsKt.areEqual(StringUtils.trim(optStringOrDefault((JSONObject) obj3, "name", "")).toString(),
                    "web_search")) {
                arrayList5.add(obj3);
            }
        }
        ArrayList arrayList6 = new ArrayList<>(CollectionUtils.sizeOrDefault(arrayList5));
        int searchCount = arrayList5.size();
        int searchIndex = 0;
        while (searchIndex < searchCount) {
            Object obj = arrayList5.get(searchIndex);
            searchIndex++;
            arrayList6.add(optStringOrDefault((JSONObject) obj, "id", ""));
        }
        ArrayList arrayList7 = new ArrayList<>();
        int idCount = arrayList6.size();
        int idIndex = 0;
        while (idIndex < idCount) {
            Object obj4 = arrayList6.get(idIndex);
            idIndex++;
            // Blank call ids are dropped here, so tool messages without a toolCallId cannot match
            // by an empty id.
            if (!StringUtils.isBlank((String) obj4)) {
                arrayList7.add(obj4);
            }
        }
        Set set = ListUtils.toSet(arrayList7);
        ArrayList embeddedSources = new ArrayList<>();
        int assistantTotal = arrayList2.size();
        int sourceIndex = 0;
        while (sourceIndex < assistantTotal) {
            Object obj = arrayList2.get(sourceIndex);
            sourceIndex++;
            MutableCollectionUtils.addAll(embeddedSources, getObjectList((JSONObject) obj, "webSearchSources"));
        }
        ArrayList toolResults = new ArrayList<>();
        for (Object obj5 : listSubList) {
            JSONObject jSONObject = (JSONObject) obj5;
            if (optStringOrDefault(jSONObject, "role", "").equals("tool")
                    && set.contains(optStringOrDefault(jSONObject, "toolCallId", ""))) {
                toolResults.add(obj5);
            }
        }
        ArrayList parsedSources = new ArrayList<>();
        int resultCount = toolResults.size();
        int resultIndex = 0;
        while (resultIndex < resultCount) {
            Object resultData = toolResults.get(resultIndex);
            resultIndex++;
            // Each tool result's content text is passed through the two ToolCallFormatter steps
            // and the results are appended in order.
            String content = optStringOrDefault((JSONObject) resultData, "content", "");
            TypedContainer seed = new TypedContainer(8, content);
            ToolCallFormatter firstStep = new ToolCallFormatter(2);
            MappedCollection mapped = new MappedCollection(seed, firstStep);
            ToolCallFormatter secondStep = new ToolCallFormatter(10);
            MutableCollectionUtils.addAll(parsedSources, ListUtils.toList(new MappedCollection(mapped, secondStep, 1)));
        }
        // Sources embedded in the assistant messages come before the parsed ones, so they win when
        // the trimmed URLs are equal.
        ArrayList combined = ListUtils.plus(embeddedSources, parsedSources);
        ArrayList arrayList8 = new ArrayList<>();
        int combinedCount = combined.size();
        int combinedIndex = 0;
        while (combinedIndex < combinedCount) {
            Object obj = combined.get(combinedIndex);
            combinedIndex++;
            if (!StringUtils.isBlank(optStringOrDefault((JSONObject) obj, "url", ""))) {
                arrayList8.add(obj);
            }
        }
        HashSet hashSet = new HashSet<>();
        ArrayList arrayList9 = new ArrayList<>();
        int withUrlCount = arrayList8.size();
        while (uniqueIndex < withUrlCount) {
            Object obj = arrayList8.get(uniqueIndex);
            uniqueIndex++;
            if (hashSet.add(StringUtils.trim(optStringOrDefault((JSONObject) obj, "url", "")).toString())) {
                arrayList9.add(obj);
            }
        }
        return arrayList9;
    }

    /**
     * Builds "auth-mail:" followed by the lowercase hex SHA-256 of the first argument, "|" and the
     * second argument trimmed and lowercased in the root locale, all encoded as UTF-8. " Ab " and
     * "ab" therefore give the same token, and the hex part is always 64 characters.
     */
    public static final String authMailToken(String str, String str2) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            String trimmed = StringUtils.trim(str2).toString();
            Locale locale = Locale.ROOT;
            String lowerCase = trimmed.toLowerCase(locale);
            byte[] bytes = (str + "|" + lowerCase).getBytes(Charsets.UTF_8);
            byte[] digest = messageDigest.digest(bytes);
            StringBuilder builder = new StringBuilder();
            ((Appendable) builder).append((CharSequence) "");
            int i = 0;
            for (byte b : digest) {
                if (++i > 1) {
                    ((Appendable) builder).append((CharSequence) "");
                }
                ((Appendable) builder)
                        .append((CharSequence) String.format("%02x", Arrays.copyOf(new Object[]{Byte.valueOf(b)}, 1)));
            }
            ((Appendable) builder).append((CharSequence) "");
            return "auth-mail:".concat(builder.toString());
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * True only while the layout is attached, the page is the email-verification page and the
     * session has a non-blank email.
     */
    public static final boolean isVerifyEmailVisible(LinearLayout linearLayout, MainActivity activity) {
        return linearLayout.isAttachedToWindow() && ChatUtilsKt.areEqual(activity.page, "verify-email")
                && !StringUtils.isBlank(activity.getSession().getUserEmail());
    }

    /**
     * Gravity 17 centres the text both ways, and 4 dp padding is added above and below.
     */
    public static final TextView createCenteredText(MainActivity activity, String text, float textSize, int color) {
        TextView textViewCreateTextView = ViewFactory.createLabelText(activity, text, textSize);
        textViewCreateTextView.setGravity(17);
        textViewCreateTextView.setTextColor(color);
        textViewCreateTextView.setPadding(0, ViewFactory.dp(activity, 4), 0, ViewFactory.dp(activity, 4));
        return textViewCreateTextView;
    }

    /**
     * Error text uses a red picked by the theme and other text uses the muted colour. Visibility 0
     * makes the view visible.
     */
    public static final void showStatusText(TextView textView, MainActivity activity, String message, boolean isError) {
        textView.setText(message);
        textView.setTextColor(isError ? Color.parseColor(activity.getSession().isLightTheme() ? "#b91c1c" : "#fca5a5")
                : activity.defaults.muted);
        textView.setVisibility(0);
    }

    /**
     * Refreshes the controls of the verification form from the current flags. Submitting needs
     * exactly 6 entered characters and no busy state. Resending also needs a zero cooldown, and
     * the cooldown seconds are shown in its label. Disabled buttons are dimmed through alpha.
     */
    public static final void updateVerifyButtons(EditText codeInput, BooleanRef busy, Button submitButton,
            MainActivity activity, Button resendButton, BooleanRef resendBusy, Button checkButton) {
        codeInput.setEnabled(!busy.value);
        submitButton.setEnabled(!busy.value && codeInput.getText().length() == 6);
        submitButton.setAlpha(submitButton.isEnabled() ? 1.0f : 0.45f);
        long jResendCooldown = activity.getSession().getRemainingSeconds(activity.getSession().getUserEmail());
        resendButton.setText(jResendCooldown > 0L
                ? "Отправить повторно через " + jResendCooldown + " с"
                : "Отправить письмо ещё раз");
        resendButton.setEnabled(!busy.value && !resendBusy.value && jResendCooldown == 0L);
        checkButton.setEnabled(!busy.value);
        resendButton.setAlpha(!resendButton.isEnabled() ? 0.5f : 1.0f);
        checkButton.setAlpha(!checkButton.isEnabled() ? 0.5f : 1.0f);
    }

    /**
     * Searches the first size entries, which must be sorted ascending. It returns the index of a
     * match, or ~insertionPoint when there is none. Example: [1, 3, 5] with target 4 ends with low
     * 2 and returns -3.
     */
    public static int binarySearch(long[] values, int size, long target) {
        int high = size - 1;
        int low = 0;
        while (low <= high) {
            // + binds tighter than >>>, so this is (low + high) >>> 1. The unsigned shift gives
            // the right middle even if the sum overflows int.
            int middle = low + high >>> 1;
            long middleValue = values[middle];
            if (middleValue < target) {
                middle++;
                low = middle;
                continue;
            }
            if (middleValue <= target) {
                return middle;
            }
            middle--;
            high = middle;
        }
        return ~low;
    }

    /**
     * A name must be non-empty and use only characters from '!' to '~'. Space, tab, control and
     * non-ASCII characters are rejected, and the message gives the character in hex and its index.
     */
    public static void checkHeaderName(String name) {
        if (name.length() > 0) {
            int length = name.length();
            for (int i = 0; i < length; i++) {
                char charAt = name.charAt(i);
                if ('!' > charAt || charAt >= '\u007f') {
                    KeyedTask.throwArgumentMessage(HttpUtils.format(
                            "Unexpected char %#04x at %d in header name: %s", (int) charAt, i, name));
                    break;
                }
            }
            return;
        }
        KeyedTask.throwArgumentMessage("name is empty");
    }

    /**
     * A range where fromIndex equals toIndex is empty and allowed. Bounds outside 0..size fail
     * first with an index error; a reversed range fails with an argument error.
     */
    public static void checkRangeIndexes(int fromIndex, int toIndex, int size) {
        if (fromIndex < 0 || toIndex > size) {
            throw new IndexOutOfBoundsException(
                    "fromIndex: " + fromIndex + ", toIndex: " + toIndex + ", size: " + size);
        }
        if (fromIndex > toIndex) {
            throw new IllegalArgumentException("fromIndex: " + fromIndex + " > toIndex: " + toIndex);
        }
    }

    /**
     * A value may contain tab and the characters from space to '~'. For headers that HeaderUtils
     * marks as sensitive, the value is left out of the error message.
     */
    public static void checkHeaderValue(String value, String name) {
        int length = value.length();
        for (int i = 0; i < length; i++) {
            char charAt = value.charAt(i);
            if (charAt != '\t' && (' ' > charAt || charAt >= '\u007f')) {
                KeyedTask.throwArgumentMessage(
                        HttpUtils.format("Unexpected char %#04x at %d in %s value", (int) charAt, i, name)
                                .concat(HeaderUtils.isSensitiveHeader(name) ? "" : ": ".concat(value)));
                return;
            }
        }
    }

    /**
     * Clears the stored session and the live connection, empties the in-memory chat state and then
     * shows the login screen.
     */
    public static final void resetChat(MainActivity mainActivity) {
        mainActivity.getSession().clearSession();
        mainActivity.profile = null;
        mainActivity.liveSession.disconnect();
        mainActivity.currentThread = null;
        EmptyList empty = EmptyList.INSTANCE;
        mainActivity.chats = empty;
        mainActivity.projects = empty;
        mainActivity.messages = empty;
        mainActivity.history.clear();
        ViewFactory.showLoginScreen(mainActivity);
    }

    /**
     * Orders nulls before non-null values; the same reference, including two nulls, compares as 0.
     */
    public static int compareValues(Comparable comparable, Comparable comparable2) {
        if (comparable == comparable2) {
            return 0;
        }
        if (comparable == null) {
            return -1;
        }
        if (comparable2 == null) {
            return 1;
        }
        return comparable.compareTo(comparable2);
    }

    /**
     * Starts a generation for the thread in "threadId". A second start for a thread that already
     * has an active generation returns at once. It resets the per-thread live state and cancels
     * the callback that the retry scheduler had posted. It then updates the shown thread
     * optimistically when it is the current one, and always submits the completion task to the
     * pool.
     */
    public static final void onThreadCreated(JSONObject jSONObject, MainActivity mainActivity, String str)
            throws JSONException {
        String string = jSONObject.getString("threadId");
        Map mapAsMap = mainActivity.activeGenerations;
        if (mapAsMap.containsKey(string)) {
            return;
        }
        mainActivity.liveToolStatus.remove(string);
        mapAsMap.put(string, jSONObject);
        LinkedHashMap counters = mainActivity.threadMessages;
        Long l = (Long) counters.get(string);
        // The per-thread counter starts at 0 when absent and is incremented for each generation
        // started.
        counters.put(string, (l != null ? l.longValue() : 0L) + 1L);
        Set running = mainActivity.deletedThreads;
        running.add(string);
        mainActivity.answerIndexes.remove(string);
        mainActivity.pendingRequests.put(string, "");
        mainActivity.streamingTexts.put(string, "");
        mainActivity.liveAnswer = "";
        mainActivity.reasoningText = "";
        // The posted callback held by the retry scheduler is removed from the main handler before
        // the new generation continues.
        MappedCollection retryScheduler = mainActivity.mappedCollection;
        ((MainActivity) retryScheduler.owner).mainHandler.removeCallbacks((PostedRunnable) retryScheduler.callback);
        mainActivity.getSession().saveDraft(string, "");
        mainActivity.getSession().saveDraft("new", "");
        JSONObject jSONObject2 = mainActivity.currentThread;
        if (ChatUtilsKt.areEqual(jSONObject2 != null ? optStringOrDefault(jSONObject2, "id", "") : null, string)) {
            JSONObject jSONObject3 = mainActivity.currentThread;
            JSONArray optJSONArray;
            if (jSONObject3 == null || (optJSONArray = jSONObject3.optJSONArray("messages")) == null) {
                optJSONArray = new JSONArray();
            }
            // A new message is appended as a local user message with a "local-" plus random UUID
            // id. With "replaceUserMessageIndex", the message at that index gets the new content
            // and everything after it is removed. Example: 4 messages and index 2 leave 3.
            if (!jSONObject.has("replaceUserMessageIndex")) {
                GraphQlVariable[] fields = new GraphQlVariable[3];
                String localId = "local-" + UUID.randomUUID();
                fields[0] = new GraphQlVariable("id", localId);
                fields[1] = new GraphQlVariable("role", "user");
                fields[2] = new GraphQlVariable("content", str);
                optJSONArray.put(buildJsonObject(fields));
            } else {
                int i = jSONObject.getInt("replaceUserMessageIndex");
                JSONObject jSONObjectOptJSONObject = optJSONArray.optJSONObject(i);
                if (jSONObjectOptJSONObject != null) {
                    jSONObjectOptJSONObject.put("content", str);
                }
                while (optJSONArray.length() > i + 1) {
                    optJSONArray.remove(optJSONArray.length() - 1);
                }
            }
            int length = optJSONArray.length();
            int userCount = 0;
            IndexRange intRangeUntil = ChatUtilsKt.until(0, length);
            if (!(intRangeUntil instanceof Collection) || !((Collection) intRangeUntil).isEmpty()) {
                Iterator it = intRangeUntil.iterator();
                while (true) {
                    StepIterator stepIterator = (StepIterator) it;
                    if (!stepIterator.hasNext) {
                        break;
                    }
                    JSONObject message = optJSONArray.optJSONObject(stepIterator.nextInt());
                    if (ChatUtilsKt.areEqual(message != null ? optStringOrDefault(message, "role", "") : null, "user")
                            && ++userCount < 0) {
                        throw new ArithmeticException("Count overflow has happened.");
                    }
                }
            }
            // The scroll target is the newest user row. Two user messages give userCount 2 and the
            // target "user:1", which the forced render below then scrolls to.
            String strConcatIntString = ArrayUtil.concatIntString(userCount - 1, "user:");
            mainActivity.pendingScrollTarget = new GraphQlVariable(string, strConcatIntString);
            JSONObject jSONObject4 = mainActivity.currentThread;
            if (jSONObject4 != null) {
                jSONObject4.put("messages", optJSONArray);
            }
            JSONObject jSONObject5 = mainActivity.currentThread;
            if (jSONObject5 != null) {
                jSONObject5.put("inputDraft", "");
            }
            TextView inputField = mainActivity.inputField;
            if (inputField != null) {
                inputField.setText("");
            }
            // History and titles are cleared and the composer refreshed before the forced render,
            // so the UI shows the sent state immediately.
            mainActivity.history.clear();
            mainActivity.threadTitles.clear();
            ChatUtilsKt.refreshComposer(mainActivity);
            renderChatMessages(mainActivity, true);
        }
        mainActivity.pool.execute(new ChatCompletionTask(mainActivity, jSONObject, string, str));
    }

    /**
     * Returns 0 when there are no children, no items or no endpoint views. Without smooth
     * scrolling the extent is the number of items from start to end child. With it, the pixel span
     * of those children is capped at the total space.
     */
    public static int computeScrollExtent(RecyclerState state, AxisHelper helper, View startChild, View endChild,
            ListLayoutManager layoutManager, boolean smoothScrollbarEnabled) {
        if (layoutManager.getChildCount() != 0 && state.getItemCount() != 0 && startChild != null
                && endChild != null) {
            if (!smoothScrollbarEnabled) {
                return Math.abs(ListLayoutManager.getPosition(startChild) - ListLayoutManager.getPosition(endChild))
                        + 1;
            }
            int extend = helper.getDecoratedEnd(endChild) - helper.getDecoratedStart(startChild);
            return Math.min(helper.getTotalSpace(), extend);
        }
        return 0;
    }

    /**
     * itemsBefore counts the items before the first visible one, or after the last one in reverse
     * layout. In smooth mode it is scaled by the average pixel height of the visible items, plus
     * how far the start child sits past the padding. Example: 5 items over 500 px give 100 px
     * each, so 10 items before gives 1000 plus that shift.
     */
    public static int computeScrollOffset(RecyclerState state, AxisHelper helper, View startChild, View endChild,
            ListLayoutManager layoutManager, boolean smoothScrollbarEnabled, boolean reverseLayout) {
        if (layoutManager.getChildCount() != 0 && state.getItemCount() != 0 && startChild != null
                && endChild != null) {
            int minPosition = Math.min(ListLayoutManager.getPosition(startChild),
                    ListLayoutManager.getPosition(endChild));
            int maxPosition = Math.max(ListLayoutManager.getPosition(startChild),
                    ListLayoutManager.getPosition(endChild));
            int itemsBefore;
            if (reverseLayout) {
                itemsBefore = Math.max(0, state.getItemCount() - maxPosition - 1);
            } else {
                itemsBefore = Math.max(0, minPosition);
            }
            if (!smoothScrollbarEnabled) {
                return itemsBefore;
            }
            return Math.round(itemsBefore
                    * ((float) Math.abs(helper.getDecoratedEnd(endChild) - helper.getDecoratedStart(startChild))
                            / (Math.abs(ListLayoutManager.getPosition(startChild)
                                    - ListLayoutManager.getPosition(endChild)) + 1))
                    + (helper.getStartAfterPadding() - helper.getDecoratedStart(startChild)));
        }
        return 0;
    }

    /**
     * In smooth mode the total range is the average visible item height times the item count.
     * Example: 100 px each times 50 items gives 5000.
     */
    public static int computeScrollRange(RecyclerState state, AxisHelper helper, View startChild, View endChild,
            ListLayoutManager layoutManager, boolean smoothScrollbarEnabled) {
        if (layoutManager.getChildCount() != 0 && state.getItemCount() != 0 && startChild != null
                && endChild != null) {
            if (!smoothScrollbarEnabled) {
                return state.getItemCount();
            }
            return (int) ((float) (helper.getDecoratedEnd(endChild) - helper.getDecoratedStart(startChild))
                    / (Math.abs(ListLayoutManager.getPosition(startChild) - ListLayoutManager.getPosition(endChild))
                            + 1)
                    * state.getItemCount());
        }
        return 0;
    }

    /**
     * With a current thread the task runs at once. While a chat is being created, a second request
     * only shows a toast and its task is not run. Otherwise the flag is set and creation runs in
     * the background, with the task handed to the completion action.
     */
    public static final void ensureChatReady(MainActivity mainActivity, Task task) {
        if (mainActivity.currentThread != null) {
            task.invoke();
            return;
        }
        if (mainActivity.creatingChat) {
            ViewFactory.showToast(mainActivity, "Чат создаётся…");
            return;
        }
        mainActivity.creatingChat = true;
        mainActivity.runInBackground(true, new ActivityTask(mainActivity, 11), new CallbackAction(mainActivity, task, 1));
    }

    /**
     * Ends the thread's generation and drops its tool status. For a thread that is not shown, its
     * pending, streaming and answer-index entries are dropped. For the shown thread, the composer
     * is refreshed on the chat page and a background reload runs, whose handler gets the counter
     * read on entry.
     */
    public static final void finishGeneration(MainActivity mainActivity, String str) {
        mainActivity.activeGenerations.remove(str);
        Long l = (Long) mainActivity.threadMessages.get(str);
        mainActivity.liveToolStatus.remove(str);
        JSONObject jSONObject = mainActivity.currentThread;
        if (!ChatUtilsKt.areEqual(jSONObject != null ? optStringOrDefault(jSONObject, "id", "") : null, str)) {
            mainActivity.pendingRequests.remove(str);
            mainActivity.streamingTexts.remove(str);
            mainActivity.answerIndexes.remove(str);
            return;
        }
        if (ChatUtilsKt.areEqual(mainActivity.page, "chat")) {
            ChatUtilsKt.refreshComposer(mainActivity);
        }
        mainActivity.runInBackground(false, new AddAction(mainActivity, str, 5), new DialogUpdater(mainActivity, str, l));
    }

    /**
     * Maps the JSSE protocol names to enum values; any other name is reported as an argument
     * error.
     */
    public static TlsVersion tlsVersionOf(String str) {
        switch (str) {
            case "TLSv1.3":
                return TlsVersion.TLS_1_3;
            case "TLSv1.2":
                return TlsVersion.TLS_1_2;
            case "TLSv1.1":
                return TlsVersion.TLS_1_1;
            case "TLSv1":
                return TlsVersion.TLS_1_0;
            case "SSLv3":
                return TlsVersion.SSL_3_0;
            default:
                break;
        }
        KeyedTask.throwArgumentMessage("Unexpected TLS version: ".concat(str));
        return null;
    }

    /**
     * Primitive classes map to their wrapper classes, for example int to Integer; reference
     * classes are returned unchanged.
     */
    public static final Class javaObjectType(ClassReference reference) {
        Class jClass = reference.jClass;
        if (jClass.isPrimitive()) {
            switch (jClass.getName()) {
                case "double":
                    return Double.class;
                case "int":
                    return Integer.class;
                case "byte":
                    return Byte.class;
                case "char":
                    return Character.class;
                case "long":
                    return Long.class;
                case "void":
                    return Void.class;
                case "boolean":
                    return Boolean.class;
                case "float":
                    return Float.class;
                case "short":
                    return Short.class;
                default:
                    break;
            }
        }
        return jClass;
    }

    /**
     * Returns the last element of the progression from start toward end by step. Example: 1..9 by
     * 3 gives 1, 4, 7, so the result is 9 - 2 = 7. 10 down to 0 by -3 ends at 1. An empty span
     * returns end, and step 0 is rejected.
     */
    public static final int alignIndex(int start, int end, int step) {
        if (step > 0) {
            if (start < end) {
                int endMod = end % step;
                // Both remainders are made non-negative first, because Java's % keeps the sign of
                // the dividend.
                int endPositive = endMod < 0 ? endMod + step : endMod;
                int startMod = start % step;
                int difference = (endPositive - (startMod < 0 ? startMod + step : startMod)) % step;
                return end - (difference < 0 ? difference + step : difference);
            }
        } else {
            if (step >= 0) {
                KeyedTask.throwArgumentMessage("Step is zero.");
                return 0;
            }
            if (start > end) {
                int modulus = -step;
                int startMod = start % modulus;
                int startPositive = startMod < 0 ? startMod + modulus : startMod;
                int endMod = end % modulus;
                int difference = (startPositive - (endMod < 0 ? endMod + modulus : endMod)) % modulus;
                return (difference < 0 ? difference + modulus : difference) + end;
            }
        }
        return end;
    }

    /**
     * True only for an AssertionError that has a cause and whose message contains "getsockname
     * failed".
     */
    public static final boolean isGetsocknameError(AssertionError assertionError) {
        if (assertionError.getCause() != null) {
            String message = assertionError.getMessage();
            if (message != null ? StringUtils.contains(message, "getsockname failed", false) : false) {
                return true;
            }
        }
        return false;
    }

    /**
     * Downloads the image into a temp file in the given directory and reads only its bounds first,
     * rejecting sizes that are not positive. It then decodes with the smallest power-of-two sample
     * size that brings the longer side down to i or less. Example: 4000x3000 with i = 1024 gives
     * 4000, 2000, 1000, so the sample size is 4.
     */
    public static final Bitmap decodeSampledBitmap(HttpCall httpCall, File file, int i) throws IOException {
        try {
            File fileCreateTempFile = File.createTempFile("media-", ".image", file);
            Bitmap bitmapDecodeFile;
            try {
                Response httpResponseExecute = httpCall.execute();
                try {
                    if (!httpResponseExecute.isSuccessful()) {
                        throw new IllegalStateException("Не удалось загрузить изображение");
                    }
                    ResponseBody responseBody = httpResponseExecute.body;
                    if (responseBody == null) {
                        throw new IllegalStateException("Required value was null.");
                    }
                    FileOutputStream fileOutputStream = new FileOutputStream(Objects.requireNonNull(fileCreateTempFile));
                    try {
                        InputStream inputStream = responseBody.source().inputStream();
                        try {
                            ChatUtilsKt.copyStream(inputStream, fileOutputStream);
                        } catch (Throwable copyError) {
                            // On a copy failure each stream and the response are closed with the
                            // close error added as suppressed, and the first error propagates.
                            ChatLayouts.closeWithSuppressed(inputStream, copyError);
                            throw copyError;
                        }
                        inputStream.close();
                    } catch (Throwable streamError) {
                        ChatLayouts.closeWithSuppressed(fileOutputStream, streamError);
                        throw streamError;
                    }
                    fileOutputStream.close();
                } catch (Throwable responseError) {
                    ChatLayouts.closeWithSuppressed(httpResponseExecute, responseError);
                    throw responseError;
                }
                httpResponseExecute.close();
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(fileCreateTempFile.getPath(), options);
                // A file BitmapFactory cannot read leaves the bounds at 0 or below and is rejected
                // before the full decode.
                if (options.outWidth <= 0 || options.outHeight <= 0) {
                    throw new IllegalStateException("Формат изображения не поддерживается");
                }
                options.inSampleSize = 1;
                while (true) {
                    int iMax = Math.max(options.outWidth, options.outHeight);
                    int sampleSize = options.inSampleSize;
                    if (iMax / sampleSize <= i) {
                        break;
                    }
                    options.inSampleSize = sampleSize * 2;
                }
                options.inJustDecodeBounds = false;
                bitmapDecodeFile = BitmapFactory.decodeFile(fileCreateTempFile.getPath(), options);
                if (bitmapDecodeFile == null) {
                    throw new IllegalStateException("Required value was null.");
                }
            } catch (Throwable failure) {
                // The temp file is deleted on both the failure and the success path, so only the
                // decoded bitmap remains.
                fileCreateTempFile.delete();
                throw failure;
            }
            fileCreateTempFile.delete();
            return bitmapDecodeFile;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Splits text into blocks that alternate between plain text and fenced code, with the first
     * word of the info string as the code's language. The open fence marker and the language
     * persist across lines in the two holders. An unclosed fence at the end still becomes a code
     * block.
     */
    public static final ArrayList splitCodeFences(String str) {
        ArrayList arrayList = new ArrayList<>();
        ArrayList arrayList2 = new ArrayList<>();
        ObjectRef buttonHolder = new ObjectRef(0);
        ObjectRef buttonHolder2 = new ObjectRef(0);
        for (String line : (List<String>) StringUtils.split(str, new char[]{'\n'})) {
            String openFence = (String) buttonHolder.value;
            MatchHit match = null;
            // Inside a fence, a line closes it if it has at most three leading spaces and its
            // trimmed rest is at least as long as the opener and uses only the opener's character.
            // Example: an opener of "````" is not closed by "```".
            if (openFence != null) {
                char[] cArr = {' '};
                int length = line.length();
                int start = 0;
                CharSequence unindented;
                while (true) {
                    if (start >= length) {
                        unindented = "";
                        break;
                    }
                    char each = line.charAt(start);
                    int matchIndex = 0;
                    while (true) {
                        if (matchIndex >= 1) {
                            matchIndex = -1;
                            break;
                        }
                        if (each == cArr[matchIndex]) {
                            break;
                        }
                        matchIndex++;
                    }
                    if (matchIndex < 0) {
                        unindented = line.subSequence(start, line.length());
                        break;
                    }
                    start++;
                }
                String strTrim = unindented.toString();
                notClosing: {
                    if (line.length() - strTrim.length() <= 3
                            && StringUtils.trimEnd(strTrim).toString().length() >= openFence.length()) {
                        String marker = StringUtils.trimEnd(strTrim).toString();
                        for (int i = 0; i < marker.length(); i++) {
                            if (marker.charAt(i) != openFence.charAt(0)) {
                                break notClosing;
                            }
                        }
                        flushTextBlock(arrayList2, buttonHolder, arrayList, buttonHolder2);
                        buttonHolder.value = null;
                        buttonHolder2.value = null;
                        continue;
                    }
                }
                arrayList2.add(line);
                continue;
            }
            // An opener has up to three spaces, then three or more backticks or tildes, then an
            // optional info string.
            Pattern patternCompile = Pattern.compile("^ {0,3}(`{3,}|~{3,})(.*)$");
            Matcher matcher = patternCompile.matcher(line);
            if (matcher.matches()) {
                match = new MatchHit(matcher, line);
            }
            // A backtick fence whose info string contains a backtick is treated as plain text;
            // tilde fences accept any info string.
            if (match != null && (((String) ((MatchGroups) match.getGroups()).get(1)).charAt(0) != '`'
                    || !StringUtils.contains((CharSequence) ((MatchGroups) match.getGroups()).get(2), '`'))) {
                flushTextBlock(arrayList2, buttonHolder, arrayList, buttonHolder2);
                buttonHolder.value = ((MatchGroups) match.getGroups()).get(1);
                String info = StringUtils.trim((String) ((MatchGroups) match.getGroups()).get(2)).toString();
                // Only the first word of the trimmed info string is kept, so "java title" becomes
                // "java".
                int space = StringUtils.indexOf(info, ' ', 0, 6);
                if (space != -1) {
                    info = info.substring(0, space);
                }
                buttonHolder2.value = info;
                continue;
            }
            arrayList2.add(line);
        }
        flushTextBlock(arrayList2, buttonHolder, arrayList, buttonHolder2);
        return arrayList;
    }

    /**
     * Emits a block when lines are buffered or a fence is open, so an empty fenced block still
     * appears. The lines are joined with "\n" and tagged with the current language, which is null
     * for plain text. The line buffer is always cleared.
     */
    public static final void flushTextBlock(ArrayList arrayList, ObjectRef buttonHolder, ArrayList arrayList2,
            ObjectRef buttonHolder2) {
        if (!arrayList.isEmpty() || buttonHolder.value != null) {
            arrayList2.add(new RawBlock(ListUtils.joinToString(arrayList, "\n", null, 62), (String) buttonHolder2.value));
        }
        arrayList.clear();
    }

    // rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // At runtime the unchecked cast leaves the type unchecked, so the original exception,
        // checked or not, propagates unchanged. The RuntimeException return type lets callers
        // write throw sneakyThrow(...) so the compiler sees the path end.
        throw (T) thrown;
    }
}
