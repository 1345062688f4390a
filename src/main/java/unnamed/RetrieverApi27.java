package unnamed;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

/**
 * Frame grab available from API 27; callers check the level first.
 */
public final class RetrieverApi27 {
    /**
     * A key frame scaled down to at most 1024x1024, the limit thumbnails are decoded to.
     */
    public static Bitmap getFrame(MediaMetadataRetriever retriever) {
        // -1 lets the retriever pick the time.
        return retriever.getScaledFrameAtTime(-1L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC, 1024, 1024);
    }
}
