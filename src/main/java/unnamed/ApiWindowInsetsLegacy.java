package unnamed;

import android.view.WindowInsets;

/**
 * Insets on below API 28: the platform insets read as in ApiWindowInsets.
 */
public final class ApiWindowInsetsLegacy extends ApiWindowInsets {

    /**
     * Passes the holder and the platform insets on unchanged.
     */
    public ApiWindowInsetsLegacy(WindowInsetsHolder windowInsetsHolder, WindowInsets windowInsets) {
        super(windowInsetsHolder, windowInsets);
    }
}
