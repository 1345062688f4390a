package unnamed;

import android.view.animation.Interpolator;
import android.widget.OverScroller;

/**
 * Moves the list recyclerView frame by frame: a fling after a drag, or a run of set length (smoothScrollBy)
 * for a smooth scroller. scroller computes the motion. Each frame scrolls by what scroller moved since the last
 * one, then lets the list's smooth scroller, if running, plan its next run. A fling that hits an
 * end passes its speed to the edge effect. postOnAnimation() asks for the next frame.
 */
public final class FlingRunner implements Runnable {
    public final RecyclerView recyclerView;
    public OverScroller scroller;
    // Null is the OverScroller's own easing; a fling follows its own curve whatever this is.
    public Interpolator interpolator;
    /**
     * Both scroller calls start at 0, so lastY is reset with them. Example: positions 40 then 55
     * scroll 15 this frame.
     */
    public int lastY;
    public boolean flinging;

    public FlingRunner(RecyclerView g) {
        this.recyclerView = g;
        this.scroller = new OverScroller(g.getContext());
    }

    /**
     * Runs this on the next frame, once.
     */
    public final void postOnAnimation() {
        // Removing first keeps several calls in one frame from queueing run more than once.
        this.recyclerView.removeCallbacks(this);
        this.recyclerView.postOnAnimation(this);
    }

    public final void fling(int velocityY) {
        this.lastY = 0;
        this.flinging = true;
        this.recyclerView.setScrollState(2);
        // Bounds at the int extremes mean the scroller never stops at a limit. The list's end is
        // found by scrollStep instead.
        this.scroller.fling(0, 0, 0, velocityY, Integer.MIN_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE);
        postOnAnimation();
    }

    public final void smoothScrollBy(int dy, int duration, Interpolator interpolator) {
        setInterpolator(interpolator);
        this.lastY = 0;
        this.flinging = false;
        this.recyclerView.setScrollState(2);
        this.scroller.startScroll(0, 0, 0, dy, duration);
        postOnAnimation();
    }

    // An OverScroller's interpolator is fixed, so another one needs a new scroller.
    public final void setInterpolator(Interpolator interpolator) {
        if (this.interpolator != interpolator) {
            this.interpolator = interpolator;
            // The new scroller drops any motion of the old one. smoothScrollBy starts its run
            // right after.
            this.scroller = new OverScroller(this.recyclerView.getContext(), interpolator);
        }
    }

    public final void stop() {
        this.recyclerView.removeCallbacks(this);
        // The scroll state is left as it is.
        this.scroller.abortAnimation();
    }

    @Override
    public final void run() {
        RecyclerView view = this.recyclerView;
        ListLayoutManager layout = view.layoutManager;
        if (layout == null) {
            // With no layout manager nothing can scroll, and the runner is not posted again.
            stop();
            return;
        }
        OverScroller scroller = this.scroller;
        int consumed = 0;
        if (scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            int requested = y - this.lastY;
            this.lastY = y;
            if (requested != 0) {
                consumed = view.scrollStep(requested);
                // The list ran out of items before the run did.
                if (consumed != requested) {
                    if (this.flinging) {
                        // Only a fling hands its speed to the edge effect. A set-length run just
                        // stops at the end.
                        view.absorbGlows(requested, (int) scroller.getCurrVelocity());
                    }
                    scroller.abortAnimation();
                }
            }
        }
        MessageSmoothScroller smoothScroller = layout.smoothScroller;
        if (smoothScroller != null && smoothScroller.running) {
            // Gets the pixels actually scrolled this frame, or 0 if the scroller had finished.
            smoothScroller.onFrame(consumed);
        }
        // Read again after onFrame, so the choice to keep going uses the layout's current smooth
        // scroller.
        smoothScroller = layout.smoothScroller;
        if (!this.scroller.isFinished() || (smoothScroller != null && smoothScroller.running)) {
            postOnAnimation();
        } else {
            view.setScrollState(0);
        }
    }
}
