/*
 * Collects pairs of layout position and pixel distance into a flat int array for a RecyclerView's
 * layout manager to fill. update clears the pairs, then lets the manager fill them for all adapter
 * items on an initial pass, or for the current offsets otherwise. It records any new maximum count
 * and then resizes the recycler's cache.
 */
package unnamed;

import java.util.Arrays;

public final class LayoutPositionMap {
    public int[] pairs;
    public int count;
    public int offsetX;
    public int offsetY;

    public final void addPair(int position, int pixelDistance) {
        if (position < 0) {
            KeyedTask.throwArgumentMessage("Layout positions must be non-negative");
            return;
        }
        if (pixelDistance < 0) {
            KeyedTask.throwArgumentMessage("Pixel distance must be non-negative");
            return;
        }
        // Pair n is stored at indices 2n and 2n+1.
        int index = this.count * 2;
        int[] current = this.pairs;
        if (current == null) {
            // The first array holds two pairs, and every slot starts at -1.
            int[] created = new int[4];
            this.pairs = created;
            Arrays.fill(created, -1);
        } else if (index >= current.length) {
            // Capacity doubles: with count 2 the 4-slot array becomes 8 slots, room for four
            // pairs.
            int[] grown = new int[this.count * 4];
            System.arraycopy(current, 0, grown, 0, current.length);
            this.pairs = grown;
        }
        int[] target = this.pairs;
        target[index] = position;
        target[index + 1] = pixelDistance;
        this.count++;
    }

    public final void update(RecyclerView owner, boolean initialPass) {
        // Count is reset and the slots are set back to -1, so pairs from the previous pass are not
        // reused.
        this.count = 0;
        int[] current = this.pairs;
        if (current != null) {
            Arrays.fill(current, -1);
        }
        ListLayoutManager layoutManager = owner.layoutManager;
        // Without an adapter or a ready manager the map is left empty.
        if (owner.adapter == null || layoutManager == null || !layoutManager.ready) {
            return;
        }
        if (initialPass) {
            // The full fill runs only when no adapter updates are queued.
            if (owner.adapterUpdates.items.size() <= 0) {
                layoutManager.fillAll(((StableIdAdapter) owner.adapter).items.size(), this);
            }
        } else if (!owner.hasPendingAdapterUpdates()) {
            layoutManager.fillRange(this.offsetX, this.offsetY, owner.layoutState, this);
        }
        int total = this.count;
        // maxPairs only grows, so the cache is resized only when a pass needs more pairs than any
        // pass before.
        if (total > layoutManager.maxPairs) {
            layoutManager.maxPairs = total;
            layoutManager.maxInitial = initialPass;
            owner.recycler.updateCacheSize();
        }
    }
}
