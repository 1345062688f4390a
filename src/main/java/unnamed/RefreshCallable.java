package unnamed;

import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import pro.fennovio.MainActivity;

/**
 * Rebuilds the memory editor inside the container unless the shared flag in state is set.
 */
public final class RefreshCallable implements Task {
    public final BooleanRef state;
    public final LinearLayout container;
    public final String title;
    public final int position;
    public final LinearLayout content;
    public final MainActivity activity;
    public final ArrayList items;
    public final TextView label;
    public final LinearLayout panel;

    public RefreshCallable(
            BooleanRef state,
            LinearLayout container,
            String title,
            int position,
            LinearLayout content,
            MainActivity activity,
            ArrayList items,
            TextView label,
            LinearLayout panel) {
        this.state = state;
        this.container = container;
        this.title = title;
        this.position = position;
        this.content = content;
        this.activity = activity;
        this.items = items;
        this.label = label;
        this.panel = panel;
    }

    @Override
    public final Object invoke() {
        BooleanRef boolTask = this.state;
        // When the flag is set, nothing is changed. Otherwise the old views are removed first so
        // the editor is not added twice.
        if (!boolTask.value) {
            LinearLayout linearLayout = this.container;
            linearLayout.removeAllViews();
            String title = this.title;
            // Throws NullPointerException on a null title before any view is built.
            title.getClass();
            ChatUtilsKt.addMemoryEditor(
                    this.activity,
                    boolTask,
                    this.items,
                    this.label,
                    this.panel,
                    linearLayout,
                    title,
                    false,
                    this.position,
                    new ActivityTask2(linearLayout, this.content, 11));
        }
        return Unit.INSTANCE;
    }
}
