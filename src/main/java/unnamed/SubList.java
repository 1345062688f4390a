/*
 * Presents a read-only window over a range of another AbstractReadOnlyList without copying it: get
 * shifts the index by the stored offset and reads from the source. Taking a subList of this view
 * builds a new view straight on the same source, so nested views never wrap each other.
 */
package unnamed;

import java.util.List;
import java.util.RandomAccess;

public final class SubList extends AbstractReadOnlyList implements RandomAccess {
    public final AbstractReadOnlyList source;
    public final int offset;
    /**
     * Fixed at construction as toIndex - fromIndex, for example range 2..5 gives 3.
     */
    public final int size;

    public SubList(AbstractReadOnlyList source, int fromIndex, int toIndex) {
        this.source = source;
        this.offset = fromIndex;
        // The range is checked against the source's current size before the view size is computed.
        ChatUi.checkRangeIndexes(fromIndex, toIndex, source.getSize());
        this.size = toIndex - fromIndex;
    }

    @Override
    public final int getSize() {
        return size;
    }

    @Override
    public final Object get(int index) {
        int size = this.size;
        boolean validIndex = index >= 0 && index < size;
        if (validIndex) {
            int targetIndex = offset + index;
            Object val = source.get(targetIndex);
            return val;
        }
        // Builds a message such as "index: 7, size: 3"; the null return is reached only if this
        // helper returns.
        KeyedTask.throwIndexOutOfBounds("index: ", index, ", size: ", size);
        return null;
    }

    @Override
    public final List subList(int fromIndex, int toIndex) {
        // Bounds are checked against this view, then shifted into source coordinates: with offset
        // 2, subList(1, 3) becomes new SubList(source, 3, 5).
        ChatUi.checkRangeIndexes(fromIndex, toIndex, size);
        int newOffset = offset;
        int start = fromIndex + newOffset;
        int end = toIndex + newOffset;
        return new SubList(source, start, end);
    }
}
