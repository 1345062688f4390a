package unnamed;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.CheckBox;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Watches the Другое… field of an agent question card. The text is kept in state as "custom", so
 * it survives the card being rebuilt. In a single-choice question a typed answer replaces the
 * picked option, so the options are unchecked (their listeners then clear the selection).
 */
public final class CustomAnswerWatcher implements TextWatcher {
    public final JSONObject state;
    public final JSONObject question;
    public final ArrayList checkBoxes;

    public CustomAnswerWatcher(JSONObject state, JSONObject question, ArrayList checkBoxes) {
        this.state = state;
        this.question = question;
        this.checkBoxes = checkBoxes;
    }

    @Override
    public final void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence text, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        String text = String.valueOf(editable);
        try {
            // Stored on every change, an empty string included, so clearing the field overwrites
            // the answer rather than removing it.
            this.state.put("custom", text);
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
        // Whitespace alone unchecks nothing. A question without "multiple" counts as
        // single-choice; in a multiple-choice one the checked options stay beside the typed text.
        if (!StringUtils.isBlank(text) && !this.question.optBoolean("multiple")) {
            for (Object item : this.checkBoxes) {
                ((CheckBox) item).setChecked(false);
            }
        }
    }

    // Rethrows a checked exception without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
