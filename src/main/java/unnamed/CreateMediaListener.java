package unnamed;

import android.content.DialogInterface;

import org.json.JSONObject;

/**
 * The Создать button of the dialog that shows what a media generation costs. It hands the field
 * answers and the quote's key to callback, which sends the request.
 */
public final class CreateMediaListener implements DialogInterface.OnClickListener {
    public final Transformer callback;
    /**
     * Only quoteKey is read from the quote.
     */
    public final JSONObject quote;
    public final JSONObject options;

    public CreateMediaListener(Transformer callback, JSONObject quote, JSONObject options) {
        this.callback = callback;
        this.quote = quote;
        this.options = options;
    }

    /**
     * Which button fired is not checked; options go to callback as they are.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // A quote without a key is passed on as "", so the server refuses it rather than the app.
        this.callback.transform(this.options, ChatUi.optStringOrDefault(this.quote, "quoteKey", ""));
    }
}
