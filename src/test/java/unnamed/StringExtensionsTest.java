package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StringExtensionsTest {
    @Test
    public void replacesEveryOccurrenceLeftToRight() {
        assertEquals("a+b+c", StringExtensions.replaceAllOccurrences("a--b--c", "--", "+"));
        // Matches do not overlap: "aaa" holds one "aa", then a lone "a".
        assertEquals("xa", StringExtensions.replaceAllOccurrences("aaa", "aa", "x"));
        assertEquals("abc", StringExtensions.replaceAllOccurrences("abc", "z", "+"));
    }

    @Test
    public void emptySearchStringInsertsBetweenEveryCharacterAndAtBothEnds() {
        // Each of the three gaps of "ab" gets the replacement: both ends and the middle.
        assertEquals("-a-b-", StringExtensions.replaceAllOccurrences("ab", "", "-"));
    }
}
