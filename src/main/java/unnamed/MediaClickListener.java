/*
 * Each click reruns MediaActivity.loadMedia with the activity, url, params, client and the
 * progress, error and image views captured at construction, so every click repeats the same
 * request into the same views.
 */
package unnamed;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Map;

import pro.fennovio.MediaActivity;

public final class MediaClickListener implements View.OnClickListener {

    /**
     * All fields are final and fixed by the constructor, so nothing changes between clicks.
     */
    public final MediaActivity activity;
    public final String url;
    public final Map params;
    public final ApiClient client;
    public final ProgressBar progressBar;
    public final LinearLayout errorLayout;
    public final ZoomImageView imageView;
    public final TextView errorText;

    public MediaClickListener(MediaActivity mediaActivity, String url, Map params, ApiClient apiClient, ProgressBar progressBar, LinearLayout errorLayout, ZoomImageView imageView, TextView errorText) {
        this.activity = mediaActivity;
        this.url = url;
        this.params = params;
        this.client = apiClient;
        this.progressBar = progressBar;
        this.errorLayout = errorLayout;
        this.imageView = imageView;
        this.errorText = errorText;
    }

    @Override
    public final void onClick(View view) {
        MediaActivity.loadMedia(this.activity, this.url, this.params, this.client, this.progressBar, this.errorLayout, this.imageView, this.errorText);
    }
}
