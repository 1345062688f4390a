/*
 * Builds a MediaRecorder bound to the given activity through the Context constructor added in API
 * 31.
 */
package unnamed;

import android.media.MediaRecorder;

import pro.fennovio.MainActivity;

public abstract class MediaRecorderFactory {
   public static MediaRecorder createRecorder(MainActivity activity) {
      return new MediaRecorder(activity);
   }
}
