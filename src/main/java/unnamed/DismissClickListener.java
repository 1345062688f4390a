/*
 * Dismisses the dialog it was built with on every click; the action code picks one of two
 * branches, and both call dismiss.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;

public final class DismissClickListener implements View.OnClickListener {
    public final Dialog dialog;
    public final int action;

    @Override
    public void onClick(View v) {
        Dialog dialog = this.dialog;
        if (action == 0) {
            dialog.dismiss();  // Dismiss for action 0
        } else {
            dialog.dismiss();  // Dismiss for other actions
        }
    }

    public DismissClickListener(Dialog dialog, int action) {
        this.action = action;
        this.dialog = dialog;
    }
}
