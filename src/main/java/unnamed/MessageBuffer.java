/*
 * Holds a JSON object and a name with two StringBuilders that start empty and a finished flag that
 * starts false.
 */
package unnamed;

import org.json.JSONObject;

public final class MessageBuffer {
    public final JSONObject json;
    public final String name;
    public final StringBuilder textBuffer;
    public final StringBuilder outputBuffer;
    public boolean finished;

    public MessageBuffer(JSONObject json, String name) {
        this.json = json;
        this.name = name;
        this.textBuffer = new StringBuilder();
        this.outputBuffer = new StringBuilder();
    }
}
