/*
 * Tracks one span of a StaggeredGridLayoutManager: its views in layout order and its start and end
 * lines, cached with Integer.MIN_VALUE meaning "not computed yet". getStartLine and getEndLine
 * fill the cache lazily from the first or last view's decorated edge through primaryOrientation,
 * and clear resets everything. The visibility and focus searches walk the views list in a
 * direction chosen by shouldReverseLayout.
 */
package unnamed;

import android.view.View;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.util.ArrayList;

public final class SpanInfo {
    public final StaggeredGridLayoutManager layoutManager;
    public final ArrayList views;

    /**
     * Integer.MIN_VALUE marks a stale cache; code that changes views must reset or recompute these
     * values.
     */
    public int cachedStart = Integer.MIN_VALUE;
    public int cachedEnd = Integer.MIN_VALUE;
    public int deletedSize = 0;

    public final int index;

    public SpanInfo(StaggeredGridLayoutManager layoutManager, int index) {
        this.layoutManager = layoutManager;
        this.views = new ArrayList();
        this.index = index;
    }

    public final void cacheEndFromLastView() {
        ArrayList arrayList = this.views;
        // Throws IndexOutOfBoundsException on an empty span; getEndLine checks for that before
        // calling here.
        View view = (View) arrayList.get(arrayList.size() - 1);
        // The cast throws if the view's layout params are not ChatLayoutParams. The getClass()
        // below throws if they are null.
        ChatLayoutParams layoutParams = (ChatLayoutParams) view.getLayoutParams();
        this.cachedEnd = this.layoutManager.primaryOrientation.getDecoratedEnd(view);
        layoutParams.getClass();
    }

    public final void clear() {
        this.views.clear();
        this.cachedStart = Integer.MIN_VALUE;
        this.cachedEnd = Integer.MIN_VALUE;
        this.deletedSize = 0;
    }

    public final int findFirstVisible() {
        boolean z = this.layoutManager.shouldReverseLayout;
        ArrayList arrayList = this.views;
        // In reverse layout the end of the list is the visual start, so the search runs backward
        // from size-1 down to -1 (exclusive).
        return z ? findVisibleChild(arrayList.size() - 1, -1) : findVisibleChild(0, arrayList.size());
    }

    public final int findLastVisible() {
        boolean z = this.layoutManager.shouldReverseLayout;
        ArrayList arrayList = this.views;
        return z ? findVisibleChild(0, arrayList.size()) : findVisibleChild(arrayList.size() - 1, -1);
    }

    // Returns the position of the first child in the range that is only partly inside the visible bounds.
    public final int findVisibleChild(int i, int i2) {
        StaggeredGridLayoutManager staggeredGridLayoutManager = this.layoutManager;
        int start = staggeredGridLayoutManager.primaryOrientation.getStartAfterPadding();
        int end = staggeredGridLayoutManager.primaryOrientation.getEndAfterPadding();
        // Step is +1 or -1 depending on which bound is larger; i2 is exclusive.
        int i3 = i2 > i ? 1 : -1;
        ArrayList arrayList = this.views;
        while (i != i2) {
            // With start 0 and end 100: a child at 50..150 overlaps without fitting and is
            // returned, one at 10..90 is skipped, and one at 120..200 does not overlap.
            View view = (View) arrayList.get(i);
            int childStart = staggeredGridLayoutManager.primaryOrientation.getDecoratedStart(view);
            int childEnd = staggeredGridLayoutManager.primaryOrientation.getDecoratedEnd(view);
            // A child counts only if it overlaps [start, end]: it starts at or before end and ends
            // at or after start.
            if (childStart <= end && childEnd >= start) {
                // Children fully inside [start, end] are skipped, so only a partly visible child is
                // returned.
                if (!(childStart >= start && childEnd <= end)) {
                    return ListLayoutManager.getPosition(view);
                }
            }
            i += i3;
        }
        return -1;
    }

    public final int getEndLine(int i) {
        int i2 = this.cachedEnd;
        // A cache hit returns at once and ignores i; i is only the fallback for an empty span and
        // is never cached.
        if (i2 != Integer.MIN_VALUE) {
            return i2;
        }
        if (this.views.size() == 0) {
            return i;
        }
        cacheEndFromLastView();
        return this.cachedEnd;
    }

    // Walks from one end of the span and returns the last focusable view before the given position.
    public final View findFocusableView(int i, int i2) {
        StaggeredGridLayoutManager staggeredGridLayoutManager = this.layoutManager;
        View view = null;
        ArrayList arrayList = this.views;
        // i2 == -1 walks from the front, anything else from the back; the walk stops at the first
        // view that fails, so the result is the last view of an unbroken run whose positions are
        // on the required side of i (below it without reverse layout, above it with) and that have
        // a focusable.
        if (i2 == -1) {
            int size = arrayList.size();
            int i3 = 0;
            while (i3 < size) {
                View view2 = (View) arrayList.get(i3);
                if ((!staggeredGridLayoutManager.shouldReverseLayout || ListLayoutManager.getPosition(view2) > i) && ((staggeredGridLayoutManager.shouldReverseLayout || ListLayoutManager.getPosition(view2) < i) && view2.hasFocusable())) {
                    i3++;
                    view = view2;
                } else {
                    break;
                }
            }
        } else {
            for (int size2 = arrayList.size() - 1; size2 >= 0; size2--) {
                View view3 = (View) arrayList.get(size2);
                if ((!staggeredGridLayoutManager.shouldReverseLayout || ListLayoutManager.getPosition(view3) < i) && ((staggeredGridLayoutManager.shouldReverseLayout || ListLayoutManager.getPosition(view3) > i) && view3.hasFocusable())) {
                    view = view3;
                } else {
                    break;
                }
            }
        }
        return view;
    }

    public final int getStartLine(int i) {
        int i2 = this.cachedStart;
        if (i2 != Integer.MIN_VALUE) {
            return i2;
        }
        ArrayList arrayList = this.views;
        // As in getEndLine, an empty span returns the caller's default without caching it.
        if (arrayList.size() == 0) {
            return i;
        }
        View view = (View) arrayList.get(0);
        ChatLayoutParams layoutParams = (ChatLayoutParams) view.getLayoutParams();
        this.cachedStart = this.layoutManager.primaryOrientation.getDecoratedStart(view);
        layoutParams.getClass();
        return this.cachedStart;
    }

}
