/*
 * Wraps platform WindowInsets in an implementation chosen by SDK level and delegates behaviour to
 * it. wrap builds the holder and, for an attached view, also gives it the root insets and applies
 * it to the root view. Two holders compare equal when their implementations do, and the hash comes
 * from the implementation.
 */
package unnamed;

import android.os.Build;
import android.view.View;
import android.view.WindowInsets;

import java.util.Objects;

public final class WindowInsetsHolder {

    public final ApiWindowInsets impl;

    /**
     * The implementation is picked from the highest matching level: 30 and up, 29, 28, then a
     * legacy one for older devices.
     */
    public WindowInsetsHolder(WindowInsets insets) {
        int sdk = Build.VERSION.SDK_INT;
        if (sdk >= 30) {
            this.impl = new WindowInsetsConsumed(this, insets);
            return;
        }
        if (sdk >= 29) {
            this.impl = new ApiWindowInsets29(this, insets);
            return;
        }
        if (sdk >= 28) {
            this.impl = new ApiWindowInsets28(this, insets);
            return;
        }
        this.impl = new ApiWindowInsetsLegacy(this, insets);
    }

    public static WindowInsetsHolder wrap(WindowInsets insets, View view) {
        // Null insets fail fast with NullPointerException.
        WindowInsetsHolder dispatcher = new WindowInsetsHolder(Objects.requireNonNull(insets));
        // Root insets are set only for a non-null view that is attached; otherwise the holder is
        // returned without them.
        if (!(view == null || !ViewAccessibilityCompat.isAttached(view))) {
            WindowInsetsHolder rootInsets = InsetsCompat.getRootInsets(view);
            ApiWindowInsets impl = dispatcher.impl;
            impl.setRootInsets(rootInsets);
            impl.applyToView(view.getRootView());
        }
        return dispatcher;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof WindowInsetsHolder)) {
            return false;
        }
        WindowInsetsHolder windowInsetsHolder = (WindowInsetsHolder) other;
        return Objects.equals(this.impl, windowInsetsHolder.impl);
    }

    @Override
    public final int hashCode() {
        ApiWindowInsets apiWindowInsets = this.impl;
        if (apiWindowInsets == null) {
            return 0;
        }
        return apiWindowInsets.hashCode();
    }

    /**
     * The no-argument form uses the base implementation, which has no platform insets behind it.
     */
    public WindowInsetsHolder() {
        this.impl = new ApiWindowInsets(this);
    }

}
