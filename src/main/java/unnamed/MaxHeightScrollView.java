/*
 * Caps a ScrollView's height using the window's visible display frame, read through the host
 * panel's project chip row, so the view shrinks when that frame shrinks.
 */
package unnamed;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.ScrollView;

public final class MaxHeightScrollView extends ScrollView {
   public final SearchPanel host;

   public MaxHeightScrollView(SearchPanel host, Context context) {
      super(context);
      this.host = host;
   }

   @Override
   public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      Rect visibleFrame = new Rect();
      SearchPanel host = this.host;
      host.projectChipRow.getWindowVisibleDisplayFrame(visibleFrame);
      int maxHeight = host.dp(320);
      // If host.dp(320), host.dp(96) and host.dp(44) gave 640, 192 and 88, a frame height of 1000
      // yields 808, capped to 640, and a height of 200 yields 8, raised to 88.
      int available = visibleFrame.height() - host.dp(96);
      int minHeight = host.dp(44);
      // at most 320dp, otherwise the visible frame less 96dp, but never under 44dp; Integer.MIN_VALUE is MeasureSpec.AT_MOST
      super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(Math.min(maxHeight, available < minHeight ? minHeight : available), Integer.MIN_VALUE));
   }
}
