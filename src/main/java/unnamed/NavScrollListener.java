package unnamed;

/**
 * Hears the chat list scroll for its MessageNavigatorView. kind 0 is the only kind: any movement
 * shows the jump buttons and restarts their hide timer, and every event rechecks which of them
 * the list can still use.
 */
public final class NavScrollListener extends ScrollListener {
    /**
     * Stored but not read by either method below.
     */
    public final int kind;
    public final MessageNavigatorView navigator;

    public NavScrollListener(int kind, MessageNavigatorView navigator) {
        this.kind = kind;
        this.navigator = navigator;
    }

    @Override
    public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // A finger on the list (1) shows the buttons before the first pixel moves.
        if (newState == 1) {
            this.navigator.showNavButtons();
        }
        // Runs on every state change, including idle (0), so the usable buttons are rechecked when
        // the list comes to rest.
        this.navigator.updateNavButtons();
    }

    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // A layout pass reports (0, 0); only real movement counts as scrolling.
        if (dy != 0) {
            this.navigator.showNavButtons();
        }
        this.navigator.updateNavButtons();
    }
}
