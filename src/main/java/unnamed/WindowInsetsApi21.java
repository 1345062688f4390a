/*
 * Window-insets handler that ignores consumed caption insets.
 */
package unnamed;

import android.view.WindowInsets;

public class WindowInsetsApi21 extends ApiWindowInsets29 {

   public WindowInsetsApi21(WindowInsetsHolder windowInsetsHolder, WindowInsets windowInsets) {
      super(windowInsetsHolder, windowInsets);
   }

   /**
    * Empty body: consumed caption insets have no effect here.
    */
   @Override
   public void onConsumedCaptionInsets(InsetsValue captionInsets) {
   }
}
