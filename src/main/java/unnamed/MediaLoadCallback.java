package unnamed;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

/**
 * Receives the thumbnail of a media tile (TaskRunnable kind 4): a bitmap, or null when the load
 * failed.
 */
public final class MediaLoadCallback implements Function1 {
    public final ProgressBar progressBar;
    public final ImageView imageView;
    public final AspectRatio aspectRatio;
    public final AspectFrameLayout mediaFrame;
    public final Button retryButton;
    public final String type;
    public final Button playButton;

    public MediaLoadCallback(ProgressBar progressBar, ImageView imageView, AspectRatio aspectRatio, AspectFrameLayout mediaFrame, Button retryButton, String type, Button playButton) {
        this.progressBar = progressBar;
        this.imageView = imageView;
        this.aspectRatio = aspectRatio;
        this.mediaFrame = mediaFrame;
        this.retryButton = retryButton;
        this.type = type;
        this.playButton = playButton;
    }

    @Override
    public final Object invoke(Object value) {
        Bitmap bitmap = (Bitmap) value;
        this.progressBar.setVisibility(View.GONE);
        if (bitmap == null) {
            // A failed load offers the retry button, which runs the same load again.
            this.retryButton.setVisibility(View.VISIBLE);
            return Unit.INSTANCE;
        }
        this.imageView.setImageBitmap(bitmap);
        // type is called on directly, so it must never be null.
        if (this.type.equals("video")) {
            // A video keeps its 16:9 frame and gets the play button over the first frame.
            this.playButton.setVisibility(View.VISIBLE);
        } else if (bitmap.getHeight() > 0) {
            // A picture's frame takes the picture's own proportions.
            this.aspectRatio.ratio = bitmap.getWidth() / (float) bitmap.getHeight();
            // A 1200×800 picture sets the ratio to 1.5; the frame only takes it on the next
            // layout, hence the request.
            this.mediaFrame.requestLayout();
        }
        return Unit.INSTANCE;
    }
}
