/*
 * Dialog click handler that ends a social sign-in through ViewFactory.finishSocialAuth, passing
 * along the stored activity and flag. Which dialog button was pressed is ignored.
 */
package unnamed;

import android.content.DialogInterface;

import org.json.JSONObject;

import pro.fennovio.MainActivity;

/** Passes a secret, read from a JSON payload (kind 0) or given as a string, to ViewFactory.finishSocialAuth. */
public final class SocialAuthFinishListener
        implements DialogInterface.OnClickListener {

    public final int kind_;
    public final MainActivity activity_;
    public final Object payload_;
    public final boolean flag_;

    public SocialAuthFinishListener(MainActivity activity, Object payload, boolean flag, int kind) {
        this.kind_ = kind;
        this.activity_ = activity;
        this.payload_ = payload;
        this.flag_ = flag;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind_) {
            case 0: {
                // For kind 0 the payload must be a JSONObject; a missing "secret" field is passed
                // on as an empty string.
                JSONObject secret = (JSONObject) payload_;
                ViewFactory.finishSocialAuth(
                        ChatUi.optStringOrDefault(secret, "secret", ""),
                        activity_,
                        flag_);
                break;
            }
            default: {
                // Every other kind expects a String payload; any other payload type throws
                // ClassCastException here.
                String token = (String) payload_;
                ViewFactory.finishSocialAuth(token, activity_, flag_);
                break;
            }
        }
    }

}
