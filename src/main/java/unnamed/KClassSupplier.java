package unnamed;

/**
 * Marks a class reference that wraps a Java class.
 */
public interface KClassSupplier {
}
