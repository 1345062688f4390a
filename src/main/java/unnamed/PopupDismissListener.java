/*
 * When the search dialog closes, resets the owning SearchPanel: it dismisses the popup, cancels
 * the search, clears the searching flag and focus, and drops the dialog reference.
 */
package unnamed;

import android.content.DialogInterface;
import android.widget.PopupWindow;

public final class PopupDismissListener implements DialogInterface.OnDismissListener {
    public final SearchPanel owner;

    public PopupDismissListener(SearchPanel searchPanel) {
        this.owner = searchPanel;
    }

    @Override // android.content.DialogInterface.OnDismissListener
    public final void onDismiss(DialogInterface dialogInterface) {
        PopupWindow popupWindow = this.owner.popupWindow;
        // The popup may be absent, so it is dismissed only when present.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        this.owner.cancelSearch();
        this.owner.isSearching = false;
        this.owner.searchInput.clearFocus();
        this.owner.searchDialog = null;
    }
}
