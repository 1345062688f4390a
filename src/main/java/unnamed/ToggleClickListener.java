/*
 * Switches an auth form between two states on click. Unless the guard flag is set, it writes
 * whether targetState equals 1 into a shared flag and redraws the form through
 * ViewFactory.updateAuthForm.
 */
package unnamed;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;

import pro.fennovio.MainActivity;

public final class ToggleClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final Button button;
    public final BooleanRef flag;
    public final EditText input;
    public final View panel;
    public final ArrayList items;
    public final int targetState;
    public final TextView label;
    public final EditText secondInput;
    public final Button secondButton;
    public final TextView secondLabel;
    public final BooleanRef guard;

    public ToggleClickListener(BooleanRef boolTask, BooleanRef boolTask2, int i, TextView textView, Button button, EditText editText, View view, Button button2, EditText editText2, TextView textView2, ArrayList arrayList, MainActivity mainActivity) {
        this.guard = boolTask;
        this.flag = boolTask2;
        this.targetState = i;
        this.label = textView;
        this.button = button;
        this.input = editText;
        this.panel = view;
        this.secondButton = button2;
        this.secondInput = editText2;
        this.secondLabel = textView2;
        this.items = arrayList;
        this.activity = mainActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // While guard is set, the click is ignored entirely, leaving both the flag and the form
        // unchanged.
        if (!this.guard.value) {
            boolean z = false;
            // Any targetState other than 1, including 0 or 2, stores false. Only targetState 1
            // stores true.
            if (this.targetState == 1) {
                z = true;
            }
            this.flag.value = z;
            MainActivity mainActivity = this.activity;
            // Called even when the flag did not change, so a repeated tap redraws the same state
            // with the labels, buttons, inputs, panel, item list and activity.
            ViewFactory.updateAuthForm(this.label, this.flag, this.button, this.input, this.panel, this.secondButton, this.secondInput, this.secondLabel, this.items, mainActivity);
        }
    }
}
