package unnamed;

import android.content.Context;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

/**
 * Scrolls recyclerView to the item at targetPosition, one run at a time on the list's FlingRunner.
 * While the item is not laid out, it runs a screen at a time toward it at an even speed. Once
 * the item's view targetView shows, it runs a last, slowing leg that puts the item's top at the padded
 * top, or with toEnd its bottom at the padded bottom, and stops. It stops too when a leg can't move
 * the list, when targetPosition is past the last item, or when navigator leaves the window.
 * pendingInitialRun holds until the first frame runs and running while it runs; started is set at the
 * start, as an instance runs only once.
 */
public final class MessageSmoothScroller {
    public static final Interpolator EVEN = new LinearInterpolator();

    public final boolean toEnd;
    public final View navigator;
    // Travel time per pixel: 25 ms per inch at the screen's density.
    public final float msPerPixel;
    public int targetPosition = -1;
    public RecyclerView recyclerView;
    public ListLayoutManager layoutManager;
    public boolean pendingInitialRun;
    public boolean running;
    public View targetView;
    public boolean started;
    // Pixels the current leg has moved the list.
    public int legConsumed;

    public MessageSmoothScroller(boolean toEnd, View navigator, Context context) {
        this.toEnd = toEnd;
        this.navigator = navigator;
        // At 480 dpi this is 25 / 480 ≈ 0.052 ms per pixel.
        this.msPerPixel = 25.0f / context.getResources().getDisplayMetrics().densityDpi;
    }

    /**
     * Stops the scroller. A leg already handed to the list runs out by itself.
     */
    public final void stop() {
        if (!this.running) {
            return;
        }
        this.running = false;
        this.pendingInitialRun = false;
        this.targetView = null;
        RecyclerView recyclerView = this.recyclerView;
        if (recyclerView != null) {
            // -1 means no target, the same as targetPosition's default.
            recyclerView.layoutState.targetPosition = -1;
        }
        ListLayoutManager layout = this.layoutManager;
        // The manager is cleared only while it still points here, so a newer scroller it holds
        // stays.
        if (layout != null && layout.smoothScroller == this) {
            layout.smoothScroller = null;
        }
    }

    /**
     * Runs on each frame of the list's FlingRunner, after the frame's scroll by consumed pixels.
     */
    public final void onFrame(int consumed) {
        RecyclerView recyclerView = this.recyclerView;
        ListLayoutManager layout = this.layoutManager;
        if (!this.running || recyclerView == null || layout == null) {
            return;
        }
        if (!this.navigator.isAttachedToWindow() || recyclerView.adapter == null || this.targetPosition >= recyclerView.adapter.getItemCount()) {
            stop();
            return;
        }
        // Frames add up over the whole leg; the stuck-leg check below reads the sum.
        this.legConsumed += consumed;
        View target = this.targetView;
        // The kept view is looked up again when it left the list or now shows another position.
        if (target == null || target.getParent() != recyclerView || ListLayoutManager.getPosition(target) != this.targetPosition) {
            target = layout.findViewByPosition(this.targetPosition);
            this.targetView = target;
        }
        FlingRunner flinger = recyclerView.viewFlinger;
        if (target != null) {
            // Last leg: the item is laid out, so the distance is known.
            BaseLayoutParams params = (BaseLayoutParams) target.getLayoutParams();
            int dy;
            if (this.toEnd) {
                dy = target.getBottom() + params.bottomMargin - (recyclerView.getHeight() - recyclerView.getPaddingBottom());
            } else {
                dy = target.getTop() - params.topMargin - recyclerView.getPaddingTop();
            }
            // Stopping first makes later frames return at once, while the last leg runs out by
            // itself.
            stop();
            // No leg when the item is already in place. At 480 dpi, dy 600 takes ceil(600 × 0.052
            // × 3) = 94 ms.
            if (dy != 0) {
                // Slowing down takes about three times as long as the same distance at even speed.
                flinger.smoothScrollBy(dy, Math.max(1, (int) Math.ceil(Math.abs(dy) * this.msPerPixel * 3.0f)), new DecelerateInterpolator(1.5f));
            }
            return;
        }
        // The first frame always starts a leg, as no earlier leg exists to wait for or judge.
        boolean first = this.pendingInitialRun;
        this.pendingInitialRun = false;
        if (!first) {
            // A leg still under way is left to run.
            if (!flinger.scroller.isFinished()) {
                return;
            }
            // A finished leg that could not move the list means the item can't be reached.
            if (this.legConsumed == 0) {
                stop();
                return;
            }
        }
        if (layout.getChildCount() == 0) {
            stop();
            return;
        }
        int firstPosition = ListLayoutManager.getPosition(layout.getChildAt(0));
        // A leg covers one list height, at least 1 px so an unmeasured list still moves.
        int distance = Math.max(1, recyclerView.getHeight());
        // Positions above the first laid-out child scroll up, any other scrolls down.
        int dy = this.targetPosition < firstPosition ? -distance : distance;
        this.legConsumed = 0;
        // A 2000 px leg at 480 dpi takes ceil(2000 × 25 / 480) = 105 ms.
        flinger.smoothScrollBy(dy, Math.max(1, (int) Math.ceil(distance * this.msPerPixel)), EVEN);
    }
}
