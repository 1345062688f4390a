package androidx.recyclerview.widget;

import android.view.View;

import unnamed.AxisHelper;
import unnamed.BaseLayoutParams;
import unnamed.ChatUi;
import unnamed.RecyclerView;
import unnamed.GravityMatcher;
import unnamed.LayoutPositionMap;
import unnamed.ListLayoutManager;
import unnamed.Recycler;
import unnamed.RecyclerState;
import unnamed.ScrollSavedState;

/**
 * A vertical list: items one under another, each as wide as the list. A layout starts at an anchor
 * item (the pending scroll position, else the first child still in the adapter, else item 0) and
 * fills down to the bottom edge, then up to the top edge. A list that draws into its padding fills
 * its padding too. Scrolling lays out the items coming into view and recycles the ones leaving it.
 * The list stops with the first item at the padded top and the last at the padded bottom.
 */
public final class LinearLayoutManager extends ListLayoutManager {
    // Set with requestLayout() to show this position at mPendingScrollPositionOffset from the padded
    // top; Integer.MIN_VALUE means no offset.
    public int mPendingScrollPosition = -1;
    /**
     * An offset applies only with a pending position, and it is measured from the padded top, not
     * from fillStart.
     */
    public int mPendingScrollPositionOffset = Integer.MIN_VALUE;
    /**
     * This is read at the next layout only when no explicit scroll position is pending. It is
     * cleared together with that position.
     */
    public ScrollSavedState mPendingSavedState;
    /**
     * When false, the scrollbar counts only wholly visible children.
     */
    public boolean mSmoothScrollbarEnabled = true;
    public final AxisHelper axis;
    /**
     * This is a scratch matcher for findOneVisibleChild, and its fields are overwritten on every
     * call.
     */
    public final GravityMatcher bounds = new GravityMatcher();

    public LinearLayoutManager() {
        this.axis = new AxisHelper(this, 1);
    }

    @Override
    public BaseLayoutParams generateDefaultLayoutParams() {
        // Items are as wide as the list and as tall as their content.
        return new BaseLayoutParams(BaseLayoutParams.MATCH_PARENT, BaseLayoutParams.WRAP_CONTENT);
    }

    // The edge views must reach at the top: the padded top, or the list's own top when it draws
    // into its padding.
    public int fillStart() {
        RecyclerView owner = this.recyclerView;
        return owner != null && !owner.getClipToPadding() ? 0 : getPaddingTop();
    }

    /**
     * This is the bottom counterpart of fillStart: the list's full height when it draws into its
     * padding, otherwise the padded bottom.
     */
    public int fillEnd() {
        RecyclerView owner = this.recyclerView;
        return owner != null && !owner.getClipToPadding() ? this.mHeight : this.mHeight - getPaddingBottom();
    }

    @Override
    public void onLayoutChildren(Recycler recycler, RecyclerState state) {
        int itemCount = state.getItemCount();
        // With no items every view is recycled and any pending scroll is dropped, so no later
        // layout reuses a stale position.
        if (itemCount == 0) {
            removeAndRecycleAllViews(recycler);
            clearPendingScroll();
            return;
        }
        ScrollSavedState saved = this.mPendingSavedState;
        // A restored state stands in for a scroll only when none was requested since. A negative
        // saved anchor is ignored.
        if (this.mPendingScrollPosition == -1 && saved != null && saved.anchorPosition >= 0) {
            this.mPendingScrollPosition = saved.anchorPosition;
            this.mPendingScrollPositionOffset = saved.anchorOffset;
        }
        int anchorPosition;
        int anchorTop;
        // A pending position at or past the item count is ignored, and the anchor falls back to
        // the children.
        if (this.mPendingScrollPosition >= 0 && this.mPendingScrollPosition < itemCount) {
            anchorPosition = this.mPendingScrollPosition;
            // For example, a padded top of 8 and an offset of 20 put the anchor's top at 28.
            anchorTop = this.axis.getStartAfterPadding() + (this.mPendingScrollPositionOffset == Integer.MIN_VALUE ? 0 : this.mPendingScrollPositionOffset);
        } else {
            // The first child whose item is still in the adapter stays where it is.
            View anchor = null;
            int count = getChildCount();
            for (int i = 0; i < count; i++) {
                View child = getChildAt(i);
                if (!RecyclerView.getChildViewHolderInt(child).isRemoved()) {
                    anchor = child;
                    break;
                }
            }
            // When every child is removed, the first one still anchors the layout at its old top.
            if (anchor == null && count > 0) {
                anchor = getChildAt(0);
            }
            if (anchor == null) {
                anchorPosition = 0;
                anchorTop = this.axis.getStartAfterPadding();
            } else {
                // The position is clamped for a shrunken adapter. For example, 5 items and a child
                // at position 7 give anchor item 4.
                anchorPosition = Math.min(getPosition(anchor), itemCount - 1);
                anchorTop = this.axis.getDecoratedStart(anchor);
            }
        }
        // The pending position is cleared before filling, so it serves this one layout only.
        clearPendingScroll();
        // The anchor values are read before the children are scrapped, since no child remains
        // after this call.
        detachAndScrapAttachedViews(recycler);
        // The list is filled down from the anchor, then up from the item before it against the
        // anchor's top, so the two runs meet without overlap.
        fillDown(anchorPosition, anchorTop, fillEnd(), recycler, itemCount);
        fillUp(anchorPosition - 1, anchorTop, fillStart(), recycler);
        closeGaps(recycler, itemCount);
    }

