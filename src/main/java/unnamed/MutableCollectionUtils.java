/*
 * Appends every element of an iterable to an ArrayList. It uses one bulk addAll when the iterable
 * is a Collection and a loop otherwise, and null arguments fail fast through getClass.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;

public abstract class MutableCollectionUtils extends CollectionsBase {
    public static void addAll(ArrayList list, Iterable iterable) {
        list.getClass();
        iterable.getClass();
        if (iterable instanceof Collection) {
            list.addAll((Collection) iterable);
            return;
        }
        for (Object element : iterable) {
            list.add(element);
        }
    }
}
