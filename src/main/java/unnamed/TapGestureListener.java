package unnamed;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Taps on a ZoomImageView: a double tap zooms in at the tap point, or back to the fitted view when
 * already zoomed; a single tap is a click.
 */
public final class TapGestureListener extends GestureDetector.SimpleOnGestureListener {
    public final ZoomImageView imageView;

    public TapGestureListener(ZoomImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    public final boolean onDoubleTap(MotionEvent e) {
        ZoomImageView view = this.imageView;
        // Only a scale above 1 counts as zoomed, so a double tap at exactly 1 zooms in.
        if (view.scale > 1.0f) {
            view.fitToView();
        } else {
            // 2.5 lies inside the 1..5 range that pinching allows.
            float ratio = 2.5f / view.scale;
            // Scaling about the tap point keeps that point under the finger. At scale 1 the ratio
            // is 2.5.
            view.matrix.postScale(ratio, ratio, e.getX(), e.getY());
            view.scale = 2.5f;
            view.clampTranslation();
        }
        // Returning true consumes the double tap.
        return true;
    }

    @Override
    public final boolean onSingleTapConfirmed(MotionEvent e) {
        return this.imageView.performClick();
    }
}
