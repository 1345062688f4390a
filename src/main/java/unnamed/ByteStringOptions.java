/*
 * Presents an array of ByteStrings as a read-only, random-access list and keeps an int trie beside
 * it, the form that BufferedSource.select takes. Size and get read the array directly, and the
 * trie is only stored here.
 */
package unnamed;

import java.util.RandomAccess;

public final class ByteStringOptions extends AbstractReadOnlyList implements RandomAccess {
    public final ByteString[] segments;
    public final int[] trie;

    /**
     * Both arrays are kept by reference, so later changes to them show through this list.
     */
    public ByteStringOptions(ByteString[] options, int[] trie) {
        this.segments = options;
        this.trie = trie;
    }

    @Override
    public final int getSize() {
        return this.segments.length;
    }

    @Override
    public final boolean contains(Object element) {
        // Elements that are not ByteStrings are answered with false here and never reach the
        // superclass search.
        return element instanceof ByteString ? super.contains((ByteString) element) : false;
    }

    @Override
    public final Object get(int index) {
        return this.segments[index];
    }

    @Override
    public final int indexOf(Object element) {
        // As in contains, any other type returns -1 at once; lastIndexOf below does the same.
        if (element instanceof ByteString) {
            return super.indexOf((ByteString) element);
        }
        return -1;
    }

    @Override
    public final int lastIndexOf(Object element) {
        if (element instanceof ByteString) {
            return super.lastIndexOf((ByteString) element);
        }
        return -1;
    }
}
