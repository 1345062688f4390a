/*
 * Callback base: subclasses must implement handle; onEvent defaults to empty.
 */
package unnamed;

public abstract class EventHandler {

    public abstract void handle(Object event);

    public void onEvent(Object event, int code) {
    }
}
