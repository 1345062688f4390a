/*
 * Redraws an EditText's rounded background each time its focus changes, keeping the theme's input
 * fill and switching only the border color.
 */
package unnamed;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.EditText;

import pro.fennovio.MainActivity;

public final class FocusBorderListener implements View.OnFocusChangeListener {
    public final EditText editText;

    public final MainActivity activity;

    public FocusBorderListener(EditText editText, MainActivity activity) {
        this.editText = editText;
        this.activity = activity;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        ThemeColors theme = activity.defaults;
        // Focused fields get the accent border, unfocused ones the normal input border; the radius
        // stays 14.
        int border = hasFocus ? theme.accent : theme.inputBorder;
        GradientDrawable bg = UiFactory.createRoundedBackground(activity, theme.input, 14, border);
        editText.setBackground(bg);
    }
}
