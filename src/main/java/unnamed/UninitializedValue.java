package unnamed;

/**
 * Marks a LazyValue whose initializer has not run yet.
 */
public final class UninitializedValue {
    /**
     * equals is not overridden, so only this very instance matches the marker.
     */
    public static final UninitializedValue INSTANCE = new UninitializedValue();
}
