/*
 * Handles the result of a login or registration request for the sign-in form. It first returns the
 * form to its idle state by re-enabling the submit button, the mode buttons and the fields. It
 * then either stores the new session and moves to the home screen, or shows the error text.
 * Nothing happens once the form has left the window.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

import pro.fennovio.MainActivity;

public final class LoginResponseCallback implements Function1 {
    public final MainActivity activity;
    /**
     * Chooses which member of the response holds the session data, "register" or "login".
     */
    public final boolean register;
    public final LinearLayout rootLayout;
    public final BooleanRef loadingFlag;
    public final Button submitButton;
    public final ArrayList modeButtons;
    public final LinearLayout fieldsLayout;
    public final TextView headerView;
    public final BooleanRef modeFlag;
    public final EditText loginField;
    public final View formView;
    public final Button secondaryButton;
    public final EditText passwordField;
    public final TextView errorView;

    /**
     * BooleanRef holders are mutable, so setting loadingFlag here changes the value for every
     * holder of the same object.
     */
    public LoginResponseCallback(LinearLayout linearLayout, BooleanRef boolTask, Button button, ArrayList arrayList, LinearLayout linearLayout2, TextView textView, BooleanRef boolTask2, EditText editText, View view, Button button2, EditText editText2, TextView textView2, MainActivity mainActivity, boolean z2) {
        this.rootLayout = linearLayout;
        this.loadingFlag = boolTask;
        this.submitButton = button;
        this.modeButtons = arrayList;
        this.fieldsLayout = linearLayout2;
        this.headerView = textView;
        this.modeFlag = boolTask2;
        this.loginField = editText;
        this.formView = view;
        this.secondaryButton = button2;
        this.passwordField = editText2;
        this.errorView = textView2;
        this.activity = mainActivity;
        this.register = z2;
    }

    @Override // unnamed.Invokable
    public final Object invoke(Object obj) {
        try {
            // A detached form gets no updates, and the result is discarded.
            if (this.rootLayout.isAttachedToWindow()) {
                this.loadingFlag.value = false;
                this.submitButton.setEnabled(true);
                this.submitButton.setAlpha(1.0f);
                Iterator it = this.modeButtons.iterator();
                while (it.hasNext()) {
                    ((Button) it.next()).setEnabled(true);
                }
                // Only direct children of the fields layout are re-enabled; views nested deeper
                // are not touched.
                ViewGroup fields = this.fieldsLayout;
                int childCount = fields.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    fields.getChildAt(i).setEnabled(true);
                }
                // Called on both success and failure, after the controls are re-enabled.
                ViewFactory.updateAuthForm(this.headerView, this.modeFlag, this.submitButton, this.loginField, this.formView, this.secondaryButton, this.passwordField, this.errorView, this.modeButtons, this.activity);
                Object obj2 = ((ResultHelper) obj).value;
                Throwable error = ResultHelper.exceptionOrNull(obj2);
                if (error == null) {
                    JSONObject jSONObject = (JSONObject) obj2;
                    // Clears the cached profile so no profile from an earlier account remains
                    // after the session changes.
                    this.activity.profile = null;
                    SessionStore session = this.activity.getSession();
                    String str = this.register ? "register" : "login";
                    // getJSONObject throws JSONException if the member is missing; the catch below
                    // rethrows it unchecked.
                    JSONObject authJson = jSONObject.getJSONObject(str);
                    session.saveSession(authJson);
                    // These steps run only after the session has been saved.
                    ChatLayouts.buildChatSidebar(this.activity);
                    this.activity.loadHome();
                    this.activity.liveSession.connect();
                } else {
                    TextView textView = this.errorView;
                    String message = error.getMessage();
                    // A failure without a message shows a fixed fallback text.
                    if (message == null) {
                        message = "\u041e\u0448\u0438\u0431\u043a\u0430 \u0441\u043e\u0435\u0434\u0438\u043d\u0435\u043d\u0438\u044f";
                    }
                    textView.setText(message);
                    // 0 is View.VISIBLE, which reveals the error label.
                    this.errorView.setVisibility(0);
                }
            }
            return Unit.INSTANCE;
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
