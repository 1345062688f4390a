package unnamed;

import android.app.Dialog;
import android.view.View;

import org.json.JSONObject;

/**
 * A chat search result: a tap closes the search dialog and hands the result to the panel's
 * callback, which opens the chat.
 */
public final class ItemClickListener implements View.OnClickListener {
    public final JSONObject item;
    public final SearchPanel panel;
    public final int kind;

    public ItemClickListener(JSONObject item, SearchPanel panel, int kind) {
        this.item = item;
        this.panel = panel;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        Dialog dialog = this.panel.searchDialog;
        // The dialog is closed first, so the opened chat is not covered by it.
        if (dialog != null) {
            dialog.dismiss();
        }
        // The callback runs even when no search dialog is set, and gets the item exactly as
        // stored.
        this.panel.resultCallback.invoke(this.item);
    }
}
