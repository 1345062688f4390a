package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * The lines of a text, split at "\n", "\r\n" or "\r", without the breaks. A text ending in a break
 * has an empty last line; an empty text is one empty line.
 */
public final class TextIterator implements Iterator {
    public final String text;
    /**
     * Start of the next line. After a trailing break it equals the text's length, which yields the
     * empty last line.
     */
    public int position;
    public boolean done;

    public TextIterator(String text) {
        this.text = text;
    }

    @Override
    public final boolean hasNext() {
        return !this.done;
    }

    @Override
    public final Object next() {
        if (this.done) {
            throw new NoSuchElementException();
        }
        String text = this.text;
        int start = this.position;
        int end = start;
        while (end < text.length() && text.charAt(end) != '\n' && text.charAt(end) != '\r') {
            end++;
        }
        // No break is left, so this is the last line. For "a\r\nb\n" the lines are "a", "b" and
        // "".
        if (end == text.length()) {
            this.done = true;
        } else {
            // A "\r\n" pair is one break.
            this.position = text.startsWith("\r\n", end) ? end + 2 : end + 1;
        }
        return text.substring(start, end);
    }
}
