package unnamed;

import java.util.ArrayList;

/**
 * A markdown table: rows of cell texts, the header row first, and one alignment per column (0
 * start, 1 center, 2 end). Equality, hash and text cover both, so an edited table never keeps the
 * key of the old one.
 */
public final class TableModel {
    public final ArrayList rows;
    public final ArrayList alignments;

    /**
     * The lists are stored as given, not copied, so later changes to them change this table's
     * equality and hash.
     */
    public TableModel(ArrayList rows, ArrayList alignments) {
        this.rows = rows;
        this.alignments = alignments;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof TableModel)) {
            return false;
        }
        TableModel table = (TableModel) other;
        // List equality is element by element, so cells and alignments must match in the same
        // order.
        return this.rows.equals(table.rows) && this.alignments.equals(table.alignments);
    }

    @Override
    public final int hashCode() {
        // Built from the same two fields as equals, so equal tables always hash alike.
        return this.alignments.hashCode() + (this.rows.hashCode() * 31);
    }

    @Override
    public final String toString() {
        return "TableModel(rows=" + this.rows + ", alignments=" + this.alignments + ")";
    }
}
