package unnamed;

import android.view.WindowInsets;

/**
 * Insets on API 28: the platform insets read as in ApiWindowInsets.
 */
public class ApiWindowInsets28 extends ApiWindowInsets {

    /**
     * Passes the holder and the platform insets on unchanged.
     */
    public ApiWindowInsets28(WindowInsetsHolder windowInsetsHolder, WindowInsets windowInsets) {
        super(windowInsetsHolder, windowInsets);
    }
}
