package unnamed;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;

import pro.fennovio.MainActivity;

/**
 * Watches the composer input: every change updates the send button and saves the text as the open
 * chat's draft.
 */
public final class TextWatcherAdapter implements TextWatcher {
    public final Button sendButton;
    public final MainActivity activity;

    public TextWatcherAdapter(Button sendButton, MainActivity activity) {
        this.sendButton = sendButton;
        this.activity = activity;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        MainActivity activity = this.activity;
        // This runs on every change, including text set by code, so the button always matches the
        // field.
        ChatUtilsKt.updateSendButton(this.sendButton, activity);
        // The draft saver (PostedRunnable kind 4) runs at once, so a composer rebuilt right after
        // (refreshComposer) shows what was typed.
        ((PostedRunnable) activity.mappedCollection.callback).run();
    }

    /**
     * Only the final text matters, so the other two callbacks do nothing.
     */
    @Override
    public final void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence text, int start, int before, int count) {
    }
}
