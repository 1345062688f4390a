/*
 * Ties a pending AnimatorTask to window attachment: attaching posts the task to the layout's
 * message queue, and detaching removes any pending run.
 */
package unnamed;

import android.view.View;
import android.widget.LinearLayout;

public final class AttachListener implements View.OnAttachStateChangeListener {
    public AttachListener(LinearLayout layout, AnimatorTask callback) {
        this.layout = layout;
        this.callback = callback;
    }

    @Override
    public final void onViewAttachedToWindow(View view) {
        view.getClass();
        // Removing the callback first stops repeated attaches from queuing the task twice.
        layout.removeCallbacks(callback);
        layout.post(callback);
    }

    @Override
    public final void onViewDetachedFromWindow(View view) {
        view.getClass();
        layout.removeCallbacks(callback);
    }

    public final LinearLayout layout;
    public final AnimatorTask callback;
}
