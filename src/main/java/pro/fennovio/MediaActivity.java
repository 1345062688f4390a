package pro.fennovio;

import android.app.Activity;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.ActionClickListener;
import unnamed.ActionTask2;
import unnamed.ApiClient;
import unnamed.ChatSource;
import unnamed.EmptyMap;
import unnamed.HttpCall;
import unnamed.HttpClient;
import unnamed.MediaClickListener;
import unnamed.RequestBuilder;
import unnamed.SessionStore;
import unnamed.StringUtils;
import unnamed.ImageDecodeTask;
import unnamed.VideoPlayClickListener;
import unnamed.VideoPreparedListener;
import unnamed.ZoomImageView;

/**
 * Full-screen viewer for one chat media item, started with the extras url, kind ("image", "video"
 * or "audio") and shareUrl. An image is loaded through the app's HTTP client and shown zoomable;
 * video and audio stream in a VideoView with its controller. A failed load shows the error text
 * and a retry button. Download and share act on the item as the chat's media row does.
 */
public final class MediaActivity extends Activity implements MediaPlayer.OnErrorListener {
    public static final int ZERO;
    /**
     * With a single thread, image loads run one at a time in request order. It is shut down in
     * onDestroy.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public SessionStore session;
    public ApiClient api;
    // The image load the activity still waits for; a result of any other call is dropped.
    public HttpCall loadTask;
    public VideoView videoView;
    public ProgressBar progressBar;
    public LinearLayout errorLayout;
    public TextView errorText;
    // Playback position in ms and play state, kept across pause and recreation.
    public int position;
    /**
     * This starts true, so a first open plays without any saved state.
     */
    public boolean playing = true;
    public boolean resumed;

