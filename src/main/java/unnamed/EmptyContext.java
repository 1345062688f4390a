/*
 * Serializable value with two shared instances, DEFAULT of kind 0 and EMPTY of kind 1. Kind 1
 * reports hash code 0 and a fixed name from toString; any other kind keeps Object's identity hash
 * and text. equals is not overridden, so instances compare by identity.
 */
package unnamed;

import java.io.Serializable;

public final class EmptyContext implements Serializable {
    public static final EmptyContext DEFAULT = new EmptyContext(0);
    public static final EmptyContext EMPTY = new EmptyContext(1);
    public final int kind;

    public EmptyContext(int kind) {
        this.kind = kind;
    }

    @Override
    public int hashCode() {
        switch (kind) {
            case 1:
                return 0;
            default:
                return super.hashCode();
        }
    }

    @Override
    public String toString() {
        switch (kind) {
            case 1:
                return "EmptyCoroutineContext";
            default:
                return super.toString();
        }
    }
}
