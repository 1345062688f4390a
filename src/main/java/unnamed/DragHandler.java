/*
 * Drop target for moving a dragged chat into one project, or into the default group when
 * targetProjectId is null, with the chat's JSON carried as the drag's local state. On each event
 * it works out the chat's current project, treating blank or unlisted ids as no project, and
 * accepts the drag only when that differs from the target. Entering highlights the view and shows
 * a hint, exiting or a failed drag clears it through ChatLayouts.clearDropHighlight, and a drop
 * runs the move in the background with MoveAction as the follow-up.
 */
package unnamed;

import android.graphics.drawable.GradientDrawable;
import android.view.DragEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;

import pro.fennovio.MainActivity;

public final class DragHandler implements View.OnDragListener {
    public final String targetProjectId;
    public final LinearLayout highlightLayout;
    public final MainActivity activity;
    public final TextView hintView;
    public final String targetLabel;

    public DragHandler(String targetProjectId, LinearLayout highlightLayout, MainActivity activity, TextView hintView, String targetLabel) {
        this.targetProjectId = targetProjectId;
        this.highlightLayout = highlightLayout;
        this.activity = activity;
        this.hintView = hintView;
        this.targetLabel = targetLabel;
    }

    @Override
    public final boolean onDrag(View view, DragEvent event) {
        String optString;
        JSONObject draggedChat;
        // Drags that carry something other than a JSONObject, or nothing, leave draggedChat null
        // and are refused.
        Object localState = event.getLocalState();
        if (localState instanceof JSONObject) {
            draggedChat = (JSONObject) localState;
        } else {
            draggedChat = null;
        }
        if (draggedChat != null) {
            optString = ChatUi.optStringOrDefault(draggedChat, "projectId", "");
        } else {
            optString = null;
        }
        // Missing, empty and blank projectIds all become null, the same value the default target
        // uses.
        String source = optString != null ? optString : "";
        if (StringUtils.isBlank(source)) {
            source = null;
        }
        // Only a project that is still in the list counts as the chat's current project
        if (source != null) {
            boolean knownProject = false;
            for (Object project : this.activity.projects) {
                if (ChatUi.optStringOrDefault((JSONObject) project, "id", "").equals(source)) {
                    knownProject = true;
                    break;
                }
            }
            if (!knownProject) {
                source = null;
            }
        }
        // E.g. a chat already in project "a" cannot be dropped on target "a", and a chat whose
        // project is not in the list counts as default, so it cannot be dropped on the default
        // target.
        boolean canDrop = draggedChat != null && !ChatUtilsKt.areEqual(source, this.targetProjectId);
        switch (event.getAction()) {
            case DragEvent.ACTION_DRAG_STARTED:
                // Returning false here tells the system this view wants no more events for this
                // drag.
                return canDrop;
            case DragEvent.ACTION_DROP:
                if (!canDrop) {
                    return false;
                }
                this.hintView.setText("Перемещаем чат…");
                view.performHapticFeedback(0);
                // resetHighlight is given to the TaskRunnable in mode 2 that performs the move.
                TaskRunnable resetHighlight = new TaskRunnable(view, this.hintView, this.highlightLayout, this.activity);
                this.activity.runInBackground(true, new TaskRunnable(this.activity, draggedChat, this.targetProjectId, resetHighlight, 2), new MoveAction(this.activity, this.targetProjectId, draggedChat));
                return true;
            case DragEvent.ACTION_DRAG_ENDED:
                // A successful drop leaves the highlight in place here; only a drag that ended
                // without a drop clears it.
                if (!event.getResult()) {
                    ChatLayouts.clearDropHighlight(view, this.hintView, this.highlightLayout, this.activity);
                }
                return true;
            case DragEvent.ACTION_DRAG_ENTERED:
                // The outer layout's background is removed so that only this view shows the 2 dp
                // accent border.
                this.highlightLayout.setBackground(null);
                GradientDrawable background = ViewFactory.createRoundedBackground(this.activity, this.activity.defaults.userBubble, 10, this.activity.defaults.accent);
                background.setStroke(ViewFactory.dp(this.activity, 2), this.activity.defaults.accent);
                view.setBackground(background);
                // targetLabel is shown only when a project is targeted; the default group always
                // gets the fixed label.
                this.hintView.setText("Отпустите, чтобы переместить в «" + (this.targetProjectId == null ? "По умолчанию" : this.targetLabel) + "»");
                this.hintView.setVisibility(View.VISIBLE);
                view.performHapticFeedback(4);
                return true;
            case DragEvent.ACTION_DRAG_EXITED:
                ChatLayouts.clearDropHighlight(view, this.hintView, this.highlightLayout, this.activity);
                return true;
            default:
                return true;
        }
    }
}
