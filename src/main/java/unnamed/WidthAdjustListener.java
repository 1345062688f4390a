/*
 * Runs on each layout change of the view it is attached to and resizes the target from that view's
 * new width.
 */
package unnamed;

import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import pro.fennovio.MainActivity;

/**
 * Sets the target's width to at most 400 dp and at most the host's inner width, centred
 * horizontally.
 */
public final class WidthAdjustListener implements View.OnLayoutChangeListener {
    public final MainActivity activity;
    public final LinearLayout paddingHost;

    public final LinearLayout target;


    public WidthAdjustListener(MainActivity activity, LinearLayout paddingHost, LinearLayout card) {
        this.activity = activity;
        this.paddingHost = paddingHost;
        this.target = card;
    }

    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Converts 400 dp to pixels for this activity's screen density.
        int maxWidth = ViewFactory.dp(activity, 400);

        // The width comes from the changed view's bounds; only the host's padding is used.
        // Example: 1080 px minus 48 + 48 padding gives 984, below a 400 dp maximum of 1050 at
        // density 2.625.
        int availableWidth = (right - left) - paddingHost.getPaddingLeft() - paddingHost.getPaddingRight();

        int targetWidth = Math.min(maxWidth, availableWidth);
        // A zero or negative width, as before the view has a size or when padding exceeds it,
        // leaves the layout untouched.
        if (targetWidth <= 0) {
            return;
        }

        // Params are replaced only on change, because setLayoutParams requests a new layout. Fresh
        // params also drop any margins the old ones had.
        if (target.getLayoutParams().width != targetWidth) {
            LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(targetWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutparams.gravity = Gravity.CENTER_HORIZONTAL;
            target.setLayoutParams(layoutparams);
        }
    }
}
