package unnamed;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The HPACK static table: index i + 1 on the wire is STATIC_TABLE[i]. nameToIndex maps each name
 * to the array index of its first entry.
 */
public final class StaticTable {
    /**
     * The order is part of the HPACK wire format: peers address entries by position, so nothing
     * may be inserted, moved or removed. There are 61 entries, wire indices 1 to 61; ":method"
     * "POST" is array index 2, wire index 3. An empty value marks an entry that supplies only the
     * header name.
     */
    public static final HeaderField[] STATIC_TABLE = {
            new HeaderField(":authority", ""),
            new HeaderField(":method", "GET"),
            new HeaderField(":method", "POST"),
            new HeaderField(":path", "/"),
            new HeaderField(":path", "/index.html"),
            new HeaderField(":scheme", "http"),
            new HeaderField(":scheme", "https"),
            new HeaderField(":status", "200"),
            new HeaderField(":status", "204"),
            new HeaderField(":status", "206"),
            new HeaderField(":status", "304"),
            new HeaderField(":status", "400"),
            new HeaderField(":status", "404"),
            new HeaderField(":status", "500"),
            new HeaderField("accept-charset", ""),
            new HeaderField("accept-encoding", "gzip, deflate"),
            new HeaderField("accept-language", ""),
            new HeaderField("accept-ranges", ""),
            new HeaderField("accept", ""),
            new HeaderField("access-control-allow-origin", ""),
            new HeaderField("age", ""),
            new HeaderField("allow", ""),
            new HeaderField("authorization", ""),
            new HeaderField("cache-control", ""),
            new HeaderField("content-disposition", ""),
            new HeaderField("content-encoding", ""),
            new HeaderField("content-language", ""),
            new HeaderField("content-length", ""),
            new HeaderField("content-location", ""),
            new HeaderField("content-range", ""),
            new HeaderField("content-type", ""),
            new HeaderField("cookie", ""),
            new HeaderField("date", ""),
            new HeaderField("etag", ""),
            new HeaderField("expect", ""),
            new HeaderField("expires", ""),
            new HeaderField("from", ""),
            new HeaderField("host", ""),
            new HeaderField("if-match", ""),
            new HeaderField("if-modified-since", ""),
            new HeaderField("if-none-match", ""),
            new HeaderField("if-range", ""),
            new HeaderField("if-unmodified-since", ""),
            new HeaderField("last-modified", ""),
            new HeaderField("link", ""),
            new HeaderField("location", ""),
            new HeaderField("max-forwards", ""),
            new HeaderField("proxy-authenticate", ""),
            new HeaderField("proxy-authorization", ""),
            new HeaderField("range", ""),
            new HeaderField("referer", ""),
            new HeaderField("refresh", ""),
            new HeaderField("retry-after", ""),
            new HeaderField("server", ""),
            new HeaderField("set-cookie", ""),
            new HeaderField("strict-transport-security", ""),
            new HeaderField("transfer-encoding", ""),
            new HeaderField("user-agent", ""),
            new HeaderField("vary", ""),
            new HeaderField("via", ""),
            new HeaderField("www-authenticate", ""),
    };

    /**
     * Holds array indices, so 1 must be added for the wire: ":status" maps to 7, wire 8, the "200"
     * entry.
     */
    public static final Map nameToIndex;

    static {
        // Sized to the table and keeps table order when iterated.
        LinkedHashMap map = new LinkedHashMap(STATIC_TABLE.length);
        for (int i = 0; i < STATIC_TABLE.length; i++) {
            // Repeated names (:method, :path, :scheme, :status) keep their first index.
            if (!map.containsKey(STATIC_TABLE[i].name)) {
                map.put(STATIC_TABLE[i].name, Integer.valueOf(i));
            }
        }
        // Read-only, so no caller can change the shared lookup.
        nameToIndex = Collections.unmodifiableMap(map);
    }
}
