/*
 * Scroll view whose height is capped by the window frame that rootView can see, minus 32 dp, and
 * never capped below 44 dp.
 */
package unnamed;

import android.graphics.Rect;
import android.view.View;
import android.widget.ScrollView;

import pro.fennovio.MainActivity;

public final class KeyboardAwareScrollView extends ScrollView {

    public final MainActivity activity;

    public final View rootView;


    public KeyboardAwareScrollView(MainActivity activity, View rootView) {
        super(activity);
        this.activity = activity;
        this.rootView = rootView;
    }

    // Caps the height to the visible window area so the content stays above the keyboard.
    @Override
    public final void onMeasure(int width, int height) {
        Rect rect = new Rect();
        rootView.getWindowVisibleDisplayFrame(rect);
        int visibleHeight = rect.height();
        int availableHeight = visibleHeight - ViewFactory.dp(this.activity, 32);
        int minHeight = ViewFactory.dp(this.activity, 44);

        // Keeps a usable minimum on very small frames: a 60 dp visible height gives 28 dp, which
        // is raised to 44 dp.
        if (availableHeight < minHeight) {
            availableHeight = minHeight;
        }

        // Integer.MIN_VALUE is the AT_MOST mode, so content may be shorter than the cap; the
        // height spec passed in is ignored.
        super.onMeasure(
                width,
                View.MeasureSpec.makeMeasureSpec(availableHeight, Integer.MIN_VALUE)
        );
    }
}
