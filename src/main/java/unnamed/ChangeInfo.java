package unnamed;

/**
 * A pending change animation: the old view leaves from (fromX, fromY) while the new one settles at
 * (toX, toY). Either holder is cleared once its part has been ended early.
 */
public final class ChangeInfo {
    /**
     * Not final: each holder is cleared when its part ends early.
     */
    public ItemHolder oldHolder;
    public ItemHolder newHolder;
    /**
     * from is where the old view starts; to is where the new view ends.
     */
    public final int fromX;
    public final int fromY;
    public final int toX;
    public final int toY;

    public ChangeInfo(ItemHolder oldHolder, ItemHolder newHolder, int fromX, int fromY, int toX, int toY) {
        this.oldHolder = oldHolder;
        this.newHolder = newHolder;
        this.fromX = fromX;
        this.fromY = fromY;
        this.toX = toX;
        this.toY = toY;
    }
}
