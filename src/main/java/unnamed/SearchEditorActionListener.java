package unnamed;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

/**
 * The search key of the keyboard: hides the keyboard and searches at once instead of waiting for
 * the typing delay.
 */
public final class SearchEditorActionListener implements TextView.OnEditorActionListener {
    public final EditText input;
    public final SearchPanel panel;

    /**
     * The input supplies both the context for the keyboard service and the window token to hide it
     * from.
     */
    public SearchEditorActionListener(EditText input, SearchPanel panel) {
        this.input = input;
        this.panel = panel;
    }

    @Override
    public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // Other editor actions keep their default handling.
        if (actionId != EditorInfo.IME_ACTION_SEARCH) {
            return false;
        }
        InputMethodManager manager = (InputMethodManager) this.input.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(this.input.getWindowToken(), 0);
        this.panel.search(false);
        // Returning true consumes the search action, so the editor does not run its default
        // handling as well.
        return true;
    }
}
