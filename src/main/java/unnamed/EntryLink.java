package unnamed;

import android.view.View;

/**
 * Where an item's view sat, before or after a layout.
 */
public final class EntryLink {
    public int left;
    public int top;
    public int right;
    public int bottom;

    /**
     * Edges are in the parent's coordinates, as View.getLeft and the like report them.
     */
    public EntryLink(View view) {
        this.left = view.getLeft();
        this.top = view.getTop();
        this.right = view.getRight();
        this.bottom = view.getBottom();
    }
}
