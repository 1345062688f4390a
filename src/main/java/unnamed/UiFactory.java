package unnamed;

/**
 * The name several files give the shared view helpers; it declares no members of its own, so
 * every UiFactory.x call resolves to ViewFactory.x.
 */
public abstract class UiFactory extends ViewFactory {
}
