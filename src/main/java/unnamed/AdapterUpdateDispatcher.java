/*
 * Applies adapter changes to a RecyclerView's holders, layout manager and item animator.
 * dispatchUpdate forwards an op to the layout manager by its cmd. markChanged and the
 * offsetPositions methods rewrite positions and flags, first on the attached children read through
 * childHelper and then on recycler.cachedViews, and the offsetPositions methods then request a
 * layout. The structural passes set layoutState.structureChanged when an attached holder changes,
 * while markChanged sets dataSetChangedPending. The animate methods mark a holder not recyclable,
 * hand it to the AnimationHost and run the pending layout when that returns true.
 */
package unnamed;

import android.view.View;

import java.util.ArrayList;
import java.util.Collections;

public final class AdapterUpdateDispatcher {
    public final RecyclerView recyclerView;
    // Adapter updates not yet applied to the holders, in the order they were notified.
    public final ArrayList items = new ArrayList();

    public AdapterUpdateDispatcher(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    /**
     * cmd 1 goes to addRange, 2 to removeRange, 4 to updateRange and 8 to moveRange, each with
     * positionStart and itemCount as given; any other cmd is ignored.
     */
    public void dispatchUpdate(UpdateOp updateOp) {
        int i = updateOp.cmd;
        RecyclerView recyclerView = this.recyclerView;
        if (i == 1) {
            recyclerView.layoutManager.addRange(updateOp.positionStart, updateOp.itemCount);
            return;
        }
        if (i == 2) {
            recyclerView.layoutManager.removeRange(updateOp.positionStart, updateOp.itemCount);
        } else if (i == 4) {
            recyclerView.layoutManager.updateRange(updateOp.positionStart, updateOp.itemCount);
        } else {
            if (i != 8) {
                return;
            }
            recyclerView.layoutManager.moveRange(updateOp.positionStart, updateOp.itemCount);
        }
    }

    /**
     * Returns the first attached, not removed holder at position i whose view is absent from
     * childHelper.storage, or null when there is none. A match whose view is in storage is
     * remembered and the scan goes on; if no later match ends the loop, the final check turns that
     * remembered holder into null.
     */
    public ItemHolder findViewHolderForPosition(int i) {
        RecyclerView recyclerView = this.recyclerView;
        int unfilteredChildCount = recyclerView.childHelper.getUnfilteredChildCount();
        ItemHolder found = null;
        for (int i2 = 0; i2 < unfilteredChildCount; i2++) {
            ItemHolder viewHolder = RecyclerView.getChildViewHolderInt(recyclerView.childHelper.getUnfilteredChildAt(i2));
            if (viewHolder != null && !viewHolder.isRemoved() && viewHolder.position == i) {
                found = viewHolder;
                // a holder whose view is in the helper's storage only counts if nothing better follows
                if (!((ArrayList) recyclerView.childHelper.storage).contains(viewHolder.view)) {
                    break;
                }
            }
        }
        if (found != null && !((ArrayList) recyclerView.childHelper.storage).contains(found.view)) {
            return found;
        }
        return null;
    }

    /**
     * Marks holders at positions [i, i + i2) as changed, with obj as an optional payload;
     * markChanged(3, 2, p) touches positions 3 and 4 only.
     */
    public void markChanged(int i, int i2, Object obj) {
        RecyclerView recyclerView = this.recyclerView;
        int unfilteredChildCount = recyclerView.childHelper.getUnfilteredChildCount();
        int i3 = i2 + i;
        for (int i4 = 0; i4 < unfilteredChildCount; i4++) {
            View unfilteredChildAt = recyclerView.childHelper.getUnfilteredChildAt(i4);
            ItemHolder viewHolder = RecyclerView.getChildViewHolderInt(unfilteredChildAt);
            if (viewHolder != null && !viewHolder.isInvalid()) {
                int i5 = viewHolder.position;
                if (i5 >= i && i5 < i3) {
                    // Flag 2 is set on every holder in range; a null payload also sets flag 1024,
                    // and once 1024 is set, later payloads are no longer collected.
                    viewHolder.addFlags(2);
                    if (obj == null) {
                        viewHolder.addFlags(1024);
                    } else if ((viewHolder.flags & 1024) == 0) {
                        if (viewHolder.payloads == null) {
                            // The payload list is created on first use and exposed through
                            // unmodifiablePayloads, a read-only view of the same list that sees
                            // every later add.
                            viewHolder.unmodifiablePayloads = Collections.unmodifiableList(viewHolder.payloads = new ArrayList());
                        }
                        viewHolder.payloads.add(obj);
                    }
                    ((BaseLayoutParams) unfilteredChildAt.getLayoutParams()).needsUpdate = true;
                }
            }
        }
        Recycler recycler = recyclerView.recycler;
        ArrayList arrayList = recycler.cachedViews;
        // Walks the cache from the end so that, if recycleAt removes the entry, the indices still
        // to visit do not shift.
        for (int size = arrayList.size() - 1; size >= 0; size--) {
            ItemHolder itemHolder = (ItemHolder) arrayList.get(size);
            if (itemHolder != null) {
                int i6 = itemHolder.position;
                if (i6 >= i && i6 < i3) {
                    itemHolder.addFlags(2);
                    recycler.recycleAt(size);
                }
            }
        }
        recyclerView.dataSetChangedPending = true;
    }

    /**
     * Shifts holders at or after position i forward by i2 after an insert: adding 3 at 5 moves 5
     * to 8 and 9 to 12, while 4 stays. Invalid attached holders are left alone, but cached ones
     * are shifted whatever their flags.
     */
    public void offsetPositionsForAdd(int i, int i2) {
        RecyclerView recyclerView = this.recyclerView;
        int unfilteredChildCount = recyclerView.childHelper.getUnfilteredChildCount();
        for (int i3 = 0; i3 < unfilteredChildCount; i3++) {
            ItemHolder viewHolder = RecyclerView.getChildViewHolderInt(recyclerView.childHelper.getUnfilteredChildAt(i3));
            // The >= means a holder sitting exactly at the insert point also moves out of the way
            // of the new items.
            if (viewHolder != null && !viewHolder.isInvalid() && viewHolder.position >= i) {
                viewHolder.offsetPosition(i2, false);
                recyclerView.layoutState.structureChanged = true;
            }
        }
        ArrayList arrayList = recyclerView.recycler.cachedViews;
        int size = arrayList.size();
        for (int i4 = 0; i4 < size; i4++) {
            ItemHolder itemHolder = (ItemHolder) arrayList.get(i4);
            if (itemHolder != null && itemHolder.position >= i) {
                itemHolder.offsetPosition(i2, false);
            }
        }
        recyclerView.requestLayout();
        recyclerView.layoutRequested = true;
    }

    /**
     * Removing itemCount items at positionStart marks the holders in [positionStart,
     * positionStart + itemCount) removed and shifts the later ones back by itemCount. Removing 2
     * at 5 marks 5 and 6 and moves 9 to 7. Cached holders in the range are recycled.
     */
    public void offsetPositionsForRemove(int positionStart, int itemCount) {
        RecyclerView recyclerView = this.recyclerView;
        int unfilteredChildCount = recyclerView.childHelper.getUnfilteredChildCount();
        int positionEnd = positionStart + itemCount;
        for (int i4 = 0; i4 < unfilteredChildCount; i4++) {
            ItemHolder viewHolder = RecyclerView.getChildViewHolderInt(recyclerView.childHelper.getUnfilteredChildAt(i4));
            // Ignored and already removed holders are neither shifted nor flagged again.
            if (viewHolder != null && !viewHolder.shouldIgnore() && !viewHolder.isRemoved()) {
                int position = viewHolder.position;
                if (position >= positionEnd) {
                    viewHolder.offsetPosition(-itemCount, false);
                    recyclerView.layoutState.structureChanged = true;
                } else if (position >= positionStart) {
                    // A removed holder keeps its old position: nothing looks it up by position again.
                    viewHolder.addFlags(8);
                    recyclerView.layoutState.structureChanged = true;
                }
            }
        }
        ArrayList arrayList = recyclerView.recycler.cachedViews;
        for (int size = arrayList.size() - 1; size >= 0; size--) {
            ItemHolder itemHolder = (ItemHolder) arrayList.get(size);
            if (itemHolder != null) {
                int position = itemHolder.position;
                if (position >= positionEnd) {
                    itemHolder.offsetPosition(-itemCount, false);
                } else if (position >= positionStart) {
                    itemHolder.addFlags(8);
                    recyclerView.recycler.recycleAt(size);
                }
            }
        }
        recyclerView.requestLayout();
        recyclerView.layoutRequested = true;
    }

    /**
     * Moves the single item at i to i2 while the items in between close the gap. Moving 2 to 5
     * sends 2 to 5 and 3, 4, 5 to 2, 3, 4; moving 5 to 2 sends 5 to 2 and 2, 3, 4 to 3, 4, 5.
     */
    public void offsetPositionsForMove(int i, int i2) {
        RecyclerView recyclerView = this.recyclerView;
        int unfilteredChildCount = recyclerView.childHelper.getUnfilteredChildCount();
        int start;
        int end;
        int offset;
        // start and end are the inclusive bounds of the affected range, and offset is the step for
        // every holder in it except the one at i, which goes by i2 - i.
        if (i < i2) {
            start = i;
            end = i2;
            offset = -1;
        } else {
            start = i2;
            end = i;
            offset = 1;
        }
        for (int i5 = 0; i5 < unfilteredChildCount; i5++) {
            ItemHolder viewHolder = RecyclerView.getChildViewHolderInt(recyclerView.childHelper.getUnfilteredChildAt(i5));
            if (viewHolder != null) {
                int i6 = viewHolder.position;
                if (i6 >= start && i6 <= end) {
                    if (i6 == i) {
                        viewHolder.offsetPosition(i2 - i, false);
                    } else {
                        viewHolder.offsetPosition(offset, false);
                    }
                    recyclerView.layoutState.structureChanged = true;
                }
            }
        }
        ArrayList arrayList = recyclerView.recycler.cachedViews;
        int size = arrayList.size();
        for (int i7 = 0; i7 < size; i7++) {
            ItemHolder itemHolder = (ItemHolder) arrayList.get(i7);
            if (itemHolder != null) {
                int i8 = itemHolder.position;
                if (i8 >= start && i8 <= end) {
                    if (i8 == i) {
                        itemHolder.offsetPosition(i2 - i, false);
                    } else {
                        itemHolder.offsetPosition(offset, false);
                    }
                }
            }
        }
        recyclerView.requestLayout();
        recyclerView.layoutRequested = true;
    }

    public void animateAppearance(ItemHolder itemHolder, EntryLink entryLink, EntryLink entryLink2) {
        itemHolder.setRecyclable(false);
        RecyclerView recyclerView = this.recyclerView;
        AnimationHost animationHost = (AnimationHost) recyclerView.itemAnimator;
        boolean z = true;
        // When a start position exists and differs in left or top, the holder slides from
        // entryLink to entryLink2; otherwise it is set to alpha 0 and queued as a pending
        // addition. entryLink2 must not be null whenever entryLink is set.
        if (entryLink != null && (entryLink.left != entryLink2.left || entryLink.top != entryLink2.top)) {
            z = animationHost.animateMove(itemHolder, entryLink.left, entryLink.top, entryLink2.left, entryLink2.top);
        } else {
            animationHost.cancelAnimation(itemHolder);
            itemHolder.view.setAlpha(0.0f);
            animationHost.pendingAdditions.add(itemHolder);
        }
        // z stays true on the fade-in path, so the pending layout always runs then; after a move
        // it runs only when animateMove returns true.
        if (z) {
            recyclerView.runPendingLayout();
        }
    }

    /**
     * Animates an already laid-out holder from entryLink to entryLink2, or to the view's current
     * left and top when entryLink2 is null; entryLink must not be null.
     */
    public void animatePersistence(ItemHolder itemHolder, EntryLink entryLink, EntryLink entryLink2) {
        RecyclerView recyclerView = this.recyclerView;
        recyclerView.recycler.unscrapView(itemHolder);
        recyclerView.clearHolder(itemHolder);
        itemHolder.setRecyclable(false);
        AnimationHost animationHost = (AnimationHost) recyclerView.itemAnimator;
        int i = entryLink.left;
        int i2 = entryLink.top;
        View view = itemHolder.view;
        int left = entryLink2 == null ? view.getLeft() : entryLink2.left;
        int top = entryLink2 == null ? view.getTop() : entryLink2.top;
        boolean z = true;
        // A removed holder, or one whose position did not change, has any running animation
        // canceled and is queued as a pending removal.
        if (itemHolder.isRemoved() || (i == left && i2 == top)) {
            animationHost.cancelAnimation(itemHolder);
            animationHost.pendingRemovals.add(itemHolder);
        } else {
            // The view is placed at its end position with its current size before animateMove,
            // which gets the old left and top as the start.
            view.layout(left, top, view.getWidth() + left, view.getHeight() + top);
            z = animationHost.animateMove(itemHolder, i, i2, left, top);
        }
        if (z) {
            recyclerView.runPendingLayout();
        }
    }

    /**
     * The child's animation is cleared before removeViewAt takes it out at index i; a null child
     * skips that step, but removeViewAt still runs.
     */
    public void removeViewAtPosition(int i) {
        RecyclerView recyclerView = this.recyclerView;
        View childAt = recyclerView.getChildAt(i);
        if (childAt != null) {
            RecyclerView.getChildViewHolderInt(childAt);
            childAt.clearAnimation();
        }
        recyclerView.removeViewAt(i);
    }
}
