package unnamed;

import android.widget.EditText;

import pro.fennovio.MainActivity;

/**
 * A Runnable posted or scheduled by its owner; kind selects what it does and how owner is cast.
 */
public final class PostedRunnable implements Runnable {
    public final int kind;
    public final Object owner;

    public PostedRunnable(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        // An unlisted kind falls to default and casts owner to SwipeableView, so a wrong kind
        // throws ClassCastException.
        switch (this.kind) {
            case 0:
                // A follow-up task run on the main thread.
                ((Task) this.owner).invoke();
                return;
            case 1:
                // The search typed into the panel, run once typing pauses.
                ((SearchPanel) this.owner).search(false);
                return;
            case 2:
                // The scheduled flush of buffered stream events.
                ((StreamEventBuffer) this.owner).flush();
                return;
            case 3: {
                // Hides the message navigation buttons after the idle delay.
                MessageNavigatorView navigator = (MessageNavigatorView) this.owner;
                // The flag is cleared first so updateNavButtons sees the buttons as hidden.
                navigator.navButtonsVisible = false;
                navigator.updateNavButtons();
                return;
            }
            case 4: {
                // Saves the composer text as the draft of the open chat ("new" for a new one).
                MainActivity activity = (MainActivity) this.owner;
                EditText input = activity.inputField;
                // A null field skips the save, leaving the stored draft as it was.
                if (input != null) {
                    activity.getSession().saveDraft(activity.chatMode, input.getText().toString());
                }
                return;
            }
            case 5: {
                // The update prompt asked for by the launch intent.
                MainActivity activity = (MainActivity) this.owner;
                UpdateManager.start((UpdateManager) activity.updateManager.getValue(), 3);
                return;
            }
            default:
                // The snap-back animation has ended: touches reach the row again.
                ((SwipeableView) this.owner).animating = false;
                return;
        }
    }
}
