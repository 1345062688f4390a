/*
 * A long-click listener whose kind picks one of three actions. It jumps to the first message,
 * jumps to the last message and shows the navigation buttons, or opens a one-field form prefilled
 * with the stored API value. Each action consumes the long click.
 */
package unnamed;

import android.view.KeyEvent;
import android.view.View;

import pro.fennovio.MainActivity;

public final class LongPressListener implements View.OnLongClickListener {
    public final int kind;
    public final KeyEvent.Callback target;

    public LongPressListener(KeyEvent.Callback target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override // android.view.View.OnLongClickListener
    public final boolean onLongClick(View view) {
        switch (this.kind) {
            case 0:
                ((MessageNavigatorView) this.target).smoothScrollTo(0, false);
                return true;
            // The scroll happens only when the adapter has items, but the navigation buttons are
            // shown either way.
            case 1:
                MessageNavigatorView messageNavigatorView = (MessageNavigatorView) this.target;
                StableIdAdapter stableIdAdapter = messageNavigatorView.adapter;
                if (stableIdAdapter.items.size() > 0) {
                    messageNavigatorView.smoothScrollTo(stableIdAdapter.items.size() - 1, true);
                }
                messageNavigatorView.showNavButtons();
                return true;
            default:
                MainActivity mainActivity = (MainActivity) this.target;
                // The single field is labeled "HTTPS URL" and starts with the stored value;
                // CallbackHandler kind 0 is passed as the form's callback.
                ViewFactory.showFormDialog(mainActivity, "\u0421\u0435\u0440\u0432\u0435\u0440 API", ChatUtilsKt.listOfOne("HTTPS URL"), ChatUtilsKt.listOfOne((String) mainActivity.getApi().storage), null, new CallbackHandler(mainActivity, 0), 24);
                return true;
        }
    }
}
