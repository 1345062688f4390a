/*
 * Implements Android's unhandled key event callback, whose handler throws instead of returning a
 * value.
 */
package unnamed;

import android.view.KeyEvent;
import android.view.View;

public final class UnhandledKeyEventListener implements View.OnUnhandledKeyEventListener {
    @Override // android.view.View.OnUnhandledKeyEventListener
    public final boolean onUnhandledKeyEvent(View view, KeyEvent keyEvent) {
        throw null;
    }
}
