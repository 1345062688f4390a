package unnamed;

import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import pro.fennovio.MainActivity;

/**
 * The delete button of one memory entry. The removal goes through the shared memory mutation, which
 * locks the controls while it runs and rebuilds the panel when it succeeds.
 */
public final class MemoryDeleteAction implements Task {
    /**
     * The entry this button was built for; the removal names it by index alone.
     */
    public final int index;
    public final BooleanRef busy;
    public final ArrayList controls;
    public final TextView status;
    public final MainActivity activity;
    public final LinearLayout panel;

    public MemoryDeleteAction(int index, BooleanRef busy, ArrayList controls, TextView status, MainActivity activity, LinearLayout panel) {
        this.index = index;
        this.busy = busy;
        this.controls = controls;
        this.status = status;
        this.activity = activity;
        this.panel = panel;
    }

    /**
     * busy, controls and the panel are shared, so each entry's delete locks the same controls as
     * every other memory change.
     */
    @Override
    public final Object invoke() {
        // The removal is by index and sends no text; there is no editor tray to lock.
        ChatUtilsKt.sendMemoryMutation(this.busy, this.controls, this.status, this.activity, this.panel, "remove", this.index, "", null);
        return Unit.INSTANCE;
    }
}
