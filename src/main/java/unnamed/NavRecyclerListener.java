package unnamed;

import android.view.MotionEvent;

/**
 * Watches touches on the chat list. A finger going down means the user takes over: the posted
 * scroll to a just-sent message and the activity's pending scroll target are dropped, so they
 * cannot jump the list afterwards. It never takes the gesture from the list.
 */
public final class NavRecyclerListener implements ItemTouchListener {
    public final MessageNavigatorView navigator;

    public NavRecyclerListener(MessageNavigatorView navigator) {
        this.navigator = navigator;
    }

    @Override
    public final boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            MessageNavigatorView navigator = this.navigator;
            ScrollToRunnable pending = navigator.scrollRestoreTask;
            if (pending != null) {
                // Unposting before clearing the field keeps the queued scroll from running after
                // the finger goes down.
                navigator.removeCallbacks(pending);
                navigator.scrollRestoreTask = null;
            }
            navigator.activity.pendingScrollTarget = null;
        }
        // Returning false leaves the gesture with the list, so onTouchEvent here is never called.
        return false;
    }

    @Override
    public final void onTouchEvent(RecyclerView recyclerView, MotionEvent event) {
    }

    @Override
    public final void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
