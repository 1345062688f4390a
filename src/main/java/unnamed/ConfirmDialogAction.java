/*
 * Runs a two-step confirmation flow as a Task. Kind 0 shows a confirmation dialog whose confirm
 * action is a kind-1 copy of this object. Any other kind runs a background mutation and then
 * rebinds the settings section in the layout.
 */
package unnamed;

import android.widget.LinearLayout;

import org.json.JSONObject;

import pro.fennovio.MainActivity;

public final class ConfirmDialogAction implements Task {
    public final int kind;
    public final MainActivity activity;
    public final JSONObject json;
    public final LinearLayout layout;

    public ConfirmDialogAction(MainActivity activity, JSONObject json, LinearLayout layout, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.json = json;
        this.layout = layout;
    }

    @Override
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        LinearLayout layout = this.layout;
        JSONObject json = this.json;
        MainActivity activity = this.activity;
        switch (kind) {
            case 0:
                // The kind-1 copy gets the same activity, JSON and layout, so confirming acts on
                // the data this dialog was opened for.
                UiFactory.showConfirmDialog(activity, "Отключить аккаунт?", new ConfirmDialogAction(activity, json, layout, 1));
                return unit;
            default:
                MutationTask mutation = new MutationTask(activity, json, 2);
                SettingsSectionBinder binder = new SettingsSectionBinder(activity, layout, 0);
                // MutationTask kind 2 is the background work, and the binder for the same layout
                // is passed as the second task.
                activity.runInBackground(true, mutation, binder);
                return unit;
        }
    }
}
