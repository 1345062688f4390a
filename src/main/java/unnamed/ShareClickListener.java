package unnamed;

import android.view.View;

import org.json.JSONObject;

import pro.fennovio.MainActivity;

/**
 * Click handler of a share button; kind selects what is shared.
 */
public final class ShareClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final View button;
    public final int kind;

    public ShareClickListener(MainActivity activity, View button, int kind) {
        this.activity = activity;
        this.button = button;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        MainActivity activity = this.activity;
        // Kind 1: the open chat gets a share link, which is then shared (ActionCallback 13). A new
        // chat has nothing to share yet.
        JSONObject thread = activity.currentThread;
        if (thread == null) {
            return;
        }
        // A thread without an id passes an empty string on.
        String threadId = ChatUi.optStringOrDefault(thread, "id", "");
        // AddAction runs in the background and ActionCallback receives its result, both for the
        // same threadId.
        activity.runInBackground(true, new AddAction(activity, threadId, 24), new ActionCallback(activity, threadId, 13));
    }
}
