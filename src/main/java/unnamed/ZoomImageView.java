/*
 * Image view with pinch zoom, tap gestures and one-finger panning, all done by keeping its own
 * Matrix and applying it as the image matrix. Every touch event goes to a ScaleGestureDetector and
 * a GestureDetector, whose listeners receive this view. Single-pointer moves translate the matrix,
 * then clampTranslation centers the image or aligns it with the view's edges. fitToView resets
 * scale to 1 and fits the whole drawable, and it runs whenever a bitmap is set or the view is
 * resized.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import pro.fennovio.MediaActivity;

public final class ZoomImageView extends ImageView {
    public final GestureDetector gestureDetector;
    public float lastX;
    public float lastY;
    public final Matrix matrix;
    public float scale;
    public final ScaleGestureDetector scaleDetector;

    public ZoomImageView(MediaActivity mediaActivity) {
        super(mediaActivity);
        // Holds the transform applied through setImageMatrix. fitToView replaces it, and pans are
        // post-multiplied onto it.
        this.matrix = new Matrix();
        this.scale = 1.0f;
        this.scaleDetector = new ScaleGestureDetector(mediaActivity, new ZoomGestureListener(this));
        this.gestureDetector = new GestureDetector(mediaActivity, new TapGestureListener(this));
        // The MATRIX scale type is needed for setImageMatrix to take effect.
        setScaleType(ImageView.ScaleType.MATRIX);
        setContentDescription("Изображение. Сведите или разведите пальцы для масштабирования");
    }

    public final void clampTranslation() {
        float dx;
        float dy;
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        RectF rectF = new RectF(0.0f, 0.0f, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        // Maps the drawable's bounds through the matrix to find where the image currently sits
        // inside the view.
        this.matrix.mapRect(rectF);
        // An image narrower than the view is centered. For example, a view 1000 wide with a
        // 600-wide image at left 50 gives dx = 200 - 50 = 150.
        if (rectF.width() <= getWidth()) {
            dx = (getWidth() - rectF.width()) / 2.0f - rectF.left;
        } else if (rectF.left > 0.0f) {
            // A wider image must not leave a gap, so a positive left edge is pulled back to 0.
            dx = -rectF.left;
        } else {
            // A right edge inside the view is pushed out to meet the view's edge. For example, a
            // view 1000 wide with an image spanning -500 to 900 gives dx = 100.
            dx = rectF.right < getWidth() ? getWidth() - rectF.right : 0.0f;
        }
        // The vertical axis follows the same three cases as the horizontal one.
        if (rectF.height() <= getHeight()) {
            dy = (getHeight() - rectF.height()) / 2.0f - rectF.top;
        } else if (rectF.top > 0.0f) {
            dy = -rectF.top;
        } else {
            dy = rectF.bottom < getHeight() ? getHeight() - rectF.bottom : 0.0f;
        }
        // Applied as a single post-translation so that clamping corrects the pan just made.
        this.matrix.postTranslate(dx, dy);
        setImageMatrix(this.matrix);
    }

    public final void fitToView() {
        Drawable drawable = getDrawable();
        // Waits until a drawable exists and the view has been laid out, since the fit ratio
        // divides by these sizes.
        if (drawable == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        this.scale = 1.0f;
        // The smaller ratio is used so the whole image fits. For example, a 1080x1920 view with a
        // 2160x1080 image gives min(0.5, 1.78) = 0.5.
        float min = Math.min((float) getWidth() / drawable.getIntrinsicWidth(), (float) getHeight() / drawable.getIntrinsicHeight());
        this.matrix.setScale(min, min);
        // Centers the scaled image. In the example above, the offsets are 0 and (1920 - 540) / 2 =
        // 690.
        this.matrix.postTranslate((getWidth() - (drawable.getIntrinsicWidth() * min)) / 2.0f, (getHeight() - (drawable.getIntrinsicHeight() * min)) / 2.0f);
        setImageMatrix(this.matrix);
    }

    @Override // android.view.View
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        motionEvent.getClass();
        // Both detectors see every event before panning is decided, so their pinch and tap state
        // stays current.
        this.scaleDetector.onTouchEvent(motionEvent);
        this.gestureDetector.onTouchEvent(motionEvent);
        // Drags pan only with one finger and while no pinch is in progress.
        if (motionEvent.getActionMasked() == MotionEvent.ACTION_MOVE && !this.scaleDetector.isInProgress() && motionEvent.getPointerCount() == 1) {
            // The delta is measured from the pointer position recorded at the end of the previous
            // event.
            this.matrix.postTranslate(motionEvent.getX() - this.lastX, motionEvent.getY() - this.lastY);
            clampTranslation();
        }
        int pointerIndex = 0;
        // If the first pointer lifts, tracking moves to pointer 1 so the
        // next move does not jump.
        if (motionEvent.getActionMasked() == MotionEvent.ACTION_POINTER_UP && motionEvent.getActionIndex() == 0) {
            pointerIndex = 1;
        }
        // Recorded for every event, including DOWN, so the first move after a touch starts from
        // the touch point.
        this.lastX = motionEvent.getX(pointerIndex);
        this.lastY = motionEvent.getY(pointerIndex);
        // Consuming every event, including DOWN, keeps the rest of the gesture coming to this
        // view.
        return true;
    }

    @Override // android.view.View
    public final boolean performClick() {
        // Runs the default click handling, then reports the click as handled.
        super.performClick();
        return true;
    }

    @Override // android.widget.ImageView
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        // Refits so that a new bitmap starts fully visible at scale 1.
        fitToView();
    }

    @Override // android.view.View
    public final void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // Refits on every size change, so any zoom or pan is lost when the view is resized.
        fitToView();
    }
}
