/*
 * Abstract base for panels whose subclasses supply settings and handle events and actions; the
 * no-argument constructor passes a new WindowInsetsHolder to the other constructor.
 */
package unnamed;

public abstract class AbstractPanel {
    public AbstractPanel(final WindowInsetsHolder settings) {
    }

    public abstract WindowInsetsHolder getSettings();
    public abstract void onEvent(final InsetsValue event);
    public abstract void onAction(final InsetsValue action);

    public final void refresh() {
    }

    public AbstractPanel() {
        this(new WindowInsetsHolder());
    }
}
