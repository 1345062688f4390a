/*
 * Callback that acts on a list of chosen strings only while the thread it was made for is still
 * the activity's current thread and no generation is running. Depending on sendFirst, it either
 * sends the list's first string as a message at the stored position or submits the whole list
 * through a background task.
 */
package unnamed;

import java.util.List;

import org.json.JSONObject;

import pro.fennovio.MainActivity;

public final class ChoiceHandler implements Function1 {
    public final boolean sendFirst;
    public final int position;
    public final String threadId;
    public final MainActivity activity;

    public ChoiceHandler(MainActivity activity, String threadId, boolean sendFirst, int position) {
        this.activity = activity;
        this.threadId = threadId;
        this.sendFirst = sendFirst;
        this.position = position;
    }

    @Override
    public final Object invoke(Object value) {
        List list = (List) value;
        // getClass() makes a null list fail here with a NullPointerException.
        list.getClass();
        MainActivity mainActivity = this.activity;
        JSONObject currentThread = mainActivity.currentThread;
        String currentId = currentThread != null ? ChatUi.optStringOrDefault(currentThread, "id", "") : null;
        String threadId = this.threadId;
        // A result that arrives after the user has switched threads, or while a generation runs,
        // is dropped and nothing is sent.
        if (ChatUtilsKt.areEqual(currentId, threadId) && !mainActivity.hasActiveGeneration()) {
            if (this.sendFirst) {
                // Only the first string is sent, so an empty list makes get(0) throw.
                ChatUi.sendMessage(mainActivity, (String) list.get(0), this.position);
            } else {
                mainActivity.runInBackground(true, new SubmitChoiceTask(this.position, threadId, list, mainActivity), new ActionCallback(mainActivity, threadId, 5));
            }
        }
        return Unit.INSTANCE;
    }
}
