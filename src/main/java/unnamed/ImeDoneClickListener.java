/*
 * Maps the soft keyboard's Done action on a text field to a click on the given button.
 */
package unnamed;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

public final class ImeDoneClickListener implements TextView.OnEditorActionListener {
   /**
    * Only picks a switch branch in onEditorAction.
    */
   public final int mode;
   public final Button button;

   public ImeDoneClickListener(Button button, int mode) {
      this.mode = mode;
      this.button = button;
   }

   @Override
   public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
      switch(this.mode) {
         case 0:
            if (actionId == EditorInfo.IME_ACTION_DONE) {
               this.button.performClick();
               return true;
            } else {
               return false;
            }
         default:
            if (actionId == EditorInfo.IME_ACTION_DONE) {
               this.button.performClick();
               return true;
            } else {
               return false;
            }
      }
   }
}
