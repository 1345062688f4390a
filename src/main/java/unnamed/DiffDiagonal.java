package unnamed;

/**
 * size matching items: old x + i matches new y + i for each i below size.
 */
public final class DiffDiagonal {
    public final int x;
    public final int y;
    /**
     * Zero only for the sentinels that bound the walk. They match nothing.
     */
    public final int size;

    public DiffDiagonal(int x, int y, int size) {
        this.x = x;
        this.y = y;
        this.size = size;
    }
}
