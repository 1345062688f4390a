/*
 * Node of a 256-way table: inner nodes have 256 children, leaves hold a key and a bit count.
 */
package unnamed;

public final class PrefixNode {
    public final PrefixNode[] children;
    public final int key;
    public final int bitCount;

    public PrefixNode(int i, int i2) {
        this.children = null;
        this.key = i;
        int i3 = i2 & 7;
        // Keeps the low three bits and turns 0 into 8, so 13 gives 5 and 16 gives 8.
        this.bitCount = i3 == 0 ? 8 : i3;
    }

    public PrefixNode() {
        this.children = new PrefixNode[256];
        this.key = 0;
        this.bitCount = 0;
    }
}
