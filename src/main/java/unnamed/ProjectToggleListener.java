package unnamed;

import java.util.List;

import pro.fennovio.MainActivity;

/**
 * The sidebar's collapse-all button: when every group is collapsed it expands them all, otherwise
 * it collapses them all, then rebuilds the sidebar.
 */
public final class ProjectToggleListener implements Task {
    public final boolean allCollapsed;
    public final MainActivity activity;
    public final List groupKeys;

    public ProjectToggleListener(boolean allCollapsed, MainActivity activity, List groupKeys) {
        this.allCollapsed = allCollapsed;
        this.activity = activity;
        this.groupKeys = groupKeys;
    }

    @Override
    public final Object invoke() {
        // The keys are the default group's and every project id, as buildChatSidebar listed them.
        if (this.allCollapsed) {
            // allCollapsed is fixed when this listener is made; the set's current contents are not
            // rechecked.
            this.activity.collapsedProjects.removeAll(this.groupKeys);
        } else {
            this.activity.collapsedProjects.addAll(this.groupKeys);
        }
        // Rebuilt after the change so the sidebar shows the new collapse state.
        ChatLayouts.buildChatSidebar(this.activity);
        return Unit.INSTANCE;
    }
}
