/*
 * Handles clicks on an email verification form with three behaviors, chosen by which constructor
 * built the listener. Mode 0 starts background ActivityTask 20 only once the session's remaining
 * seconds for the user's email reach zero. Mode 1 starts ActivityTask 19. Mode 2 sends the entered
 * code through AddAction. Two BooleanRef flags serve as in-flight guards. Each branch sets a flag,
 * refreshes the buttons through ChatUi.updateVerifyButtons, then passes the work to
 * MainActivity.runInBackground, with an AuthFormHandler built from the same views and flags.
 */
package unnamed;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import pro.fennovio.MainActivity;

public final class CodeEntryClickListener implements View.OnClickListener {
    public final int mode;
    public final Button actionButton;
    public final MainActivity activity;
    public final Button cancelButton;
    public final EditText codeInput;
    public final LinearLayout container;
    public final BooleanRef otherFlag;
    public final BooleanRef sentFlag;
    public final TextView statusText;
    public final Button secondButton;

    /**
     * Mode 0 overload. The argument order is the only thing that tells the three overloads apart,
     * so reordering parameters changes which mode a call site gets.
     */
    public CodeEntryClickListener(MainActivity mainActivity, BooleanRef boolTask, BooleanRef boolTask2, EditText editText, Button button, Button button2, Button button3, LinearLayout linearLayout, TextView textView) {
        this.mode = 0;
        this.activity = mainActivity;
        this.sentFlag = boolTask;
        this.otherFlag = boolTask2;
        this.codeInput = editText;
        this.actionButton = button;
        this.cancelButton = button2;
        this.secondButton = button3;
        this.container = linearLayout;
        this.statusText = textView;
    }

    /**
     * Mode 1 overload. Here sentFlag comes first and the activity second, which is the reverse of
     * the mode 0 signature.
     */
    public CodeEntryClickListener(BooleanRef boolTask, MainActivity mainActivity, EditText editText, Button button, Button button2, BooleanRef boolTask2, Button button3, LinearLayout linearLayout, TextView textView) {
        this.mode = 1;
        this.sentFlag = boolTask;
        this.activity = mainActivity;
        this.codeInput = editText;
        this.actionButton = button;
        this.cancelButton = button2;
        this.otherFlag = boolTask2;
        this.secondButton = button3;
        this.container = linearLayout;
        this.statusText = textView;
    }

    /**
     * Mode 2 overload. This is the only one that takes the status TextView before the activity.
     */
    public CodeEntryClickListener(BooleanRef boolTask, EditText editText, TextView textView, Button button, MainActivity mainActivity, Button button2, BooleanRef boolTask2, Button button3, LinearLayout linearLayout) {
        this.mode = 2;
        this.sentFlag = boolTask;
        this.codeInput = editText;
        this.statusText = textView;
        this.actionButton = button;
        this.activity = mainActivity;
        this.cancelButton = button2;
        this.otherFlag = boolTask2;
        this.secondButton = button3;
        this.container = linearLayout;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.mode;
        if (i == 0) {
            MainActivity mainActivity = this.activity;
            // Proceeds only when the countdown for the current email has run out and neither flag
            // is set, so repeated taps while a request is pending do nothing.
            if (mainActivity.getSession().getRemainingSeconds(mainActivity.getSession().getUserEmail()) <= 0L && !this.sentFlag.value && !this.otherFlag.value) {
                // Set before updateVerifyButtons so the refresh already sees this request as in
                // flight.
                this.otherFlag.value = true;
                // The flags are passed swapped compared with modes 1 and 2, with otherFlag in the
                // slot where those branches pass sentFlag.
                ChatUi.updateVerifyButtons(this.codeInput, this.otherFlag, this.actionButton, mainActivity, this.cancelButton, this.sentFlag, this.secondButton);
                // The handler gets the same flags and views as the refresh above, so its callback
                // works on the same form state.
                mainActivity.runInBackground(false, new ActivityTask(mainActivity, 20), new AuthFormHandler(this.otherFlag, this.container, mainActivity, this.codeInput, this.actionButton, this.cancelButton, this.sentFlag, this.secondButton, this.statusText));
            }
            return;
        }
        if (i == 1) {
            // Only sentFlag guards this branch, and unlike mode 0 there is no countdown check.
            if (!this.sentFlag.value) {
                this.sentFlag.value = true;
                MainActivity mainActivity = this.activity;
                ChatUi.updateVerifyButtons(this.codeInput, this.sentFlag, this.actionButton, mainActivity, this.cancelButton, this.otherFlag, this.secondButton);
                mainActivity.runInBackground(false, new ActivityTask(mainActivity, 19), new AuthFormHandler(this.container, mainActivity, this.sentFlag, this.codeInput, this.actionButton, this.cancelButton, this.otherFlag, this.secondButton, this.statusText));
            }
            return;
        }
        // Submits only when nothing is in flight and the field holds exactly six characters. For
        // example, a five-character entry is ignored without any message.
        if (!this.sentFlag.value && this.codeInput.getText().length() == 6) {
            // The text is read before any UI change, so the value sent is what the field held at
            // click time.
            String code = this.codeInput.getText().toString();
            this.sentFlag.value = true;
            // Hides any earlier status message while confirming.
            this.statusText.setVisibility(View.GONE);
            // The button label switches to a confirming message while the request runs.
            this.actionButton.setText("Подтверждаем…");
            MainActivity mainActivity = this.activity;
            ChatUi.updateVerifyButtons(this.codeInput, this.sentFlag, this.actionButton, mainActivity, this.cancelButton, this.otherFlag, this.secondButton);
            // AddAction carries the code with kind 9, and the result goes to an AuthFormHandler
            // built with this mode's argument order.
            mainActivity.runInBackground(false, new AddAction(mainActivity, code, 9), new AuthFormHandler(this.sentFlag, this.actionButton, this.container, mainActivity, this.codeInput, this.cancelButton, this.otherFlag, this.secondButton, this.statusText));
        }
    }
}
