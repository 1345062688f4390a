package unnamed;

/**
 * A saved scroll position of the linear list: the adapter position at the top and its offset from
 * the padded top edge. anchorPosition -1 means nothing to restore.
 */
public final class ScrollSavedState {
    /**
     * Starts at -1, so a fresh state restores nothing.
     */
    public int anchorPosition = -1;
    /**
     * Only meaningful while anchorPosition is not -1.
     */
    public int anchorOffset;
}
