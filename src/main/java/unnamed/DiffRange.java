package unnamed;

/**
 * The part of both lists still to be compared: old [oldListStart, oldListEnd) against new
 * [newListStart, newListEnd).
 */
public final class DiffRange {
    public int oldListStart;
    public int oldListEnd;
    public int newListStart;
    public int newListEnd;

    /**
     * Equal start and end give 0: that side has nothing left to compare.
     */
    public final int oldSize() {
        return this.oldListEnd - this.oldListStart;
    }

    public final int newSize() {
        return this.newListEnd - this.newListStart;
    }
}
