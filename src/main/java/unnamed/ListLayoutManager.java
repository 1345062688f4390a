package unnamed;

import android.view.View;
import android.view.ViewGroup;

/**
 * Places the list's children. b is the list it serves and e the smooth scroller moving it, if
 * any. Children are counted without the views kept only for an animation. mWidth and mHeight are
 * the list's size at its last layout. ready lets the list prefetch the positions fillRange names;
 * maxPairs and maxInitial record the most positions ever named, which sizes the view cache.
 */
public abstract class ListLayoutManager {
    /**
     * Null until attached. The getters below then return 0 or null, but addView and the scrap and
     * recycle methods need it set.
     */
    public RecyclerView recyclerView;
    public MessageSmoothScroller smoothScroller;
    public boolean ready = true;
    public int maxPairs;
    public boolean maxInitial;
    public int mWidth;
    public int mHeight;

    /**
     * The view has to carry BaseLayoutParams, or the cast fails. A holder with no position gives
     * -1.
     */
    public static int getPosition(View view) {
        return ((BaseLayoutParams) view.getLayoutParams()).holder.position;
    }

    public abstract void onLayoutChildren(Recycler recycler, RecyclerState state);

    public abstract BaseLayoutParams generateDefaultLayoutParams();

    /**
     * Scrolls the children by up to dy pixels and returns how far they went.
     */
    public int scrollVerticallyBy(int dy, Recycler recycler, RecyclerState state) {
        // The base class moves nothing and reports 0.
        return 0;
    }

    /**
     * All three scroll metrics stay 0 unless a subclass overrides them.
     */
    public int computeVerticalScrollOffset(RecyclerState state) {
        return 0;
    }

    public int computeVerticalScrollExtent(RecyclerState state) {
        return 0;
    }

    public int computeVerticalScrollRange(RecyclerState state) {
        return 0;
    }

    // Adapter ranges as AdapterUpdateDispatcher applies them. The holders carry their positions, so
    // a layout that keeps nothing per position has nothing to do here.
    public void addRange(int positionStart, int itemCount) {
    }

    public void removeRange(int positionStart, int itemCount) {
    }

    public void updateRange(int positionStart, int itemCount) {
    }

    public void moveRange(int from, int to) {
    }

    /**
     * Names, in map, the positions to prefetch before the first layout. None by default.
     */
    public void fillAll(int itemCount, LayoutPositionMap map) {
    }

    /**
     * Names, in map, the positions a scroll by (dx, dy) is about to show. None by default.
     */
    public void fillRange(int dx, int dy, RecyclerState state, LayoutPositionMap map) {
    }

    public final int getChildCount() {
        RecyclerView owner = this.recyclerView;
        return owner == null ? 0 : owner.childHelper.getChildCount();
    }

    public final View getChildAt(int index) {
        RecyclerView owner = this.recyclerView;
        return owner == null ? null : owner.childHelper.getChildAt(index);
    }

    /**
     * The child showing the item at position, or null when it is not laid out.
     */
    public final View findViewByPosition(int position) {
        RecyclerView owner = this.recyclerView;
        if (owner == null) {
            return null;
        }
        ItemHolder holder = owner.adapterUpdates.findViewHolderForPosition(position);
        return holder == null ? null : holder.view;
    }

    public final int getPaddingLeft() {
        return this.recyclerView == null ? 0 : this.recyclerView.getPaddingLeft();
    }

    public final int getPaddingTop() {
        return this.recyclerView == null ? 0 : this.recyclerView.getPaddingTop();
    }

    public final int getPaddingRight() {
        return this.recyclerView == null ? 0 : this.recyclerView.getPaddingRight();
    }

    public final int getPaddingBottom() {
        return this.recyclerView == null ? 0 : this.recyclerView.getPaddingBottom();
    }

    public final void requestLayout() {
        if (this.recyclerView != null) {
            this.recyclerView.requestLayout();
        }
    }

