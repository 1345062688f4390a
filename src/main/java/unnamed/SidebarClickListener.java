/*
 * Click handler whose type selects the action: type 0 opens settings through ChatUi, and any other
 * value clears the activity's selected project by passing null.
 */
package unnamed;

import android.view.View;

import pro.fennovio.MainActivity;

public final class SidebarClickListener implements View.OnClickListener {
    public SidebarClickListener(MainActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (type) {
            case 0:
                ChatUi.openSettings(activity);
                break;
            default:
                this.activity.selectProject(null);
                break;
        }
    }

    public final int type;
    public final MainActivity activity;
}
