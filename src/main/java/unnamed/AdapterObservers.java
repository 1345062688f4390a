package unnamed;

import java.util.ArrayList;

/**
 * The lists showing one adapter; each hears of every change the adapter reports.
 */
public final class AdapterObservers {
    public final ArrayList recyclers = new ArrayList();

    public final boolean hasObservers() {
        return !this.recyclers.isEmpty();
    }

    /**
     * cmd is 1 add, 2 remove, 4 change or 8 move (then itemCount is the target position), as in
     * UpdateOp.
     */
    public final void notifyUpdate(int cmd, int positionStart, int itemCount, Object payload) {
        // The list is walked from the end, so an observer that removes itself during the call does
        // not make the loop skip the next one.
        for (int i = this.recyclers.size() - 1; i >= 0; i--) {
            ((RecyclerView) this.recyclers.get(i)).onAdapterUpdate(cmd, positionStart, itemCount, payload);
        }
    }
}
