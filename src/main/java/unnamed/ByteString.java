package unnamed;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**
 * An immutable sequence of bytes. data is shared with callers that read it directly and must
 * never be written to.
 */
public final class ByteString implements ByteSequence, Comparable {
    /**
     * One shared instance for every empty string.
     */
    public static final ByteString EMPTY = new ByteString(new byte[0]);

    public final byte[] data;
    /**
     * 0 means not yet computed; a string whose hash really is 0 recomputes it on every call.
     */
    public transient int hashCode;
    public transient String utf8;

    /**
     * The array is kept, not copied; of() clones and encodeUtf8 passes the new array from
     * getBytes.
     */
    public ByteString(byte[] data) {
        this.data = data;
    }

    public static ByteString of(byte... data) {
        return new ByteString(data.clone());
    }

    public static ByteString encodeUtf8(String s) {
        ByteString byteString = new ByteString(s.getBytes(StandardCharsets.UTF_8));
        // Seeds the cache so utf8() returns the given string without decoding.
        byteString.utf8 = s;
        return byteString;
    }

    /**
     * Two hex digits a byte, either case. An odd length or a non-hex character is an
     * IllegalArgumentException.
     */
    public static ByteString decodeHex(String hex) {
        if (hex.length() % 2 != 0) {
            throw new IllegalArgumentException("Unexpected hex string: " + hex);
        }
        byte[] result = new byte[hex.length() / 2];
        for (int i = 0; i < result.length; i++) {
            // For "7F": 7 << 4 = 112, plus 15 gives 127.
            int high = hexDigit(hex.charAt(i * 2)) << 4;
            int low = hexDigit(hex.charAt(i * 2 + 1));
            // Values above 127 wrap to negative bytes; "FF" gives -1.
            result[i] = (byte) (high + low);
        }
        return new ByteString(result);
    }

    private static int hexDigit(char c) {
        if (c >= '0' && c <= '9') {
            return c - '0';
        }
        if (c >= 'a' && c <= 'f') {
            return c - 'a' + 10;
        }
        if (c >= 'A' && c <= 'F') {
            return c - 'A' + 10;
        }
        throw new IllegalArgumentException("Unexpected hex digit: " + c);
    }

    @Override
    public int size() {
        return this.data.length;
    }

    @Override
    public byte getByte(int index) {
        return this.data[index];
    }

    public String utf8() {
        String result = this.utf8;
        if (result == null) {
            result = new String(this.data, StandardCharsets.UTF_8);
            this.utf8 = result;
        }
        return result;
    }

    public String hex() {
        byte[] digits = BufferUtils.hexDigits;
        char[] result = new char[this.data.length * 2];
        int c = 0;
        for (byte b : this.data) {
            // b >> 4 sign-extends negative bytes; & 15 keeps only the nibble, so -1 gives the
            // digits at 15 and 15.
            result[c++] = (char) digits[(b >> 4) & 15];
            result[c++] = (char) digits[b & 15];
        }
        return new String(result);
    }

    /**
     * Standard Base64 with padding.
     */
    public String base64() {
        byte[] map = Base64Alphabet.STANDARD_ALPHABET;
        byte[] in = this.data;
        // Every started group of three bytes becomes four characters: 4 bytes give (4 + 2) / 3 * 4
        // = 8.
        char[] out = new char[(in.length + 2) / 3 * 4];
        int index = 0;
        // The last multiple of three: for 7 bytes end is 6 and one byte is left over.
        int end = in.length - in.length % 3;
        int i = 0;
        while (i < end) {
            int b0 = in[i++] & 255;
            int b1 = in[i++] & 255;
            int b2 = in[i++] & 255;
            // Three bytes are 24 bits, split into four 6-bit alphabet indexes.
            out[index++] = (char) map[b0 >> 2];
            out[index++] = (char) map[((b0 & 3) << 4) | (b1 >> 4)];
            out[index++] = (char) map[((b1 & 15) << 2) | (b2 >> 6)];
            out[index++] = (char) map[b2 & 63];
        }
        // One or two bytes left over are padded to a full group of four characters.
        int rest = in.length - end;
        if (rest == 1) {
            int b0 = in[i] & 255;
            out[index++] = (char) map[b0 >> 2];
            out[index++] = (char) map[(b0 & 3) << 4];
            out[index++] = '=';
            out[index] = '=';
        } else if (rest == 2) {
            int b0 = in[i] & 255;
            int b1 = in[i + 1] & 255;
            out[index++] = (char) map[b0 >> 2];
            out[index++] = (char) map[((b0 & 3) << 4) | (b1 >> 4)];
            out[index++] = (char) map[(b1 & 15) << 2];
            out[index] = '=';
        }
        return new String(out);
    }

