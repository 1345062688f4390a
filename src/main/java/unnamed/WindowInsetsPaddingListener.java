/*
 * Pads a view by the system bar and keyboard insets, adds a fixed extra amount on the left and
 * right, and passes the insets on unconsumed.
 */
package unnamed;

import android.graphics.Insets;
import android.os.Build;
import android.view.View;
import android.view.WindowInsets;

public final class WindowInsetsPaddingListener implements View.OnApplyWindowInsetsListener {
    public final int extraPadding;

    public WindowInsetsPaddingListener(int extraPadding) {
        this.extraPadding = extraPadding;
    }

    @Override // android.view.View.OnApplyWindowInsetsListener
    public final WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
        view.getClass();
        windowInsets.getClass();
        // API 30 and later use the typed Insets API for system bars plus IME, while older versions
        // use the system window inset getters.
        if (Build.VERSION.SDK_INT >= 30) {
            Insets insets = windowInsets.getInsets(WindowInsets.Type.systemBars() | WindowInsets.Type.ime());
            insets.getClass();
            // For example, insets of 0, 48, 0, 120 with extraPadding 16 give padding of 16, 48,
            // 16, 120.
            view.setPadding(insets.left + this.extraPadding, insets.top, insets.right + this.extraPadding, insets.bottom);
        } else {
            view.setPadding(windowInsets.getSystemWindowInsetLeft() + this.extraPadding, windowInsets.getSystemWindowInsetTop(), windowInsets.getSystemWindowInsetRight() + this.extraPadding, windowInsets.getSystemWindowInsetBottom());
        }
        // Returning the insets unchanged lets dispatch continue to child views.
        return windowInsets;
    }
}
