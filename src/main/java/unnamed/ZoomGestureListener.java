/*
 * Pinch-zoom handler that scales the image view's matrix about the gesture's focus point. It
 * stores the new scale on the view and then calls clampTranslation.
 */
package unnamed;

import android.graphics.Matrix;
import android.view.ScaleGestureDetector;

public final class ZoomGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

    public final ZoomImageView imageView;

    public ZoomGestureListener(ZoomImageView imageView) {
        super();
        this.imageView = imageView;
    }

    @Override
    public final boolean onScale(ScaleGestureDetector detector) {
        // Throws NullPointerException if the detector is null.
        detector.getClass();
        float scaleFactor = detector.getScaleFactor();
        float focusX = detector.getFocusX();
        float focusY = detector.getFocusY();

        // The target scale is limited to between 1 and 5 by clampFloat.
        float newScale = ChatUtilsKt.clampFloat(this.imageView.scale * scaleFactor, 1.0f, 5.0f);
        Matrix matrix = this.imageView.matrix;
        // The matrix already holds the old scale, so it is scaled by the ratio between new and
        // old: scale 2 with factor 1.5 gives 3, so the ratio is 1.5.
        float ratio = newScale / this.imageView.scale;
        matrix.postScale(ratio, ratio, focusX, focusY);

        this.imageView.scale = newScale;
        this.imageView.clampTranslation();
        // Returning true marks the event handled, so the detector's next factor is measured from
        // this point.
        return true;
    }
}
