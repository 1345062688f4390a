/*
 * Runs off the UI thread to decode an image from an HTTP call into a bitmap, using the activity's
 * cache directory. It then posts a UI-thread task with the result. If decoding fails, it posts a
 * different UI-thread task that gets the progress bar, title and container.
 */
package unnamed;

import android.graphics.Bitmap;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;

import pro.fennovio.MediaActivity;

public final class ImageDecodeTask implements Runnable {
    public final HttpCall mediaSource;
    public final MediaActivity activity;
    public final ZoomImageView target;
    public final ProgressBar progressBar;
    public final TextView titleView;
    public final LinearLayout container;

    public ImageDecodeTask(HttpCall mediaSource, MediaActivity activity, ZoomImageView target, ProgressBar pbar, TextView titleView, LinearLayout container) {
        this.mediaSource = mediaSource;
        this.activity = activity;
        this.target = target;
        this.progressBar = pbar;
        this.titleView = titleView;
        this.container = container;
    }

    @Override
    public final void run() {
        HttpCall source = this.mediaSource;
        MediaActivity act = this.activity;
        ZoomImageView imgView = this.target;
        ProgressBar pbar = this.progressBar;
        try {
            File cacheDir = act.getCacheDir();
            // The value 4096 is passed as decodeSampledBitmap's size argument, unlike the 1024
            // used by TaskRunnable's image kind.
            Bitmap bitmap = ChatUi.decodeSampledBitmap(source, cacheDir, 4096);
            // The trailing 1 picks the DeferredUiTask form that carries the image view and bitmap.
            act.runOnUiThread(new DeferredUiTask(act, source, imgView, bitmap, pbar, 1));
        } catch (Exception e) {
            // The trailing 2 picks the DeferredUiTask form that carries the title and container
            // instead of a bitmap.
            act.runOnUiThread(new DeferredUiTask(act, source, pbar, this.titleView, this.container, 2));
        }
    }
}
