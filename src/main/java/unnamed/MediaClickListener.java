package unnamed;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Map;

import pro.fennovio.MediaActivity;

/**
 * Holds what loadMedia needs. Each click passes the same url, params, client and views to
 * MediaActivity.loadMedia, so repeated clicks repeat an identical load.
 */
public final class MediaClickListener implements View.OnClickListener {

    public final MediaActivity activity;
    public final String url;
    public final Map params;
    public final ApiClient client;
    public final ProgressBar progressBar;
    public final LinearLayout container;
    public final ZoomImageView state;
    public final TextView label;

    public MediaClickListener(MediaActivity mediaActivity, String url, Map params, ApiClient apiClient, ProgressBar progressBar, LinearLayout loadingContainer, ZoomImageView zoomImageView, TextView label) {
        this.activity = mediaActivity;
        this.url = url;
        this.params = params;
        this.client = apiClient;
        this.progressBar = progressBar;
        this.container = loadingContainer;
        this.state = zoomImageView;
        this.label = label;
    }

    @Override
    public final void onClick(View view) {
        ZoomImageView zoomImageView = this.state;
        TextView label = this.label;
        MediaActivity.loadMedia(this.activity, this.url, this.params, this.client, this.progressBar, this.container, zoomImageView, label);
    }
}
