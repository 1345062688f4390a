/*
 * Adapts a Task to a click listener: each click calls the wrapped task's invoke method. The kind
 * value picks a case in onClick, but every case does the same thing, so unknown kinds behave like
 * known ones.
 */
package unnamed;

import android.view.View;

public final class ActionClickListener implements View.OnClickListener {
    public final Task action;
    public final int kind;

    public ActionClickListener(Task action, int kind) {
        this.kind = kind;
        this.action = action;
    }

    @Override
    public final void onClick(View view) {
        Task action = this.action;
        switch (kind) {
            case 0:
                action.invoke();
                return;
            case 1:
                action.invoke();
                return;
            case 2:
                action.invoke();
                return;
            default:
                action.invoke();
                return;
        }
    }
}
