/*
 * TextWatcher that reacts to each text change by toggling a button, clearing a search panel,
 * filtering a model picker, or invoking a task. Both kind and target are fixed at construction, so
 * the cast in each case of onTextChanged must match the object the constructor received.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

/**
 * Kind picks the target type: 0 Button, 1 SearchPanel, 2 ModelPickerDialog, other ActivityTask2. Only
 * onTextChanged acts.
 */
public final class InputWatcher implements TextWatcher {
   public final int kind;
   public final Object target;

   public InputWatcher(int kind, Object target) {
      this.kind = kind;
      this.target = target;
   }

   private final void afterTextChangedButton(Editable editable) {
   }

   private final void afterTextChangedInput(Editable editable) {
   }

   private final void afterTextChangedFilter(Editable editable) {
   }

   private final void afterTextChangedTask(Editable editable) {
   }

   private final void beforeTextChangedButton(CharSequence text, int start, int count, int after) {
   }

   private final void beforeTextChangedInput(CharSequence text, int start, int count, int after) {
   }

   private final void beforeTextChangedFilter(CharSequence text, int start, int count, int after) {
   }

   private final void beforeTextChangedTask(CharSequence text, int start, int count, int after) {
   }

   @Override
   public final void afterTextChanged(Editable editable) {
      int kind = this.kind;
   }

   @Override
   public final void beforeTextChanged(CharSequence text, int start, int count, int after) {
      int kind = this.kind;
   }

   @Override
   public final void onTextChanged(CharSequence text, int start, int before, int count) {
      int kind = this.kind;
      Object target = this.target;
      switch (kind) {
         case 0:
            Button button = (Button)target;
            // Null or whitespace-only text disables the button. For example, "  " disables it and
            // "a" enables it.
            button.setEnabled(!(text == null || StringUtils.isBlank(text)));
            // The alpha follows the enabled state, so a disabled button is drawn at half opacity.
            button.setAlpha(button.isEnabled() ? 1.0F : 0.5F);
            return;
         case 1:
            ((SearchPanel)target).clearSearch();
            return;
         case 2:
            ModelPickerDialog dialog = (ModelPickerDialog)target;
            // Stores the text as the dialog's query before refresh runs; a null text becomes the
            // string "null" through String.valueOf.
            String query = dialog.query = String.valueOf(text);
            View clearButton = dialog.clearButton;
            if (clearButton == null) {
               ChatUtilsKt.throwUninitialized("clearButton");
               // If throwUninitialized returns, throw null still ends the case, so a null
               // clearButton is never used.
               throw null;
            }

            // The clear button is visible only while the query is non-empty.
            clearButton.setVisibility(query.length() == 0 ? View.GONE : View.VISIBLE);
            dialog.refresh();
            return;
         default:
            ((ActivityTask2)target).invoke();
      }
   }
}
