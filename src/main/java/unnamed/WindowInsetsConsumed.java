/*
 * Insets implementation whose applyToView does nothing; loading the class wraps the platform's
 * WindowInsets.CONSUMED once through WindowInsetsHolder.wrap.
 */
package unnamed;

import android.view.View;
import android.view.WindowInsets;

public final class WindowInsetsConsumed extends WindowInsetsApi21 {
    static {
        WindowInsetsHolder.wrap(WindowInsets.CONSUMED, null);
    }

    public WindowInsetsConsumed(WindowInsetsHolder holder, WindowInsets source) {
        super(holder, source);
    }

    @Override
    public final void applyToView(View view) {
    }
}
