package unnamed;

/**
 * Adds nothing to BaseTrustManager and only gives it a concrete, final type.
 */
public final class ConfigurableTrustManager extends BaseTrustManager {}
