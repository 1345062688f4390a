package unnamed;

import android.view.animation.Interpolator;
import android.widget.OverScroller;

/**
 * Moves the list g frame by frame: a fling after a drag, or a run of set length (smoothScrollBy)
 * for a smooth scroller. c computes the motion. Each frame scrolls by what c moved since the last
 * one, then lets the list's smooth scroller, if running, plan its next run. A fling that hits an
 * end passes its speed to the edge effect. b() asks for the next frame.
 */
public final class FlingRunner implements Runnable {
    public final RecyclerView g;
    public OverScroller c;
    // Null is the OverScroller's own easing; a fling follows its own curve whatever this is.
    public Interpolator interpolator;
    public int lastY;
    public boolean flinging;

    public FlingRunner(RecyclerView g) {
        this.g = g;
        this.c = new OverScroller(g.getContext());
    }

    /**
     * Runs this on the next frame, once.
     */
    public final void b() {
        this.g.removeCallbacks(this);
        this.g.postOnAnimation(this);
    }

    public final void fling(int velocityY) {
        this.lastY = 0;
        this.flinging = true;
        this.g.setScrollState(2);
        this.c.fling(0, 0, 0, velocityY, Integer.MIN_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE);
        b();
    }

    public final void smoothScrollBy(int dy, int duration, Interpolator interpolator) {
        setInterpolator(interpolator);
        this.lastY = 0;
        this.flinging = false;
        this.g.setScrollState(2);
        this.c.startScroll(0, 0, 0, dy, duration);
        b();
    }

    // An OverScroller's interpolator is fixed, so another one needs a new scroller.
    public final void setInterpolator(Interpolator interpolator) {
        if (this.interpolator != interpolator) {
            this.interpolator = interpolator;
            this.c = new OverScroller(this.g.getContext(), interpolator);
        }
    }

    public final void stop() {
        this.g.removeCallbacks(this);
        this.c.abortAnimation();
    }

    @Override
    public final void run() {
        RecyclerView view = this.g;
        ListLayoutManager layout = view.adapterHelper;
        if (layout == null) {
            stop();
            return;
        }
        OverScroller scroller = this.c;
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
                        view.absorbGlows(requested, (int) scroller.getCurrVelocity());
                    }
                    scroller.abortAnimation();
                }
            }
        }
        MessageSmoothScroller smoothScroller = layout.e;
        if (smoothScroller != null && smoothScroller.e) {
            smoothScroller.onFrame(consumed);
        }
        smoothScroller = layout.e;
        if (!this.c.isFinished() || (smoothScroller != null && smoothScroller.e)) {
            b();
        } else {
            view.setScrollState(0);
        }
    }
}
