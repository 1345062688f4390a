/*
 * Handles the result of four different authentication requests in one callback class, with the
 * branch chosen by the kind field that the constructor sets. invoke receives a ResultHelper and
 * first checks that the relevant screen is still showing. It then clears the shared busy flag,
 * refreshes the form's buttons and either shows a status text or enters the chat. Entering the
 * chat saves or checks the session, drops the cached profile, hides the keyboard, builds the
 * sidebar, loads home and connects the live session. Kind 0 checks verification status, kind 1
 * resends the verification email, kind 2 confirms a code and kind 3 resets a password.
 */
package unnamed;

import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;

import pro.fennovio.MainActivity;

/**
 * Implements Function1 so that an instance can be passed where a one-argument result callback is
 * expected; every branch returns Unit.INSTANCE.
 */
public final class AuthFormHandler implements Function1 {
    /**
     * Fixed by the constructor used: 3 for the password-reset form, 2 for code confirmation, 1 for
     * resend and 0 for the status check.
     */
    public final int kind;
    /**
     * Mutable flag shared with the caller that marks a request in flight; each branch sets it to
     * false before refreshing buttons, so they are recomputed in the idle state.
     */
    public final BooleanRef busy;
    public final LinearLayout container;
    public final MainActivity activity;
    public final EditText codeInput;
    public final Button submitButton;
    /**
     * Holds different types per kind: a BooleanRef resend flag for kinds 0 to 2 and a password
     * EditText for kind 3; invoke casts it back to match.
     */
    public final Object extraField;
    /**
     * A resend Button for kinds 0 to 2, or the repeated-password EditText for kind 3; the field
     * type is TextView because both Button and EditText extend it.
     */
    public final TextView extraView;
    public final Button actionButton;
    public final TextView statusView;

    /**
     * The four constructors take the same values in different orders; only that order tells the
     * overloads apart and decides kind. This one builds kind 3 and stores the two password fields
     * in extraField and extraView.
     */
    public AuthFormHandler(Button submitButton, EditText codeInput, BooleanRef busy, MainActivity activity, EditText passwordInput, EditText repeatInput, Button actionButton, LinearLayout container, TextView statusView) {
        this.kind = 3;
        this.busy = busy;
        this.container = container;
        this.activity = activity;
        this.codeInput = codeInput;
        this.submitButton = submitButton;
        this.extraField = passwordInput;
        this.extraView = repeatInput;
        this.actionButton = actionButton;
        this.statusView = statusView;
    }

    /**
     * Builds kind 2; extraField and extraView receive the resend flag and the resend button.
     */
    public AuthFormHandler(BooleanRef busy, Button submitButton, LinearLayout container, MainActivity activity, EditText codeInput, Button actionButton, BooleanRef resendBusy, Button resendButton, TextView statusView) {
        this.kind = 2;
        this.busy = busy;
        this.submitButton = submitButton;
        this.container = container;
        this.activity = activity;
        this.codeInput = codeInput;
        this.actionButton = actionButton;
        this.extraField = resendBusy;
        this.extraView = resendButton;
        this.statusView = statusView;
    }

    /**
     * Builds kind 1, taking the same values as the kind 0 constructor in a different order.
     */
    public AuthFormHandler(BooleanRef busy, LinearLayout container, MainActivity activity, EditText codeInput, Button submitButton, Button actionButton, BooleanRef resendBusy, Button resendButton, TextView statusView) {
        this.kind = 1;
        this.busy = busy;
        this.container = container;
        this.activity = activity;
        this.codeInput = codeInput;
        this.submitButton = submitButton;
        this.actionButton = actionButton;
        this.extraField = resendBusy;
        this.extraView = resendButton;
        this.statusView = statusView;
    }