    public void clearPendingScroll() {
        this.mPendingScrollPosition = -1;
        this.mPendingScrollPositionOffset = Integer.MIN_VALUE;
        this.mPendingSavedState = null;
    }

    /**
     * Lays out items from position down, the first with its top at top, until one reaches limit or
     * the items run out. Returns the bottom of the last one.
     */
    public int fillDown(int position, int top, int limit, Recycler recycler, int itemCount) {
        // A view is added even when it only starts before limit, so the last one may hang past it.
        while (top < limit && position < itemCount) {
            View child = recycler.getViewForPosition(position);
            // Appending keeps the child order the same as the position order, top to bottom.
            addView(child, -1);
            measureChild(child);
            layoutChildAt(child, top);
            top += getDecoratedMeasuredHeight(child);
            position++;
        }
        return top;
    }

    /**
     * Lays out items from position up, the first with its bottom at bottom, until one reaches limit
     * or item 0 is placed. Returns the top of the last one.
     */
    public int fillUp(int position, int bottom, int limit, Recycler recycler) {
        while (bottom > limit && position >= 0) {
            View child = recycler.getViewForPosition(position);
            // Inserting at index 0 keeps the child order the same as the position order.
            addView(child, 0);
            measureChild(child);
            // The top is known only after measuring, so measuring comes before layout.
            bottom -= getDecoratedMeasuredHeight(child);
            layoutChildAt(child, bottom);
            position--;
        }
        return bottom;
    }

    /**
     * A last item above the padded bottom pulls the list down, no further than item 0 at the padded
     * top; an item 0 below the padded top pulls it up. Items uncovered are laid out.
     */
    public void closeGaps(Recycler recycler, int itemCount) {
        int count = getChildCount();
        if (count == 0) {
            return;
        }
        AxisHelper axis = this.axis;
        View last = getChildAt(count - 1);
        int endGap = axis.getEndAfterPadding() - axis.getDecoratedEnd(last);
        // Only a gap after the adapter's last item is closed; otherwise more items could fill it.
        if (endGap > 0 && getPosition(last) == itemCount - 1) {
            View first = getChildAt(0);
            int shift = endGap;
            if (getPosition(first) == 0) {
                // For example, an endGap of 50 with item 0 starting 10 above the padded top shifts
                // by only 10. An item 0 already at or below the padded top gives no shift.
                shift = Math.min(shift, axis.getStartAfterPadding() - axis.getDecoratedStart(first));
            }
            if (shift > 0) {
                offsetChildrenVertical(shift);
                // Items above the old first child are laid out into the space the shift opened.
                fillUp(getPosition(first) - 1, axis.getDecoratedStart(first), fillStart(), recycler);
            }
        }
        View first = getChildAt(0);
        int startGap = axis.getDecoratedStart(first) - axis.getStartAfterPadding();
        // Then an item 0 below the padded top, as in a list shorter than the view, is pulled up,
        // and items are laid out into the space freed below.
        if (startGap > 0 && getPosition(first) == 0) {
            offsetChildrenVertical(-startGap);
            last = getChildAt(getChildCount() - 1);
            fillDown(getPosition(last) + 1, axis.getDecoratedEnd(last), fillEnd(), recycler, itemCount);
        }
    }

    /**
     * Items coming into view are laid out first; the scroll then stops short where the last item
     * reaches the padded bottom (or item 0 the padded top). Children wholly outside afterwards are
     * recycled.
     */
    @Override
    public int scrollVerticallyBy(int dy, Recycler recycler, RecyclerState state) {
        int count = getChildCount();
        // The method returns the distance actually scrolled, which is 0 with no children.
        if (count == 0 || dy == 0) {
            return 0;
        }
        AxisHelper axis = this.axis;
        int itemCount = state.getItemCount();
        if (dy > 0) {
            View last = getChildAt(count - 1);
            // Filling reaches dy past the bottom edge, so every view visible after the move exists
            // before it.
            fillDown(getPosition(last) + 1, axis.getDecoratedEnd(last), fillEnd() + dy, recycler, itemCount);
            last = getChildAt(getChildCount() - 1);
            if (getPosition(last) == itemCount - 1) {
                // For example, a dy of 100 with the last item ending 30 below the padded bottom
                // scrolls only 30. The Math.max keeps a list already at its end from moving back.
                dy = Math.min(dy, Math.max(0, axis.getDecoratedEnd(last) - axis.getEndAfterPadding()));
            }
        } else {
            View first = getChildAt(0);
            fillUp(getPosition(first) - 1, axis.getDecoratedStart(first), fillStart() + dy, recycler);
            first = getChildAt(0);
            if (getPosition(first) == 0) {
                // This mirrors the downward case: a scroll up stops where item 0 reaches the
                // padded top.
                dy = Math.max(dy, Math.min(0, axis.getDecoratedStart(first) - axis.getStartAfterPadding()));
            }
        }
        if (dy != 0) {
            // Children move against the scroll: a positive dy moves the content up.
            offsetChildrenVertical(-dy);
        }
        recycleOutside(recycler);
        return dy;
    }

