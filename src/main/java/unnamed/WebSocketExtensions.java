/*
 * Immutable result of parsing a server's WebSocket extension answer, with value equality over all
 * six fields. parse reads every Sec-WebSocket-Extensions header, fills in the permessage-deflate
 * parameters and records anything unexpected in unknownValues; isAcceptable then decides from
 * those values whether the answer can be used.
 */
package unnamed;

public final class WebSocketExtensions {
    public final boolean perMessageDeflate;
    /**
     * Null when the server sent no valid client_max_window_bits; serverMaxWindowBits works the
     * same way.
     */
    public final Integer clientMaxWindowBits;
    public final boolean clientNoContextTakeover;
    public final Integer serverMaxWindowBits;
    public final boolean serverNoContextTakeover;
    /**
     * Set for any extension, parameter, repeat or value that parse did not accept.
     */
    public final boolean unknownValues;

    public WebSocketExtensions(boolean perMessageDeflate, Integer clientWindow, boolean clientNoCtx, Integer serverWindow, boolean serverNoCtx, boolean unknownValues) {
        this.perMessageDeflate = perMessageDeflate;
        this.clientMaxWindowBits = clientWindow;
        this.clientNoContextTakeover = clientNoCtx;
        this.serverMaxWindowBits = serverWindow;
        this.serverNoContextTakeover = serverNoCtx;
        this.unknownValues = unknownValues;
    }

    @Override
    public final boolean equals(Object other) {
        // The Integer fields are compared through ChatUtilsKt.areEqual and the booleans directly,
        // in declaration order.
        if (this == other) {
            return true;
        } else if (!(other instanceof WebSocketExtensions)) {
            return false;
        } else {
            WebSocketExtensions ws = (WebSocketExtensions) other;
            if (this.perMessageDeflate != ws.perMessageDeflate) {
                return false;
            } else if (!ChatUtilsKt.areEqual(this.clientMaxWindowBits, ws.clientMaxWindowBits)) {
                return false;
            } else if (this.clientNoContextTakeover != ws.clientNoContextTakeover) {
                return false;
            } else if (!ChatUtilsKt.areEqual(this.serverMaxWindowBits, ws.serverMaxWindowBits)) {
                return false;
            } else if (this.serverNoContextTakeover != ws.serverNoContextTakeover) {
                return false;
            } else {
                return this.unknownValues == ws.unknownValues;
            }
        }
    }

    @Override
    public final int hashCode() {
        // Combines the six fields in declaration order with multiplier 31, null windows adding 0,
        // so objects equal under equals hash alike.
        int result = perMessageDeflate ? 1 : 0;
        result = result * 31;
        result += clientMaxWindowBits == null ? 0 : clientMaxWindowBits.hashCode();
        result *= 31;
        result += clientNoContextTakeover ? 1 : 0;
        result *= 31;
        result += serverMaxWindowBits == null ? 0 : serverMaxWindowBits.hashCode();
        result *= 31;
        result += serverNoContextTakeover ? 1 : 0;
        result *= 31;
        result += unknownValues ? 1 : 0;
        return result;
    }

    @Override
    public final String toString() {
        return "WebSocketExtensions(perMessageDeflate=" + perMessageDeflate +
                ", clientMaxWindowBits=" + clientMaxWindowBits +
                ", clientNoContextTakeover=" + clientNoContextTakeover +
                ", serverMaxWindowBits=" + serverMaxWindowBits +
                ", serverNoContextTakeover=" + serverNoContextTakeover +
                ", unknownValues=" + unknownValues + ")";
    }

    /**
     * What the server's Sec-WebSocket-Extensions headers agreed to. Anything other than one
     * permessage-deflate with known parameters, each at most once and well formed, sets
     * unknownValues.
     */
    public static WebSocketExtensions parse(Headers headers) {
        boolean deflate = false;
        Integer clientWindow = null;
        boolean clientNoCtx = false;
        Integer serverWindow = null;
        boolean serverNoCtx = false;
        boolean unknown = false;
        for (int i = 0; i < headers.size(); i++) {
            // Header names match ignoring case, and every matching header is read, so parameters
            // spread over several headers are combined.
            if (!headers.name(i).equalsIgnoreCase("Sec-WebSocket-Extensions")) {
                continue;
            }
            // Extensions are separated by commas, an extension's parameters by semicolons.
            for (String extension : headers.value(i).split(",")) {
                String[] parts = extension.split(";");
                // Other extensions set unknown, and their parameters are not read.
                if (!parts[0].trim().equalsIgnoreCase("permessage-deflate")) {
                    unknown = true;
                    continue;
                }
                // A second permessage-deflate sets unknown; its parameters are still read and can
                // override earlier values.
                if (deflate) {
                    unknown = true;
                }
                deflate = true;
                for (int p = 1; p < parts.length; p++) {
                    String parameter = parts[p];
                    int equals = parameter.indexOf('=');
                    // Without '=' the whole piece is the name and the value is null;
                    // "client_max_window_bits = 10" gives the name client_max_window_bits and the
                    // value "10" after trimming.
                    String name = (equals == -1 ? parameter : parameter.substring(0, equals)).trim();
                    String value = equals == -1 ? null : parameter.substring(equals + 1).trim();
                    // A quoted value counts without its quotes.
                    if (value != null && value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                        value = value.substring(1, value.length() - 1);
                    }
                    // A repeat, a missing value, or one outside 8 to 15 sets unknown; a quoted
                    // "12" counts as 12 once the quotes come off.
                    if (name.equalsIgnoreCase("client_max_window_bits")) {
                        unknown |= clientWindow != null;
                        clientWindow = windowBits(value);
                        unknown |= clientWindow == null;
                    } else if (name.equalsIgnoreCase("client_no_context_takeover")) {
                        // The no-context-takeover flags take no value: a value or a second
                        // occurrence sets unknown, though the flag is still set.
                        unknown |= clientNoCtx || value != null;
                        clientNoCtx = true;
                    } else if (name.equalsIgnoreCase("server_max_window_bits")) {
                        unknown |= serverWindow != null;
                        serverWindow = windowBits(value);
                        unknown |= serverWindow == null;
                    } else if (name.equalsIgnoreCase("server_no_context_takeover")) {
                        unknown |= serverNoCtx || value != null;
                        serverNoCtx = true;
                    } else {
                        // Any other parameter name sets unknown.
                        unknown = true;
                    }
                }
            }
        }
        // With no matching header every field keeps its default, giving deflate false and unknown
        // false.
        return new WebSocketExtensions(deflate, clientWindow, clientNoCtx, serverWindow, serverNoCtx, unknown);
    }

    // A window size in bits (8 to 15), or null when missing or not a number in that range.
    private static Integer windowBits(String value) {
        if (value == null) {
            return null;
        }
        try {
            int bits = Integer.parseInt(value);
            // "7" and "16" give null just as "abc" does.
            return bits >= 8 && bits <= 15 ? Integer.valueOf(bits) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Whether the client can work with this answer: every value understood, and no smaller
     * window asked of our compressor, which always uses 15 bits.
     */
    public final boolean isAcceptable() {
        // serverMaxWindowBits may be any accepted value; with no extension header at all the
        // answer is acceptable, while client_max_window_bits=10 makes it unacceptable.
        return !this.unknownValues && (this.clientMaxWindowBits == null || this.clientMaxWindowBits.intValue() == 15);
    }
}