    static {
        ZERO = 0;
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (bundle != null) {
            // These are the values onSaveInstanceState wrote; playing defaults to true, as for a
            // first open.
            position = bundle.getInt("position");
            playing = bundle.getBoolean("playing", true);
        }
        SessionStore session = new SessionStore(this);
        this.session = session;
        ApiClient api = new ApiClient(session);
        this.api = api;
        String url = getIntent().getStringExtra("url");
        // A missing url becomes empty and a missing kind shows as an image, so the views are still
        // built.
        if (url == null) {
            url = "";
        }
        String kind = getIntent().getStringExtra("kind");
        if (kind == null) {
            kind = "image";
        }
        String resolvedUrl = api.resolveUrl(url);
        Map headers;
        // The session token is only sent to the app's own server.
        if (StringUtils.startsWithOptionalIgnoreCase(resolvedUrl, ((String) api.storage) + "/", false)) {
            headers = Collections.singletonMap("Authorization", "Bearer ".concat(session.getAccessToken()));
        } else {
            headers = EmptyMap.INSTANCE;
        }
        // This is 16 dp in pixels; for example, a density of 2.0 gives 32 px.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        ProgressBar progressBar = new ProgressBar(this);
        this.progressBar = progressBar;
        LinearLayout errorLayout = new LinearLayout(this);
        errorLayout.setOrientation(LinearLayout.VERTICAL);
        errorLayout.setGravity(Gravity.CENTER);
        errorLayout.setPadding(padding, padding, padding, padding);
        errorLayout.setVisibility(View.GONE);
        this.errorLayout = errorLayout;
        TextView errorText = new TextView(this);
        errorText.setTextColor(Color.WHITE);
        errorText.setGravity(Gravity.CENTER);
        this.errorText = errorText;
        errorLayout.addView(errorText);
        Button retryButton = new Button(this);
        retryButton.setText("Повторить");
        errorLayout.addView(retryButton);

        // Audio plays in the same VideoView with its controller, and only the content description
        // differs.
        if (kind.equals("video") || kind.equals("audio")) {
            VideoView videoView = new VideoView(this);
            this.videoView = videoView;
            MediaController controller = new MediaController(this);
            videoView.setMediaController(controller);
            videoView.setContentDescription(kind.equals("video") ? "Видео" : "Аудио");
            videoView.setOnPreparedListener(new VideoPreparedListener(progressBar, videoView, this, controller));
            videoView.setOnErrorListener(this);
            root.addView(videoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
            VideoPlayClickListener play = new VideoPlayClickListener(videoView, resolvedUrl, headers, progressBar, errorLayout);
            retryButton.setOnClickListener(play);
            // The first start is the same as a retry: spinner on, error hidden, stream opened.
            play.onClick(retryButton);
        } else {
            ZoomImageView imageView = new ZoomImageView(this);
            root.addView(imageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            retryButton.setOnClickListener(new MediaClickListener(this, resolvedUrl, headers, api, progressBar, errorLayout, imageView, errorText));
            loadMedia(this, resolvedUrl, headers, api, progressBar, errorLayout, imageView, errorText);
        }
        // A FrameLayout draws later children on top, so the spinner, the error panel and then the
        // action row all sit above the media.
        root.addView(progressBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        root.addView(errorLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        LinearLayout actions = new LinearLayout(this);
        actions.setGravity(Gravity.END);
        actions.setPadding(padding / 2, padding / 2, padding / 2, padding / 2);
        Button downloadButton = new Button(this);
        downloadButton.setText("Скачать");
        // The media URL as given, not resolved: downloadFile resolves it itself.
        downloadButton.setOnClickListener(new ActionClickListener(new ActionTask2(this, api, session, url, kind, 4), 2));
        actions.addView(downloadButton);
        Button shareButton = new Button(this);
        shareButton.setText("Поделиться");
        shareButton.setOnClickListener(new ActionClickListener(new ChatSource(api, this, url, 9), 2));
        actions.addView(shareButton);
        root.addView(actions, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        setContentView(root);
    }

    /**
     * Starts loading the image at url with the given headers, replacing any load still running.
     * The spinner shows until ImageDecodeTask posts either the bitmap or the error state.
     */
    public static final void loadMedia(MediaActivity activity, String url, Map headers, ApiClient api, ProgressBar progressBar, LinearLayout errorLayout, ZoomImageView imageView, TextView errorText) {
        // The earlier call is cancelled before loadTask is replaced, so only the newest call stays
        // current.
        HttpCall previous = activity.loadTask;
        if (previous != null) {
            previous.cancel();
        }
        progressBar.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        RequestBuilder builder = new RequestBuilder();
        builder.url(url);
        // The headers are copied onto each new request, so a retry sends the same token.
        for (Map.Entry entry : (Set<Map.Entry>) headers.entrySet()) {
            builder.header((String) entry.getKey(), (String) entry.getValue());
        }
        HttpCall call = new HttpCall((HttpClient) api.delegate, builder.build(), false);
        activity.loadTask = call;
        // Network and decoding run on the executor thread, off the main thread.
        activity.executor.execute(new ImageDecodeTask(call, activity, imageView, progressBar, errorText, errorLayout));
    }

    /**
     * Playback failed: the spinner gives way to the error text and the retry button.
     */
    @Override
    public final boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        this.progressBar.setVisibility(View.GONE);
        this.errorText.setText("Не удалось воспроизвести файл. Попробуйте ещё раз.");
        this.errorLayout.setVisibility(View.VISIBLE);
        // Returning true marks the error as handled, so VideoView shows no dialog of its own and
        // the completion listener is not called.
        return true;
    }

    @Override
    public final void onResume() {
        super.onResume();
        this.resumed = true;
        VideoView videoView = this.videoView;
        // A player still prepared after a pause continues here; a new one starts in
        // VideoPreparedListener.
        if (videoView != null && this.playing) {
            videoView.start();
        }
    }

    @Override
    public final void onPause() {
        this.resumed = false;
        VideoView videoView = this.videoView;
        if (videoView != null) {
            // These are read before pause(), since isPlaying would report false afterwards and the
            // saved state would be lost.
            this.position = videoView.getCurrentPosition();
            this.playing = videoView.isPlaying();
            videoView.pause();
        }
        super.onPause();
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putInt("position", this.position);
        bundle.putBoolean("playing", this.playing);
    }

    @Override
    public final void onDestroy() {
        // The running load is cancelled, and shutdownNow drops queued tasks and interrupts a
        // running one.
        HttpCall call = this.loadTask;
        if (call != null) {
            call.cancel();
        }
        this.executor.shutdownNow();
        VideoView videoView = this.videoView;
        if (videoView != null) {
            // This releases the player, because the activity will not resume it.
            videoView.stopPlayback();
        }
        super.onDestroy();
    }
}
