package unnamed;

/**
 * Width-to-height ratio of a media frame, set by whoever learns the media's size and read when the
 * frame is measured.
 */
public final class AspectRatio {
    /**
     * Width divided by height: a 1920 by 1080 frame gives about 1.78.
     */
    public float ratio;
}
