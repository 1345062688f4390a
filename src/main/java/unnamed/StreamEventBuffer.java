/*
 * Collects per-stream completion state in pending and turns it into JSON events for sink. flush
 * drains pending under the instance lock and passes the events to sink. close marks the buffer
 * closed and empties pending, after which flush does nothing. Both paths pass flushTask to
 * scheduler and reset scheduled.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;

import org.json.JSONObject;

public final class StreamEventBuffer {
    public final CallbackHandler handler;
    public final PostedRunnable flushTask;
    public final CallbackHandler scheduler;
    public final ResultAction sink;
    /**
     * Insertion-ordered map of MessageBuffer values, so events come out in the order their keys
     * were first added.
     */
    public final LinkedHashMap pending = new LinkedHashMap();
    public boolean scheduled;
    public boolean closed;

    public StreamEventBuffer(CallbackHandler handler, CallbackHandler scheduler, ResultAction resultAction) {
        this.handler = handler;
        this.scheduler = scheduler;
        this.sink = resultAction;
        this.flushTask = new PostedRunnable(2, this);
    }

    /**
     * sink is skipped when the buffer is closed or when nothing was pending, so it never receives
     * an empty list.
     */
    public final synchronized void flush() {
        if (this.closed) {
            return;
        }
        ArrayList<JSONObject> drain = drain();
        ArrayList<JSONObject> events = drain.isEmpty() ? null : drain;
        if (events != null) {
            this.sink.invoke(events);
        }
    }

    /**
     * flush holds the instance lock while calling this, and each call empties pending.
     */
    public final ArrayList<JSONObject> drain() {
        try {
            this.scheduler.invoke(this.flushTask);
            this.scheduled = false;
            LinkedHashMap linkedHashMap = this.pending;
            Collection<MessageBuffer> values = linkedHashMap.values();
            ArrayList<JSONObject> events = new ArrayList<>(CollectionUtils.sizeOrDefault(values));
            for (MessageBuffer pendingStream : values) {
                JSONObject jSONObject = pendingStream.json;
                StringBuilder sb = pendingStream.textBuffer;
                // Each buffer's JSON must already contain chatThreadUserEvents.completionStream,
                // or getJSONObject throws.
                JSONObject jSONObject2 = jSONObject.getJSONObject("chatThreadUserEvents").getJSONObject("completionStream");
                jSONObject2.put("reasoningDelta", pendingStream.outputBuffer.toString());
                // A finished stream sends its full text as contentSnapshot with an empty delta. An
                // unfinished one sends the text as contentDelta and removes any earlier snapshot.
                // reasoningDelta always carries the output buffer.
                if (pendingStream.finished) {
                    jSONObject2.put("contentSnapshot", sb.toString());
                    jSONObject2.put("contentDelta", "");
                } else {
                    jSONObject2.remove("contentSnapshot");
                    jSONObject2.put("contentDelta", sb.toString());
                }
                events.add(pendingStream.json);
            }
            // Clearing after the loop means each buffered event is emitted once.
            linkedHashMap.clear();
            return events;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public final synchronized void close() {
        this.closed = true;
        this.scheduler.invoke(this.flushTask);
        this.scheduled = false;
        this.pending.clear();
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
