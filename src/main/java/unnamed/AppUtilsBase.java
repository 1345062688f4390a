/*
 * Abstract subclass of ViewFactory that adds no members of its own.
 */
package unnamed;

public abstract class AppUtilsBase extends ViewFactory {
}
