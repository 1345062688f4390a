package unnamed;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The header list of a request or response: names and values in alternating slots, in the order
 * received. ChatUi.headersOf checks and builds one; TypedContainer kind 5 is its builder.
 */
public final class Headers {
    public final String[] namesAndValues;

    public Headers(String[] namesAndValues) {
        this.namesAndValues = namesAndValues;
    }

    /**
     * Returns the last value under name, compared ignoring case, or null.
     */
    public String get(String name) {
        String[] pairs = this.namesAndValues;
        // Starts at the last name slot and walks backward, so a repeated name yields its latest
        // value.
        for (int i = pairs.length - 2; i >= 0; i -= 2) {
            if (name.equalsIgnoreCase(pairs[i])) {
                return pairs[i + 1];
            }
        }
        return null;
    }

    public String name(int index) {
        return this.namesAndValues[index * 2];
    }

    public String value(int index) {
        return this.namesAndValues[index * 2 + 1];
    }

    public int size() {
        // Two slots per header: 6 slots make 3 headers.
        return this.namesAndValues.length / 2;
    }

    /**
     * A builder holding these lines, for a copy to change.
     */
    public TypedContainer newBuilder() {
        TypedContainer builder = new TypedContainer(5);
        // Copies the slots into the builder's list, so edits to the builder leave this array
        // unchanged.
        Collections.addAll((ArrayList) builder.data, this.namesAndValues);
        return builder;
    }
}
