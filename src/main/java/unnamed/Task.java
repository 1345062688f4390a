package unnamed;

/**
 * A computation with no argument that yields a value (the code's Function0).
 */
public interface Task {
    /**
     * The result is untyped: each caller casts it to what it expects.
     */
    Object invoke();
}
