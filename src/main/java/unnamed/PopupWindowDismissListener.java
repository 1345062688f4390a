package unnamed;

import android.view.KeyEvent;
import android.widget.PopupWindow;

import pro.fennovio.MainActivity;

/**
 * Clears the host's popup reference when this popup is dismissed, unless the
 * slot already holds another popup. Kind 0 targets MainActivity, any other
 * kind a SearchPanel.
 */
public final class PopupWindowDismissListener implements PopupWindow.OnDismissListener {

    public final int kind;
    public final KeyEvent.Callback target;
    public final PopupWindow popup;

    /**
     * target must be a MainActivity for kind 0 and a SearchPanel otherwise, or the cast in
     * onDismiss throws.
     */
    public PopupWindowDismissListener(KeyEvent.Callback target, PopupWindow popup, int kind) {
        this.kind = kind;
        this.target = target;
        this.popup = popup;
    }

    @Override
    public final void onDismiss() {
        // The popup this listener was made for; compared below by identity, not equals.
        PopupWindow host = this.popup;

        switch (kind) {
            case 0: {
                MainActivity activity = (MainActivity) target;

                // The identity check keeps a newer popup, stored before this dismiss fires, from
                // being cleared.
                if (activity.popup == host) {
                    activity.popup = null;
                }
                return;
            }

            default: {
                // Same identity rule as kind 0: a newer popup already in the panel's slot stays.
                SearchPanel panel = (SearchPanel) target;

                if (panel.popupWindow == host) {
                    panel.popupWindow = null;
                }
                return;
            }
        }
    }

}
