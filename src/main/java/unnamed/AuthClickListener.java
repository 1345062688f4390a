/*
 * Click handler for a two-step account form, whose mode is fixed by which constructor built it. In
 * mode 0 it sends the trimmed e-mail through a background AddAction, and SendCodeCallback handles
 * the result. In mode 1 it builds a JSON body from the e-mail, code and new password, and runs it
 * through a MutationTask with AuthFormHandler as the callback. In both modes the click first sets
 * the shared loadingState to true and calls ChatLayouts.updateSubmitState, and only then starts
 * the background work. The callback gets the same views so it can act on them later.
 */
package unnamed;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;

import pro.fennovio.MainActivity;

public final class AuthClickListener implements View.OnClickListener {
    // 0 requests a code for the e-mail, 1 submits the code with the new password.
    public final int mode;
    public final Button submitButton;
    public final EditText emailField;
    public final EditText codeField;
    public final EditText newPasswordField;
    public final BooleanRef loadingState;
    public final MainActivity activity;
    public final Button secondaryButton;
    public final LinearLayout container;
    public final TextView statusView;

    /**
     * The two constructors take the same types in a different order (here loadingState comes after
     * emailField), and that order alone decides the mode: this one sets mode 0.
     */
    public AuthClickListener(Button submitButton, EditText emailField, BooleanRef loadingState, MainActivity activity, EditText codeField, EditText newPasswordField, Button secondaryButton, LinearLayout container, TextView statusView) {
        this.mode = 0;
        this.submitButton = submitButton;
        this.emailField = emailField;
        this.loadingState = loadingState;
        this.activity = activity;
        this.codeField = codeField;
        this.newPasswordField = newPasswordField;
        this.secondaryButton = secondaryButton;
        this.container = container;
        this.statusView = statusView;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0: {
                // A disabled submit button makes the click do nothing.
                if (submitButton.isEnabled()) {
                    String email = StringUtils.trim(emailField.getText().toString()).toString();
                    // The flag is set before updateSubmitState because that call receives
                    // loadingState and can only reflect the in-flight state if it is already true.
                    loadingState.value = true;
                    ChatLayouts.updateSubmitState(activity, emailField, submitButton, loadingState, codeField, newPasswordField, secondaryButton);
                    activity.runInBackground(false, new AddAction(activity, email, 15),
                            new SendCodeCallback(loadingState, container, activity, email, statusView, emailField, submitButton, codeField, newPasswordField, secondaryButton));
                }
                return;
            }
            default: {
                if (submitButton.isEnabled()) {
                    // The three name/value pairs go into the JSON object in the order email, code,
                    // newPassword; only the e-mail is trimmed, while the code and password are
                    // sent exactly as typed.
                    GraphQlVariable[] fields = new GraphQlVariable[3];
                    String email = StringUtils.trim(emailField.getText().toString()).toString();
                    fields[0] = new GraphQlVariable("email", email);
                    String code = codeField.getText().toString();
                    fields[1] = new GraphQlVariable("code", code);
                    String newPassword = newPasswordField.getText().toString();
                    fields[2] = new GraphQlVariable("newPassword", newPassword);
                    JSONObject body = ChatUi.buildJsonObject(fields);
                    loadingState.value = true;
                    // The two buttons are passed in swapped positions compared with mode 0:
                    // secondaryButton takes the second slot and submitButton the last.
                    ChatLayouts.updateSubmitState(activity, emailField, secondaryButton, loadingState, codeField, newPasswordField, submitButton);
                    activity.runInBackground(false, new MutationTask(activity, body, 14),
                            new AuthFormHandler(secondaryButton, emailField, loadingState, activity, codeField, newPasswordField, submitButton, container, statusView));
                }
                return;
            }
        }
    }

    /**
     * Lists codeField and newPasswordField before loadingState, which selects this constructor and
     * sets mode 1.
     */
    public AuthClickListener(Button submitButton, EditText emailField, EditText codeField, EditText newPasswordField, BooleanRef loadingState, MainActivity activity, Button secondaryButton, LinearLayout container, TextView statusView) {
        this.mode = 1;
        this.submitButton = submitButton;
        this.emailField = emailField;
        this.codeField = codeField;
        this.newPasswordField = newPasswordField;
        this.loadingState = loadingState;
        this.activity = activity;
        this.secondaryButton = secondaryButton;
        this.container = container;
        this.statusView = statusView;
    }
}
