/*
 * Keeps the message navigator in step with the watched view's size: when its height changes the
 * last list item is asked to lay out again, and every layout change refreshes the navigator
 * buttons.
 */
package unnamed;

import android.view.View;

public final class LayoutChangeListener implements View.OnLayoutChangeListener {
    public final MessageNavigatorView owner;

    public LayoutChangeListener(MessageNavigatorView owner) {
        this.owner = owner;
    }

    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        View lastItemView;
        int height = bottom - top;
        // When the height changes, the last item has to be laid out again
        if (height != oldBottom - oldTop && (lastItemView = this.owner.layoutManager.findViewByPosition(this.owner.adapter.items.size() - 1)) != null) {
            lastItemView.requestLayout();
        }
        this.owner.updateNavButtons();
    }
}
