package unnamed;

import android.media.MediaRecorder;

import pro.fennovio.MainActivity;

/**
 * Watches a voice recording: when the recorder reports its maximum duration reached, the
 * recording is stopped and its file handed on, exactly as the stop button does.
 */
public final class RecordingInfoListener implements MediaRecorder.OnInfoListener {
    public final MainActivity activity;

    public RecordingInfoListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onInfo(MediaRecorder mediaRecorder, int what, int extra) {
        // The recorder has stopped capturing.
        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED && this.activity.recorder == mediaRecorder) {
            // Only the recorder the activity still holds counts, so a late event from an earlier
            // recorder cannot toggle the current recording.
            ChatUtilsKt.toggleVoiceRecording(this.activity);
        }
    }
}
