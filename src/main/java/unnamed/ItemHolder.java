package unnamed;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * One adapter item bound to its view. flags: 1 bound, 2 changed since bound, 4 invalid (rebind
 * from the pool), 8 removed from the adapter, 32 taken back from the scrap, 128 ignored, 256
 * detached for the current layout, 512 position unknown after a full data change, 1024 changed
 * with no payload (a full rebind).
 */
public final class ItemHolder {
    public final View view;
    /**
     * -1 means no position; resetInternal puts it back to this.
     */
    public int position = -1;
    public long itemId = -1L;
    public int itemViewType;
    public int flags;
    public List payloads;
    public List unmodifiablePayloads;
    // True while the holder sits in the recycler's scrap for the current layout.
    public boolean inScrap;
    // setRecyclable(false) calls not yet undone; the holder is kept out of the pool while above 0.
    public int notRecyclableCount;
    public int pendingAccessibilityState = -1;
    public int wasImportantBeforeHidden;

    public ItemHolder(View view) {
        this.view = view;
    }

    public final void addFlags(int flags) {
        // Bits are only added here. clearPayloads drops 1024 and resetInternal clears them all.
        this.flags |= flags;
    }

    public final boolean isBound() {
        return (this.flags & 1) != 0;
    }

    public final boolean needsUpdate() {
        return (this.flags & 2) != 0;
    }

    public final boolean isInvalid() {
        return (this.flags & 4) != 0;
    }

    public final boolean isRemoved() {
        return (this.flags & 8) != 0;
    }

    public final boolean shouldIgnore() {
        return (this.flags & 128) != 0;
    }

    public final boolean isTmpDetached() {
        return (this.flags & 256) != 0;
    }

    /**
     * Moves the holder by offset positions. The list keeps no separate pre-layout position, so
     * applyToPreLayout changes nothing more. The view's params are marked for an update.
     */
    public final void offsetPosition(int offset, boolean applyToPreLayout) {
        this.position += offset;
        // Params of any other type are left alone; only BaseLayoutParams carry the needsUpdate
        // mark that measureChild reads.
        ViewGroup.LayoutParams params = this.view.getLayoutParams();
        if (params instanceof BaseLayoutParams) {
            ((BaseLayoutParams) params).needsUpdate = true;
        }
    }

    /**
     * Calls nest: each false needs a true before the holder may be recycled again. An extra true is
     * ignored.
     */
    public final void setRecyclable(boolean recyclable) {
        if (recyclable) {
            if (this.notRecyclableCount > 0) {
                this.notRecyclableCount--;
            }
        } else {
            this.notRecyclableCount++;
        }
    }

    public final boolean isRecyclable() {
        return this.notRecyclableCount == 0;
    }

    public final void clearPayloads() {
        if (this.payloads != null) {
            this.payloads.clear();
        }
        // The full-rebind bit 1024 is dropped too, even when payloads was never created.
        this.flags &= ~1024;
    }

    /**
     * Puts the holder back to unbound, as it goes into the pool.
     */
    public final void resetInternal() {
        this.flags = 0;
        this.position = -1;
        this.itemId = -1L;
        this.inScrap = false;
        // Any unmatched setRecyclable(false) is forgotten here, so the pooled holder counts as
        // recyclable again.
        this.notRecyclableCount = 0;
        this.pendingAccessibilityState = -1;
        this.wasImportantBeforeHidden = 0;
        clearPayloads();
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder("ItemHolder{");
        builder.append(Integer.toHexString(hashCode())).append(" position=").append(this.position);
        // Flags print in binary, so 9 shows as 1001: bound and removed.
        builder.append(" id=").append(this.itemId).append(" flags=").append(Integer.toBinaryString(this.flags));
        if (this.inScrap) {
            builder.append(" scrap");
        }
        if (!isRecyclable()) {
            builder.append(" not recyclable(").append(this.notRecyclableCount).append(")");
        }
        return builder.append("}").toString();
    }
}
