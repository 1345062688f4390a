package unnamed;

import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

import pro.fennovio.MainActivity;

/**
 * Live-session work run on the main thread for one connection generation of the LiveSession. Work
 * from a generation that a later connect or disconnect has replaced is dropped. Kind 0 applies a
 * batch of chatThreadUserEvents; kind 2 reconnects after the session's socket closed.
 */
public final class UiRunnable implements Runnable {
    public final int kind;
    public final int generation;
    public final LiveSession liveSession;
    public final MainActivity activity;
    public final List events;

    /**
     * Kind 0: events are the payloads the session received, each {chatThreadUserEvents: {...}}.
     */
    public UiRunnable(int generation, LiveSession liveSession, MainActivity activity, List events) {
        this.kind = 0;
        this.generation = generation;
        this.liveSession = liveSession;
        this.activity = activity;
        this.events = events;
    }

    /**
     * Any kind but 2 goes to applyEvents, which needs events, so this constructor serves kind 2.
     */
    public UiRunnable(int generation, LiveSession liveSession, MainActivity activity, int kind) {
        this.kind = kind;
        this.generation = generation;
        this.liveSession = liveSession;
        this.activity = activity;
        this.events = null;
    }

    @Override
    public final void run() {
        MainActivity activity = this.activity;
        // A runnable posted before a reconnect carries an older attemptCount and is dropped, as is
        // any work after the activity is destroyed.
        if (this.liveSession.attemptCount != this.generation || activity.isDestroyed()) {
            return;
        }
        switch (this.kind) {
            case 2:
                // The closed session is still the current one: open a new one in its place.
                this.liveSession.connect();
                return;
            // Kind 0, and any kind other than 2, applies the event batch.
            default:
                applyEvents();
                return;
        }
    }

