package unnamed;

import java.io.EOFException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Bytes in memory, held in a circular list of pooled segments: head is the oldest segment and
 * head.prev the one being written. size is the number of readable bytes in all of them. Reads
 * consume from head, writes append at the tail, and drained segments go back to SegmentPool.
 */
public final class Buffer implements BufferedSource, ByteSink {
    public BufferSegment head;
    /**
     * Kept in step with the segments on every read, write and skip.
     */
    public long size;

    /**
     * The tail segment when it still has minimumCapacity free bytes, else a new pooled segment
     * linked after it.
     */
    public final BufferSegment writableSegment(int minimumCapacity) {
        // 8192 is the segment size; a larger request could never fit in one segment.
        if (minimumCapacity < 1 || minimumCapacity > 8192) {
            throw new IllegalArgumentException("unexpected capacity");
        }
        // The first segment links to itself, making a ring of one.
        if (this.head == null) {
            BufferSegment segment = SegmentPool.take();
            this.head = segment;
            segment.prev = segment;
            segment.next = segment;
            return segment;
        }
        BufferSegment tail = this.head.prev;
        // A segment that doesn't own its array may never be written into.
        if (tail.limit + minimumCapacity > 8192 || !tail.owner) {
            BufferSegment segment = SegmentPool.take();
            tail.push(segment);
            return segment;
        }
        return tail;
    }

    /**
     * Unlinks a drained head segment and returns it to the pool.
     */
    private void releaseHeadIfEmpty(BufferSegment segment) {
        if (segment.pos == segment.limit) {
            // Unlinking comes before recycling, so a pooled segment is never still in this ring.
            this.head = segment.unlink();
            SegmentPool.recycle(segment);
        }
    }

    // ---- reading

    @Override
    public final long read(long byteCount, Buffer sink) {
        if (byteCount < 0) {
            throw new IllegalArgumentException("byteCount < 0: " + byteCount);
        }
        // -1 means no data; a nonempty buffer asked for 0 bytes returns 0 instead.
        if (this.size == 0) {
            return -1L;
        }
        long count = Math.min(byteCount, this.size);
        sink.writeFrame(count, this);
        return count;
    }

    /**
     * Moves exactly byteCount bytes into sink. With fewer buffered, all of them are moved and
     * EOFException is thrown.
     */
    @Override
    public final void copyTo(long byteCount, Buffer sink) {
        if (this.size < byteCount) {
            // Whatever is buffered still moves before the throw, so the sink keeps the partial
            // data.
            sink.writeFrame(this.size, this);
            throw sneakyThrow(new EOFException());
        }
        sink.writeFrame(byteCount, this);
    }

    /**
     * Copies byteCount bytes starting at offset into out, leaving this buffer unchanged.
     */
    public final Buffer copyTo(Buffer out, long offset, long byteCount) {
        ChatLayouts.checkOffsetBounds(this.size, offset, byteCount);
        BufferSegment s = this.head;
        while (byteCount > 0) {
            int available = s.limit - s.pos;
            // Whole segments before offset are skipped: offset 10 over segments of 8 and 8 starts
            // at byte 2 of the second.
            if (offset >= available) {
                offset -= available;
            } else {
                int count = (int) Math.min(byteCount, available - offset);
                out.write(s.data, (int) (s.pos + offset), count);
                byteCount -= count;
                offset = 0;
            }
            s = s.next;
        }
        return this;
    }

    @Override
    public final Buffer getBuffer() {
        return this;
    }

    @Override
    public final boolean exhausted() {
        return this.size == 0;
    }

    @Override
    public final void require(long byteCount) {
        if (this.size < byteCount) {
            throw sneakyThrow(new EOFException());
        }
    }

    public final byte getByte(long pos) {
        ChatLayouts.checkOffsetBounds(this.size, pos, 1L);
        BufferSegment s = this.head;
        while (pos >= s.limit - s.pos) {
            pos -= s.limit - s.pos;
            s = s.next;
        }
        return s.data[(int) (s.pos + pos)];
    }

    @Override
    public final byte readByte() {
        if (this.size == 0) {
            throw sneakyThrow(new EOFException());
        }
        BufferSegment segment = this.head;
        byte b = segment.data[segment.pos++];
        this.size--;
        releaseHeadIfEmpty(segment);
        return b;
    }

    @Override
    public final short readShort() {
        // Checking first keeps a short buffer from losing one byte before failing.
        require(2L);
        int high = readByte() & 255;
        return (short) ((high << 8) | (readByte() & 255));
    }

