/*
 * Continues a chain of choice questions after the user picks one: it stores the chosen entry in
 * the shared answer object and hands control back to ChatUi.promptFieldsFrom for the next
 * question. It is built with all the state that call needs, so each answered step creates one of
 * these for the following step.
 */
package unnamed;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pro.fennovio.MainActivity;

public final class AnswerStoreCallback implements Function1 {
    public final JSONObject answer;
    public final JSONObject question;
    public final JSONArray choices;
    public final int index;
    public final List questions;
    public final MainActivity activity;
    public final JSONObject payload;
    public final String tag;
    public final Transformer callback;

    public AnswerStoreCallback(JSONObject answer, JSONObject question, JSONArray choices, int index, List questions, MainActivity activity, JSONObject payload, String tag, Transformer callback) {
        this.answer = answer;
        this.question = question;
        this.choices = choices;
        this.index = index;
        this.questions = questions;
        this.activity = activity;
        this.payload = payload;
        this.tag = tag;
        this.callback = callback;
    }

    @Override // unnamed.Function1
    public final Object invoke(Object obj) {
        try {
            // The argument is the position of the chosen entry in choices; an index outside the
            // array makes choices.get throw a JSONException, which is rethrown unchecked.
            int t = (Integer) obj;
            // A question without a "key" stores its answer under the empty-string key, so two such
            // questions overwrite each other.
            String key = ChatUi.optStringOrDefault(this.question, "key", "");
            this.answer.put(key, this.choices.get(t));
            // index + 1 moves to the next entry of questions, and the same answer object, payload,
            // tag and callback are passed on so answers accumulate across the chain.
            ChatUi.promptFieldsFrom(this.questions, this.activity, this.payload, this.tag, this.answer, this.callback, this.index + 1);
            return Unit.INSTANCE;
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
