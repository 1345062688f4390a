/*
 * Encodes header lists into an HPACK block on sink while keeping a dynamic table of previously
 * sent fields. writeHeaders first emits any pending table size update, then looks each lowercased
 * name up in the static table and the dynamic table. It writes an indexed field, a literal that is
 * added to the table, or a pseudo-header literal that is not added. insert and evict keep the
 * table within maxTableSize bytes, and writeString and writeInteger produce the HPACK string and
 * prefixed integer forms.
 */
package unnamed;

import java.io.EOFException;
import java.util.ArrayList;
import java.util.Arrays;

/** Writes HPACK-compressed headers for HTTP/2. */
public final class HpackEncoder {

    public final Buffer sink;
    /**
     * Smallest table size set since the last header block, with Integer.MAX_VALUE meaning none;
     * writeHeaders emits it when it is below maxTableSize and then resets it.
     */
    public int minTableSize;
    /**
     * Byte limit on tableSize, starting at the HPACK default of 4096.
     */
    public int maxTableSize;
    public HeaderField[] table;
    public boolean sizeUpdateRequired;
    /**
     * Slot the next insert writes to; live entries occupy headIndex + 1 through table.length - 1,
     * newest first, so 7 in a length-8 array means empty.
     */
    public int headIndex;
    public int entryCount;
    public int tableSize;

    public HpackEncoder(Buffer buffer) {
        this.sink = buffer;
        this.minTableSize = Integer.MAX_VALUE;
        this.maxTableSize = 4096;
        this.table = new HeaderField[8];
        this.headIndex = 7;
    }

    /**
     * Frees at least i bytes by dropping the oldest entries from the array's end, then shifts
     * survivors toward the end and nulls the freed slots. With 50-byte entries in slots 5 to 7 and
     * headIndex 4, evict(60) drops slots 7 and 6, moves slot 5 to 7 and sets headIndex to 6.
     */
    public final void evict(int i) {
        int deletedCount = 0;
        if (i > 0) {
            int lastIndex = this.table.length - 1;
            int bytesToDelete = i;
            int j = lastIndex;
            while (true) {
                int head = this.headIndex;
                if (j < head || bytesToDelete <= 0) {
                    break;
                }
                HeaderField[] headers = this.table;
                HeaderField hfield = headers[j];
                hfield.getClass();
                bytesToDelete -= hfield.size;
                int tableSize = this.tableSize;
                HeaderField evicted = this.table[j];
                evicted.getClass();
                this.tableSize = tableSize - evicted.size;
                this.entryCount--;
                deletedCount++;
                j--;
            }

            HeaderField[] headers = this.table;
            int head = this.headIndex;
            System.arraycopy(headers, head + 1, headers, head + 1 + deletedCount, this.entryCount);
            Arrays.fill(this.table, this.headIndex + 1, deletedCount + this.headIndex + 1, (Object)null);
            this.headIndex += deletedCount;
        }
    }

    public final void insert(HeaderField headerField) {
        int size = headerField.size;
        int maxTableSize = this.maxTableSize;
        // A field larger than the whole table empties it and is not stored.
        if (size > maxTableSize) {
            Arrays.fill(this.table, 0, this.table.length, (Object)null);
            this.headIndex = this.table.length - 1;
            this.entryCount = 0;
            this.tableSize = 0;
        } else {
            // Evicts just enough to fit: tableSize 4000, size 200 and limit 4096 request 104
            // bytes, and a request of zero or less evicts nothing.
            evict(this.tableSize + size - maxTableSize);
            int newSize = this.entryCount + 1;
            HeaderField[] tab = this.table;
            // The array is full only when headIndex is -1, so old entries move into the upper half
            // of a doubled array and headIndex becomes the old length minus one, read before table
            // is replaced.
            if (newSize > tab.length) {
                HeaderField[] newTab = new HeaderField[tab.length * 2];
                System.arraycopy(tab, 0, newTab, tab.length, tab.length);
                this.headIndex = this.table.length - 1;
                this.table = newTab;
            }

            int headIndex = this.headIndex;
            this.headIndex = headIndex - 1;
            this.table[headIndex] = headerField;
            this.entryCount++;
            this.tableSize += size;
        }
    }

    public final void writeString(ByteString byteString) throws EOFException {
        byteString.getClass();
        int[] codes = HuffmanCodes.CODES;
        int length = byteString.size();
        long totalHuffmanBits = 0;
        for (int i = 0; i < length; i++) {
            byte b = byteString.getByte(i);
            totalHuffmanBits += HuffmanCodes.CODE_LENGTHS[b & 255];
        }
        // Rounds the bit count up to whole bytes, so 13 bits need 2.
        int encodedSize = (int) ((totalHuffmanBits + 7) >> 3);
        Buffer buffer = this.sink;
        if (encodedSize < byteString.size()) {
            // Huffman-coded form is shorter.
            Buffer huffmanBuffer = new Buffer();
            int[] huffmanCodes = HuffmanCodes.CODES;
            int byteCount = byteString.size();
            int bits = 0;
            long accumulator = 0;
            for (int i = 0; i < byteCount; i++) {
                int symbol = byteString.getByte(i);
                int code = huffmanCodes[symbol & 255];
                byte codeBitCount = HuffmanCodes.CODE_LENGTHS[symbol & 255];
                // Codes are appended at the accumulator's low end, and each full byte is written
                // from just above the bits still pending.
                accumulator = (accumulator << codeBitCount) | code;
                bits += codeBitCount;
                while (bits >= 8) {
                    bits -= 8;
                    huffmanBuffer.writeByte((int) (accumulator >> bits));
                }
            }
            if (bits > 0) {
                // A partial last byte is padded with 1 bits; with 3 bits pending the value is
                // shifted left 5 and ORed with 0x1F.
                huffmanBuffer.writeByte((int) ((accumulator << (8 - bits)) | (255 >>> bits)));
            }
            ByteString encoded = huffmanBuffer.readByteString(huffmanBuffer.size);
            // The 0x80 flag in the 7-bit length prefix marks Huffman coding; the plain form below
            // leaves it clear and is used whenever Huffman is not strictly shorter.
            writeInteger(encoded.size(), 127, 128);
            buffer.write(encoded);
        } else {
            writeInteger(byteString.size(), 127, 0);
            buffer.write(byteString);
        }
    }

