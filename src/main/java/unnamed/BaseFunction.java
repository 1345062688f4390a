package unnamed;

/**
 * Base of the function objects that carry no state of their own.
 */
public abstract class BaseFunction extends AbstractFunction {
}
