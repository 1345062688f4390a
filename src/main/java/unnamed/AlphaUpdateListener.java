/*
 * Fades a scroll indicator. On each animation frame it scales the animated fraction to an alpha
 * from 0 to 255, applies it to both the thumb and track drawables, then invalidates the host view
 * so it redraws.
 */
package unnamed;

import android.animation.ValueAnimator;

public final class AlphaUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final ScrollIndicator indicator;

    public AlphaUpdateListener(ScrollIndicator scrollIndicator) {
        this.indicator = scrollIndicator;
    }

    @Override // android.animation.ValueAnimator.AnimatorUpdateListener
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        // A value of 0.5 gives 127, since the cast truncates 127.5.
        int iFloatValue = (int) (((Float) valueAnimator.getAnimatedValue()).floatValue() * 255.0f);
        ScrollIndicator scrollIndicator = this.indicator;
        scrollIndicator.thumbDrawable.setAlpha(iFloatValue);
        scrollIndicator.trackDrawable.setAlpha(iFloatValue);
        scrollIndicator.hostView.invalidate();
    }
}
