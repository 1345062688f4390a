/*
 * LinearLayout that can be dragged sideways and calls onSwipe when the drag is far or fast enough.
 * swipeDirection sets the sign of a forward drag, and 0 turns swiping off. dispatchTouchEvent
 * keeps one VelocityTracker per gesture, onInterceptTouchEvent chooses between taking the gesture
 * (swiping) and leaving it to the children (scrolling), and onTouchEvent moves the view and judges
 * the release. Pixel deltas are divided by density so thresholds are in dp.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.DecelerateInterpolator;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import pro.fennovio.MainActivity;

public final class SwipeableView extends LinearLayout {
    public static final int SWIPE_NONE = 0;
    public Task onSwipe;
    public int swipeDirection;
    public float downX;
    public float downY;
    public boolean swiping;
    public final float density;
    public VelocityTracker velocityTracker;
    public boolean scrolling;
    /**
     * While set, dispatchTouchEvent consumes every event, so no new gesture reaches the view or
     * its children.
     */
    public boolean animating;

    public SwipeableView(MainActivity mainActivity) {
        super(mainActivity);
        this.onSwipe = new KeyedTask(10);
        this.density = getResources().getDisplayMetrics().density;
    }

    /**
     * True when the point (f, f2), in view's coordinates, lands on an EditText,
     * HorizontalScrollView or SeekBar, found by recursing into visible children from the last one
     * down. Each child's point adds the parent's scroll and subtracts the child's position and
     * translation.
     */
    public static boolean hitsScrollableChild(View view, float f, float f2) {
        if (!(view instanceof EditText) && !(view instanceof HorizontalScrollView) && !(view instanceof SeekBar)) {
            if (view instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) view;
                for (int childCount = viewGroup.getChildCount() - 1; -1 < childCount; childCount--) {
                    View childAt = viewGroup.getChildAt(childCount);
                    float left = ((f + viewGroup.getScrollX()) - childAt.getLeft()) - childAt.getTranslationX();
                    float top = ((f2 + viewGroup.getScrollY()) - childAt.getTop()) - childAt.getTranslationY();
                    if (childAt.getVisibility() == 0 && left >= 0.0f && top >= 0.0f && left < childAt.getWidth() && top < childAt.getHeight() && hitsScrollableChild(childAt, left, top)) {
                        return true;
                    }
                }
                return false;
            }
            return false;
        }
        return true;
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent motionEvent) {
        if (this.animating) {
            return true;
        }
        if (motionEvent.getActionMasked() == 0) {
            VelocityTracker velocityTracker = this.velocityTracker;
            if (velocityTracker != null) {
                velocityTracker.recycle();
            }
            this.velocityTracker = VelocityTracker.obtain();
        }
        VelocityTracker velocityTracker2 = this.velocityTracker;
        if (velocityTracker2 != null) {
            velocityTracker2.addMovement(motionEvent);
        }
        // A second pointer marks the gesture as scrolling, which rules out a swipe for the rest of
        // it.
        if (motionEvent.getPointerCount() > 1) {
            this.scrolling = true;
        }
        boolean dispatchTouchEvent = super.dispatchTouchEvent(motionEvent);
        // This reset runs after super.dispatchTouchEvent, so onTouchEvent still sees swiping on
        // ACTION_UP or ACTION_CANCEL.
        if (motionEvent.getActionMasked() == 1 || motionEvent.getActionMasked() == 3) {
            VelocityTracker velocityTracker3 = this.velocityTracker;
            if (velocityTracker3 != null) {
                velocityTracker3.recycle();
            }
            this.velocityTracker = null;
            this.swiping = false;
        }
        return dispatchTouchEvent;
    }

    public final Task getOnSwipe() {
        return this.onSwipe;
    }

    public final int getSwipeDirection() {
        return this.swipeDirection;
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        int actionMasked = motionEvent.getActionMasked();
        if (actionMasked != 0) {
            if (actionMasked == 2) {
                int i = this.swipeDirection;
                float rawX = (motionEvent.getRawX() - this.downX) * i;
                float f = this.density;
                float f2 = rawX / f;
                float rawY = Math.abs(motionEvent.getRawY() - this.downY) / f;
                // Before a swipe starts, more than 16 dp vertically, more than 12 dp backward, or
                // holding past the long-press timeout gives the gesture to the children.
                if (!this.swiping && (rawY > 16.0f || f2 < -12.0f || motionEvent.getEventTime() - motionEvent.getDownTime() >= ViewConfiguration.getLongPressTimeout())) {
                    this.scrolling = true;
                }
                // At density 2, 60 px forward with under 32 px vertical is 30 dp and takes the
                // gesture; the parent is then told not to intercept.
                if (!this.scrolling && f2 > 24.0f && rawY < 16.0f) {
                    this.swiping = true;
                    ViewParent parent = getParent();
                    if (parent != null) {
                        parent.requestDisallowInterceptTouchEvent(true);
                    }
                    return true;
                }
            }
        } else {
            animate().cancel();
            setTranslationX(0.0f);
            // Raw screen coordinates are used because the view's own translation would shift local
            // ones.
            this.downX = motionEvent.getRawX();
            this.downY = motionEvent.getRawY();
            this.swiping = false;
            // no swipe without a direction or when the touch starts on an input or scrolling child
            this.scrolling = this.swipeDirection == 0 || hitsScrollableChild(this, motionEvent.getX(), motionEvent.getY());
        }
        return this.swiping;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        if (this.swiping) {
            if (motionEvent.getActionMasked() == 2 && !this.scrolling && ValueAnimator.areAnimatorsEnabled()) {
                int i = this.swipeDirection;
                // The drag is clamped between 0 and the width along swipeDirection, so the view
                // never moves backward or past its own width.
                setTranslationX(ChatUtilsKt.clampFloat((motionEvent.getRawX() - this.downX) * i, 0.0f, getWidth()) * i);
            }
            if (motionEvent.getActionMasked() == 1 && !this.scrolling) {
                int i2 = this.swipeDirection;
                float rawX = (motionEvent.getRawX() - this.downX) * i2;
                float f = this.density;
                float f2 = rawX / f;
                float rawY = Math.abs(motionEvent.getRawY() - this.downY) / f;
                VelocityTracker velocityTracker = this.velocityTracker;
                if (velocityTracker != null) {
                    velocityTracker.computeCurrentVelocity(1000);
                }
                VelocityTracker velocityTracker2 = this.velocityTracker;
                float xVelocity = (i2 * (velocityTracker2 != null ? velocityTracker2.getXVelocity() : 0.0f)) / f;
                // A release counts when the drag is forward, its vertical part is under half of
                // it, and it reaches 96 dp or 700 dp per second; at density 2, a 200 px drag is
                // 100 dp. On success no return animation starts.
                if (f2 > 0.0f && rawY < f2 / 2.0f && (f2 >= 96.0f || xVelocity >= 700.0f)) {
                    this.onSwipe.invoke();
                    return true;
                }
            }
            if (motionEvent.getActionMasked() == 1 || motionEvent.getActionMasked() == 3) {
                this.animating = true;
                // Otherwise the view slides back to 0 over 180 ms, or at once when animators are
                // disabled, with animating set first.
                animate().translationX(0.0f).setDuration(!ValueAnimator.areAnimatorsEnabled() ? 0L : 180L).setInterpolator(new DecelerateInterpolator()).withEndAction(new PostedRunnable(6, this)).start();
            }
            return true;
        }
        return super.onTouchEvent(motionEvent);
    }

    public final void setOnSwipe(Task task) {
        this.onSwipe = task;
    }

    public final void setSwipeDirection(int i) {
        this.swipeDirection = i;
    }
}
