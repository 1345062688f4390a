package unnamed;

/**
 * Value holder for per-message-deflate negotiation parameters. A null window-bits field means that
 * parameter was not given.
 */
public final class WebSocketExtensions {
    public final boolean perMessageDeflate;
    public final Integer clientMaxWindowBits;
    public final boolean clientNoContextTakeover;
    public final Integer serverMaxWindowBits;
    public final boolean serverNoContextTakeover;
    /**
     * Set when a parameter value could not be understood. It is part of equality, so two results
     * that differ only in this flag are not equal.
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

    /**
     * Compares fields one by one. Window bits use a null-aware comparison, so two absent values
     * count as equal.
     */
    @Override
    public final boolean equals(Object other) {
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
        // Standard 31-multiplier hash over the same fields equals uses, so the equals and hashCode
        // contract holds.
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
}
