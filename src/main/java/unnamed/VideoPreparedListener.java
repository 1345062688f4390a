/*
 * Runs once the video is prepared. It hides the loading spinner, seeks to the position stored in
 * the MediaActivity, resumes playback only when the activity is both resumed and marked as
 * playing, and briefly shows the playback controls.
 */
package unnamed;

import android.media.MediaPlayer;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import pro.fennovio.MediaActivity;

public final class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
   public final ProgressBar progressBar;
   public final VideoView videoView;
   public final MediaActivity activity;
   public final MediaController controller;

   public VideoPreparedListener(ProgressBar progressBar, VideoView videoView, MediaActivity activity, MediaController controller) {
      this.progressBar = progressBar;
      this.videoView = videoView;
      this.activity = activity;
      this.controller = controller;
   }

   @Override
   public final void onPrepared(MediaPlayer mediaPlayer) {
      this.progressBar.setVisibility(8);
      MediaActivity activity = this.activity;
      this.videoView.seekTo(activity.position);
      // Both flags are required, so a video prepared while the activity is paused stays stopped at
      // the restored position.
      if (activity.resumed && activity.playing) {
         this.videoView.start();
      }

      // Shows the controls for 3000 milliseconds, after which they hide on their own.
      this.controller.show(3000);
   }
}
