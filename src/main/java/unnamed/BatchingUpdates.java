package unnamed;

import java.util.Objects;

/**
 * Joins runs of like updates into one before passing them on. lastEventType is 0 for none, 1 for
 * inserts, 2 for removals and 3 for changes; the diff that feeds it grows insert and removal runs
 * itself through the lastEvent fields.
 */
public final class BatchingUpdates {
    public final MultiCallback callback;
    public int lastEventType;
    /**
     * -1 until a run starts; the lastEvent fields are only read while lastEventType is nonzero.
     */
    public int lastEventPosition = -1;
    public int lastEventCount = -1;
    public Object lastEventPayload;

    public BatchingUpdates(MultiCallback callback) {
        this.callback = callback;
    }

    /**
     * Passes on the run being built, if any, and starts over.
     */
    public final void dispatchLastEvent() {
        switch (this.lastEventType) {
            case 1:
                this.callback.onInserted(this.lastEventPosition, this.lastEventCount);
                break;
            case 2:
                this.callback.onRemoved(this.lastEventPosition, this.lastEventCount);
                break;
            case 3:
                this.callback.onChanged(this.lastEventPosition, this.lastEventCount, this.lastEventPayload);
                break;
            default:
                // Nothing is pending.
                break;
        }
        // The payload is cleared so an old payload can never match the next change run.
        this.lastEventPayload = null;
        this.lastEventType = 0;
    }

    /**
     * A move is never joined: the run before it goes first.
     */
    public final void onMoved(int fromPosition, int toPosition) {
        // Flushing first keeps the callback seeing events in the order they arrived.
        dispatchLastEvent();
        this.callback.onMoved(fromPosition, toPosition);
    }

    /**
     * A change touching or overlapping the change run, with an equal payload, widens it: changes at
     * 4..5 then 6 give one change of 3 at 4. Anything else starts a new run.
     */
    public final void onChanged(int position, int count, Object payload) {
        // The end is exclusive: a run at 4 with count 2 ends at 6, so a change at 6 touches it.
        int lastEnd = this.lastEventPosition + this.lastEventCount;
        // Payloads compare with Objects.equals, so two null payloads can join.
        if (this.lastEventType == 3 && position <= lastEnd && position + count >= this.lastEventPosition && Objects.equals(payload, this.lastEventPayload)) {
            int start = Math.min(position, this.lastEventPosition);
            this.lastEventCount = Math.max(lastEnd, position + count) - start;
            this.lastEventPosition = start;
            return;
        }
        dispatchLastEvent();
        this.lastEventPosition = position;
        this.lastEventCount = count;
        this.lastEventPayload = payload;
        this.lastEventType = 3;
    }
}
