package unnamed;

import android.content.DialogInterface;

/**
 * Button or item listener of a dialog. Kind 0 runs a Task, kind 1 passes the chosen item index to
 * a Function1.
 */
public final class DialogChoiceListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object action;

    public DialogChoiceListener(int kind, Object action) {
        this.kind = kind;
        this.action = action;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (this.kind == 0) {
            ((Task) this.action).invoke();
            return;
        }
        ((Function1) this.action).invoke(which);
    }
}
