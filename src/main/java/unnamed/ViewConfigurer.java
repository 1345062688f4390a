/*
 * A function that copies a fixed list, label and expanded flag into a ReasoningView and asks it to
 * refresh, returning true for such a view and false for any other view, which it leaves untouched.
 */
package unnamed;

import android.view.View;

import java.util.List;

public final class ViewConfigurer implements Function1 {
    public final List items;
    public final String label;
    public final boolean expanded;

    public ViewConfigurer(List items, String label, boolean expanded) {
        this.items = items;
        this.label = label;
        this.expanded = expanded;
    }

    @Override
    public final Object invoke(Object obj) {
        View v = (View) obj;
        v.getClass();
        boolean applied = false;
        if (v instanceof ReasoningView) {
            ReasoningView reasoningView = (ReasoningView) v;
            List items = this.items;
            String content = this.label;
            // A null label fails here before any field is written, so the view is never left half
            // updated.
            content.getClass();
            reasoningView.items = items;
            reasoningView.content = content;
            reasoningView.expanded = this.expanded;
            reasoningView.refresh();
            applied = true;
        }
        // The result is autoboxed to Boolean because Function1 returns Object.
        return applied;
    }
}
