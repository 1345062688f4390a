package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterator over the descendants of a ViewGroup, depth first: a child comes before its own
 * children. nextStep holds the walk.
 */
public final class ViewIterator implements Iterator {
    public ViewIteratorHelper nextStep;

    @Override
    public final boolean hasNext() {
        // hasNext stores the found view in pending, so calling it twice skips nothing. nextStep
        // must be set before first use.
        return this.nextStep.advance() != null;
    }

    @Override
    public final Object next() {
        Object view = this.nextStep.advance();
        if (view == null) {
            throw new NoSuchElementException();
        }
        // Clearing pending lets the next advance move past this view.
        this.nextStep.pending = null;
        return view;
    }
}
