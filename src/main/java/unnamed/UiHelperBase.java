/*
 * Abstract subclass of ViewFactory that adds no members.
 */
package unnamed;

public abstract class UiHelperBase extends ViewFactory {
}
