/*
 * A single Runnable that carries one of three follow-up actions for MainActivity, picked by which
 * constructor built it. Mode 0 clears a message's submitting flag and re-renders the chat if that
 * thread is still open. Mode 1 cleans up a thread after its generation ends and reloads the user.
 * Mode 2 hands a result to a callback. payload and argument change type with the mode, so run
 * casts them back per branch.
 */
package unnamed;

import org.json.JSONObject;

import pro.fennovio.MainActivity;

public final class ChatActionTask implements Runnable {
    /**
     * Set only by the constructors: 0 for (JSONObject, activity, String), 1 for (activity, String,
     * JSONObject) and 2 for (activity, Function1, Object). The default branch handles mode 2.
     */
    public final int mode;
    public final Object payload;
    public final MainActivity activity;
    public final Object argument;

    public ChatActionTask(JSONObject jSONObject, MainActivity mainActivity, String str) {
        this.mode = 0;
        this.payload = jSONObject;
        this.activity = mainActivity;
        this.argument = str;
    }

    @Override // java.lang.Runnable
    public final void run() {
        try {
            switch (this.mode) {
                case 0:
                    final JSONObject data = (JSONObject) this.payload;
                    final MainActivity activity = this.activity;
                    final String threadId = (String) this.argument;
                    // The flag is cleared before the visibility check, so the data object is
                    // updated even when nothing is redrawn.
                    data.put("submitting", false);
                    JSONObject jSONObject = activity.currentThread;
                    // Re-renders only when the open thread's id equals threadId and the activity's
                    // page is "chat". A missing current thread compares as null.
                    if (ChatUtilsKt.areEqual(jSONObject != null ? ChatUi.optStringOrDefault(jSONObject, "id", "") : null, threadId) && ChatUtilsKt.areEqual(activity.page, "chat")) {
                        ChatUi.renderChatMessages(activity, true);
                        return;
                    }
                    return;
                case 1:
                    String optedJson = (String) this.argument;
                    final JSONObject result = (JSONObject) this.payload;
                    final MainActivity activity2 = this.activity;
                    // Nothing runs once the activity is destroyed, so no view or state work
                    // touches a dead activity.
                    if (!activity2.isDestroyed()) {
                        activity2.deletedThreads.remove(optedJson);
                        // Reference comparison: the generation is finished only if the map still
                        // holds this exact result object. A newer generation stored for the same
                        // thread is left running.
                        if (activity2.activeGenerations.get(optedJson) == result) {
                            ChatUi.finishGeneration(activity2, optedJson);
                        }
                        activity2.loadUser();
                        return;
                    }
                    return;
                default:
                    final Function1 callback = (Function1) this.payload;
                    final MainActivity activity3 = this.activity;
                    final Object result2 = this.argument;
                    if (!activity3.isDestroyed()) {
                        callback.invoke(result2);
                        return;
                    }
                    return;
            }
        } catch (Throwable thrown) {
            // Checked exceptions from the JSON calls and the callback are rethrown as they are,
            // not wrapped.
            throw sneakyThrow(thrown);
        }
    }

    public ChatActionTask(MainActivity mainActivity, String str, JSONObject jSONObject) {
        this.mode = 1;
        this.activity = mainActivity;
        this.argument = str;
        this.payload = jSONObject;
    }

    public ChatActionTask(MainActivity mainActivity, Function1 function1, Object obj) {
        this.mode = 2;
        this.activity = mainActivity;
        this.payload = function1;
        this.argument = obj;
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
