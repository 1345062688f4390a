/*
 * Supplies a value or runs an action for a MessageNavigatorView, chosen by kind. Kinds 0 and 3
 * jump to the user message with false and true. Kind 1 gives a thinking label, kind 2 a blank
 * View, and any other kind the recycler's usable height.
 */
package unnamed;

import android.view.View;

import pro.fennovio.MainActivity;

public final class ViewSupplier implements Task {
   public final int kind;
   public final MessageNavigatorView holder;

   public ViewSupplier(MessageNavigatorView holder, int kind) {
      this.kind = kind;
      this.holder = holder;
   }

   @Override
   public final Object invoke() {
      Unit handled = Unit.INSTANCE;
      MessageNavigatorView holder = this.holder;
      switch(this.kind) {
         case 0:
            holder.jumpToUserMessage(false);
            return handled;
         case 1: {
            MainActivity activity = holder.activity;
            // The text size follows the session's chat font scale; for example, a scale of 1.25
            // gives 20.
            return ViewFactory.createBodyText(activity, "Думаю…", activity.getSession().getChatFontScale() * 16.0F);
         }
         case 2:
            return new View(holder.activity);
         case 3:
            holder.jumpToUserMessage(true);
            return handled;
         default: {
            int measuredHeight = holder.recycler.getMeasuredHeight();
            View view = holder.recycler;
            // Measured height minus top and bottom padding; for example, 1000 - 24 - 16 = 960.
            return measuredHeight - view.getPaddingTop() - view.getPaddingBottom();
         }
      }
   }
}
