package unnamed;

/**
 * Start and end offsets of the lines of a text, searched by ChatUtilsKt.lineForOffset.
 */
public final class LineIndex {
    /**
     * Parallel arrays: index i of each belongs to the same line.
     */
    public final int[] starts;
    public final int[] ends;

    public LineIndex(int[] starts, int[] ends) {
        this.starts = starts;
        this.ends = ends;
    }
}
