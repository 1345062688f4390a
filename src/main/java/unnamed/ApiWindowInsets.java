package unnamed;

import android.view.WindowInsets;

public class ApiWindowInsets extends WindowInsetsImpl {
    /**
     * Filled on the first read and then reused. A value stored with setStableInsets replaces the
     * platform value for all later reads.
     */
    public InsetsValue stableInsetsCache;

    @Override
    public boolean isConsumed() {
        return this.platformInsets.isConsumed();
    }

    public ApiWindowInsets(WindowInsetsHolder windowInsetsHolder, WindowInsets windowInsets) {
        super(windowInsetsHolder, windowInsets);
        this.stableInsetsCache = null;
    }

    /**
     * Without platform insets, for a holder built empty.
     */
    public ApiWindowInsets(WindowInsetsHolder windowInsetsHolder) {
        this(windowInsetsHolder, null);
    }

    @Override
    public WindowInsetsHolder consumeStableInsets() {
        // Returns a new holder around the consumed platform insets and leaves this instance
        // unchanged.
        return WindowInsetsHolder.wrap(this.platformInsets.consumeStableInsets(), null);
    }

    @Override
    public WindowInsetsHolder consumeSystemWindowInsets() {
        return WindowInsetsHolder.wrap(this.platformInsets.consumeSystemWindowInsets(), null);
    }

    @Override
    public final InsetsValue getStableInsets() {
        if (this.stableInsetsCache == null) {
            WindowInsets windowInsets = this.platformInsets;
            this.stableInsetsCache =
                    InsetsValue.of(
                            windowInsets.getStableInsetLeft(),
                            windowInsets.getStableInsetTop(),
                            windowInsets.getStableInsetRight(),
                            windowInsets.getStableInsetBottom());
        }
        return this.stableInsetsCache;
    }

    @Override
    public void setStableInsets(InsetsValue insetsValue) {
        this.stableInsetsCache = insetsValue;
    }
}
