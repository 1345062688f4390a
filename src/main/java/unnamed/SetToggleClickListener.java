/*
 * Toggles a project's collapsed state: the key is removed from or added to the activity's
 * collapsedProjects, then the whole sidebar is rebuilt.
 */
package unnamed;

import android.view.View;

import pro.fennovio.MainActivity;

public final class SetToggleClickListener implements View.OnClickListener {
    public final boolean collapsed;
    public final MainActivity activity;
    public final String projectKey;

    public SetToggleClickListener(String str, MainActivity mainActivity, boolean z) {
        this.collapsed = z;
        this.activity = mainActivity;
        this.projectKey = str;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // collapsed holds the state when the listener was made and is not read again at click
        // time.
        if (this.collapsed) {
            this.activity.collapsedProjects.remove(this.projectKey);
        } else {
            this.activity.collapsedProjects.add(this.projectKey);
        }
        ChatLayouts.buildChatSidebar(this.activity);
    }
}
