package unnamed;

import android.view.View;

public final class ViewPosts {
    /**
     * Runs the action on the first animation frame after the delay.
     */
    public static void postOnAnimationDelayed(View view, Runnable action, long delayMillis) {
        // The delay is in milliseconds; the action runs on the view's UI thread.
        view.postOnAnimationDelayed(action, delayMillis);
    }
}
