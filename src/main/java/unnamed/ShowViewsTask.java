/*
 * Runs as a Task that makes every view in a shared list visible and then hides a button taken from
 * an ObjectRef holder. The holder's value is read only when invoke runs, so the button may be
 * stored after the task is built, as long as it is set by then.
 */
package unnamed;

import android.view.View;
import android.widget.Button;

import java.util.ArrayList;

public final class ShowViewsTask implements Task {
    public final int kind;
    /**
     * Raw list; each element is cast to View inside invoke, so a non-View element throws
     * ClassCastException.
     */
    public final ArrayList views;
    public final ObjectRef holder;

    public ShowViewsTask(ArrayList views, ObjectRef holder, int kind) {
        this.kind = kind;
        this.views = views;
        this.holder = holder;
    }

    // Both kinds reveal the hidden views and hide the "more" button.
    @Override
    public final Object invoke() {
        // Only 0 picks the first branch; any other kind falls to default, which performs the same
        // steps.
        switch (this.kind) {
            case 0: {
                ObjectRef this1 = this.holder;
                for (Object secondaryView : this.views) {
                    ((View) secondaryView).setVisibility(View.VISIBLE);
                }

                // The views are already visible here, so an unset button still leaves them shown
                // before the failure path runs.
                Object more = this1.value;
                if (more != null) {
                    ((Button) more).setVisibility(View.GONE);
                    return Unit.INSTANCE;
                }

                ChatUtilsKt.throwUninitialized("more");
                // Lets the compiler accept this path; if throwUninitialized ever returned,
                // throwing null would raise a NullPointerException.
                throw null;
            }
            default: {
                ObjectRef this1 = this.holder;
                for (Object secondaryView : this.views) {
                    ((View) secondaryView).setVisibility(View.VISIBLE);
                }

                Object more = this1.value;
                if (more != null) {
                    ((Button) more).setVisibility(View.GONE);
                    return Unit.INSTANCE;
                }

                ChatUtilsKt.throwUninitialized("more");
                throw null;
            }
        }
    }
}