    @Override
    public final int readInt() {
        require(4L);
        int result = 0;
        for (int i = 0; i < 4; i++) {
            // Big-endian: bytes 01 02 03 04 give 0x01020304.
            result = (result << 8) | (readByte() & 255);
        }
        return result;
    }

    @Override
    public final long readLong() {
        require(8L);
        long result = 0L;
        for (int i = 0; i < 8; i++) {
            result = (result << 8) | (readByte() & 255);
        }
        return result;
    }

    /**
     * Reads an optional '-' and the decimal digits that follow, stopping at the first other byte.
     * No digit, or a value outside long, is a NumberFormatException.
     */
    @Override
    public final long readDecimalLong() {
        if (this.size == 0) {
            throw sneakyThrow(new EOFException());
        }
        boolean negative = false;
        long value = 0L;
        int digits = 0;
        long pos = 0;
        // Only the first byte may be '-'; a lone "-" has no digit and fails below.
        if (getByte(0) == '-') {
            negative = true;
            pos = 1;
        }
        while (pos < this.size) {
            byte b = getByte(pos);
            if (b < '0' || b > '9') {
                break;
            }
            int digit = b - '0';
            // Accumulates negatively, so Long.MIN_VALUE fits too.
            if (value < Long.MIN_VALUE / 10 || (value == Long.MIN_VALUE / 10 && digit > 8)) {
                // Building the message reads the bytes through the offending digit, so they are
                // consumed.
                throw new NumberFormatException("Number too large: " + readUtf8(pos + 1));
            }
            value = value * 10 - digit;
            digits++;
            pos++;
        }
        if (digits == 0) {
            throw new NumberFormatException(pos < this.size ? "Expected a digit or '-' but was 0x" + Integer.toHexString(getByte(pos) & 255) : "Expected a digit");
        }
        // 9223372036854775808 without '-' only fits as MIN_VALUE, and negating that would
        // overflow.
        if (!negative && value == Long.MIN_VALUE) {
            throw new NumberFormatException("Number too large: " + readUtf8(pos));
        }
        // Nothing is consumed until the value is known to be good.
        skip(pos);
        return negative ? value : -value;
    }

    /**
     * Reads hex digits (either case) up to the first other byte, as an unsigned long. No digit,
     * or more than 16, is a NumberFormatException.
     */
    public final long readHexadecimalUnsignedLong() {
        if (this.size == 0) {
            throw sneakyThrow(new EOFException());
        }
        long value = 0L;
        long pos = 0;
        while (pos < this.size) {
            int b = getByte(pos);
            int digit;
            if (b >= '0' && b <= '9') {
                digit = b - '0';
            } else if (b >= 'a' && b <= 'f') {
                digit = b - 'a' + 10;
            } else if (b >= 'A' && b <= 'F') {
                digit = b - 'A' + 10;
            } else {
                break;
            }
            // A set top nibble means the next shift would drop bits: ffffffffffffffff is the most,
            // read as -1.
            if ((value & 0xf000000000000000L) != 0) {
                throw new NumberFormatException("Number too large: " + readUtf8(pos + 1));
            }
            value = (value << 4) | digit;
            pos++;
        }
        if (pos == 0) {
            // Only reached when byte 0 is not a hex digit, and size is nonzero here, so byte 0
            // exists.
            throw new NumberFormatException("Expected leading [0-9a-fA-F] character but was 0x" + Integer.toHexString(getByte(0) & 255));
        }
        skip(pos);
        return value;
    }

    public final ByteString readByteString() {
        return new ByteString(readByteArray(this.size));
    }

    @Override
    public final ByteString readByteString(long byteCount) {
        return new ByteString(readByteArray(byteCount));
    }

    public final byte[] readByteArray() {
        return readByteArray(this.size);
    }

    public final byte[] readByteArray(long byteCount) {
        // Limited to int range because the result is a single array.
        if (byteCount < 0 || byteCount > Integer.MAX_VALUE) {
            throw new IllegalArgumentException("byteCount: " + byteCount);
        }
        // require runs first, so a short buffer throws before anything is read.
        require(byteCount);
        byte[] result = new byte[(int) byteCount];
        readFully(result);
        return result;
    }

    @Override
    public final void readFully(byte[] sink) {
        int offset = 0;
        while (offset < sink.length) {
            int read = read(sink, offset, sink.length - offset);
            if (read == -1) {
                throw sneakyThrow(new EOFException());
            }
            offset += read;
        }
    }

