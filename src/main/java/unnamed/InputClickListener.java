package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import pro.fennovio.MainActivity;

/**
 * The create button of the new-API-key dialog. The dialog is locked while the key is created;
 * DialogResultHandler unlocks it on failure and shows the key on success.
 */
public final class InputClickListener implements View.OnClickListener {
    public final EditText input;
    public final Button button;
    public final AlertDialog dialog;
    public final MainActivity activity;
    public final Completion onCreated;
    public final TextView statusText;

    public InputClickListener(EditText input, Button button, AlertDialog dialog, MainActivity activity, Completion onCreated, TextView statusText) {
        this.input = input;
        this.button = button;
        this.dialog = dialog;
        this.activity = activity;
        this.onCreated = onCreated;
        this.statusText = statusText;
    }

    @Override
    public final void onClick(View view) {
        // The key name is trimmed before it is sent.
        String name = StringUtils.trim(this.input.getText().toString()).toString();
        this.statusText.setText("");
        // Both buttons are disabled and cancel is off, so the dialog can't be submitted twice or
        // dismissed while the request runs.
        this.button.setEnabled(false);
        this.dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(false);
        this.dialog.setCancelable(false);
        MainActivity activity = this.activity;
        // DialogResultHandler gets the dialog and the controls locked above, so it can undo the
        // lock.
        activity.runInBackground(true, new AddAction(activity, name, 1), new DialogResultHandler(this.dialog, activity, this.onCreated, this.button, this.statusText));
    }
}
