/*
 * Value key that pairs a Set with an optional ViewFactory owner. equals and hashCode both use the
 * two fields, so equal instances hash alike.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Set;

public final class SetKey {
    public static final SetKey EMPTY;
    public final Set items;
    public final ViewFactory owner;

    static {
        ArrayList arrayList;
        arrayList = new ArrayList();
        // Shared instance with an empty set and no owner.
        EMPTY = new SetKey(ListUtils.toSet(arrayList), null);
    }

    public SetKey(Set set, ViewFactory viewFactory) {
        this.items = set;
        this.owner = viewFactory;
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (obj instanceof SetKey) {
            SetKey setKey = (SetKey) obj;
            // The owner comparison goes through ChatUtilsKt.areEqual, which receives a null owner
            // rather than having it dereferenced here.
            if (setKey.items.equals(this.items) && ChatUtilsKt.areEqual(setKey.owner, this.owner)) {
                return true;
            }
        }
        return false;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // For example, an items hash of 0 with a null owner gives (0 + 1517) * 41 = 62197.
        int hashCode = (this.items.hashCode() + 1517) * 41;
        ViewFactory viewFactory = this.owner;
        return hashCode + (viewFactory != null ? viewFactory.hashCode() : 0);
    }
}
