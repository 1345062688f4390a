package unnamed;

import android.view.WindowInsets;

/**
 * Insets on API 29: the platform insets read as in ApiWindowInsets.
 */
public class ApiWindowInsets29 extends ApiWindowInsets28 {

    /**
     * Passes the holder and the platform insets on unchanged.
     */
    public ApiWindowInsets29(WindowInsetsHolder windowInsetsHolder, WindowInsets windowInsets) {
        super(windowInsetsHolder, windowInsets);
    }
}
