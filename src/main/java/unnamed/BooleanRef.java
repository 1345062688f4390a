package unnamed;

/**
 * A mutable boolean shared between a screen and the callbacks it creates (a captured local that
 * lambdas can write).
 */
public final class BooleanRef implements java.io.Serializable {
    /**
     * A plain field with no synchronization; writes from other threads need their own ordering.
     */
    public boolean value;
}
