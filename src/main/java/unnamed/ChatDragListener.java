/*
 * Starts a drag of a chat button on long press. The chat's id goes into the clip data as plain
 * text, and the chat JSONObject itself is passed as the drag's local state.
 */
package unnamed;

import android.content.ClipData;
import android.view.View;
import android.widget.Button;

import org.json.JSONObject;

import pro.fennovio.MainActivity;

public final class ChatDragListener implements View.OnLongClickListener {
    public final Button button;
    public final JSONObject chat;
    public final MainActivity activity;

    public ChatDragListener(Button button, JSONObject jSONObject, MainActivity mainActivity) {
        this.button = button;
        this.chat = jSONObject;
        this.activity = mainActivity;
    }

    @Override // android.view.View.OnLongClickListener
    public final boolean onLongClick(View view) {
        final JSONObject chat = this.chat;
        ClipData clip = ClipData.newPlainText("Чат", ChatUi.optStringOrDefault(chat, "id", ""));
        // Missing id or title keys fall back to an empty id and the default title. The title and
        // the button are handed to the drag shadow.
        String title = ChatUi.optStringOrDefault(chat, "title", "Новый чат");
        MainActivity activity = this.activity;
        Button target = this.button;
        // The return value of startDragAndDrop is passed straight back as the long-click result.
        return target.startDragAndDrop(clip, new TextDragShadowBuilder(activity, title, target), chat, 0);
    }
}
