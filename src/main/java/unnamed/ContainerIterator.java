package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Walks a TypedContainer kind 4: each element is what its task returns when invoked, and the
 * first null ends the walk. An element is computed only when asked for.
 */
public final class ContainerIterator implements Iterator {
    public final TypedContainer container;
    // -1 not computed yet, 1 nextItem ready, 0 done.
    public int state;
    public Object nextItem;

    public ContainerIterator(TypedContainer container) {
        this.container = container;
        this.state = -1;
    }

    /**
     * container.data must be a Task; any other data fails with ClassCastException.
     */
    public final void computeNext() {
        this.nextItem = ((Task) this.container.data).invoke();
        this.state = this.nextItem == null ? 0 : 1;
    }

    @Override
    public final boolean hasNext() {
        // Repeated hasNext calls invoke the task once. After a null, state stays 0, so the task is
        // never invoked again.
        if (this.state == -1) {
            computeNext();
        }
        return this.state == 1;
    }

    @Override
    public final Object next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        Object item = this.nextItem;
        // Cleared so the iterator does not keep the element it handed out.
        this.nextItem = null;
        this.state = -1;
        return item;
    }
}
