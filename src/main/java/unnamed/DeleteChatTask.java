package unnamed;

import org.json.JSONObject;

import pro.fennovio.MainActivity;

/**
 * The chat header's delete button. Without an open chat it does nothing.
 */
public final class DeleteChatTask implements Task {
    public final JSONObject chat;
    public final MainActivity activity;

    public DeleteChatTask(JSONObject chat, MainActivity activity) {
        this.chat = chat;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        JSONObject chat = this.chat;
        if (chat != null) {
            // Same confirmation and deletion as the chat menu's delete item.
            ViewFactory.showConfirmDialog(this.activity, "Удалить чат?", new AddAction(this.activity, ChatUi.optStringOrDefault(chat, "id", ""), 23));
        }
        // Returns Unit whether or not a dialog was shown, so callers get no sign of which it was.
        return Unit.INSTANCE;
    }
}
