/*
 * Attaches the real click handling to an AlertDialog's positive button once the dialog is shown.
 * The button exists only after showing, which is why this runs as an OnShowListener rather than at
 * build time.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import pro.fennovio.MainActivity;

public final class InputDialogShowListener implements DialogInterface.OnShowListener {
    public final AlertDialog dialog;
    public final EditText input;
    public final MainActivity activity;
    public final Completion handler;
    public final TextView label;

    public InputDialogShowListener(AlertDialog dialog, EditText input, MainActivity activity, Completion handler, TextView label) {
        this.dialog = dialog;
        this.input = input;
        this.activity = activity;
        this.handler = handler;
        this.label = label;
    }

    @Override
    public final void onShow(DialogInterface pInterface) {
        AlertDialog dialog = this.dialog;
        // -1 is DialogInterface.BUTTON_POSITIVE; replacing its listener bypasses AlertDialog's
        // automatic dismiss, leaving InputClickListener to decide when the dialog closes.
        Button button = dialog.getButton(-1);
        button.setOnClickListener(new InputClickListener(input, button, dialog, activity, handler, label));
    }
}
