package unnamed;

/**
 * Direct access to the segments of a buffer, attached with Buffer.readAndWriteUnsafe: after
 * seek(offset), data[start, end) are the bytes of the segment holding offset, and writes into
 * that range change the buffer in place.
 */
public final class ByteCursor {
    public Buffer buffer;
    public boolean readWrite;
    public BufferSegment segment;
    /**
     * -1 here, and in start and end, means the cursor is on no byte.
     */
    public long offset = -1L;
    public byte[] data;
    public int start = -1;
    public int end = -1;

    /**
     * Moves to offset and returns the bytes readable from there in its segment, or -1 when offset
     * is -1 or the buffer's size.
     */
    public final int seek(long offset) {
        Buffer buffer = this.buffer;
        if (buffer == null) {
            throw new IllegalStateException("not attached to a buffer");
        }
        // -1 and size are both allowed; they are the positions before and after the data.
        if (offset < -1 || offset > buffer.size) {
            throw new ArrayIndexOutOfBoundsException("offset=" + offset + " > size=" + buffer.size);
        }
        if (offset == -1 || offset == buffer.size) {
            this.segment = null;
            this.offset = offset;
            this.data = null;
            this.start = -1;
            this.end = -1;
            return -1;
        }
        BufferSegment s = buffer.head;
        long segmentOffset = 0;
        // Walks from head adding each segment's readable length. Example: segments of 8192 and 100
        // bytes, offset 8200 lands in the second one, 8 bytes in.
        while (offset >= segmentOffset + (s.limit - s.pos)) {
            segmentOffset += s.limit - s.pos;
            s = s.next;
        }
        this.segment = s;
        this.offset = offset;
        this.data = s.data;
        // The difference is less than the segment's length, so it fits an int.
        this.start = s.pos + (int) (offset - segmentOffset);
        this.end = s.limit;
        return this.end - this.start;
    }

    /**
     * Detaches from the buffer so the cursor can be attached again.
     */
    public final void close() {
        // Closing twice throws, as does closing a cursor that was never attached.
        if (this.buffer == null) {
            throw new IllegalStateException("not attached to a buffer");
        }
        this.buffer = null;
        this.readWrite = false;
        this.segment = null;
        this.offset = -1L;
        this.data = null;
        this.start = -1;
        this.end = -1;
    }
}
