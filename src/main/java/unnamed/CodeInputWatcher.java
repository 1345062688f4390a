/*
 * Reacts to every edit of a code input field by hiding a label and re-evaluating three buttons
 * through ChatUi.updateVerifyButtons, passing along the input, both BooleanRef flags and the
 * activity captured at construction.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import pro.fennovio.MainActivity;

public final class CodeInputWatcher implements TextWatcher {

    public final TextView label;
    public final EditText input;
    public final BooleanRef firstState;
    public final Button firstButton;
    public final MainActivity activity;
    public final Button secondButton;
    public final BooleanRef secondState;
    public final Button thirdButton;

    public CodeInputWatcher(TextView label, EditText input, BooleanRef firstState, Button firstButton, MainActivity activity, Button secondButton, BooleanRef secondState, Button thirdButton) {
        this.label = label;
        this.input = input;
        this.firstState = firstState;
        this.firstButton = firstButton;
        this.activity = activity;
        this.secondButton = secondButton;
        this.secondState = secondState;
        this.thirdButton = thirdButton;
    }

    /**
     * Only onTextChanged reacts to edits; the before and after callbacks do nothing.
     */
    @Override
    public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // Hidden on each text change, even one that empties the field, before the button states
        // are recomputed from the new input.
        label.setVisibility(View.GONE);
        BooleanRef secondState = this.secondState;
        Button thirdButton = this.thirdButton;
        ChatUi.updateVerifyButtons(input, firstState, firstButton, activity, secondButton, secondState, thirdButton);
    }

    @Override
    public final void afterTextChanged(Editable editable) {
    }
}
