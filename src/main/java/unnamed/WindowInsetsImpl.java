package unnamed;

import android.graphics.Rect;
import android.view.View;
import android.view.WindowInsets;

import java.util.Objects;

/**
 * Base of the insets implementations: holds the platform insets, the root insets and the
 * visible insets of the root view. Without platform insets nothing is consumed or stable.
 */
public class WindowInsetsImpl {
    public final WindowInsetsHolder holder;
    public final WindowInsets platformInsets;
    public WindowInsetsHolder rootInsets;
    public InsetsValue rootVisibleInsets;

    public WindowInsetsImpl(WindowInsetsHolder holder, WindowInsets platformInsets) {
        this.holder = holder;
        this.platformInsets = platformInsets;
    }

    /**
     * The base class never counts its insets as consumed.
     */
    public boolean isConsumed() {
        return false;
    }

    public WindowInsetsHolder consumeStableInsets() {
        // Nothing to consume: the same insets.
        return this.holder;
    }

    public WindowInsetsHolder consumeSystemWindowInsets() {
        return this.holder;
    }

    public InsetsValue getStableInsets() {
        // The base class has zero stable insets on every side.
        return InsetsValue.of(0, 0, 0, 0);
    }

    public void setStableInsets(InsetsValue insetsValue) {
    }

    /**
     * No caption insets are kept below API 30, so there is nothing to drop.
     */
    public void onConsumedCaptionInsets(InsetsValue captionInsets) {
    }

    public void setRootInsets(WindowInsetsHolder rootInsets) {
        this.rootInsets = rootInsets;
    }

    /**
     * Records how far the window's visible frame stands in from each edge of the root view
     * (e.g. the part an open keyboard covers at the bottom).
     */
    public void applyToView(View root) {
        Rect frame = new Rect();
        root.getWindowVisibleDisplayFrame(frame);
        int[] location = new int[2];
        root.getLocationOnScreen(location);
        // For example, a root at (0, 0) measuring 1080x2400 with a visible frame bottom of 1500
        // gets a bottom inset of 900. max() clamps to 0 where the frame reaches past the root.
        this.rootVisibleInsets = InsetsValue.of(
                Math.max(0, frame.left - location[0]),
                Math.max(0, frame.top - location[1]),
                Math.max(0, location[0] + root.getWidth() - frame.right),
                Math.max(0, location[1] + root.getHeight() - frame.bottom));
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof WindowInsetsImpl)) {
            return false;
        }
        WindowInsetsImpl impl = (WindowInsetsImpl) other;
        // holder and rootInsets play no part in equality or the hash.
        return Objects.equals(this.platformInsets, impl.platformInsets) && Objects.equals(this.rootVisibleInsets, impl.rootVisibleInsets);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.platformInsets, this.rootVisibleInsets);
    }
}
