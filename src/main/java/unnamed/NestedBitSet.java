/*
 * Works in one of two modes chosen by the constructor. Kind 0 is a growable list of bits stored in
 * 64-bit chunks linked through next, where index i beyond 63 is passed to the next chunk as i -
 * 64. Reading, setting, inserting or removing past a chunk creates the next chunk on demand. Kind
 * 1 wraps a BufferedSource, and readHeaders uses bits as a byte budget for header lines.
 */
package unnamed;

import java.io.EOFException;

public final class NestedBitSet {
    // Either the next NestedBitSet in the chain or the source read by readHeaders().
    public Object next;
    /**
     * In kind 0 this holds bits 0 to 63 of this chunk; in kind 1 it holds the bytes still allowed
     * for header lines.
     */
    public long bits;
    public final int kind;

    public NestedBitSet() {
        kind = 0;
        bits = 0L;
    }

    public NestedBitSet(BufferedSource bufferedSource2) {
        kind = 1;
        next = bufferedSource2;
        // Budget of 262144 bytes (256 × 1024) for all header lines together.
        bits = 262144L;
    }

    public void clearBit(int i) {
        // Clearing past this chunk never creates a new chunk.
        if (i >= 64) {
            NestedBitSet next = (NestedBitSet) this.next;
            if (next != null) {
                next.clearBit(i - 64);
            }
            return;
        }

        long bit = 1L << i;
        bits = bits & ~bit;
    }

    /**
     * Counts set bits at indexes below i. Example: bits 0b1011 and i = 2 give mask 0b11 and a
     * count of 2. For i ≥ 64 it adds this chunk's full count to the next chunk's count below i -
     * 64.
     */
    public int cardinality(int i) {
        NestedBitSet next = (NestedBitSet) this.next;
        if (next == null) {
            long mask = bits;
            if (i >= 64) {
                return Long.bitCount(mask);
            } else {
                return Long.bitCount((1L << i) - 1 & mask);
            }
        }

        if (i < 64) {
            long mask = bits;

            return Long.bitCount((1L << i) - 1 & mask);
        }

        return next.cardinality(i - 64) + Long.bitCount(this.bits);
    }

    public void ensureNext() {
        NestedBitSet next = (NestedBitSet) this.next;
        if (next == null) {
            this.next = new NestedBitSet();
        }
    }

    public boolean getBit(int index) {
        if (index >= 64) {
            // Reading past this chunk creates empty chunks as a side effect.
            ensureNext();
            return ((NestedBitSet) this.next).getBit(index - 64);
        }

        return (1L << index & bits) != 0;
    }

    /**
     * Shifts the bits at index and above up by one. Example: bits 0b101 with true inserted at 1
     * gives 0b1001, then setBit(1) gives 0b1011.
     */
    public void insertBit(int index, boolean value) {
        if (index >= 64) {
            ensureNext();
            ((NestedBitSet) this.next).insertBit((index - 64), value);
            return;
        }

        long bit = bits;
        boolean isTop = (0x8000000000000000L & bit) != 0;

        long mask = (1L << index) - 1;
        this.bits = bit & mask
                | ((bit & ~mask) << 1);

        if (value) {
            setBit(index);
        } else {
            clearBit(index);
        }
        // The old bit 63 is carried into the next chunk's index 0, even when it is false, so the
        // following chunks shift too.
        if (isTop || (NestedBitSet) next != null) {
            ensureNext();
            ((NestedBitSet) this.next).insertBit(0, isTop);
        }
    }

    public Headers readHeaders() throws EOFException {
        TypedContainer builder = new TypedContainer(5);
        while (true) {
            long limit = bits;
            String line = ((BufferedSource) next).readUtf8LineStrict(limit);
            // Each line's length is taken off the shared budget, so the budget bounds all lines
            // together rather than each one.
            bits -= line.length();

            if (line.length() == 0) {
                break;
            }
            // A line with a colon found here splits into name and value. Lines without one are
            // added under an empty name, and a leading colon is dropped first.
            int colon = StringUtils.indexOf(line, ':', 1, 4);
            if (colon != -1) {
                String name = line.substring(0, colon);
                String value = line.substring(colon + 1);
                builder.addHeader(name, value);
            } else if (line.charAt(0) == ':') {
                String value = line.substring(1);
                builder.addHeader("", value);
            } else {
                builder.addHeader("", line);
            }
        }
        return builder.build();
    }

    public boolean removeAt(int index) {
        if (index >= 64) {
            ensureNext();
            // Removes the bit at index, shifting higher bits down. Example: bits 0b1011 with index
            // 1 gives 0b101 and returns true.
            return ((NestedBitSet) next).removeAt(index - 64);
        }
        long bit = 1L << index;
        long value = bits;
        boolean result = (value & bit) != 0;
        value &= ~bit;
        long lower = bit - 1;
        long upper = ~lower & value;
        // The removed bit is cleared before rotating, so the bit that wraps into position 63 is
        // always zero.
        bits = lower & value | Long.rotateRight(upper, 1);
        NestedBitSet next = (NestedBitSet) this.next;
        if (next != null) {
            // The next chunk's bit 0 moves into bit 63, and the next chunk is then shifted down in
            // turn.
            if (next.getBit(0)) {
                setBit(63);
            }
            ((NestedBitSet) this.next).removeAt(0);
        }
        return result;
    }

    /**
     * Zeroes every chunk but keeps the chain.
     */
    public void clearAll() {
        bits = 0L;
        NestedBitSet next = (NestedBitSet) this.next;
        if (next != null) {
            next.clearAll();
        }
    }

    public void setBit(int i) {
        if (i >= 64) {
            ensureNext();
            ((NestedBitSet) this.next).setBit(i - 64);
            return;
        }

        long bit = 1L << i;
        bits = bits | bit;
    }

    @Override
    public String toString() {
        // Kind 0 prints chunks from last to first, joined by "xx", each in binary without leading
        // zeros; kind 1 falls back to Object's text.
        switch (kind) {
            case 0: {
                if ((NestedBitSet) this.next == null) {
                    return Long.toBinaryString(this.bits);
                }

                return ((NestedBitSet) this.next).toString() + "xx" + Long.toBinaryString(this.bits);
            }
            default:
                return super.toString();
        }
    }
}
