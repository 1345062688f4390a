package unnamed;

/**
 * The HPACK Huffman code (RFC 7541, appendix B). The code is canonical, so the bit lengths alone
 * define it: symbols sorted by length, then by value, take consecutive codes, shifted left each
 * time the length grows. CODES[b] holds the CODE_LENGTHS[b] low bits of byte b's code.
 */
public final class HuffmanCodes {
    public static final byte[] CODE_LENGTHS = {
            13, 23, 28, 28, 28, 28, 28, 28, 28, 24, 30, 28, 28, 30, 28, 28,
            28, 28, 28, 28, 28, 28, 30, 28, 28, 28, 28, 28, 28, 28, 28, 28,
            6, 10, 10, 12, 13, 6, 8, 11, 10, 10, 8, 11, 8, 6, 6, 6,
            5, 5, 5, 6, 6, 6, 6, 6, 6, 6, 7, 8, 15, 6, 12, 10,
            13, 6, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7,
            7, 7, 7, 7, 7, 7, 7, 7, 8, 7, 8, 13, 19, 13, 14, 6,
            15, 5, 6, 5, 6, 5, 6, 6, 6, 5, 7, 7, 6, 6, 6, 5,
            6, 7, 6, 5, 5, 6, 7, 7, 7, 7, 7, 15, 11, 14, 13, 28,
            20, 22, 20, 20, 22, 22, 22, 23, 22, 23, 23, 23, 23, 23, 24, 23,
            24, 24, 22, 23, 24, 23, 23, 23, 23, 21, 22, 23, 22, 23, 23, 24,
            22, 21, 20, 22, 22, 23, 23, 21, 23, 22, 22, 24, 21, 22, 23, 23,
            21, 21, 22, 21, 23, 22, 23, 23, 20, 22, 22, 22, 23, 22, 22, 23,
            26, 26, 20, 19, 22, 23, 22, 25, 26, 26, 26, 27, 27, 26, 24, 25,
            19, 21, 26, 27, 27, 26, 27, 24, 21, 21, 26, 26, 28, 27, 27, 27,
            20, 24, 20, 21, 22, 21, 21, 23, 22, 22, 25, 25, 24, 24, 26, 23,
            26, 27, 26, 26, 27, 27, 27, 27, 27, 28, 27, 27, 27, 27, 27, 26,
    };

    public static final int[] CODES = new int[256];

    static {
        int code = 0;
        int length = 0;
        // Lengths run from 5 to 30 bits; each pass hands out the codes of one length.
        for (int bits = 1; bits <= 30; bits++) {
            for (int symbol = 0; symbol < 256; symbol++) {
                if (CODE_LENGTHS[symbol] == bits) {
                    // The running code shifts left by the growth in length. For example, two 5-bit
                    // symbols get 0 and 1; the next code, 2, becomes 4 (000100) for a 6-bit
                    // symbol.
                    code <<= bits - length;
                    length = bits;
                    // The longest code is 30 bits, so it fits in an int.
                    CODES[symbol] = code;
                    code++;
                }
            }
        }
    }
}
