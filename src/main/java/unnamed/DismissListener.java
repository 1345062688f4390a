/*
 * Dismisses the wrapped dialog when invoked as a task and returns the Unit singleton; both values
 * of kind lead to the same dismissal.
 */
package unnamed;

import android.app.Dialog;

public final class DismissListener implements Task {
    public final int kind;
    public final Dialog dialog;

    public DismissListener(Dialog dialog, int kind) {
        this.kind = kind;
        this.dialog = dialog;
    }

    @Override
    public final Object invoke() {
        if (kind != 0) {
            this.dialog.dismiss();
            return Unit.INSTANCE;
        } else {
            this.dialog.dismiss();
            return Unit.INSTANCE;
        }
    }
}