    // One child is always kept, so the next layout has an anchor.
    public void recycleOutside(Recycler recycler) {
        AxisHelper axis = this.axis;
        int start = fillStart();
        int end = fillEnd();
        // A child that ends exactly at the edge counts as out of view.
        while (getChildCount() > 1 && axis.getDecoratedEnd(getChildAt(0)) <= start) {
            removeAndRecycleViewAt(0, recycler);
        }
        while (getChildCount() > 1 && axis.getDecoratedStart(getChildAt(getChildCount() - 1)) >= end) {
            removeAndRecycleViewAt(getChildCount() - 1, recycler);
        }
    }

    /**
     * The first child from fromIndex toward toIndex (exclusive) inside the padded area: wholly
     * inside when completelyVisible, else at least partly. Null when there is none.
     */
    public View findOneVisibleChild(int fromIndex, int toIndex, boolean completelyVisible) {
        GravityMatcher matcher = this.bounds;
        AxisHelper axis = this.axis;
        matcher.minValue = axis.getStartAfterPadding();
        matcher.maxValue = axis.getEndAfterPadding();
        // Wholly: start >= min (bits 1|2) and end <= max ((4|2) << 12). Partly: start < max (4 << 4)
        // and end > min (1 << 8).
        int flags = completelyVisible ? 0x6003 : 0x140;
        // When fromIndex is greater than toIndex the loop walks backward; for example, (count - 1,
        // -1) finds the last visible child.
        int step = toIndex > fromIndex ? 1 : -1;
        for (int i = fromIndex; i != toIndex; i += step) {
            View child = getChildAt(i);
            matcher.value = axis.getDecoratedStart(child);
            matcher.other = axis.getDecoratedEnd(child);
            matcher.flags = flags;
            if (matcher.matchesFlags()) {
                return child;
            }
        }
        return null;
    }

    @Override
    public int computeVerticalScrollOffset(RecyclerState state) {
        int count = getChildCount();
        // Smooth scrollbars count partly visible children, and otherwise only wholly visible ones.
        boolean whole = !this.mSmoothScrollbarEnabled;
        return ChatUi.computeScrollOffset(state, this.axis, findOneVisibleChild(0, count, whole), findOneVisibleChild(count - 1, -1, whole), this, this.mSmoothScrollbarEnabled, false);
    }

    @Override
    public int computeVerticalScrollExtent(RecyclerState state) {
        int count = getChildCount();
        boolean whole = !this.mSmoothScrollbarEnabled;
        return ChatUi.computeScrollExtent(state, this.axis, findOneVisibleChild(0, count, whole), findOneVisibleChild(count - 1, -1, whole), this, this.mSmoothScrollbarEnabled);
    }

    @Override
    public int computeVerticalScrollRange(RecyclerState state) {
        int count = getChildCount();
        boolean whole = !this.mSmoothScrollbarEnabled;
        return ChatUi.computeScrollRange(state, this.axis, findOneVisibleChild(0, count, whole), findOneVisibleChild(count - 1, -1, whole), this, this.mSmoothScrollbarEnabled);
    }

    /**
     * The next item past the edge the scroll moves toward, with its distance from that edge.
     */
    @Override
    public void fillRange(int dx, int dy, RecyclerState state, LayoutPositionMap map) {
        int count = getChildCount();
        if (count == 0 || dy == 0) {
            return;
        }
        AxisHelper axis = this.axis;
        if (dy > 0) {
            View last = getChildAt(count - 1);
            int position = getPosition(last) + 1;
            // Nothing is added past either end of the adapter.
            if (position < state.getItemCount()) {
                // The distance is how far the last child already hangs past the padded bottom, and
                // it is never negative.
                map.addPair(position, Math.max(0, axis.getDecoratedEnd(last) - axis.getEndAfterPadding()));
            }
        } else {
            View first = getChildAt(0);
            int position = getPosition(first) - 1;
            if (position >= 0) {
                map.addPair(position, Math.max(0, axis.getStartAfterPadding() - axis.getDecoratedStart(first)));
            }
        }
    }
}
