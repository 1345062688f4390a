package unnamed;

import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.json.JSONObject;

import pro.fennovio.MainActivity;

/**
 * Takes the verification-mail cooldown fetched when the verify-email page opens. resendBusy stays
 * set until the answer arrives, so the resend button is not offered before the cooldown is known.
 */
public final class ChatLoginCallback implements Function1 {
    /**
     * Shared with the page's other handlers, so a change here is seen by them.
     */
    public final BooleanRef resendBusy;
    public final LinearLayout container;
    public final MainActivity activity;
    public final EditText codeInput;
    public final BooleanRef busy;
    public final Button submitButton;
    public final Button resendButton;
    public final Button checkButton;

    public ChatLoginCallback(BooleanRef resendBusy, LinearLayout container, MainActivity activity, EditText codeInput, BooleanRef busy, Button submitButton, Button resendButton, Button checkButton) {
        this.resendBusy = resendBusy;
        this.container = container;
        this.activity = activity;
        this.codeInput = codeInput;
        this.busy = busy;
        this.submitButton = submitButton;
        this.resendButton = resendButton;
        this.checkButton = checkButton;
    }

    @Override
    public final Object invoke(Object result) {
        MainActivity activity = this.activity;
        // A late answer for a page that is no longer shown is dropped.
        if (ChatUi.isVerifyEmailVisible(this.container, activity)) {
            // Cleared on success and failure alike, so the resend button can come back either way.
            this.resendBusy.value = false;
            Object value = ((ResultHelper) result).value;
            // On failure no cooldown is stored and resending is allowed at once.
            if (ResultHelper.exceptionOrNull(value) == null) {
                // optLong gives 0 when retryAfterSeconds is missing or not a number, and 0 is
                // stored then.
                activity.getSession().setCooldown(activity.getSession().getUserEmail(), ((JSONObject) value).optLong("retryAfterSeconds"));
            }
            // Redrawn after either outcome, so the buttons match resendBusy and any stored
            // cooldown.
            ChatUi.updateVerifyButtons(this.codeInput, this.busy, this.submitButton, activity, this.resendButton, this.resendBusy, this.checkButton);
        }
        // Function1 has to return a value.
        return Unit.INSTANCE;
    }
}
