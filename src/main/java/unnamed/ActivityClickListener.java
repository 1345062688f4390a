/*
 * Dialog button handler that ignores which button was pressed: on any click it hands the stored
 * activity and message to a background MutationTask of kind 3, with a ToolCallFormatter of kind 1
 * as the companion callback.
 */
package unnamed;

import android.content.DialogInterface;

import org.json.JSONObject;

import pro.fennovio.MainActivity;

public final class ActivityClickListener implements DialogInterface.OnClickListener {

    public final MainActivity activity;

    public final JSONObject message;

    public ActivityClickListener(JSONObject message, MainActivity activity) {
        this.activity = activity;
        this.message = message;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        MainActivity activity = this.activity;
        JSONObject message = this.message;
        activity.runInBackground(false, new MutationTask(activity, message, 3), new ToolCallFormatter(1));
    }
}
