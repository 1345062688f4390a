package unnamed;

import android.view.View;
import android.view.WindowInsets;

/**
 * Static helpers only. Being abstract, the class can't be instantiated directly.
 */
public abstract class InsetsCompat {

    /**
     * The insets the view's window dispatches from its root, or null while the view is detached.
     */
    public static WindowInsetsHolder getRootInsets(View view) {
        // getRootWindowInsets needs API level 23 or later.
        WindowInsets rootInsets = view.getRootWindowInsets();
        if (rootInsets == null) {
            return null;
        }
        return new WindowInsetsHolder(rootInsets);
    }
}