    /**
     * Copies at most one segment's bytes into sink; -1 when the buffer is empty.
     */
    public final int read(byte[] sink, int offset, int byteCount) {
        ChatLayouts.checkOffsetBounds(sink.length, offset, byteCount);
        BufferSegment segment = this.head;
        if (segment == null) {
            return -1;
        }
        // At most one segment per call; readFully loops for the rest.
        int count = Math.min(byteCount, segment.limit - segment.pos);
        System.arraycopy(segment.data, segment.pos, sink, offset, count);
        segment.pos += count;
        this.size -= count;
        releaseHeadIfEmpty(segment);
        return count;
    }

    @Override
    public final int read(ByteBuffer sink) {
        BufferSegment segment = this.head;
        if (segment == null) {
            return -1;
        }
        // Bounded by the sink's free space, and by one segment per call.
        int count = Math.min(sink.remaining(), segment.limit - segment.pos);
        sink.put(segment.data, segment.pos, count);
        segment.pos += count;
        this.size -= count;
        releaseHeadIfEmpty(segment);
        return count;
    }

    public final String readUtf8() {
        return readString(this.size, StandardCharsets.UTF_8);
    }

    @Override
    public final String readUtf8(long byteCount) {
        return readString(byteCount, StandardCharsets.UTF_8);
    }

    @Override
    public final String readString(Charset charset) {
        return readString(this.size, charset);
    }

    public final String readString(long byteCount, Charset charset) {
        if (byteCount < 0 || byteCount > Integer.MAX_VALUE) {
            throw new IllegalArgumentException("byteCount: " + byteCount);
        }
        require(byteCount);
        // Returning early avoids reading head, which is null when the buffer is empty.
        if (byteCount == 0) {
            return "";
        }
        BufferSegment segment = this.head;
        // Decodes in place when the head segment holds all the bytes.
        if (segment.pos + byteCount > segment.limit) {
            return new String(readByteArray(byteCount), charset);
        }
        String result = new String(segment.data, segment.pos, (int) byteCount, charset);
        segment.pos += (int) byteCount;
        this.size -= byteCount;
        releaseHeadIfEmpty(segment);
        return result;
    }

    /**
     * The next line without its "\n" or "\r\n"; the rest of the buffer when no line feed is left,
     * and null when it is empty.
     */
    @Override
    public final String readUtf8Line() {
        // 10 is the line feed.
        long newline = indexOf((byte) 10);
        if (newline != -1) {
            return BufferUtils.readUtf8Line(newline, this);
        }
        if (this.size != 0) {
            return readUtf8(this.size);
        }
        return null;
    }

    /**
     * The next line, which must end in a line feed within limit bytes (a "\r\n" may end just
     * past it); otherwise EOFException.
     */
    @Override
    public final String readUtf8LineStrict(long limit) {
        if (limit < 0) {
            throw new IllegalArgumentException("limit < 0: " + limit);
        }
        // Scans one byte past limit so a line exactly limit bytes long still finds its line feed;
        // MAX_VALUE is kept as is, which avoids overflow.
        long scanLength = limit == Long.MAX_VALUE ? Long.MAX_VALUE : limit + 1;
        long newline = indexOf((byte) 10, 0, scanLength);
        if (newline != -1) {
            return BufferUtils.readUtf8Line(newline, this);
        }
        // 13 is the carriage return: with limit 5, "abcde\r\n" is accepted although its line feed
        // is at index 6.
        if (scanLength < this.size && getByte(scanLength - 1) == 13 && getByte(scanLength) == 10) {
            return BufferUtils.readUtf8Line(scanLength, this);
        }
        Buffer data = new Buffer();
        // At most 32 bytes are copied into the message; the buffer itself keeps them.
        copyTo(data, 0, Math.min(32, this.size));
        throw sneakyThrow(new EOFException("\\n not found: limit=" + Math.min(this.size, limit) + " content=" + data.readByteString().hex() + "…"));
    }

    /**
     * Consumes the longest option that the buffered bytes start with and returns its index, or
     * -1 when none matches.
     */
    @Override
    public final int select(ByteStringOptions options) {
        int index = BufferUtils.selectPrefix(this, options, false);
        if (index == -1) {
            return -1;
        }
        // Only the matched option's bytes are consumed.
        skip(options.segments[index].size());
        return index;
    }

