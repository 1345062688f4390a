package unnamed;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Finds a view for each position the layout asks for, most reusable first: a view set aside
 * (scrapped) by the running layout at that position, a recently dropped view still bound to that
 * position (cachedViews), with stable ids a scrapped or cached view of that id, a pooled view of
 * the item's type (bound again), and last a new one from the adapter.
 */
public final class Recycler {
    public final RecyclerView owner;
    /**
     * Holders set aside by the running layout; they stay here until reused, unscrapped or recycled
     * by clearScrap.
     */
    public final ArrayList attachedScrap = new ArrayList();
    /**
     * Oldest first: recycleHolder appends, and a full cache gives up index 0.
     */
    public final ArrayList cachedViews = new ArrayList();
    public final SparseObjectCache pool = new SparseObjectCache();
    // Two recently dropped views are kept bound; prefetching raises the limit (updateCacheSize).
    public int requestedCacheMax = 2;
    /**
     * The limit in force, requestedCacheMax plus the layout's prefetch count; a limit of 0 sends
     * every recycled holder to the pool.
     */
    public int cacheMax = 2;

    public Recycler(RecyclerView owner) {
        this.owner = owner;
        this.pool.entries = new SparseArray();
    }

    public final View getViewForPosition(int position) {
        RecyclerView owner = this.owner;
        AdapterBase adapter = owner.adapter;
        ItemHolder holder = null;
        // A view changed with no payload is left for the change animation, when there is an
        // animator, and the item gets a new view.
        boolean crossFade = owner.itemAnimator != null;
        ArrayList scrap = this.attachedScrap;
        for (int i = 0; i < scrap.size(); i++) {
            ItemHolder candidate = (ItemHolder) scrap.get(i);
            // Bit 32 marks a scrapped holder already handed out in this layout (set below), so the
            // same view never serves two positions.
            if ((candidate.flags & (32 | 4 | 8 | 512)) == 0 && candidate.position == position && !(crossFade && (candidate.flags & 1024) != 0)) {
                holder = candidate;
                break;
            }
        }
        if (holder == null) {
            ArrayList cache = this.cachedViews;
            for (int i = 0; i < cache.size(); i++) {
                ItemHolder candidate = (ItemHolder) cache.get(i);
                if ((candidate.flags & (4 | 8 | 512)) == 0 && candidate.position == position) {
                    // A cached holder leaves the cache, unlike a scrapped one, which clearScrap
                    // still has to account for.
                    holder = (ItemHolder) cache.remove(i);
                    break;
                }
            }
        }
        int viewType = adapter.getItemViewType(position);
        if (holder == null && adapter.hasStableIds) {
            holder = findById(adapter.getItemId(position), viewType);
        }
        if (holder == null) {
            holder = takeFromPool(viewType);
        }
        if (holder == null) {
            holder = adapter.onCreateViewHolder(owner, viewType);
            // The pool and findById match on itemViewType, so a new holder records the type it was
            // made for.
            holder.itemViewType = viewType;
        }
        if (holder.inScrap) {
            // This holder stays in attachedScrap; the bit keeps later lookups from taking it
            // again.
            holder.addFlags(32);
        }
        ViewGroup.LayoutParams params = holder.view.getLayoutParams();
        BaseLayoutParams layoutParams;
        if (params == null) {
            layoutParams = owner.layoutManager.generateDefaultLayoutParams();
            holder.view.setLayoutParams(layoutParams);
        } else if (!(params instanceof BaseLayoutParams)) {
            // Foreign params are wrapped, keeping margins when there are any, because
            // getChildViewHolderInt finds the holder only through BaseLayoutParams.
            layoutParams = params instanceof ViewGroup.MarginLayoutParams ? new BaseLayoutParams((ViewGroup.MarginLayoutParams) params) : new BaseLayoutParams(params);
            holder.view.setLayoutParams(layoutParams);
        } else {
            layoutParams = (BaseLayoutParams) params;
        }
        // This link is how the list gets from a child view back to its holder.
        layoutParams.holder = holder;
        // Bound again when new, changed or invalid; the binding sees the item at its position now.
        if (!holder.isBound() || holder.needsUpdate() || holder.isInvalid()) {
            holder.position = position;
            // Without stable ids the id is -1.
            holder.itemId = adapter.hasStableIds ? adapter.getItemId(position) : -1L;
            adapter.onBindViewHolder(holder, position);
            // Bits 2, 4 and 512 are cleared and bit 1 is set; recycleHolder caches a holder only
            // while 2, 4, 8 and 512 are all clear.
            holder.flags = (holder.flags & ~(2 | 4 | 512)) | 1;
            holder.clearPayloads();
            layoutParams.needsUpdate = true;
        }
        // A holder found by id may have sat at another position and skipped the bind; it now
        // answers for this one.
        holder.position = position;
        return holder.view;
    }

