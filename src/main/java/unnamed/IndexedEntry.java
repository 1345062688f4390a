package unnamed;

/**
 * An element and its position.
 */
public final class IndexedEntry {
    public final int index;
    public final Object value;

    public IndexedEntry(int index, Object value) {
        this.index = index;
        this.value = value;
    }

    @Override
    public final boolean equals(Object other) {
        if (!(other instanceof IndexedEntry)) {
            return false;
        }
        IndexedEntry entry = (IndexedEntry) other;
        // Objects.equals lets two null values match.
        return index == entry.index && java.util.Objects.equals(value, entry.value);
    }

    @Override
    public final int hashCode() {
        // A null value hashes as 0, which keeps hashCode consistent with equals.
        return index * 31 + (value == null ? 0 : value.hashCode());
    }

    @Override
    public final String toString() {
        return "IndexedValue(index=" + index + ", value=" + value + ')';
    }
}