    @Override
    public final void skip(long byteCount) {
        while (byteCount > 0) {
            BufferSegment segment = this.head;
            if (segment == null) {
                // Reached when byteCount exceeds size; the bytes already skipped stay consumed.
                throw sneakyThrow(new EOFException());
            }
            int count = (int) Math.min(byteCount, segment.limit - segment.pos);
            this.size -= count;
            byteCount -= count;
            segment.pos += count;
            releaseHeadIfEmpty(segment);
        }
    }

    public final void clear() {
        skip(this.size);
    }

    @Override
    public final long indexOf(byte b) {
        return indexOf(b, 0, Long.MAX_VALUE);
    }

    /**
     * Index of the first b in [fromIndex, toIndex), or -1.
     */
    @Override
    public final long indexOf(byte b, long fromIndex, long toIndex) {
        if (fromIndex < 0 || fromIndex > toIndex) {
            throw new IllegalArgumentException("fromIndex=" + fromIndex + " toIndex=" + toIndex);
        }
        // Clamped so the scan never goes past the readable bytes.
        toIndex = Math.min(toIndex, this.size);
        BufferSegment s = this.head;
        long offset = 0;
        while (s != null && offset < toIndex) {
            int length = s.limit - s.pos;
            if (offset + length > fromIndex) {
                int start = (int) (s.pos + Math.max(0, fromIndex - offset));
                int end = (int) Math.min(s.limit, s.pos + toIndex - offset);
                for (int i = start; i < end; i++) {
                    if (s.data[i] == b) {
                        return offset + i - s.pos;
                    }
                }
            }
            offset += length;
            s = s.next;
            // The segments form a ring, so the walk stops after one lap.
            if (s == this.head) {
                break;
            }
        }
        return -1L;
    }

