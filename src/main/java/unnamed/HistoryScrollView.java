package unnamed;

import android.view.DragEvent;
import android.widget.ScrollView;

import pro.fennovio.MainActivity;

/**
 * The sidebar's chat history. While a chat is dragged near its top or bottom edge it scrolls, so
 * a project outside the visible part can still take the drop.
 */
public final class HistoryScrollView extends ScrollView {
    public final MainActivity activity;

    public HistoryScrollView(MainActivity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    public final boolean dispatchDragEvent(DragEvent event) {
        // y is relative to this view.
        if (event.getAction() == DragEvent.ACTION_DRAG_LOCATION) {
            // Within 48 dp of either edge, each drag location event scrolls 12 dp. The speed
            // therefore follows how often the system reports the drag.
            int edge = ViewFactory.dp(this.activity, 48);
            int step = ViewFactory.dp(this.activity, 12);
            float y = event.getY();
            if (y < edge) {
                scrollBy(0, -step);
            } else if (y > getHeight() - edge) {
                scrollBy(0, step);
            }
        }
        // The event is still passed on, so the children's drop targets see it.
        return super.dispatchDragEvent(event);
    }
}
