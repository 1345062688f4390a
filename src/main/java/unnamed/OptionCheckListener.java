/*
 * Keeps a set of option labels in step with a group of checkboxes and stores it in state as a JSON
 * array under "selected". Checking a box clears the free-text input and adds the item's label;
 * unchecking removes it.
 */
package unnamed;

import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class OptionCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final EditText input;
    public final JSONObject config;
    public final ArrayList checkBoxes;
    public final Set selected;
    public final JSONObject item;
    public final JSONObject state;
    public final CheckBox checkBox;

    public OptionCheckListener(EditText input, JSONObject config, ArrayList checkBoxes, Set selected, JSONObject item, JSONObject state, CheckBox checkBox) {
        this.input = input;
        this.config = config;
        this.checkBoxes = checkBoxes;
        this.selected = selected;
        this.item = item;
        this.state = state;
        this.checkBox = checkBox;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        if (isChecked) {
            this.input.setText("");
            // Without "multiple" (optBoolean is false when the key is absent), the other boxes are
            // unchecked and the set is cleared, so only this label remains.
            if (!this.config.optBoolean("multiple")) {
                // The other boxes are gathered first and unchecked afterwards; the clear that
                // follows empties the set whatever their own listeners did.
                ArrayList others = new ArrayList();
                for (Object item : this.checkBoxes) {
                    CheckBox cb = (CheckBox) item;
                    if (cb != this.checkBox) {
                        others.add(cb);
                    }
                }
                for (Object item : others) {
                    ((CheckBox) item).setChecked(false);
                }
                this.selected.clear();
            }
            // A missing "label" falls back to "", and the set holds each label once.
            this.selected.add(ChatUi.optStringOrDefault(item, "label", ""));
        } else {
            this.selected.remove(ChatUi.optStringOrDefault(item, "label", ""));
        }
        // The whole set is rewritten on every change, in the set's iteration order.
        JSONArray array = new JSONArray(ListUtils.toList(selected));
        try {
            state.put("selected", array);
        } catch (JSONException e) {
            throw rethrow(e);
        }
    }

    // Rethrows a checked exception without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
