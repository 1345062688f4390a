package unnamed;

import android.view.View;
import android.widget.LinearLayout;

import org.json.JSONObject;

import pro.fennovio.MainActivity;

/**
 * Vertical bubble holding one message's content. A user bubble wraps its content within the row;
 * any other bubble spans the row, less the action column that follows it when actions are shown.
 */
public final class MessageBubble extends LinearLayout {
    public final MainActivity activity;
    public final boolean isUser;
    public final JSONObject message;
    public final boolean showActions;
    public final int actionColumnWidth;
    public final boolean hasAttachments;

    public MessageBubble(MainActivity activity, boolean isUser, JSONObject message, boolean showActions, int actionColumnWidth, boolean hasAttachments) {
        super(activity);
        this.activity = activity;
        this.isUser = isUser;
        this.message = message;
        this.showActions = showActions;
        this.actionColumnWidth = actionColumnWidth;
        this.hasAttachments = hasAttachments;
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mode = View.MeasureSpec.getMode(widthMeasureSpec);
        // UNSPECIFIED carries no usable size, so the spec passes through unchanged.
        if (mode != View.MeasureSpec.UNSPECIFIED) {
            int width = View.MeasureSpec.getSize(widthMeasureSpec);
            // AT_MOST lets a short user message stay narrower than the row.
            if (this.isUser) {
                // The user row places its actions first, so the width given here already leaves
                // room for them.
                widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST);
            } else {
                // The actions come after this bubble: their column and its 6 dp margin are kept free.
                int reserved = this.showActions ? this.actionColumnWidth + ViewFactory.dp(this.activity, 6) : 0;
                // Clamped at 0 for a row narrower than the reserve. Width 300 px, column 96 px, 6
                // dp as 18 px at 3x: 300 - 114 = 186 px exact.
                widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(Math.max(width - reserved, 0), View.MeasureSpec.EXACTLY);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
