package unnamed;

/**
 * Base of the function objects built from lambdas.
 */
public abstract class AbstractFunction {
}
