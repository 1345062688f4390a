package unnamed;

import java.io.Serializable;

import org.json.JSONObject;

import pro.fennovio.MainActivity;

/**
 * The last step of sending to a media model, after its fields were asked and the cost was
 * accepted. kind 1 is the only kind: input is the chatCompletion input ChatSource built, text the
 * user's prompt.
 */
public final class RequestCallback implements Transformer {
    public final int kind;
    public final JSONObject input;
    public final MainActivity activity;
    public final String text;

    public RequestCallback(JSONObject input, MainActivity activity, String text, int kind) {
        this.kind = kind;
        this.input = input;
        this.activity = activity;
        this.text = text;
    }

    /**
     * options holds the answers to the model's fields and quoteKey names the accepted quote; both
     * go with the request, which then starts like any other send.
     */
    @Override
    public final Object transform(Object options, Serializable quoteKey) {
        try {
            // The input object is changed in place, so calling this again overwrites both keys on
            // the same object.
            JSONObject input = this.input;
            // With org.json, putting a null value removes the key instead of storing it.
            input.put("mediaOptions", options);
            input.put("quoteKey", quoteKey);
            // Any JSONException from put() stops here, before the send starts.
            ChatUi.onThreadCreated(input, this.activity, this.text);
            return Unit.INSTANCE;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions (JSONException) without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
