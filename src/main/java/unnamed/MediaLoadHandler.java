package unnamed;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import java.util.Map;

import pro.fennovio.MainActivity;

/**
 * The media tile's retry button. A click starts the thumbnail load again with the same URL and
 * headers.
 */
public final class MediaLoadHandler implements View.OnClickListener {
    public final Button retryButton;
    public final ProgressBar progressBar;
    public final MainActivity activity;
    public final LinearLayout mediaRow;
    public final String type;
    public final String url;
    public final Map headers;
    public final ImageView imageView;
    public final AspectRatio aspectRatio;
    public final AspectFrameLayout mediaFrame;
    public final Button playButton;

    public MediaLoadHandler(Button retryButton, ProgressBar progressBar, MainActivity activity, LinearLayout mediaRow, String type, String url, Map headers, ImageView imageView, AspectRatio aspectRatio, AspectFrameLayout mediaFrame, Button playButton) {
        this.retryButton = retryButton;
        this.progressBar = progressBar;
        this.activity = activity;
        this.mediaRow = mediaRow;
        this.type = type;
        this.url = url;
        this.headers = headers;
        this.imageView = imageView;
        this.aspectRatio = aspectRatio;
        this.mediaFrame = mediaFrame;
        this.playButton = playButton;
    }

    /**
     * Each click starts one new load, and the retry button is hidden first, so it can't be clicked
     * again while that load runs.
     */
    @Override
    public final void onClick(View view) {
        // The spinner replaces the retry button until the load reports back.
        this.retryButton.setVisibility(View.GONE);
        this.progressBar.setVisibility(View.VISIBLE);
        // The callback gets the same views and retry button, so a retry that fails shows the
        // button again and can be retried.
        this.activity.runInBackground(false, new TaskRunnable(this.mediaRow, this.type, this.url, this.headers, this.activity), new MediaLoadCallback(this.progressBar, this.imageView, this.aspectRatio, this.mediaFrame, this.retryButton, this.type, this.playButton));
    }
}
