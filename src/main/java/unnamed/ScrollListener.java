package unnamed;

/**
 * Hears the list scroll. newState is 0 idle, 1 dragged by a finger, 2 settling (a fling or a
 * smooth scroll). Both do nothing unless overridden.
 */
public abstract class ScrollListener {
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
    }

    /**
     * Override only the callback needed; the other stays a no-op.
     */
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
    }
}
