/*
 * On a tap, shows the progress bar, hides the controls and gives the VideoView the URL together
 * with the request headers.
 */
package unnamed;

import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.VideoView;

import java.util.Map;

public final class VideoPlayClickListener implements View.OnClickListener {
    public final VideoView videoView;
    public final String url;
    public final Map headers;
    public final ProgressBar progressBar;
    public final LinearLayout controls;

    public VideoPlayClickListener(VideoView videoView, String url, Map headers, ProgressBar progressBar, LinearLayout controls) {
        this.videoView = videoView;
        this.url = url;
        this.headers = headers;
        this.progressBar = progressBar;
        this.controls = controls;
    }

    @Override
    public final void onClick(View v) {
        this.progressBar.setVisibility(View.VISIBLE);
        this.controls.setVisibility(View.GONE);
        Uri parse = Uri.parse(this.url);
        // Only the source is set here; start is not called, and this listener never hides the
        // progress bar again.
        this.videoView.setVideoURI(parse, this.headers);
    }
}