    public ByteString sha1() {
        return digest("SHA-1");
    }

    private ByteString digest(String algorithm) {
        try {
            return new ByteString(MessageDigest.getInstance(algorithm).digest(this.data));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-1, so this is not expected to happen.
            throw new AssertionError(e);
        }
    }

    /**
     * Returns this when there is nothing to change, else a copy with A-Z lowered.
     */
    public ByteString toAsciiLowercase() {
        return changeAsciiCase('A', 'Z', 32);
    }

    private ByteString changeAsciiCase(char first, char last, int delta) {
        byte[] copy = null;
        for (int i = 0; i < this.data.length; i++) {
            byte b = this.data[i];
            // The byte is signed, so bytes of 128 and above are negative and never match; only
            // ASCII changes.
            if (b >= first && b <= last) {
                if (copy == null) {
                    // The copy is made only on the first change, so an unchanged string allocates
                    // nothing.
                    copy = this.data.clone();
                }
                copy[i] = (byte) (b + delta);
            }
        }
        return copy == null ? this : new ByteString(copy);
    }

    public ByteString substring(int beginIndex, int endIndex) {
        if (beginIndex < 0 || endIndex > this.data.length || endIndex < beginIndex) {
            throw new IllegalArgumentException("substring(" + beginIndex + ", " + endIndex + ") of size " + this.data.length);
        }
        if (beginIndex == 0 && endIndex == this.data.length) {
            // The whole range needs no copy because the bytes never change.
            return this;
        }
        return new ByteString(Arrays.copyOfRange(this.data, beginIndex, endIndex));
    }

    /**
     * True when the first byteCount bytes of this and prefix are equal.
     */
    public boolean startsWith(int byteCount, ByteString prefix) {
        // False when either string is shorter than byteCount.
        return rangeEquals(0, prefix, 0, byteCount);
    }

    public boolean rangeEquals(int offset, ByteString other, int otherOffset, int byteCount) {
        // Swaps the two sides to reuse the array form, whose bounds check covers both ranges.
        return other.rangeEquals(otherOffset, this.data, offset, byteCount);
    }

    /**
     * False, rather than an exception, when either range runs out of bounds.
     */
    public boolean rangeEquals(int offset, byte[] other, int otherOffset, int byteCount) {
        if (offset < 0 || otherOffset < 0 || byteCount < 0
                || offset > this.data.length - byteCount || otherOffset > other.length - byteCount) {
            return false;
        }
        for (int i = 0; i < byteCount; i++) {
            if (this.data[offset + i] != other[otherOffset + i]) {
                return false;
            }
        }
        return true;
    }

    public void write(Buffer buffer, int offset, int byteCount) {
        buffer.write(this.data, offset, byteCount);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        // Compares contents, as hashCode does through Arrays.hashCode.
        return other instanceof ByteString && Arrays.equals(((ByteString) other).data, this.data);
    }

    @Override
    public int hashCode() {
        int result = this.hashCode;
        if (result == 0) {
            result = Arrays.hashCode(this.data);
            this.hashCode = result;
        }
        return result;
    }

    /**
     * Orders by unsigned bytes; a prefix sorts before the longer string.
     */
    @Override
    public int compareTo(Object o) {
        ByteString other = (ByteString) o;
        int size = Math.min(size(), other.size());
        for (int i = 0; i < size; i++) {
            // & 255 makes bytes of 128 and above sort after the bytes below 128.
            int a = getByte(i) & 255;
            int b = other.getByte(i) & 255;
            if (a != b) {
                return a < b ? -1 : 1;
            }
        }
        // A common prefix falls through to length: "ab" sorts before "abc".
        return Integer.compare(size(), other.size());
    }

    @Override
    public String toString() {
        if (this.data.length == 0) {
            return "[size=0]";
        }
        // Text is shown only when it decodes cleanly and has no control characters.
        String text = utf8();
        boolean printable = text.indexOf('\uFFFD') < 0 && text.length() <= 64;
        for (int i = 0; printable && i < text.length(); i++) {
            char c = text.charAt(i);
            if (Character.isISOControl(c) && c != '\n' && c != '\r' && c != '\t') {
                printable = false;
            }
        }
        if (printable) {
            // Backslashes are escaped first, so the backslashes added by the later replacements
            // are not doubled.
            return "[text=" + text.replace("\\", "\\\\").replace("\n", "\\n").replace("\r", "\\r") + "]";
        }
        if (this.data.length <= 64) {
            return "[hex=" + hex() + "]";
        }
        // Longer data shows its size and only the first 64 bytes.
        return "[size=" + this.data.length + " hex=" + substring(0, 64).hex() + "…]";
    }
}
