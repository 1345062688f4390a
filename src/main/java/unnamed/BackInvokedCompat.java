/*
 * Registers a back callback with a window's back-invoked dispatcher at default priority.
 */
package unnamed;

import android.window.OnBackInvokedDispatcher;

public abstract class BackInvokedCompat {

    public static void register(OnBackInvokedDispatcher dispatcher, BackCallback callback) {
        dispatcher.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, callback);
    }
}
