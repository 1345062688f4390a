package unnamed;

/**
 * Adds nothing to Platform and only gives it a concrete, final type: the plain JDK platform.
 */
public final class JdkPlatform extends Platform {}
