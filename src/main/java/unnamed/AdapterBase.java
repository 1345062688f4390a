package unnamed;

import android.view.ViewGroup;

/**
 * Supplies the list's items: how many, a holder per view type, and the binding of an item to a
 * holder. Changes are reported through the notify methods. With hasStableIds, getItemId gives
 * each item an id that stays with it across changes.
 */
public abstract class AdapterBase {
    public final AdapterObservers observers = new AdapterObservers();
    /**
     * getItemId is only meaningful while this is set; otherwise items are told apart by position.
     */
    public boolean hasStableIds;

    public abstract int getItemCount();

    public abstract ItemHolder onCreateViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindViewHolder(ItemHolder holder, int position);

    /**
     * -1 means no id.
     */
    public long getItemId(int position) {
        return -1L;
    }

    /**
     * Every item shares type 0 unless this is overridden, so any holder can take any item.
     */
    public int getItemViewType(int position) {
        return 0;
    }

    public final void notifyItemRangeInserted(int positionStart, int itemCount) {
        this.observers.notifyUpdate(1, positionStart, itemCount, null);
    }

    public final void notifyItemRangeRemoved(int positionStart, int itemCount) {
        this.observers.notifyUpdate(2, positionStart, itemCount, null);
    }

    /**
     * A null payload asks for a full rebind; otherwise the payload reaches the holder.
     */
    public final void notifyItemRangeChanged(int positionStart, int itemCount, Object payload) {
        this.observers.notifyUpdate(4, positionStart, itemCount, payload);
    }

    public final void notifyItemMoved(int fromPosition, int toPosition) {
        // The third argument here carries the target position, not a count.
        this.observers.notifyUpdate(8, fromPosition, toPosition, null);
    }
}
