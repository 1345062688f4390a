/*
 * Re-evaluates the auth form's submit state on every text change. It passes the email, code and
 * password fields, both buttons, the busy flag and the activity to ChatLayouts.updateSubmitState.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

import pro.fennovio.MainActivity;

public final class InputTextWatcher implements TextWatcher {
    public final MainActivity activity;
    public final EditText passwordInput;
    public final EditText codeInput;
    public final EditText emailInput;
    public final Button submitButton;
    public final Button sendButton;
    public final BooleanRef busy;

    public InputTextWatcher(MainActivity activity, EditText emailInput, Button sendButton, BooleanRef busy, EditText codeInput, EditText passwordInput, Button submitButton) {
        this.activity = activity;
        this.emailInput = emailInput;
        this.sendButton = sendButton;
        this.busy = busy;
        this.codeInput = codeInput;
        this.passwordInput = passwordInput;
        this.submitButton = submitButton;
    }

    @Override // android.text.TextWatcher
    public final void afterTextChanged(Editable editable) {
    }

    @Override // android.text.TextWatcher
    public final void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    @Override // android.text.TextWatcher
    public final void onTextChanged(CharSequence text, int start, int before, int count) {
        // The changed text and ranges are ignored, and updateSubmitState gets the widgets
        // themselves, so the result is the same whichever field changed.
        ChatLayouts.updateSubmitState(this.activity, this.emailInput, this.sendButton, this.busy, this.codeInput, this.passwordInput, this.submitButton);
    }
}
