package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

/**
 * Option matching: the trie built by ByteStringOptions.of and walked by select.
 */
public class ByteStringOptionsTest {
    private static ByteString s(String text) {
        return ByteString.encodeUtf8(text);
    }

    @Test
    public void selectPrefersEarlierOptionAndConsumesOnlyTheMatch() {
        // "abcde" starts with the earlier "abc", so it can never be selected.
        ByteStringOptions options = ByteStringOptions.of(s("abc"), s("abcde"), s("ab"), s("xyz"));
        Buffer buffer = new Buffer().writeUtf8("abcdef");
        assertEquals(0, buffer.select(options));
        assertEquals("def", buffer.readUtf8());

        buffer.writeUtf8("abx");
        assertEquals(2, buffer.select(options));
        assertEquals("x", buffer.readUtf8());

        // No match consumes nothing.
        buffer.writeUtf8("xy");
        assertEquals(-1, buffer.select(options));
        assertEquals("xy", buffer.readUtf8());
    }

    @Test
    public void selectMatchesAcrossSegmentBoundary() {
        ByteStringOptions options = ByteStringOptions.of(s("abcd"), s("ab"));
        Buffer buffer = new Buffer();
        buffer.write(new byte[8190]).writeUtf8("abcdz");
        buffer.skip(8190);
        // "ab" ends the first segment and "cd" starts the second.
        assertEquals(0, buffer.select(options));
        assertEquals("z", buffer.readUtf8());
    }

    @Test
    public void sourceSelectWaitsForBytesAndFallsBackToPrefixAtEnd() {
        ByteStringOptions options = ByteStringOptions.of(s("abcd"), s("ab"));
        // The source hands over one byte per read, so the longer option stays undecided until
        // more arrives; at the end only the shorter one matched.
        Buffer data = new Buffer().writeUtf8("abcdabc");
        ReadableSource trickle = new ReadableSource() {
            @Override
            public long read(long byteCount, Buffer sink) {
                return data.read(1L, sink);
            }

            @Override
            public Timeout timeout() {
                return Timeout.NONE;
            }

            @Override
            public void close() {
            }
        };
        ResponseMeta source = new ResponseMeta(trickle);
        assertEquals(0, source.select(options));
        assertEquals(1, source.select(options));
        assertEquals("c", source.readUtf8());
    }

    @Test
    public void duplicateAndEmptyOptionsAreRefused() {
        try {
            ByteStringOptions.of(s("a"), s("b"), s("a"));
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            ByteStringOptions.of(s("a"), ByteString.EMPTY);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }
}
