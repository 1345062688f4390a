package unnamed;

/**
 * Adds nothing to ConscryptProvider. Construction can still throw NoSuchMethodException.
 */
public final class ConstructorInvoker extends ConscryptProvider {
    public ConstructorInvoker(Class socketClass) throws NoSuchMethodException {
        super(socketClass);
    }
}
