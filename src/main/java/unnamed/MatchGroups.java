package unnamed;

import java.util.Iterator;
import java.util.List;

/**
 * Read-only lists over other data, chosen by kind: kind 0 is the group texts of a match, kind 1
 * is a list seen back to front.
 */
public final class MatchGroups extends AbstractReadOnlyList {
    public final int kind;
    public final Object source;

    public MatchGroups(int kind, Object source) {
        this.kind = kind;
        this.source = source;
    }

    @Override
    public final int getSize() {
        switch (this.kind) {
            case 0:
                // Group 0, the whole match, comes before the numbered groups.
                return ((MatchHit) source).matcher.groupCount() + 1;
            default:
                return ((List) source).size();
        }
    }

    @Override
    public final Object get(int index) {
        switch (this.kind) {
            case 0: {
                // An index above groupCount throws IndexOutOfBoundsException from the matcher.
                String group = ((MatchHit) source).matcher.group(index);
                // A group that took no part reads as "".
                return group != null ? group : "";
            }
            default: {
                List list = (List) source;
                int size = list.size();
                // For an empty list the message reads "[0..-1]".
                if (index < 0 || index >= size) {
                    throw new IndexOutOfBoundsException("Element index " + index + " must be in range [0.." + (size - 1) + "].");
                }
                // Index 0 is the last element: with size 3, index 0 reads element 2.
                return list.get(size - 1 - index);
            }
        }
    }

    @Override
    public final Iterator iterator() {
        switch (this.kind) {
            case 0:
                // The inherited iterator walks by index, group 0 first.
                return super.iterator();
            default:
                // Walks the backing list from its end.
                return new ReverseIterator(((List) source).listIterator(((List) source).size()));
        }
    }
}