    /**
     * Builds kind 0, the verification status check.
     */
    public AuthFormHandler(LinearLayout container, MainActivity activity, BooleanRef busy, EditText codeInput, Button submitButton, Button actionButton, BooleanRef resendBusy, Button resendButton, TextView statusView) {
        this.kind = 0;
        this.container = container;
        this.activity = activity;
        this.busy = busy;
        this.codeInput = codeInput;
        this.submitButton = submitButton;
        this.actionButton = actionButton;
        this.extraField = resendBusy;
        this.extraView = resendButton;
        this.statusView = statusView;
    }

    @Override
    public final Object invoke(Object arg) {
        Object value;
        Throwable error;
        switch(this.kind) {
            case 0: {
                ResultHelper result = (ResultHelper)arg;
                // Does nothing unless the form is still attached and the activity is still on the
                // verify-email page, so a late response cannot change a screen that has been
                // replaced.
                if(this.container.isAttachedToWindow()) {
                    MainActivity mainActivity = this.activity;
                    if(ChatUtilsKt.areEqual(mainActivity.page, "verify-email")) {
                        this.busy.value = false;
                        ChatUi.updateVerifyButtons(this.codeInput, this.busy, this.submitButton, mainActivity, this.actionButton, (BooleanRef)this.extraField, (Button)this.extraView);

                        value = result.value;
                        error = ResultHelper.exceptionOrNull(value);
                        if(error == null) {
                            ((Boolean)value).booleanValue();
                            // The decision reads the session's verified flag rather than the
                            // returned Boolean; anything other than TRUE, including null, counts
                            // as not verified.
                            if(ChatUtilsKt.areEqual(mainActivity.getSession().isAccountVerified(), Boolean.TRUE)) {
                                mainActivity.profile = null;

                                ViewFactory.hideKeyboard(mainActivity);


                                // When showEmailVerification returns false, the chat is built,
                                // home is loaded and the live session is connected; when it
                                // returns true, none of that runs here.
                                if(!ViewFactory.showEmailVerification(mainActivity)) {
                                    ChatLayouts.buildChatSidebar(mainActivity);
                                    mainActivity.loadHome();
                                    mainActivity.liveSession.connect();
                                }
                            }
                            else {
                                // Not verified yet: shows a non-error status (last argument false)
                                // asking the user to open the emailed link or enter the code.
                                ChatUi.showStatusText(this.statusView, mainActivity, "Почта пока не подтверждена. Откройте ссылку в письме или введите код.", false);
                            }
                        }
                        else {
                            // A failure without a message falls back to a fixed text; true marks
                            // the status as an error.
                            String message = error.getMessage();
                            if(message == null) {
                                message = "Не удалось проверить подтверждение.";
                            }
                            ChatUi.showStatusText(this.statusView, mainActivity, message, true);
                        }
                    }
                }

                return Unit.INSTANCE;
            }
            case 1: {
                ResultHelper result = (ResultHelper)arg;
                // Handles the result only while isVerifyEmailVisible reports the verify-email
                // screen for this container and activity.
                if(ChatUi.isVerifyEmailVisible(this.container, this.activity)) {
                    this.busy.value = false;
                    ChatUi.updateVerifyButtons(this.codeInput, this.busy, this.submitButton, this.activity, this.actionButton, (BooleanRef)this.extraField, (Button)this.extraView);

                    value = result.value;
                    error = ResultHelper.exceptionOrNull(value);
                    if(error == null) {
                        JSONObject json = (JSONObject)value;
                        // Records a resend cooldown for the current user email from
                        // retryAfterSeconds; optLong returns 0 when the key is absent, so a
                        // response like {"accepted":false} stores a zero cooldown.
                        this.activity.getSession().setCooldown(this.activity.getSession().getUserEmail(), json.optLong("retryAfterSeconds"));

                        // Buttons are refreshed a second time, after the cooldown changes, so
                        // their state is recomputed from the new cooldown.
                        ChatUi.updateVerifyButtons(this.codeInput, this.busy, this.submitButton, this.activity, this.actionButton, (BooleanRef)this.extraField, (Button)this.extraView);

                        // accepted true shows a sent confirmation; false or a missing key shows a
                        // wait-for-timer notice. Both are shown as non-errors.
                        ChatUi.showStatusText(this.statusView, this.activity, (json.optBoolean("accepted") ? "Письмо отправлено. Проверьте входящие и папку «Спам»." : "Повторная отправка пока недоступна. Дождитесь окончания таймера."), false);
                    }
                    else {
                        String message = error.getMessage();
                        if(message == null) {
                            message = "Не удалось отправить письмо. Попробуйте ещё раз.";
                        }
                        ChatUi.showStatusText(this.statusView, this.activity, message, true);
                    }
                }

                return Unit.INSTANCE;
            }
            case 2: {
                ResultHelper result = (ResultHelper)arg;
                if(ChatUi.isVerifyEmailVisible(this.container, this.activity)) {
                    this.busy.value = false;
                    // Resets the submit button's label to its confirm-email text before the
                    // buttons are refreshed.
                    this.submitButton.setText("Подтвердить email");
                    ChatUi.updateVerifyButtons(this.codeInput, this.busy, this.submitButton, this.activity, this.actionButton, (BooleanRef)this.extraField, (Button)this.extraView);

                    value = result.value;
                    error = ResultHelper.exceptionOrNull(value);
                    if(error != null) {
                        String message = error.getMessage();
                        if(message == null) {
                            message = "Не удалось подтвердить код. Попробуйте ещё раз.";
                        }
                        ChatUi.showStatusText(this.statusView, this.activity, message, true);
                        // A failure returns early, so the session is saved only on success.
                        return Unit.INSTANCE;
                    }

                    // On success the response JSON is saved as the session, then the same entry
                    // path as kind 0 runs, including the showEmailVerification check.
                    this.activity.getSession().saveSession(((JSONObject)value));
                    this.activity.profile = null;

                    ViewFactory.hideKeyboard(this.activity);


                    if(!ViewFactory.showEmailVerification(this.activity)) {
                        ChatLayouts.buildChatSidebar(this.activity);
                        this.activity.loadHome();
                        this.activity.liveSession.connect();
                    }
                }

                return Unit.INSTANCE;
            }
            default: {
                ResultHelper result = (ResultHelper)arg;
                if(this.container.isAttachedToWindow()) {
                    MainActivity mainActivity = this.activity;
                    // Acts only while the form is attached and the activity is still on the
                    // reset-password page.
                    if(ChatUtilsKt.areEqual(mainActivity.page, "reset-password")) {
                        this.busy.value = false;
                        // Recomputes the submit state from the code field and both password fields
                        // now that busy is false.
                        ChatLayouts.updateSubmitState(mainActivity, this.codeInput, this.submitButton, this.busy, (EditText)this.extraField, (EditText)this.extraView, this.actionButton);

                        value = result.value;
                        error = ResultHelper.exceptionOrNull(value);
                        if(error == null) {
                            // A successful reset saves the returned session and enters the chat
                            // directly, without the showEmailVerification check used by kinds 0
                            // and 2.
                            mainActivity.getSession().saveSession(((JSONObject)value));
                            mainActivity.profile = null;

                            ViewFactory.hideKeyboard(mainActivity);


                            ChatLayouts.buildChatSidebar(mainActivity);
                            mainActivity.loadHome();
                            mainActivity.liveSession.connect();

                            return Unit.INSTANCE;
                        }

                        String message = error.getMessage();
                        if(message == null) {
                            message = "Не удалось изменить пароль.";
                        }

                        // The error goes into statusView and makes it visible (0 is View.VISIBLE)
                        // instead of passing through showStatusText.
                        this.statusView.setText(message);
                        this.statusView.setVisibility(0);
                    }
                }

                return Unit.INSTANCE;
            }
        }
    }
}