    // The scrapped or cached holder with this id and view type, for the layout to reuse.
    public final ItemHolder findById(long id, int viewType) {
        ArrayList scrap = this.attachedScrap;
        // Scrapped matches stay in the scrap; getViewForPosition marks them with bit 32.
        for (int i = scrap.size() - 1; i >= 0; i--) {
            ItemHolder candidate = (ItemHolder) scrap.get(i);
            if ((candidate.flags & (32 | 8)) == 0 && candidate.itemId == id && candidate.itemViewType == viewType) {
                return candidate;
            }
        }
        ArrayList cache = this.cachedViews;
        for (int i = cache.size() - 1; i >= 0; i--) {
            ItemHolder candidate = (ItemHolder) cache.get(i);
            if (!candidate.isRemoved() && candidate.itemId == id && candidate.itemViewType == viewType) {
                return (ItemHolder) cache.remove(i);
            }
        }
        return null;
    }

    public final ItemHolder takeFromPool(int viewType) {
        ArrayList heap = this.pool.getOrCreate(viewType).scrapHeap;
        if (heap.isEmpty()) {
            return null;
        }
        // Taken from the end, so the most recently pooled holder comes back first.
        return (ItemHolder) heap.remove(heap.size() - 1);
    }

    /**
     * Keeps the holder bound in the cache when nothing about it changed, else unbound in the pool.
     * A holder still animating is left alone: the list recycles it when the animation ends.
     */
    public final void recycleHolder(ItemHolder holder) {
        if (!holder.isRecyclable()) {
            return;
        }
        // A holder leaving the layout is no longer handed out from the scrap.
        holder.flags &= ~(32 | 256);
        if ((holder.flags & (2 | 4 | 8 | 512)) == 0 && this.cacheMax > 0) {
            // The oldest cached view makes room.
            if (this.cachedViews.size() >= this.cacheMax) {
                // Only one holder is given up, which is enough because each add is checked against
                // the limit.
                recycleAt(0);
            }
            this.cachedViews.add(holder);
            return;
        }
        addToPool(holder);
    }

    /**
     * Moves the cached holder at index to the pool.
     */
    public final void recycleAt(int index) {
        addToPool((ItemHolder) this.cachedViews.remove(index));
    }

    public final void addToPool(ItemHolder holder) {
        CacheEntry entry = this.pool.getOrCreate(holder.itemViewType);
        // A full heap drops the holder.
        if (entry.scrapHeap.size() < entry.maxScrap) {
            // Reset before pooling, because a pooled holder is always bound again before use.
            holder.resetInternal();
            entry.scrapHeap.add(holder);
        }
    }

    public final void scrapView(View view) {
        // The view must be an item child; its holder is held until reused or cleared.
        ItemHolder holder = RecyclerView.getChildViewHolderInt(view);
        holder.inScrap = true;
        this.attachedScrap.add(holder);
    }

    public final void unscrapView(ItemHolder holder) {
        if (this.attachedScrap.remove(holder)) {
            holder.inScrap = false;
            holder.flags &= ~32;
        }
    }

    /**
     * After a layout: scrapped views it did not use leave the list for good and are recycled.
     */
    public final void clearScrap() {
        ArrayList scrap = this.attachedScrap;
        // Walked from the end so removing entries does not shift the ones still to come.
        for (int i = scrap.size() - 1; i >= 0; i--) {
            ItemHolder holder = (ItemHolder) scrap.remove(i);
            holder.inScrap = false;
            if (holder.isTmpDetached()) {
                // A view still detached from the list is removed for good before recycling, or it
                // would stay a detached child of the list.
                this.owner.removeDetached(holder.view);
            }
            recycleHolder(holder);
        }
    }

    /**
     * The cache holds the two recent views plus the most positions the layout ever asked to
     * prefetch; holders past the new limit go to the pool.
     */
    public final void updateCacheSize() {
        ListLayoutManager layout = this.owner.layoutManager;
        this.cacheMax = this.requestedCacheMax + (layout != null ? layout.maxPairs : 0);
        // The newest cached views go first. For example, 2 requested and 3 prefetch pairs give 5;
        // with 7 cached, indices 6 and 5 move to the pool.
        for (int i = this.cachedViews.size() - 1; i >= 0 && this.cachedViews.size() > this.cacheMax; i--) {
            recycleAt(i);
        }
    }

    /**
     * A new adapter: views of the old one are of no use, cached or pooled.
     */
    public final void clear() {
        this.attachedScrap.clear();
        this.cachedViews.clear();
        // The per-type entries go too; getOrCreate makes fresh ones for the next adapter.
        this.pool.entries.clear();
    }
}
