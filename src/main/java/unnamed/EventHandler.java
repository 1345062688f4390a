package unnamed;

/**
 * Base for event receivers; subclasses must implement handle.
 */
public abstract class EventHandler {

    public abstract void handle(Event event);

    /**
     * Does nothing unless a subclass overrides it.
     */
    public void onEvent(Event event, int code) {
    }
}
