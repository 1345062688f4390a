package unnamed;

import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import pro.fennovio.MainActivity;

/**
 * Click handler chosen by kind: 0 copies a text, 1 shows or hides a password field.
 */
public final class ClickHandler2 implements View.OnClickListener {
    public final int kind;
    public final MainActivity activity;
    public final Object target;
    public final BoolTask shown;
    public final Button button;

    public ClickHandler2(MainActivity activity, String text, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.target = text;
        this.shown = null;
        this.button = null;
    }

    public ClickHandler2(EditText input, BoolTask shown, Button button, MainActivity activity) {
        this.kind = 1;
        this.target = input;
        this.shown = shown;
        this.button = button;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        MainActivity activity = this.activity;
        if (this.kind == 0) {
            ViewFactory.copyToClipboard(activity, (String) this.target);
            return;
        }
        EditText input = (EditText) this.target;
        boolean shown = !this.shown.value;
        this.shown.value = shown;
        input.setTransformationMethod(shown ? null : PasswordTransformationMethod.getInstance());
        Button button = this.button;
        button.setContentDescription(shown ? "Скрыть пароль" : "Показать пароль");
        button.setForeground(new IconDrawable(shown ? "eye-off" : "eye", activity.defaultHeight, ViewFactory.dp(activity, 20)));
    }
}
