package unnamed;

/**
 * HTTP/2 SETTINGS values by identifier (1 header table size, 2 enable push, 3 max concurrent
 * streams, 4 initial window size (kept in slot 7), 5 max frame size, 6 max header list size).
 * Bit i of setFlags marks slot i as present.
 */
public final class Http2Settings {
    public int setFlags;
    public final int[] values = new int[10];

    public final Http2Settings set(int id, int value) {
        // Ids outside 0..9 are dropped without an error.
        if (id >= 0 && id < this.values.length) {
            // Example: set(5, 32768) sets bit 32 of setFlags and stores 32768 in slot 5.
            this.setFlags |= 1 << id;
            this.values[id] = value;
        }
        return this;
    }

    public final boolean isSet(int id) {
        return ((1 << id) & this.setFlags) != 0;
    }

    /**
     * The flow-control window each new stream starts with; 65535 until the peer says otherwise.
     */
    public final int initialWindowSize() {
        // Reads slot 7, the slot that holds the initial window size.
        return isSet(7) ? this.values[7] : 65535;
    }

    public final int maxFrameSize(int defaultValue) {
        // Keeps the caller's default when the peer sent no limit.
        return isSet(5) ? this.values[5] : defaultValue;
    }
}
