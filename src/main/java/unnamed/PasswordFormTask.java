/*
 * Packs three different form callbacks into one Task, with mode choosing the branch that invoke
 * runs. Each constructor sets mode and spreads its arguments over shared fields named for the
 * password form, so the same field holds a different kind of object in each mode and invoke casts
 * it back. Modes 0 and 1 forward their stored values to ChatUi.updateVerifyButtons and
 * ChatLayouts.updateSubmitState. Mode 2 validates a new password and starts a background request.
 */
package unnamed;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import pro.fennovio.MainActivity;

public final class PasswordFormTask implements Task {
   public final int mode;
   public final EditText newPasswordInput;
   /**
    * These Object fields hold a BooleanRef, Button, EditText, TextView or ObjectRef depending on
    * mode; each cast in invoke must match the constructor that set that mode.
    */
   public final Object statusView;
   public final Object confirmInput;
   public final TextView currentPasswordInput;
   public final Object submitHolder;
   public final MainActivity activity;
   public final View container;

   /**
    * Mode 0 stores arguments out of parameter order, such as busy into statusView and submitButton
    * into currentPasswordInput; case 0 reads them back in the parameter order.
    */
   public PasswordFormTask(EditText codeInput, BooleanRef busy, Button submitButton, MainActivity activity, Button resendButton, BooleanRef resendBusy, Button checkButton) {
      this.mode = 0;
      this.newPasswordInput = codeInput;
      this.statusView = busy;
      this.currentPasswordInput = submitButton;
      this.activity = activity;
      this.submitHolder = resendButton;
      this.confirmInput = resendBusy;
      this.container = checkButton;
   }

   public PasswordFormTask(EditText newPasswordInput, TextView statusView, EditText confirmInput, EditText currentPasswordInput, ObjectRef submitHolder, MainActivity activity, LinearLayout container) {
      this.mode = 2;
      this.newPasswordInput = newPasswordInput;
      this.statusView = statusView;
      this.confirmInput = confirmInput;
      this.currentPasswordInput = currentPasswordInput;
      this.submitHolder = submitHolder;
      this.activity = activity;
      this.container = container;
   }

   /**
    * Mode 1 also shuffles arguments across fields; case 1 passes them on in this parameter order.
    */
   public PasswordFormTask(MainActivity activity, EditText emailInput, Button sendButton, BooleanRef busy, EditText codeInput, EditText passwordInput, Button saveButton) {
      this.mode = 1;
      this.activity = activity;
      this.newPasswordInput = emailInput;
      this.currentPasswordInput = sendButton;
      this.statusView = busy;
      this.confirmInput = codeInput;
      this.container = passwordInput;
      this.submitHolder = saveButton;
   }

   @Override
   public final Object invoke() {
      int mode = this.mode;
      Unit unit = Unit.INSTANCE;
      switch(mode) {
         case 0: {
            BooleanRef firstTask = (BooleanRef)this.statusView;
            Button firstButton = (Button)this.currentPasswordInput;
            Button secondButton = (Button)this.submitHolder;
            BooleanRef secondTask = (BooleanRef)this.confirmInput;
            Button thirdButton = (Button)this.container;
            ChatUi.updateVerifyButtons(this.newPasswordInput, firstTask, firstButton, this.activity, secondButton, secondTask, thirdButton);
            return unit;
         }
         case 1: {
            Button button = (Button)this.currentPasswordInput;
            BooleanRef task = (BooleanRef)this.statusView;
            EditText firstInput = (EditText)this.confirmInput;
            EditText secondInput = (EditText)this.container;
            Button submitButton = (Button)this.submitHolder;
            ChatLayouts.updateSubmitState(this.activity, this.newPasswordInput, button, task, firstInput, secondInput, submitButton);
            return unit;
         }
         default: {
            TextView status = (TextView)this.statusView;
            EditText confirm = (EditText)this.confirmInput;
            EditText current = (EditText)this.currentPasswordInput;
            ObjectRef holder = (ObjectRef)this.submitHolder;
            LinearLayout layout = (LinearLayout)this.container;
            EditText newPassword = this.newPasswordInput;
            // Checks run in order and only the first failing one sets the status, so a 7-character
            // password stops here even if the confirmation differs.
            if (newPassword.getText().length() < 8) {
               status.setText("Новый пароль не короче 8 символов");
            } else if (!ChatUtilsKt.areEqual(newPassword.getText().toString(), confirm.getText().toString())) {
               status.setText("Пароли не совпадают");
            } else {
               String currentText = current.getText().toString();
               String newText = newPassword.getText().toString();
               // The save button must already be stored in holder; if it is not, the branch goes
               // to throwUninitialized and sends no request.
               Object saveButton = holder.value;
               if (saveButton == null) {
                  ChatUtilsKt.throwUninitialized("save");
                  throw null;
               }

               ((Button)saveButton).setEnabled(false);
               // By now the save button is disabled, and the old status message is cleared before
               // the request starts.
               status.setText("");
               MainActivity activity = this.activity;
               // Passes the current password text before the new one.
               SharedChatQuery query = new SharedChatQuery(activity, currentText, newText, 3);
               FormActionCallback callback = new FormActionCallback(layout, holder, current, newPassword, confirm, status);
               // The query runs through runInBackground, and the callback receives the layout,
               // holder, all three inputs and the status view.
               activity.runInBackground(true, query, callback);
            }

            // Returns Unit whether validation passed or not; failures show only through the status
            // view.
            return unit;
         }
      }
   }
}
