/*
 * Abstract subclass of ViewFactory that declares no members of its own.
 */
package unnamed;

public abstract class BaseActivityHelper extends ViewFactory {
}
