package unnamed;

/**
 * Kind 1 passes list updates on to target, an adapter, as its change notifications.
 */
public final class MultiCallback {
    public final int kind;
    public final Object target;

    /**
     * target must be an AdapterBase; every method casts it.
     */
    public MultiCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Positions and counts pass through unchanged.
     */
    public final void onInserted(int position, int count) {
        ((AdapterBase) this.target).notifyItemRangeInserted(position, count);
    }

    public final void onRemoved(int position, int count) {
        ((AdapterBase) this.target).notifyItemRangeRemoved(position, count);
    }

    public final void onMoved(int fromPosition, int toPosition) {
        ((AdapterBase) this.target).notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * payload is passed on as given, null included.
     */
    public final void onChanged(int position, int count, Object payload) {
        ((AdapterBase) this.target).notifyItemRangeChanged(position, count, payload);
    }
}
