package unnamed;

/**
 * A computation from one argument to a value (the code's Function1).
 */
public interface Function1 {
    /**
     * The argument and the result are untyped, so each caller casts them to the types it expects.
     */
    Object invoke(Object arg);
}
