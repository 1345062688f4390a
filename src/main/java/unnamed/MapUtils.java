package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Map building helpers.
 */
public abstract class MapUtils {
    /**
     * A HashMap capacity that holds expectedSize entries without rehashing at the default load
     * factor 0.75.
     */
    public static int mapCapacity(int expectedSize) {
        if (expectedSize < 0) {
            // A negative size is returned as it is, so the map constructor rejects it with
            // IllegalArgumentException.
            return expectedSize;
        }
        if (expectedSize < 3) {
            // Small sizes get one spare slot: 2 gives 3.
            return expectedSize + 1;
        }
        if (expectedSize < 1 << 30) {
            // Worked example: 12 gives 12 / 0.75 + 1 = 17.
            return (int) ((expectedSize / 0.75f) + 1.0f);
        }
        // From 2^30 up the capacity is capped at Integer.MAX_VALUE.
        return Integer.MAX_VALUE;
    }

    /**
     * A map of the pairs' first values to their second values, in the pairs' order; a later pair
     * replaces an earlier one with the same key.
     */
    public static Map mapOf(GraphQlVariable... pairs) {
        if (pairs.length == 0) {
            // No pairs give the shared EmptyMap.INSTANCE.
            return EmptyMap.INSTANCE;
        }
        LinkedHashMap map = new LinkedHashMap(mapCapacity(pairs.length));
        for (GraphQlVariable pair : pairs) {
            map.put(pair.first, pair.second);
        }
        return map;
    }
}
