package unnamed;

import java.util.Iterator;

/**
 * An Iterable view of another iterable (kind 0), so callers see only its iterator.
 */
public final class IterableWrapper implements Iterable {
    public final int kind;
    public final Iterable source;

    public IterableWrapper(int kind, Iterable source) {
        this.kind = kind;
        this.source = source;
    }

    @Override
    public final Iterator iterator() {
        // Hands out the source's own iterator, so a removal through it, if supported, changes the
        // source. kind is not read.
        return source.iterator();
    }
}
