/*
 * A single click listener whose action depends on kind. Kind 0 gathers the text of several
 * EditTexts and checks that none is blank. It then dismisses the dialog and passes the list to a
 * callback. Kind 1 toggles whether a password field is masked. Kind 2 opens the media activity,
 * and any other kind shows or hides a project section and records it in the activity's
 * visibleProjects. The three Object slots are cast according to kind, so a caller must pass the
 * types that kind expects.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;

import pro.fennovio.MainActivity;

public final class ClickHandler implements View.OnClickListener {
	/**
	 * Selects the branch in onClick. Values other than 0, 1 and 2 all take the project-toggle
	 * branch.
	 */
	public final int kind;
    public final Object primary;
    public final Object secondary;
    public final Object tertiary;
    public final MainActivity activity;

    public ClickHandler(Object primary, MainActivity activity, Object secondary, Object tertiary, int kind) {
        this.kind = kind;
        this.primary = primary;
        this.activity = activity;
        this.secondary = secondary;
        this.tertiary = tertiary;
    }

    /**
     * Fixes kind at 2. The three strings are later passed in the same order to openMediaActivity.
     */
    public ClickHandler(MainActivity activity, String secondary, String tertiary, String quaternary) {
        this.kind = 2;
        this.activity = activity;
        this.primary = secondary;
        this.secondary = tertiary;
        this.tertiary = quaternary;
    }

    public ClickHandler(EditText primary, BooleanRef secondary, Button tertiary, MainActivity activity) {
        this.kind = 1;
        this.primary = primary;
        this.secondary = secondary;
        this.tertiary = tertiary;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (this.kind) {
            case 0:
                // An empty field list skips validation, so the dialog is still dismissed and the
                // callback receives an empty list.
                ArrayList temp = new ArrayList<>(CollectionUtils.sizeOrDefault((ArrayList) primary));
                ArrayList fields = (ArrayList) primary;
                int index = 0;
                for (Object field : fields) {
                    temp.add(((EditText) field).getText().toString());
                }
                boolean b = temp.isEmpty();
                if (!b) {
                    Iterator iterator = temp.iterator();
                    while (true) {
                        // index becomes 1 only after every value has passed the blank check.
                        if (!iterator.hasNext()) {
                            index = 1;
                            break;
                        }
                        String value = (String) iterator.next();
                        // At the first blank value a toast is shown and the method returns, which
                        // leaves the dialog open and skips the callback.
                        if (StringUtils.isBlank(value)) {
                            ViewFactory.showToast(this.activity, "Заполните все поля");
                            index = 0;
                            break;
                        }
                    }
                    if (index == 0) {
                        return; // выходим после показа сообщения
                    }
                }

                ((AlertDialog) secondary).dismiss();
                ((Function1) tertiary).invoke(temp);
                break;
            case 1:
                // The selection is read before the transformation changes and restored afterwards,
                // so the caret stays where it was.
                int i = ((EditText) primary).getSelectionStart();
                int i2 = ((EditText) primary).getSelectionEnd();
                boolean b2 = ((BooleanRef) secondary).value;
                ((BooleanRef) secondary).value = !b2;
                // j is the new flag value as an int. For example, if the old value is false, the
                // flag becomes true and j is 1. The field then shows plain text with HideReturns
                // and gets the eye-off icon.
                int j = 1 ^ (b2 ? 1 : 0);
                if (j == 0) {
                    ((EditText) primary).setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    ((EditText) primary).setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                // Both values are checked to be non-negative before setSelection is called.
                if (i >= 0 && i2 >= 0) {
                    ((EditText) primary).setSelection(i, i2);
                }
                ((Button) tertiary).setContentDescription(j == 0 ? "Показать пароль" : "Скрыть пароль");
                // The icon uses the activity's text colour and is 20 dp in size.
                IconDrawable iconDrawable = new IconDrawable((String) (j == 0 ? "eye" : "eye-off"), this.activity.textColor, ViewFactory.dp(this.activity, 20));
                ((Button) tertiary).setForeground(iconDrawable);
                break;
            case 2:
                ChatUtilsKt.openMediaActivity(this.activity, (String) primary, (String) secondary, (String) tertiary);
                break;
            default:
                int visibility = ((LinearLayout) primary).getVisibility();
                // Any state other than VISIBLE counts as hidden, so an INVISIBLE section also
                // becomes VISIBLE.
                boolean z = visibility != View.VISIBLE;
                ((LinearLayout) primary).setVisibility(z ? View.VISIBLE : View.GONE);
                if (z) {
                    activity.visibleProjects.add(((String) secondary));
                } else {
                    this.activity.visibleProjects.remove(((String) secondary));
                }
                // Updates the toggle label to match the new expanded state.
                ChatUi.updateSourcesToggle((TextView) tertiary, z);
                break;
        }
    }
}
