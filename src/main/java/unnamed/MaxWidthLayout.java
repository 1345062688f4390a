/*
 * Caps the text width of a Button in slot 0 at the measured width minus ViewFactory.dp(activity,
 * 136), then measures as usual.
 */
package unnamed;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import pro.fennovio.MainActivity;

public final class MaxWidthLayout extends LinearLayout {
    public final MainActivity activity;

    public MaxWidthLayout(MainActivity mainActivity) {
        super(mainActivity);
        this.activity = mainActivity;
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        TextView textView;
        View view = getChildAt(0);
        if (view instanceof Button) {
            textView = (Button) view;
        } else {
            textView = null;
        }
        if (textView != null) {
            // With a spec size of 300 and dp returning 272, the cap is 28; a narrower spec would
            // go negative and is clamped to 0.
            int maxWidth = View.MeasureSpec.getSize(widthMeasureSpec) - ViewFactory.dp(this.activity, 136);
            if (maxWidth < 0) {
                maxWidth = 0;
            }
            textView.setMaxWidth(maxWidth);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
