package unnamed;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

import pro.fennovio.MainActivity;

/**
 * Recomputes the submit state on every text change; the other two callbacks do nothing.
 */
public final class InputTextWatcher implements TextWatcher {
    public final MainActivity activity;
    public final EditText codeInput;
    public final EditText emailInput;
    public final EditText input;
    public final Button submitButton;
    public final Button button;
    public final BoolTask flag;

    public InputTextWatcher(MainActivity mainActivity, EditText editText, Button button, BoolTask boolTask, EditText editText2, EditText editText3, Button button2) {
        this.activity = mainActivity;
        this.input = editText;
        this.button = button;
        this.flag = boolTask;
        this.emailInput = editText2;
        this.codeInput = editText3;
        this.submitButton = button2;
    }

    @Override // android.text.TextWatcher
    public final void afterTextChanged(Editable editable) {
    }

    @Override // android.text.TextWatcher
    public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override // android.text.TextWatcher
    public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        MainActivity mainActivity = this.activity;
        // Runs per keystroke, so it should stay cheap.
        ChatLayouts.updateSubmitState(mainActivity, this.input, this.button, this.flag, this.emailInput, this.codeInput, this.submitButton);
    }
}
