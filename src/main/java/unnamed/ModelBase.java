/*
 * Abstract subclass of ViewFactory that declares no members of its own.
 */
package unnamed;

public abstract class ModelBase extends ViewFactory {
}
