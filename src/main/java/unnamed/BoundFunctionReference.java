package unnamed;

/**
 * A reference to a method bound to its receiver: the receiver, the class that declares the
 * method, its name and signature, and flags.
 */
public abstract class BoundFunctionReference {
    /**
     * Fixed at construction; every call through this reference uses the same receiver.
     */
    public final Object receiver;
    public final Class owner;
    public final String name;
    public final String signature;
    public final int flags;

    public BoundFunctionReference(Object receiver, Class owner, String name, String signature, int flags) {
        this.receiver = receiver;
        this.owner = owner;
        this.name = name;
        this.signature = signature;
        this.flags = flags;
    }
}
