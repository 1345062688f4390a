package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The list and iterable helpers: copies, joins and element access. Results are new collections;
 * inputs are never changed.
 */
public abstract class ListUtils {
    /**
     * The elements joined with separator, each turned into text by transform when given.
     * mask is the call's default-argument mask: bit 1 means no separator was given, which then is
     * ", ".
     */
    public static String joinToString(Iterable iterable, CharSequence separator, Function1 transform, int mask) {
        // Only bit 1 is read, and only it replaces separator. Any other bit leaves the given
        // separator in place.
        if ((mask & 1) != 0) {
            separator = ", ";
        }
        StringBuilder builder = new StringBuilder();
        // Prefix and postfix are empty, so the result is the joined elements alone: [1, 2] gives
        // "1, 2", and an empty iterable gives "".
        joinTo(iterable, builder, separator, "", "", "...", transform);
        return builder.toString();
    }

    /**
     * Appends prefix, the elements with separator between them, then postfix to buffer. A
     * CharSequence or char element is appended as it is, anything else as String.valueOf.
     */
    public static StringBuilder joinTo(Iterable iterable, StringBuilder buffer, CharSequence separator, CharSequence prefix,
                                       CharSequence postfix, CharSequence truncated, Function1 transform) {
        buffer.append(prefix);
        int count = 0;
        for (Object element : iterable) {
            // count is 1 at the first element, so separators go only between elements. One element
            // gets none.
            if (++count > 1) {
                buffer.append(separator);
            }
            if (transform != null) {
                // transform must return a CharSequence or null. Any other result throws
                // ClassCastException.
                buffer.append((CharSequence) transform.invoke(element));
            } else if (element == null || element instanceof CharSequence) {
                // A null element appends "null", as StringBuilder does for a null CharSequence.
                buffer.append((CharSequence) element);
            } else if (element instanceof Character) {
                buffer.append(((Character) element).charValue());
            } else {
                buffer.append(String.valueOf(element));
            }
        }
        buffer.append(postfix);
        return buffer;
    }

    /**
     * A new list of collection's elements followed by elements'.
     */
    public static ArrayList plus(Collection collection, Iterable elements) {
        ArrayList result = new ArrayList(collection);
        for (Object element : elements) {
            result.add(element);
        }
        return result;
    }

    /**
     * A new list of collection's elements followed by element.
     */
    public static ArrayList plusElement(Collection collection, Object element) {
        // Sized for the old elements plus the one added, so the list does not grow while filling.
        ArrayList result = new ArrayList(collection.size() + 1);
        result.addAll(collection);
        result.add(element);
        return result;
    }

    /**
     * All but the first n elements.
     */
    public static List drop(List list, int n) {
        if (n < 0) {
            throw new IllegalArgumentException("Requested element count " + n + " is less than zero.");
        }
        // An n at or past the size gives the shared EmptyList.INSTANCE, not a new list.
        if (n >= list.size()) {
            return EmptyList.INSTANCE;
        }
        // A copy, so the result does not follow later changes to list as a subList view would.
        return new ArrayList(list.subList(n, list.size()));
    }

    /**
     * The first n elements, or all of them when there are fewer.
     */
    public static List take(List list, int n) {
        if (n < 0) {
            throw new IllegalArgumentException("Requested element count " + n + " is less than zero.");
        }
        // An n above the size takes everything, and n 0 gives a new empty list.
        return new ArrayList(list.subList(0, Math.min(n, list.size())));
    }

    public static Object firstOrNull(List list) {
        // A null first element and an empty list both give null.
        return list.isEmpty() ? null : list.get(0);
    }

    public static Object lastOrNull(List list) {
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    public static Object last(List list) {
        if (list.isEmpty()) {
            throw new java.util.NoSuchElementException("List is empty.");
        }
        return list.get(list.size() - 1);
    }

    /**
     * The element at index, or null when index is outside the list.
     */
    public static Object getOrNull(List list, int index) {
        // A negative index also gives null instead of throwing.
        return index >= 0 && index < list.size() ? list.get(index) : null;
    }

    /**
     * A new list of the elements in comparator order; equal elements keep their order.
     */
    public static List sortedWith(Iterable iterable, Comparator comparator) {
        // The cast holds because toList(Iterable) always builds an ArrayList. Sorting that fresh
        // copy leaves the input unchanged.
        ArrayList result = (ArrayList) toList(iterable);
        Collections.sort(result, comparator);
        return result;
    }

    /**
     * A new list of the elements, in iteration order.
     */
    public static List toList(Iterable iterable) {
        ArrayList result = new ArrayList();
        for (Object element : iterable) {
            result.add(element);
        }
        return result;
    }

    /**
     * A new list of the sequence's elements, in the order it yields them.
     */
    public static List toList(Sequence sequence) {
        ArrayList result = new ArrayList();
        Iterator iterator = sequence.iterator();
        while (iterator.hasNext()) {
            result.add(iterator.next());
        }
        return result;
    }

    /**
     * A new set of the elements that keeps their first-seen order.
     */
    public static Set toSet(Iterable iterable) {
        // A duplicate is dropped and the first one keeps its place: [b, a, b] gives [b, a].
        LinkedHashSet result = new LinkedHashSet();
        for (Object element : iterable) {
            result.add(element);
        }
        return result;
    }
}
