package unnamed;

/**
 * Posted on a MessageNavigatorView and kept in its scrollRestoreTask until it runs. kind 0 is the
 * only kind: it scrolls the list so the row at position comes to the padded top, the way ChatUi
 * brings a just-sent user message into view.
 */
public final class ScrollToRunnable implements Runnable {
    public final int kind;
    public final MessageNavigatorView navigator;
    public final int position;

    public ScrollToRunnable(MessageNavigatorView navigator, int position, int kind) {
        this.kind = kind;
        this.navigator = navigator;
        this.position = position;
    }

    @Override
    public final void run() {
        MessageNavigatorView navigator = this.navigator;
        // Rows may have gone while this waited; a position past the end goes to the last row.
        int last = navigator.adapter.items.size() - 1;
        // With no rows left, the pending task is cleared here, because smoothScrollTo is never
        // reached to clear it.
        if (last < 0) {
            navigator.scrollRestoreTask = null;
            return;
        }
        // smoothScrollTo drops this task from scrollRestoreTask before it starts.
        navigator.smoothScrollTo(Math.min(this.position, last), false);
    }
}
