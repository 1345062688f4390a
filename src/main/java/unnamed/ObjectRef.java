package unnamed;

/**
 * A mutable object reference shared between a screen and the callbacks it creates (a captured
 * local that lambdas can write). Callers always build kind 0.
 */
public final class ObjectRef implements java.io.Serializable {
    public final int kind;
    /**
     * Starts null and is not synchronized; writers and readers share it directly.
     */
    public Object value;

    public ObjectRef(int kind) {
        this.kind = kind;
    }
}
