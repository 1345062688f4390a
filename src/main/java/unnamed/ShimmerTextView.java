/*
 * A TextView whose text is painted with a moving horizontal gradient, giving a shimmer effect
 * while it is visible and animations are enabled. onSizeChanged builds the gradient for the
 * current width; onDraw slides it across the view with a translation matrix and schedules the next
 * frame. When animations are off or the view is hidden, the shader is cleared and the text draws
 * in the plain start color.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.os.SystemClock;
import android.widget.TextView;

import pro.fennovio.MainActivity;

public final class ShimmerTextView extends TextView {
    public final Matrix gradientMatrix;
    public LinearGradient gradient;
    public float gradientWidth;
    public final int startColor;
    public final int endColor;

    public ShimmerTextView(MainActivity activity, boolean isDark) {
        super(activity);

        // The theme flag picks a dimmer or brighter pair of colors; startColor is also the text
        // color used when no shader is set.
        startColor = Color.parseColor(isDark ? "#777777" : "#999999");
        endColor = Color.parseColor(isDark ? "#aaaaaa" : "#bbbbbb");

        gradientMatrix = new Matrix();
        setTextColor(startColor);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // getWindowVisibility() of 0 is View.VISIBLE; any of these checks failing stops both the
        // shimmer and the frame loop.
        boolean animationsEnabled = ValueAnimator.areAnimatorsEnabled() && isShown() && getWindowVisibility() == 0;

        if (animationsEnabled) {
            // Position in a 1800 ms cycle from 0 to 1; at 900 ms the cycle is 0.5.
            float cycle = (SystemClock.uptimeMillis() % 1800L) / 1800.0f;
            // The band moves from fully left of the view to fully right of it; with width 300 and
            // gradientWidth 96, cycle 0.5 gives -96 + 0.5*396 = 102.
            float translateX = -gradientWidth + (cycle * (getWidth() + gradientWidth));
            gradientMatrix.setTranslate(translateX, 0);
            // gradient stays null until the first size change, so the first frames may draw with
            // no shader.
            if (gradient != null) {
                gradient.setLocalMatrix(gradientMatrix);
            }
            getPaint().setShader(gradient);
        } else {
            getPaint().setShader(null);
        }

        super.onDraw(canvas);

        if (animationsEnabled) {
            // Requests another frame only while animating, which keeps the shimmer moving without
            // a separate animator.
            postInvalidateOnAnimation();
        }
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        float density = getResources().getDisplayMetrics().density;
        // The band is 96 dp wide but never wider than the view and never below 1 px, so the
        // gradient always has a positive length.
        float shimmerWidth = Math.min(w, density * 96);
        gradientWidth = shimmerWidth < 1 ? 1 : shimmerWidth;

        // Start, end, start colors make a bright band in the middle; CLAMP extends the start color
        // beyond the band on both sides.
        gradient = new LinearGradient(
                0, 0, gradientWidth, 0,
                new int[]{startColor, endColor, startColor},
                new float[]{0.0f, 0.5f, 1.0f},
                Shader.TileMode.CLAMP
        );
    }
}
