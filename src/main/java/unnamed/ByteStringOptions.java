package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.RandomAccess;

/**
 * A read-only list over the byte strings. The trie array is stored with them but not used by these
 * methods.
 */
public final class ByteStringOptions extends AbstractReadOnlyList implements RandomAccess {
    public final ByteString[] segments;
    public final int[] trie;

    public ByteStringOptions(ByteString[] options, int[] trie) {
        this.segments = options;
        this.trie = trie;
    }

    /**
     * Options for select: the index a select returns is the option's position here. The empty
     * string and duplicates are refused. An option that starts with an earlier option can never
     * be selected, so it is left out of the trie.
     */
    public static ByteStringOptions of(ByteString... byteStrings) {
        if (byteStrings.length == 0) {
            // A trie that selects nothing: no choices and no prefix match.
            return new ByteStringOptions(new ByteString[0], new int[]{0, -1});
        }
        ArrayList sorted = new ArrayList(Arrays.asList(byteStrings));
        Collections.sort(sorted);
        // indexes maps each sorted position to the option's position in byteStrings.
        ArrayList indexes = new ArrayList();
        for (int i = 0; i < sorted.size(); i++) {
            indexes.add(-1);
        }
        for (int i = 0; i < byteStrings.length; i++) {
            indexes.set(Collections.binarySearch(sorted, byteStrings[i]), i);
        }
        if (((ByteString) sorted.get(0)).size() == 0) {
            throw new IllegalArgumentException("the empty byte string is not a supported option");
        }
        // Sorting puts each option right before the longer options that start with it.
        for (int a = 0; a < sorted.size(); a++) {
            ByteString prefix = (ByteString) sorted.get(a);
            int b = a + 1;
            while (b < sorted.size()) {
                ByteString byteString = (ByteString) sorted.get(b);
                if (!byteString.startsWith(prefix)) {
                    break;
                }
                if (byteString.size() == prefix.size()) {
                    throw new IllegalArgumentException("duplicate option: " + byteString);
                }
                if (((Integer) indexes.get(b)) > ((Integer) indexes.get(a))) {
                    sorted.remove(b);
                    indexes.remove(b);
                } else {
                    b++;
                }
            }
        }
        Buffer trieBytes = new Buffer();
        ViewFactory.buildTrieRecursive(0L, trieBytes, 0, sorted, 0, sorted.size(), indexes);
        int[] trie = new int[(int) (trieBytes.size / 4L)];
        for (int i = 0; i < trie.length; i++) {
            trie[i] = trieBytes.readInt();
        }
        return new ByteStringOptions(byteStrings.clone(), trie);
    }

    @Override
    public final int getSize() {
        return this.segments.length;
    }

    @Override
    public final boolean contains(Object element) {
        // Non-ByteString arguments give false or -1 without any comparison.
        return element instanceof ByteString ? super.contains((ByteString) element) : false;
    }

    @Override
    public final Object get(int index) {
        // An out-of-range index throws ArrayIndexOutOfBoundsException.
        return this.segments[index];
    }

    @Override
    public final int indexOf(Object element) {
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
