package unnamed;

import java.util.Iterator;

/**
 * kind 0 iterates a PoolingTag's listeners through a wrapper. Other kinds iterate a
 * MappedCollection. Each call returns a new iterator.
 */
public final class ResultIterable implements Iterable {
    public final Object source;
    public final int kind;

    public ResultIterable(int kind, Object source) {
        this.kind = kind;
        this.source = source;
    }

    @Override
    public final Iterator iterator() {
        switch (this.kind) {
            case 0:
                return new WrappedIterator(((PoolingTag) this.source).listeners.iterator());
            default:
                return new MappedIterator((MappedCollection) this.source);
        }
    }
}
