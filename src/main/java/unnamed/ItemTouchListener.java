package unnamed;

import android.view.MotionEvent;

/**
 * Sees the list's touch events before it scrolls. Returning true from onInterceptTouchEvent takes
 * the rest of the gesture, which then arrives through onTouchEvent.
 */
public interface ItemTouchListener {
    boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent event);

    /**
     * Only called once onInterceptTouchEvent has returned true for the current gesture.
     */
    void onTouchEvent(RecyclerView recyclerView, MotionEvent event);

    void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept);
}
