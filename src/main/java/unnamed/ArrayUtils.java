/*
 * Small array helpers: range copies over System.arraycopy and Arrays.copyOfRange, a null-dropping
 * list, a one-element check for char arrays and an order-keeping set builder.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.NoSuchElementException;
import java.util.Set;

public abstract class ArrayUtils extends ViewFactory {
    /**
     * Copies [startIndex, endIndex) of from into destination at destinationOffset; copying 2 to 5
     * moves 3 elements.
     */
    public static void copyBytes(byte[] from, byte[] destination, int destinationOffset, int startIndex, int endIndex) {
        System.arraycopy(from, startIndex, destination, destinationOffset, endIndex - startIndex);
    }

    public static void copyObjects(Object[] from, Object[] destination, int destinationOffset,
                                   int startIndex, int endIndex) {
        System.arraycopy(from, startIndex, destination, destinationOffset, endIndex - startIndex);
    }

    public static byte[] copyRange(byte[] bArr, int i, int i2) {
        checkToIndex(i2, bArr.length);
        byte[] copyOfRange = Arrays.copyOfRange(bArr, i, i2);
        return copyOfRange;
    }

    public static ArrayList nonNullList(Object[] objArr) {
        ArrayList arrayList = new ArrayList();
        for (Object obj : objArr) {
            if (obj != null) {
                arrayList.add(obj);
            }
        }
        return arrayList;
    }

    /**
     * Returns the only element; an empty array throws NoSuchElementException and a longer one goes
     * to throwArgumentMessage.
     */
    public static char single(char[] cArr) {
        int length = cArr.length;
        if (length == 0) {
            throw new NoSuchElementException("Array is empty.");
        }
        if (length == 1) {
            return cArr[0];
        }
        KeyedTask.throwArgumentMessage("Array has more than one element.");
        return '\0';
    }

    /**
     * Empty input gives EmptySet.INSTANCE and one element an unmodifiable Collections.singleton.
     * Larger arrays build a LinkedHashSet sized by mapCapacity that keeps first-occurrence order,
     * so [a, b, a] gives {a, b}.
     */
    public static Set toSet(Object[] objArr) {
        int length = objArr.length;
        if (length == 0) {
            return EmptySet.INSTANCE;
        }
        if (length != 1) {
            LinkedHashSet linkedHashSet = new LinkedHashSet(MapUtils.mapCapacity(objArr.length));
            for (Object obj : objArr) {
                linkedHashSet.add(obj);
            }
            return linkedHashSet;
        }
        return Collections.singleton(objArr[0]);
    }
}