    /**
     * Adds the view at a child index, or last for -1 or an index past the last child. A view the
     * running layout scrapped is attached again rather than added.
     */
    public final void addView(View child, int index) {
        RecyclerView owner = this.recyclerView;
        ItemHolder holder = RecyclerView.getChildViewHolderInt(child);
        if (index >= getChildCount()) {
            index = -1;
        }
        if (holder.inScrap || holder.isTmpDetached()) {
            // The holder leaves the scrap first, then the view is attached again at the index
            // rather than added anew.
            owner.recycler.unscrapView(holder);
            owner.childHelper.attachChildView(child, index, child.getLayoutParams(), false);
        } else {
            owner.childHelper.addChildView(child, index, false);
        }
    }

    /**
     * Sets every child aside for the layout to take back. Invalid children of an adapter without
     * stable ids can't be matched again, so they are recycled instead.
     */
    public final void detachAndScrapAttachedViews(Recycler recycler) {
        RecyclerView owner = this.recyclerView;
        // Walks from the last child down, so detaching or removing at i leaves the lower indexes
        // pointing at the same children.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            ItemHolder holder = RecyclerView.getChildViewHolderInt(child);
            if (holder.isInvalid() && !holder.isRemoved() && !owner.adapter.hasStableIds) {
                owner.removeChildAt(i);
                recycler.recycleHolder(holder);
            } else {
                owner.childHelper.detachChildAt(i);
                recycler.scrapView(child);
            }
        }
    }

    public final void removeAndRecycleViewAt(int index, Recycler recycler) {
        View child = getChildAt(index);
        // The child is fetched before removal, since index names it only until it is removed.
        this.recyclerView.removeChildAt(index);
        recycler.recycleHolder(RecyclerView.getChildViewHolderInt(child));
    }

    public final void removeAndRecycleAllViews(Recycler recycler) {
        // From the end, so each index still names a child when it is removed.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            removeAndRecycleViewAt(i, recycler);
        }
    }

    /**
     * Measures the child as wide as the list inside its padding and the child's margins, and as
     * tall as it wants. The list has no item decorations, so their space is worked out as empty.
     */
    public final void measureChild(View child) {
        BaseLayoutParams params = (BaseLayoutParams) child.getLayoutParams();
        if (params.needsUpdate) {
            // Decorations are recomputed only when marked by offsetPosition; with none in use,
            // that means clearing them.
            params.decorInsets.setEmpty();
            params.needsUpdate = false;
        }
        int widthUsed = getPaddingLeft() + getPaddingRight() + params.leftMargin + params.rightMargin;
        // The parent size is exactly mWidth, less padding and horizontal margins. Example: mWidth
        // 1080, padding 16+16, margins 8+8 gives 1032 for MATCH_PARENT.
        int widthSpec = ViewGroup.getChildMeasureSpec(View.MeasureSpec.makeMeasureSpec(this.mWidth, View.MeasureSpec.EXACTLY), widthUsed, params.width);
        // The parent height is UNSPECIFIED, so the child chooses its own height; a fixed height in
        // params is applied exactly.
        int heightSpec = ViewGroup.getChildMeasureSpec(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), params.topMargin + params.bottomMargin, params.height);
        child.measure(widthSpec, heightSpec);
    }

    /**
     * Lays the measured child out with its top margin's outer edge at top, left at the padding.
     */
    public final void layoutChildAt(View child, int top) {
        BaseLayoutParams params = (BaseLayoutParams) child.getLayoutParams();
        // Example: padding 16 and margin 8 put the child's left edge at 24, as decorInsets stay
        // empty.
        int left = getPaddingLeft() + params.leftMargin + params.decorInsets.left;
        int childTop = top + params.topMargin + params.decorInsets.top;
        // Uses the measured size, so measureChild must have run first.
        child.layout(left, childTop, left + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
    }

    /**
     * The height the child takes with its margins and decoration.
     */
    public final int getDecoratedMeasuredHeight(View child) {
        BaseLayoutParams params = (BaseLayoutParams) child.getLayoutParams();
        // This is the distance from the top given to layoutChildAt to the end of the bottom
        // margin, so adding it to top gives the next child's top.
        return child.getMeasuredHeight() + params.topMargin + params.bottomMargin + params.decorInsets.top + params.decorInsets.bottom;
    }

    public final void offsetChildrenVertical(int dy) {
        // Every child moves by the same dy, with positive moving down, so the order of the walk
        // doesn't matter.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            getChildAt(i).offsetTopAndBottom(dy);
        }
    }
}
