/*
 * Runs one of four UI actions for a settings layout, chosen by kind. Kind 0 attaches a loader to
 * the layout. Kind 1 opens a dialog for naming a new API key and hands a kind-0 instance to the
 * dialog's show listener. Kind 2 starts background work through the activity. Any other kind sets
 * up the memory panel.
 */
package unnamed;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import pro.fennovio.MainActivity;

public final class Completion implements Task {
    public final int kind;
    public final MainActivity activity;
    public final LinearLayout layout;

    @Override
    public final Object invoke() {
        int kind = this.kind;
        MainActivity activity = this.activity;
        Object unit = Unit.INSTANCE;
        LinearLayout layout = this.layout;
        switch (kind) {
            case 0:
                ChatLayouts.attachLoader(layout, activity);
                return unit;
            case 1:
                // Kind 0 on the same layout, so after a key is created the listener can attach the
                // loader again.
                Completion reloadKeys = new Completion(activity, layout, 0);
                LinearLayout form = UiFactory.createVerticalLayout(activity);
                form.setPadding(UiFactory.dp(activity, 20), UiFactory.dp(activity, 8), UiFactory.dp(activity, 20), UiFactory.dp(activity, 8));
                // Single-line name field; the label below starts empty and is there for status
                // text.
                EditText nameInput = UiFactory.createTextInputWithDefaults(6, "Название", null, activity, false);
                nameInput.setSingleLine(true);
                TextView statusLabel = UiFactory.createLabelText(activity, "", 13.0f);
                form.addView(nameInput);
                form.addView(statusLabel);
                // The positive button gets no listener here. InputDialogShowListener receives the
                // dialog, the input, the status label and reloadKeys when the dialog is shown.
                AlertDialog dialog = new AlertDialog.Builder(activity).setTitle("Новый API-ключ").setView(form).setNegativeButton("Отмена", null).setPositiveButton("Создать", null).create();
                dialog.setOnShowListener(new InputDialogShowListener(dialog, nameInput, activity, reloadKeys, statusLabel));
                dialog.show();
                return unit;
            case 2:
                ActivityTask task = new ActivityTask(activity, 8);
                SettingsSectionBinder binder = new SettingsSectionBinder(activity, layout, 4);
                // The task and the section binder for the same layout are handed to the activity's
                // background runner together.
                activity.runInBackground(true, task, binder);
                return unit;
            default:
                // Every kind other than 0 to 2 lands here.
                ChatUtilsKt.setupMemoryPanel(layout, activity);
                return unit;
        }
    }

    public Completion(MainActivity activity, LinearLayout layout, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.layout = layout;
    }
}
