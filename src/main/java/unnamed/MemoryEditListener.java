package unnamed;

import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import pro.fennovio.MainActivity;

/**
 * Save button of the inline memory editor: a non-blank text is sent as a new memory (adding) or
 * as the replacement of the memory at index.
 */
public final class MemoryEditListener implements Task {
    public final EditText input;
    public final boolean adding;
    /**
     * Passed on for both add and replace; only replace uses it to pick the memory.
     */
    public final int index;
    public final LinearLayout editor;
    public final BooleanRef busy;
    public final ArrayList controls;
    public final TextView error;
    public final MainActivity activity;
    public final LinearLayout panel;

    public MemoryEditListener(EditText input, boolean adding, int index, LinearLayout editor, BooleanRef busy, ArrayList controls, TextView error, MainActivity activity, LinearLayout panel) {
        this.input = input;
        this.adding = adding;
        this.index = index;
        this.editor = editor;
        this.busy = busy;
        this.controls = controls;
        this.error = error;
        this.activity = activity;
        this.panel = panel;
    }

    @Override
    public final Object invoke() {
        // Whitespace is trimmed before both the check and the send, so "  note " is saved as
        // "note".
        String text = StringUtils.trim(this.input.getText().toString()).toString();
        // A blank text sends nothing and shows no error.
        if (!StringUtils.isBlank(text)) {
            // The editor is passed last, so its controls are locked too while the request runs.
            ChatUtilsKt.sendMemoryMutation(this.busy, this.controls, this.error, this.activity, this.panel,
                    this.adding ? "add" : "replace", this.index, text, this.editor);
        }
        return Unit.INSTANCE;
    }
}
