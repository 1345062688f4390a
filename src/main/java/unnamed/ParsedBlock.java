/*
 * Immutable pair of a text and an optional table, with equality, hashing and printing based on
 * both fields.
 */
package unnamed;

public final class ParsedBlock {
    public final String text;
    public final TableModel table;

    // Bits of mask select defaults: 1 for an empty text, 2 for no table.
    public ParsedBlock(String text, TableModel table, int mask) {
        // A set bit overrides the argument, so mask 3 gives an empty text and a null table
        // whatever was passed in.
        String resolvedText = (mask & 1) != 0 ? "" : text;
        TableModel resolvedTable = (mask & 2) != 0 ? null : table;

        this.text = resolvedText;
        this.table = resolvedTable;
    }

    @Override
    public final boolean equals(Object other) {
        if (this != other) {
            if (other instanceof ParsedBlock) {
                ParsedBlock block = (ParsedBlock) other;
                // Calling text.equals directly relies on text being non-null; the table comparison
                // goes through ChatUtilsKt.areEqual.
                return this.text.equals(block.text) && ChatUtilsKt.areEqual(this.table, block.table);
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    @Override
    public final int hashCode() {
        int result = this.text.hashCode() * 31;
        TableModel table = this.table;
        // A null table adds 0, so the hash is then just 31 times the text's hash.
        return result + (table == null ? 0 : table.hashCode());
    }

    @Override
    public final String toString() {
        return "MarkdownSection(text=" + this.text + ", table=" + this.table + ")";
    }
}
