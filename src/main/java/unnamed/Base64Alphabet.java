/*
 * Holds the bytes of the standard 64-character Base64 alphabet, built once in the static
 * initializer through ByteString.
 */
package unnamed;

public abstract class Base64Alphabet {
    public static final byte[] STANDARD_ALPHABET;

    static {
        STANDARD_ALPHABET = ByteString.encodeUtf8("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/").data;
        ByteString.encodeUtf8("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_");
    }
}
