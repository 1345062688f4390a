package unnamed;

import java.util.Collection;

/**
 * Sizes for presizing new collections.
 */
public abstract class CollectionUtils {
    /**
     * The size of a Collection; 10 for any other iterable, whose size is not known up front.
     */
    public static int sizeOrDefault(Object iterable) {
        if (iterable instanceof Collection) {
            return ((Collection) iterable).size();
        }
        // A guess, not a bound: the real element count may be larger or smaller.
        return 10;
    }
}
