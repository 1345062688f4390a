package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Walks the matches of a Regex.findAll sequence: the first search runs on the first hasNext or
 * next, each later one starts after the previous match.
 */
public final class MatchIterator implements Iterator {
    public final Sequence sequence;
    public MatchHit nextItem;
    // -2 before the first search, 0 when the next search is due, 1 when nextItem is ready, -1 at
    // the end.
    public int nextState = -2;

    public MatchIterator(Sequence sequence) {
        this.sequence = sequence;
    }

    private void calcNext() {
        if (nextState == -2) {
            Regex.FoundMatches matches = (Regex.FoundMatches) sequence;
            // The first search starts at index 0.
            nextItem = matches.regex.find(matches.input, 0);
        } else {
            // Later searches start from the previous hit, which moves past empty matches.
            nextItem = nextItem.next();
        }
        nextState = nextItem == null ? -1 : 1;
    }

    @Override
    public final boolean hasNext() {
        // States 1 and -1 are kept, so repeated hasNext calls do not search again.
        if (nextState == -2 || nextState == 0) {
            calcNext();
        }
        return nextState == 1;
    }

    @Override
    public final Object next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        MatchHit result = nextItem;
        // The following search runs only when asked for, from this match.
        nextState = 0;
        return result;
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
