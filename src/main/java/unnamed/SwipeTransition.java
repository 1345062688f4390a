package unnamed;

import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

import pro.fennovio.MainActivity;

/**
 * The second half of a back swipe, posted on the new root once it is laid out. The new page slides
 * in from where ActivityTask2 put it (direction times width away) while the swiped page, held in
 * the content's overlay, slides out the other way. At the end UiAction's default kind drops the
 * old page from the overlay.
 */
public final class SwipeTransition implements Runnable {
    public final LinearLayout root;
    public final MainActivity activity;
    public final ViewGroup content;
    public final SwipeableView preview;
    public final int direction;
    public final float width;

    public SwipeTransition(LinearLayout root, MainActivity activity, ViewGroup content, SwipeableView preview, int direction, float width) {
        this.root = root;
        this.activity = activity;
        this.content = content;
        this.preview = preview;
        this.direction = direction;
        this.width = width;
    }

    @Override
    public final void run() {
        // The old page slides a full width in direction, e.g. width 1080 and direction -1 end at
        // -1080, over the same 220 ms as the root.
        this.preview.animate().translationX(this.direction * this.width).setDuration(220L).setInterpolator(new DecelerateInterpolator()).start();
        // Only this animation carries the end action, so the old page leaves the overlay once, as
        // both slides finish together.
        this.root.animate().translationX(0.0f).setDuration(220L).setInterpolator(new DecelerateInterpolator()).withEndAction(new UiAction(this.content, this.preview, 6)).start();
    }
}
