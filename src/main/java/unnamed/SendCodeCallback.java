package unnamed;

import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;

import pro.fennovio.MainActivity;

/**
 * Result of the password-reset mail request. The reply is dropped once the reset page is gone;
 * otherwise the busy flag is cleared, the cooldown is stored for the email and the page refreshed.
 */
public final class SendCodeCallback implements Function1 {
    public final BooleanRef busy;
    public final LinearLayout container;
    public final MainActivity activity;
    /**
     * The address captured when the request was sent, which may differ from what the field holds
     * now.
     */
    public final String email;
    public final TextView statusView;
    public final EditText emailField;
    public final Button sendButton;
    public final EditText codeField;
    public final EditText newPasswordField;
    public final Button saveButton;

    public SendCodeCallback(BooleanRef busy, LinearLayout container, MainActivity activity, String email, TextView statusView, EditText emailField, Button sendButton, EditText codeField, EditText newPasswordField, Button saveButton) {
        this.busy = busy;
        this.container = container;
        this.activity = activity;
        this.email = email;
        this.statusView = statusView;
        this.emailField = emailField;
        this.sendButton = sendButton;
        this.codeField = codeField;
        this.newPasswordField = newPasswordField;
        this.saveButton = saveButton;
    }

    @Override
    public final Object invoke(Object reply) {
        ResultHelper result = (ResultHelper) reply;
        MainActivity activity = this.activity;
        // Nothing is touched once the container is detached or another page is open; busy then
        // keeps its value.
        if (this.container.isAttachedToWindow() && ChatUtilsKt.areEqual(activity.page, "reset-password")) {
            // Cleared before the refresh below, so the send button can become usable again.
            this.busy.value = false;
            Object value = result.value;
            // value holds either the reply JSON or a wrapped failure; a null error means it is the
            // JSON.
            Throwable error = ResultHelper.exceptionOrNull(value);
            if (error == null) {
                JSONObject json = (JSONObject) value;
                // The cooldown is kept under the email the mail went to; the send button reads it
                // back for the email in the field. A missing retryAfterSeconds gives 0, no wait.
                activity.getSession().setCooldown(this.email, json.optLong("retryAfterSeconds"));
                // accepted false means the resend was refused for now; the stored cooldown still
                // drives the timer text.
                ChatUi.showStatusText(this.statusView, activity, (json.optBoolean("accepted") ? "Письмо отправлено. Проверьте входящие и папку «Спам»." : "Повторная отправка пока недоступна. Дождитесь окончания таймера."), false);
            } else {
                String message = error.getMessage();
                // A failure without a message gets the generic retry text.
                if (message == null) {
                    message = "Не удалось отправить письмо. Попробуйте ещё раз.";
                }
                ChatUi.showStatusText(this.statusView, activity, message, true);
            }
            // Refreshed after the cooldown is stored, so the send button shows the timer.
            ChatLayouts.updateSubmitState(activity, this.emailField, this.sendButton, this.busy, this.codeField, this.newPasswordField, this.saveButton);
        }
        return Unit.INSTANCE;
    }
}
