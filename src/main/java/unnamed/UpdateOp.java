/*
 * One list-update operation: cmd is a bit-flag code (1 add, 2 remove, 4 update, 8 move), and
 * positionStart, itemCount and payload hold its arguments. For a move, itemCount holds the target
 * position. Equality compares the command, positions and payload; toString labels the command for
 * debugging.
 */
package unnamed;

public final class UpdateOp {
    public int cmd;
    public int positionStart;
    public Object payload;
    public int itemCount;

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof UpdateOp)) {
            return false;
        }
        UpdateOp op = (UpdateOp) o;
        if (this.cmd != op.cmd) {
            return false;
        }
        // Two moves between neighbouring positions count as equal when reversed: a move with start
        // 3 and count 4 equals one with start 4 and count 3, since abs(4-3) is 1 and the positions
        // are swapped.
        if (this.cmd == 8 && Math.abs(this.itemCount - this.positionStart) == 1 && this.itemCount == op.positionStart && this.positionStart == op.itemCount) {
            return true;
        }
        if (this.itemCount != op.itemCount || this.positionStart != op.positionStart) {
            return false;
        }
        Object payload = this.payload;
        if (payload != null) {
            if (!payload.equals(op.payload)) {
                return false;
            }
        } else if (op.payload != null) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // The payload is left out of the hash.
        return (((this.cmd * 31) + this.positionStart) * 31) + this.itemCount;
    }

    @Override
    public final String toString() {
        String cmdToString;
        StringBuilder builder = new StringBuilder();
        // Starts with the identity hash, so two equal operations still print differently.
        builder.append(Integer.toHexString(System.identityHashCode(this)));
        builder.append("[");
        switch (cmd) {
            case 1:
                cmdToString = "add";
                break;
            case 2:
                cmdToString = "rm";
                break;
            case 4:
                cmdToString = "up";
                break;
            case 8:
                cmdToString = "mv";
                break;
            default:
                cmdToString = "??";
                break;
        }
        builder.append(cmdToString);
        builder.append(",s:").append(positionStart);
        builder.append("c:").append(itemCount);
        builder.append(",p:").append(payload);
        builder.append("]");
        return builder.toString();
    }
}