    public final void writeHeaders(ArrayList headerBlock) throws EOFException {
        int headerIndex;
        int headerNameIndex;
        // A pending size update opens the block with pattern 0x20 and a 5-bit prefix: the smallest
        // size first if it fell below the limit, then the current limit.
        if (this.sizeUpdateRequired) {
            int smallestSize = this.minTableSize;
            if (smallestSize < this.maxTableSize) {
                writeInteger(smallestSize, 31, 32);
            }
            this.sizeUpdateRequired = false;
            this.minTableSize = Integer.MAX_VALUE;
            writeInteger(this.maxTableSize, 31, 32);
        }
        int size = headerBlock.size();
        int index = 0;
        while (index < size) {
            HeaderField hfield = (HeaderField) headerBlock.get(index);
            ByteString name = hfield.name.toAsciiLowercase();
            ByteString value = hfield.value;
            // Look for a match in the static table first, then in the dynamic table.
            Integer staticIndex = (Integer) StaticTable.nameToIndex.get(name);
            if (staticIndex != null) {
                int intValue = staticIndex.intValue();
                // nameToIndex is zero-based while HPACK indexes from 1. Values are compared only
                // for indices 2 to 7, against that entry and the next, so index 1 becomes 2 and a
                // value matching STATIC_TABLE[2] instead gives 3; otherwise only the name index is
                // kept.
                headerIndex = intValue + 1;
                headerNameIndex = headerIndex;
                if (2 <= headerIndex && headerIndex < 8) {
                    ByteString staticValue = StaticTable.STATIC_TABLE[intValue].value;
                    if (ChatUtilsKt.areEqual(staticValue, value)) {
                        headerIndex = intValue + 1;
                    } else {
                        ByteString nextStaticValue = StaticTable.STATIC_TABLE[headerIndex].value;
                        if (ChatUtilsKt.areEqual(nextStaticValue, value)) {
                            headerIndex = intValue + 2;
                        } else {
                            headerIndex = -1;
                        }
                    }
                } else {
                    headerIndex = -1;
                }
            } else {
                headerIndex = -1;
                headerNameIndex = -1;
            }
            if (headerIndex == -1) {
                // Scans from newest to oldest, the newest entry getting index STATIC_TABLE.length
                // + 1; a full match stops the scan, and the first name-only match is kept unless
                // the static table gave one.
                int j = this.headIndex + 1;
                int length = this.table.length;
                while (j < length) {
                    HeaderField[] headers = this.table;
                    HeaderField entry = headers[j];
                    entry.getClass();
                    if (ChatUtilsKt.areEqual(entry.name, name)) {
                        HeaderField sameEntry = this.table[j];
                        sameEntry.getClass();
                        if (ChatUtilsKt.areEqual(sameEntry.value, value)) {
                            int offset = j - this.headIndex;
                            headerIndex = offset + StaticTable.STATIC_TABLE.length;
                            break;
                        } else if (headerNameIndex == -1) {
                            headerNameIndex = (j - this.headIndex) + StaticTable.STATIC_TABLE.length;
                        }
                    }
                    j++;
                }
            }
            if (headerIndex != -1) {
                writeInteger(headerIndex, 127, 128);
            } else if (headerNameIndex == -1) {
                // 0x40 marks a literal with incremental indexing and a new name, so the field is
                // also inserted into the dynamic table.
                this.sink.writeByte(64);
                writeString(name);
                writeString(value);
                insert(hfield);
            } else {
                ByteString pseudoPrefix = HeaderField.PSEUDO_PREFIX;
                name.getClass();
                pseudoPrefix.getClass();
                // Pseudo-headers other than RESPONSE_STATUS use a 4-bit prefix without indexing
                // and are not inserted; other indexed names use a 6-bit prefix with pattern 0x40
                // and are inserted.
                if (name.startsWith(pseudoPrefix.size(), pseudoPrefix) && !ChatUtilsKt.areEqual(HeaderField.RESPONSE_STATUS, name)) {
                    writeInteger(headerNameIndex, 15, 0);
                    writeString(value);
                } else {
                    writeInteger(headerNameIndex, 63, 64);
                    writeString(value);
                    insert(hfield);
                }
            }
            index++;
        }
    }

    public final void writeInteger(int value, int prefixMask, int bits) {
        Buffer buffer = this.sink;
        // prefixMask is the all-ones prefix and bits the pattern above it: value 300 with prefix
        // 127 writes bits | 127, then 173 (low 7 bits of remainder 173 plus 0x80), then 1; a value
        // equal to prefixMask also takes the long form, ending with a 0 byte.
        if (value < prefixMask) {
            buffer.writeByte(value | bits);
        } else {
            // Remainder follows in 7-bit groups.
            buffer.writeByte(bits | prefixMask);
            int remainder = value - prefixMask;
            while (remainder >= 128) {
                buffer.writeByte((remainder & 127) | 128);
                remainder >>>= 7;
            }
            buffer.writeByte(remainder);
        }
    }
}
