/*
 * Untyped source of elements that can hand out an iterator.
 */
package unnamed;

import java.util.Iterator;

public interface Sequence {
    Iterator iterator();
}
