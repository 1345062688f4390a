package unnamed;

import android.view.View;
import android.widget.LinearLayout;

import pro.fennovio.MainActivity;

/**
 * Sets the target's width to at most 400 dp and at most the host's inner width, centred
 * horizontally (gravity 1).
 */
public final class WidthAdjustListener implements View.OnLayoutChangeListener {
    public final MainActivity activity;
    public final LinearLayout paddingHost;

    public final LinearLayout target;


    public WidthAdjustListener(MainActivity activity, LinearLayout linearLayout, LinearLayout card) {
        this.activity = activity;
        this.paddingHost = linearLayout;
        this.target = card;
    }

    @Override
    public final void onLayoutChange(View view, int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7) {
        MainActivity mainActivity = activity;
        int dp = ViewFactory.dp(mainActivity, 400);

        // right minus left of the changed view, minus the host's side padding.
        int availableWidth = (i2 - i) - paddingHost.getPaddingLeft() - paddingHost.getPaddingRight();

        int targetWidth = Math.min(dp, availableWidth);
        // Skips a width of zero or less, which occurs before the first layout or when padding
        // fills the view.
        if (targetWidth <= 0) {
            return;
        }

        // New params are set only when the width changes, because each set requests another layout
        // pass.
        if (target.getLayoutParams().width != targetWidth) {
            LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(targetWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutparams.gravity = 1;
            target.setLayoutParams(layoutparams);
        }
    }
}
