package unnamed;

/**
 * Read access to a sequence of bytes by index, as the options trie builder reads its byte
 * strings.
 */
public interface ByteSequence {
    int size();

    /**
     * index runs from 0 to size() - 1.
     */
    byte getByte(int index);
}
