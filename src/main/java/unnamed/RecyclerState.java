package unnamed;

/**
 * What the list knows between layouts: the item count of the last layout, the smooth-scroll
 * target (a, -1 for none) and whether positions shifted since the last layout.
 */
public final class RecyclerState {
    /**
     * Set to -1 when there is no target; dispatchLayout looks the target view up after each
     * layout.
     */
    public int targetPosition = -1;
    /**
     * Set from the adapter after the updates are applied and before the layout manager runs.
     */
    public int itemCount;
    public boolean structureChanged;

    public final int getItemCount() {
        return this.itemCount;
    }

    @Override
    public final String toString() {
        return "RecyclerState{targetPosition=" + this.targetPosition + ", itemCount=" + this.itemCount + ", structureChanged=" + this.structureChanged + "}";
    }
}
