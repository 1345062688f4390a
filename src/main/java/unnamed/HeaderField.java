package unnamed;

/**
 * One HPACK header field. size is the field's size as the dynamic table counts it: the name and
 * value bytes plus 32 bytes of overhead.
 */
public final class HeaderField {
    // Names starting with ':' are pseudo-headers.
    public static final ByteString PSEUDO_PREFIX = ByteString.encodeUtf8(":");
    public static final ByteString RESPONSE_STATUS = ByteString.encodeUtf8(":status");

    public final ByteString name;
    public final ByteString value;
    public final int size;

    public HeaderField(ByteString name, ByteString value) {
        this.name = name;
        this.value = value;
        // Example: name ":status" (7 bytes) and value "200" (3 bytes) give 32 + 7 + 3 = 42.
        this.size = 32 + name.size() + value.size();
    }

    public HeaderField(String name, String value) {
        this(ByteString.encodeUtf8(name), ByteString.encodeUtf8(value));
    }

    @Override
    public final String toString() {
        // Both parts are decoded as UTF-8, for display only.
        return this.name.utf8() + ": " + this.value.utf8();
    }
}
