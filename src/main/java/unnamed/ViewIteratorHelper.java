package unnamed;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * State of a depth-first walk below root: the groups entered so far with the index of the next
 * child to visit in each, and the view found but not yet handed out.
 */
public final class ViewIteratorHelper {
    /**
     * groups and positions are parallel stacks and always have the same size.
     */
    public final ArrayList groups = new ArrayList();
    public final ArrayList positions = new ArrayList();
    public ViewIterator iterator;
    public View pending;

    public ViewIteratorHelper(ViewGroup root, ViewIterator iterator) {
        this.iterator = iterator;
        // root itself is never handed out, only its descendants.
        this.groups.add(root);
        this.positions.add(Integer.valueOf(0));
    }

    /**
     * The next view of the walk, kept in pending until next() takes it; null once every
     * descendant has been visited.
     */
    public final View advance() {
        // While a view is pending, repeated calls return that same view.
        while (this.pending == null && !this.groups.isEmpty()) {
            int top = this.groups.size() - 1;
            ViewGroup group = (ViewGroup) this.groups.get(top);
            int position = ((Integer) this.positions.get(top)).intValue();
            // A finished group is popped. A root with no children makes advance return null at
            // once.
            if (position >= group.getChildCount()) {
                this.groups.remove(top);
                this.positions.remove(top);
                continue;
            }
            // The position is advanced before descending, so the walk resumes at the next sibling.
            this.positions.set(top, Integer.valueOf(position + 1));
            View child = group.getChildAt(position);
            if (child instanceof ViewGroup) {
                // The child's own children come before its next sibling. For root [A [B], C] the
                // order is A, B, C.
                this.groups.add(child);
                this.positions.add(Integer.valueOf(0));
            }
            this.pending = child;
        }
        return this.pending;
    }
}
