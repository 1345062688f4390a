/*
 * Validates the sign-in or registration form on a click, builds a JSON body of email, password
 * and, when registering, an optional promo code, then locks the form and starts the request in the
 * background. Clicks are ignored while busyFlag is set, and registerFlag chooses the mode and
 * whether the minimum password length applies. The views, flags and button list it holds are
 * handed on, with the chosen mode, to the LoginResponseCallback that receives the result.
 */
package unnamed;

import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONObject;

import pro.fennovio.MainActivity;

public final class AuthFormSubmitListener implements View.OnClickListener {
    public final EditText passwordField;
    public final Button submitButton;
    public final EditText emailField;
    public final TextView errorView;
    public final MainActivity activity;
    public final EditText promoField;

    /**
     * Buttons disabled while a request runs; the same list is passed to the callback.
     */
    public final ArrayList disabledButtons;
    /**
     * Shared mutable flag that is true once a request has started.
     */
    public final BooleanRef busyFlag;

    /**
     * Shared mutable flag read at click time: true means registration mode, false means sign-in.
     */
    public final BooleanRef registerFlag;
    public final LinearLayout formLayout;
    public final LinearLayout tabRow;
    public final TextView titleView;
    public final View footerView;
    public final Button switchButton;

    public AuthFormSubmitListener(BooleanRef busyFlag, TextView errorView, EditText emailField, EditText passwordField, BooleanRef registerFlag, EditText promoField, Button submitButton, ArrayList disabledButtons, LinearLayout tabRow, MainActivity activity, LinearLayout formLayout, TextView titleView, View footerView, Button switchButton) {
        this.busyFlag = busyFlag;
        this.errorView = errorView;
        this.emailField = emailField;
        this.passwordField = passwordField;
        this.registerFlag = registerFlag;
        this.promoField = promoField;
        this.submitButton = submitButton;
        this.disabledButtons = disabledButtons;
        this.tabRow = tabRow;
        this.activity = activity;
        this.formLayout = formLayout;
        this.titleView = titleView;
        this.footerView = footerView;
        this.switchButton = switchButton;
    }

    @Override
    public final void onClick(View view) {
        BooleanRef aboolean = busyFlag;
        // A click while a request is in flight returns without touching the form.
        if (!aboolean.value) {
            // Hides any earlier error first, so only this click's error, if any, is shown.
            errorView.setVisibility(View.GONE);
            Editable editable = emailField.getText();

            // Checks run in order and stop at the first failure: blank email, empty password, then
            // in registration mode a password under 8 characters.
            if (StringUtils.isBlank(editable)) {
                errorView.setText("Укажите email");
                errorView.setVisibility(View.VISIBLE);
            } else {
                CharSequence charsequence = passwordField.getText();

                // Only length zero is rejected here, so a password made of spaces passes this
                // check.
                if (charsequence.length() == 0) {
                    errorView.setText("Укажите пароль");
                    errorView.setVisibility(View.VISIBLE);
                } else {
                    BooleanRef aboolean1 = registerFlag;
                    // Example: a 7-character password is rejected when registering but accepted
                    // for sign-in, which has no length rule.
                    if (aboolean1.value && passwordField.getText().length() < 8) {
                        errorView.setText("Пароль должен быть не короче 8 символов");
                        errorView.setVisibility(View.VISIBLE);
                    } else {
                        boolean flag = aboolean1.value;

                        // The email is trimmed before it is sent, while the password is sent
                        // exactly as typed.
                        JSONObject jsonobject = ChatUi.buildJsonObject(new GraphQlVariable[]{new GraphQlVariable("email", StringUtils.trim(emailField.getText().toString()).toString()), new GraphQlVariable("password", passwordField.getText().toString())});
                        EditText edittext = promoField;
                        if (flag) {
                            Editable editable1 = edittext.getText();
                            // A blank promo code is left out of the body rather than sent empty.
                            if (!StringUtils.isBlank(editable1)) {
                                String s1 = StringUtils.trim(edittext.getText().toString()).toString();
                                try {
                                    jsonobject.put("promoCode", s1);
                                } catch (Throwable t) {
                                    // JSONObject.put declares the checked JSONException, which is
                                    // rethrown here unwrapped.
                                    throw sneakyThrow(t);
                                }
                            }
                        }

                        // The form is locked only after validation passes, so a failed check
                        // leaves it usable.
                        aboolean.value = true;
                        Button button = submitButton;
                        button.setEnabled(false);
                        // Dimmed and relabelled "Registering…" or "Signing in…" to match the mode.
                        button.setAlpha(0.65F);
                        button.setText(flag ? "Регистрация…" : "Вход…");

                        ArrayList arraylist = disabledButtons;
                        int k = arraylist.size();
                        for (int j = 0; j < k; j++)
                            ((Button) arraylist.get(j)).setEnabled(false);

                        LinearLayout linearlayout = tabRow;
                        int i = linearlayout.getChildCount();
                        // Every child of the tab row is disabled, not only the buttons in the
                        // list.
                        for (int l = 0; l < i; l++)
                            linearlayout.getChildAt(l).setEnabled(false);

                        MainActivity mainactivity = activity;
                        // The task gets the mode value captured at this click, not the shared
                        // flag.
                        final AuthRequestTask task = new AuthRequestTask(mainactivity, flag, jsonobject);
                        // The callback is given the submit button, the disabled buttons, the tab
                        // row, both flags and the other form views.
                        mainactivity.runInBackground(false, task,
                                new LoginResponseCallback(formLayout, aboolean, button, arraylist, linearlayout, titleView, aboolean1, edittext, footerView, switchButton, passwordField, errorView, mainactivity, flag));

                    }
                }
            }
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast lets a checked Throwable escape; this method never returns, and
        // callers write throw only to satisfy the compiler.
        throw (T) thrown;
    }
}
