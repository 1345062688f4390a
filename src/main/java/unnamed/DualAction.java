package unnamed;

import java.util.List;

/**
 * Kind 1 compares two lists of rows for the diff: oldList and newList hold the rows before and
 * after.
 */
public final class DualAction {
    /**
     * itemsMatch casts without checking kind, so it only works on two lists of ChatRow.
     */
    public final int kind;
    public final Object oldList;
    public final Object newList;

    public DualAction(Object oldList, Object newList, int kind) {
        this.kind = kind;
        this.oldList = oldList;
        this.newList = newList;
    }

    /**
     * Two rows are the same item when their keys are equal, whatever their revisions.
     */
    public final boolean itemsMatch(int oldPosition, int newPosition) {
        // A list holding anything but ChatRow throws ClassCastException here.
        return ChatUtilsKt.areEqual(((ChatRow) ((List) this.oldList).get(oldPosition)).key, ((ChatRow) ((List) this.newList).get(newPosition)).key);
    }
}
