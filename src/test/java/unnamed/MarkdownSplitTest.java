package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

/**
 * How message text is cut before rendering: code fences into raw blocks, table rows into cells.
 * Draft: needs ChatUi and ViewFactory to compile (app phase).
 */
public class MarkdownSplitTest {
    @Test
    public void fencesSplitTextFromCodeAndCloseOnlyOnTheSameMarker() {
        // The info string after the opening backticks is left out of the code block.
        ArrayList blocks = ChatUi.splitCodeFences("intro\n```kotlin extra\nval a = 1\n~~~\n```\nafter");
        assertEquals(3, blocks.size());
        assertEquals("intro", ((RawBlock) blocks.get(0)).text);
        // "~~~" does not close a backtick fence, so it stays in the code.
        assertEquals("val a = 1\n~~~", ((RawBlock) blocks.get(1)).text);
        assertEquals("after", ((RawBlock) blocks.get(2)).text);
    }

    @Test
    public void tableRowsSplitOnPipesOutsideCodeSpans() {
        // A pipe inside backticks stays as it is, an escaped pipe loses its backslash, and cells
        // are trimmed.
        assertEquals(Arrays.asList("a", "`b|c`", "d | e"), ViewFactory.splitPipeDelimited("a | `b|c` | d \\| e"));
    }
}
