package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The bounds rule the list uses to tell which children are visible. */
public class GravityMatcherTest {
    /**
     * The fields are set directly, so each case controls every input.
     */
    private static boolean matches(int flags, int min, int max, int value, int other) {
        GravityMatcher matcher = new GravityMatcher();
        matcher.flags = flags;
        matcher.minValue = min;
        matcher.maxValue = max;
        matcher.value = value;
        matcher.other = other;
        return matcher.matchesFlags();
    }

    @Test
    public void flags67AcceptMinUpToButNotIncludingMax() {
        // 67 is 3 | (4 << 4): bits 0-2 hold 3 and bits 4-6 hold 4. These asserts show the result:
        // min is inclusive and max is exclusive.
        assertTrue(matches(67, 0, 100, 0, 0));
        assertTrue(matches(67, 0, 100, 99, 0));
        assertFalse(matches(67, 0, 100, 100, 0));
        assertFalse(matches(67, 0, 100, -1, 0));
    }

    @Test
    public void otherIsCheckedInItsOwnGroups() {
        // value >= min (bits 0-2: greater or equal) and other <= max (bits 12-14: less or equal)
        int flags = 3 | (6 << 12);
        assertTrue(matches(flags, 0, 100, 10, 100));
        assertFalse(matches(flags, 0, 100, 10, 101));
    }
}
