/*
 * Pads a view so its content clears the system bars and the on-screen keyboard, adding 12 dp on
 * the left and right only. From API 30 the combined systemBars and ime insets are read; older
 * versions use the system window insets. The insets are returned unconsumed, so child views still
 * receive them.
 */
package unnamed;

import android.graphics.Insets;
import android.os.Build;
import android.view.View;
import android.view.WindowInsets;

public final class InsetsPaddingListener implements View.OnApplyWindowInsetsListener {
    public final SearchPanel dimens;

    public InsetsPaddingListener(SearchPanel dimens) {
        this.dimens = dimens;
    }

    @Override
    public final WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
        if (Build.VERSION.SDK_INT >= 30) {
            Insets systemInsets = windowInsets.getInsets(WindowInsets.Type.systemBars() | WindowInsets.Type.ime());
            view.setPadding(systemInsets.left + dimens.dp(12), systemInsets.top, systemInsets.right + dimens.dp(12), systemInsets.bottom);
            return windowInsets;
        }
        view.setPadding(windowInsets.getSystemWindowInsetLeft() + dimens.dp(12), windowInsets.getSystemWindowInsetTop(), windowInsets.getSystemWindowInsetRight() + dimens.dp(12), windowInsets.getSystemWindowInsetBottom());
        return windowInsets;
    }
}