    public final boolean rangeEquals(long offset, ByteString bytes) {
        // A negative offset or too few bytes is a mismatch, not an error.
        if (offset < 0 || this.size - offset < bytes.size()) {
            return false;
        }
        for (int i = 0; i < bytes.size(); i++) {
            if (getByte(offset + i) != bytes.getByte(i)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Bytes in segments that are full, so a buffered sink can pass them on now; the partly filled
     * tail waits for more.
     */
    public final long completeSegmentByteCount() {
        long result = this.size;
        if (result == 0) {
            return 0;
        }
        BufferSegment tail = this.head.prev;
        // A tail that doesn't own its array counts as complete, since nothing more can be written
        // into it.
        if (tail.limit < 8192 && tail.owner) {
            result -= tail.limit - tail.pos;
        }
        return result;
    }

    public final ByteString snapshot() {
        Buffer copy = new Buffer();
        copyTo(copy, 0, this.size);
        return copy.readByteString();
    }

    public final ByteCursor readAndWriteUnsafe(ByteCursor cursor) {
        // A cursor serves one buffer at a time.
        if (cursor.buffer != null) {
            throw new IllegalStateException("already attached to a buffer");
        }
        cursor.buffer = this;
        cursor.readWrite = true;
        return cursor;
    }

    @Override
    public final InputStream inputStream() {
        return new SourceInputStream(this, 0);
    }

    @Override
    public final Timeout timeout() {
        return Timeout.NONE;
    }

    @Override
    public final boolean isOpen() {
        return true;
    }

    @Override
    public final void close() {
    }

    // ---- writing

    /**
     * Moves byteCount bytes from the head of source to the end of this buffer. Whole segments are
     * relinked, or copied into this tail when they fit there; a partial segment is copied.
     */
    @Override
    public final void writeFrame(long byteCount, Buffer source) {
        // Moving to itself would relink the ring it is walking.
        if (source == this) {
            throw new IllegalArgumentException("source == this");
        }
        ChatLayouts.checkOffsetBounds(source.size, 0L, byteCount);
        while (byteCount > 0) {
            BufferSegment segment = source.head;
            int count = (int) Math.min(byteCount, segment.limit - segment.pos);
            BufferSegment tail = this.head == null ? null : this.head.prev;
            boolean fitsTail = tail != null && tail.owner
                    && (tail.limit + count <= 8192 || (!tail.shared && tail.limit + count - tail.pos <= 8192));
            if (fitsTail) {
                segment.writeTo(tail, count);
            } else if (count == segment.limit - segment.pos) {
                // The whole segment moves without copying.
                source.head = segment.unlink();
                if (tail == null) {
                    this.head = segment;
                    segment.prev = segment;
                    segment.next = segment;
                } else {
                    tail.push(segment);
                }
            } else {
                // A partial segment is copied into a tail with room or a new segment.
                segment.writeTo(writableSegment(count), count);
            }
            source.size -= count;
            this.size += count;
            byteCount -= count;
            if (segment.next != null && segment.pos == segment.limit) {
                source.releaseHeadIfEmpty(segment);
            }
        }
    }

    @Override
    public final Buffer write(byte[] source) {
        return write(source, 0, source.length);
    }

    public final Buffer write(byte[] source, int offset, int byteCount) {
        ChatLayouts.checkOffsetBounds(source.length, offset, byteCount);
        int limit = offset + byteCount;
        while (offset < limit) {
            BufferSegment tail = writableSegment(1);
            // Each tail is filled to 8192 before another segment is taken.
            int count = Math.min(limit - offset, 8192 - tail.limit);
            System.arraycopy(source, offset, tail.data, tail.limit, count);
            offset += count;
            tail.limit += count;
        }
        // size grows once, after all the bytes are copied.
        this.size += byteCount;
        return this;
    }

    /**
     * Writes the first byteCount bytes of source.
     */
    @Override
    public final Buffer writeRange(byte[] source, int byteCount) {
        return write(source, 0, byteCount);
    }

    @Override
    public final int write(ByteBuffer source) {
        int byteCount = source.remaining();
        int remaining = byteCount;
        while (remaining > 0) {
            BufferSegment tail = writableSegment(1);
            int count = Math.min(remaining, 8192 - tail.limit);
            source.get(tail.data, tail.limit, count);
            remaining -= count;
            tail.limit += count;
        }
        this.size += byteCount;
        return byteCount;
    }

    public final Buffer write(ByteString byteString) {
        byteString.write(this, 0, byteString.size());
        return this;
    }

    @Override
    public final Buffer writeByteString(ByteString byteString) {
        return write(byteString);
    }

    /**
     * Reads source to its end into this buffer and returns the number of bytes read.
     */
    public final long writeAll(ReadableSource source) {
        long total = 0;
        while (true) {
            // Reads up to one segment at a time until the source returns -1.
            long read = source.read(8192L, this);
            if (read == -1) {
                return total;
            }
            total += read;
        }
    }

    @Override
    public final Buffer writeByte(int b) {
        BufferSegment tail = writableSegment(1);
        tail.data[tail.limit++] = (byte) b;
        this.size++;
        return this;
    }

    @Override
    public final Buffer writeShort(int s) {
        // High byte first; writeByte keeps only the low 8 bits of its argument.
        writeByte(s >>> 8);
        return writeByte(s);
    }

    @Override
    public final Buffer writeInt(int i) {
        writeByte(i >>> 24);
        writeByte(i >>> 16);
        writeByte(i >>> 8);
        return writeByte(i);
    }

    public final Buffer writeLong(long v) {
        writeInt((int) (v >>> 32));
        return writeInt((int) v);
    }

    @Override
    public final Buffer writeDecimalLong(long v) {
        return writeUtf8(Long.toString(v));
    }

    /**
     * Lowercase hex digits of v as unsigned, with no prefix; 0 is "0".
     */
    @Override
    public final Buffer writeHexLong(long v) {
        if (v == 0) {
            return writeByte('0');
        }
        // Digits are significant bits rounded up to whole nibbles: 0x1F has 5 bits, so 2 digits.
        int digits = (64 - Long.numberOfLeadingZeros(v) + 3) / 4;
        // All the digits go into one segment so they can be filled from the right.
        BufferSegment tail = writableSegment(digits);
        for (int i = tail.limit + digits - 1; i >= tail.limit; i--) {
            tail.data[i] = BufferUtils.hexDigits[(int) (v & 15)];
            v >>>= 4;
        }
        tail.limit += digits;
        this.size += digits;
        return this;
    }

    @Override
    public final Buffer writeUtf8(String string) {
        return write(string.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public final Buffer emit() {
        return this;
    }

    /**
     * A buffer has nowhere to emit to: returns itself.
     */
    @Override
    public final Buffer emitCompleteSegments() {
        return this;
    }

    @Override
    public final void flush() {
    }

    /**
     * The timeout, under the name ByteSinkBase gives it.
     */
    @Override
    public final Timeout buffer() {
        return Timeout.NONE;
    }

    @Override
    public final String toString() {
        // Shows the contents through a copy, so nothing is consumed.
        return snapshot().toString();
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
