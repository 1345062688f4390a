package unnamed;

/**
 * One side of a move whose other side is not reached yet while the diff is dispatched backward:
 * position in its own list, currentPos counted from the end of the list as it stands, and whether
 * it is the removal side.
 */
public final class PostponedMove {
    public final int position;
    /**
     * Mutable, unlike the other fields, so it can follow the list as it changes.
     */
    public int currentPos;
    public final boolean removal;

    public PostponedMove(int position, int currentPos, boolean removal) {
        this.position = position;
        this.currentPos = currentPos;
        this.removal = removal;
    }
}
