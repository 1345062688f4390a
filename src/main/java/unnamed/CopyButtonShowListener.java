/*
 * Once the dialog is showing, gives its neutral button a CopyClickListener built from the
 * activity, the label and mode 0.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;

import pro.fennovio.MainActivity;

public final class CopyButtonShowListener implements DialogInterface.OnShowListener {
    public CopyButtonShowListener(AlertDialog dialog, MainActivity activity, String label) {
        this.dialog = dialog;
        this.activity = activity;
        this.label = label;
    }

    @Override
    public final void onShow(DialogInterface shown) {
        // getButton returns null until the dialog has been created. Setting the listener on the
        // button itself replaces the dialog's default handling, which would otherwise dismiss the
        // dialog.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(new CopyClickListener(activity, label, 0));
    }

    public final AlertDialog dialog;
    public final MainActivity activity;
    public final String label;
}