    /**
     * Streamed text goes into the per-thread maps (answer into pendingRequests, reasoning into
     * streamingTexts, the answer's message index into answerIndexes, the running tool into
     * liveToolStatus); the open thread mirrors them in liveAnswer and reasoningText and is redrawn
     * once for the whole batch. Thread changes refresh the open thread and reload the chat list.
     */
    public final void applyEvents() {
        MainActivity activity = this.activity;
        JSONObject current = activity.currentThread;
        String openId = current != null ? ChatUi.optStringOrDefault(current, "id", "") : null;
        // Flags gathered over the whole batch, so the redraw and the list reload happen at most
        // once, after the loop.
        boolean openChanged = false;
        boolean titleChanged = false;
        boolean force = false;
        boolean reloadList = false;
        try {
            Iterator iterator = this.events.iterator();
            while (iterator.hasNext()) {
                JSONObject event = ((JSONObject) iterator.next()).optJSONObject("chatThreadUserEvents");
                if (event == null) {
                    continue;
                }
                String threadId = ChatUi.optStringOrDefault(event, "threadId", "");
                boolean open = ChatUtilsKt.areEqual(openId, threadId);
                // True when this app started the thread's running generation.
                boolean local = activity.activeGenerations.containsKey(threadId);
                switch (ChatUi.optStringOrDefault(event, "kind", "")) {
                    case "COMPLETION_STREAM": {
                        JSONObject stream = event.optJSONObject("completionStream");
                        if (stream == null) {
                            break;
                        }
                        String phase = ChatUi.optStringOrDefault(stream, "phase", "");
                        if (phase.equals("tool")) {
                            // A GraphQlVariable serves as a (tool name, state) pair here. A tool
                            // event changes no text.
                            activity.liveToolStatus.put(threadId, new GraphQlVariable(
                                    ChatUi.optStringOrDefault(stream, "toolName", ""), stream.optBoolean("done") ? "done" : "running"));
                        } else {
                            String reasoning = ChatUi.optStringOrDefault(stream, "reasoningDelta", "");
                            if (reasoning.length() > 0) {
                                String before = (String) activity.streamingTexts.get(threadId);
                                activity.streamingTexts.put(threadId, (before == null ? "" : before) + reasoning);
                            }
                            // A snapshot replaces the answer so far; a delta is appended to it.
                            String answer = (String) activity.pendingRequests.get(threadId);
                            String delta = ChatUi.optStringOrDefault(stream, "contentDelta", "");
                            // A contentSnapshot that is present counts as an answer even when it
                            // is empty, but an empty delta does not.
                            boolean answered = !stream.isNull("contentSnapshot") || delta.length() > 0;
                            if (!stream.isNull("contentSnapshot")) {
                                answer = ChatUi.optStringOrDefault(stream, "contentSnapshot", "");
                            } else {
                                // For example, "Hel" plus the delta "lo" gives "Hello", while a
                                // snapshot "Hi" replaces it outright.
                                answer = (answer == null ? "" : answer) + delta;
                            }
                            // This is written even when the event held no text, so the thread gets
                            // an entry ("" at first).
                            activity.pendingRequests.put(threadId, answer);
                            // Without a new index, the last one received stays in place.
                            if (!stream.isNull("assistantInsertAtIndex")) {
                                activity.answerIndexes.put(threadId, Integer.valueOf(stream.optInt("assistantInsertAtIndex")));
                            }
                            // Once the answer streams, the tool it waited for has finished.
                            GraphQlVariable tool = (GraphQlVariable) activity.liveToolStatus.get(threadId);
                            if (tool != null && answered) {
                                activity.liveToolStatus.put(threadId, new GraphQlVariable(tool.first, "done"));
                            }
                        }
                        // Set for tool events too, so the tool status redraws.
                        openChanged |= open;
                        break;
                    }
                    case "THREAD_UPDATED": {
                        JSONObject thread = event.optJSONObject("thread");
                        // The event's thread carries no messages: its other fields (title, pending
                        // question, ...) are copied onto the open thread, which keeps its messages.
                        if (open && thread != null) {
                            Iterator keys = thread.keys();
                            while (keys.hasNext()) {
                                String key = (String) keys.next();
                                if (!key.equals("messages")) {
                                    current.put(key, thread.get(key));
                                }
                            }
                            // Applied after the copy, so the event's own title wins over the
                            // thread's.
                            if (!event.isNull("title")) {
                                current.put("title", event.getString("title"));
                            }
                            openChanged = true;
                            titleChanged = true;
                        }
                        // The list is reloaded for any updated thread, open or not.
                        reloadList = true;
                        break;
                    }
                    case "THREAD_DELETED":
                        activity.pendingRequests.remove(threadId);
                        activity.streamingTexts.remove(threadId);
                        activity.answerIndexes.remove(threadId);
                        activity.liveToolStatus.remove(threadId);
                        // The open chat is gone: back to the chat list, as after deleting it here.
                        if (open) {
                            activity.currentThread = null;
                            // Clearing current and openId keeps later events in this batch from
                            // matching the deleted chat, and skips the redraw below.
                            current = null;
                            openId = null;
                            openChanged = false;
                            if (ChatUtilsKt.areEqual(activity.page, "chat")) {
                                ChatLayouts.buildChatSidebar(activity);
                            }
                        }
                        reloadList = true;
                        break;
                    case "COMPLETION_FINISHED":
                    case "COMPLETION_FAILED": {
                        // A generation started here is finished by its own request (finishGeneration
                        // or the failure path); one started elsewhere is settled from the event.
                        if (!local) {
                            activity.pendingRequests.remove(threadId);
                            activity.streamingTexts.remove(threadId);
                            activity.answerIndexes.remove(threadId);
                            activity.liveToolStatus.remove(threadId);
                            JSONObject thread = event.optJSONObject("thread");
                            // An event thread without messages leaves the open thread as it was.
                            if (open && thread != null && thread.has("messages")) {
                                // current follows, so later events in the same batch edit the new
                                // object. force asks for a full re-render.
                                activity.currentThread = thread;
                                current = thread;
                                force = true;
                            }
                            openChanged |= open;
                        }
                        reloadList = true;
                        break;
                    }
                    case "TOOL_EXECUTION": {
                        JSONObject execution = event.optJSONObject("toolExecution");
                        // ask_question is answered from its question card (the thread's
                        // pendingQuestion). Any other tool the server asks the app to run is not
                        // offered here: MutationTask's default mode answers it as not available on
                        // Android, so the server stops waiting.
                        if (execution != null && !ChatUi.optStringOrDefault(execution, "name", "").equals("ask_question")) {
                            // Each tool event starts its own background call, so a batch with two
                            // starts two.
                            activity.runInBackground(false, new MutationTask(activity, execution, 15), new ToolCallFormatter(1));
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            // An exception mid-batch leaves earlier events applied but skips the redraw and reload
            // below.
            throw sneakyThrow(thrown);
        }
        // The maps are read after the loop, so the open chat shows the batch's final state. Its
        // fields update even when the chat page is not shown.
        if (openChanged && current != null) {
            String answer = (String) activity.pendingRequests.get(openId);
            activity.liveAnswer = answer == null ? "" : answer;
            String reasoning = (String) activity.streamingTexts.get(openId);
            activity.reasoningText = reasoning == null ? "" : reasoning;
            if (ChatUtilsKt.areEqual(activity.page, "chat")) {
                if (titleChanged) {
                    ViewFactory.renderChatHeader(activity);
                }
                ChatUi.renderChatMessages(activity, force);
            }
        }
        if (reloadList) {
            // The list is reloaded once per batch, however many events asked for it.
            activity.loadUser();
        }
    }

    // Rethrows checked exceptions (JSONException) without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased, so the original throwable is thrown as is. The return type lets
        // callers write "throw sneakyThrow(...)".
        throw (T) thrown;
    }
}
