package unnamed;

import java.util.Locale;

/**
 * Log lines for HTTP/2 frames: direction, stream id, length, type and flags.
 */
public final class FrameFormatter {
    // The connection preface a client sends before its first frame.
    public static final ByteString PREFIX = ByteString.encodeUtf8("PRI * HTTP/2.0\r\n\r\nSM\r\n\r\n");

    public static final String[] TYPES = {"DATA", "HEADERS", "PRIORITY", "RST_STREAM", "SETTINGS", "PUSH_PROMISE", "PING", "GOAWAY", "WINDOW_UPDATE", "CONTINUATION"};

    /**
     * For example "<< 0x00000003    42 HEADERS       flags=0x04". Unknown types show as hex.
     */
    public static String formatFrame(boolean inbound, int streamId, int length, int type, int flags) {
        // Types 0 to 9 name themselves. Type 10 shows as 0x0a.
        String typeName = type >= 0 && type < TYPES.length ? TYPES[type] : String.format(Locale.US, "0x%02x", type);
        // Stream id in 8 hex digits, length right-aligned in 5, and type name left-aligned in 13.
        return String.format(Locale.US, "%s 0x%08x %5d %-13s flags=0x%02x", inbound ? "<<" : ">>", streamId, length, typeName, flags);
    }
}
