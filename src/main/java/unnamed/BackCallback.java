package unnamed;

import android.window.OnBackInvokedCallback;

import pro.fennovio.MainActivity;

/**
 * Back from the dispatcher on API 33+, handled as the activity handles any back.
 */
public final class BackCallback implements OnBackInvokedCallback {
    public final MainActivity activity;

    public BackCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onBackInvoked() {
        // Delegates to onNavigateBack, so the gesture and the key take one path.
        this.activity.onNavigateBack();
    }
}
