package unnamed;

/**
 * A path found from (startX, startY) to (endX, endY): at most one removal or insertion, then a run
 * of matching items. reverse tells it was found searching backward.
 */
public final class DiffSnake {
    public int startX;
    public int startY;
    public int endX;
    public int endY;
    public boolean reverse;

    /**
     * The matching run is the shorter of the two extents: 3 across and 4 down hold 3 matches.
     */
    public final int diagonalSize() {
        // Equal extents mean the path took no removal or insertion, so all of it is matches.
        return Math.min(this.endX - this.startX, this.endY - this.startY);
    }
}
