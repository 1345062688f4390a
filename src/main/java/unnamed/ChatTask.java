package unnamed;

import org.json.JSONObject;

import pro.fennovio.MainActivity;

/**
 * A chat-menu request run in the background. Kind 6 pins an unpinned chat or unpins a pinned one;
 * the server places a newly pinned chat last among the pinned.
 */
public final class ChatTask implements Task {
    public final MainActivity activity;
    public final String chatId;
    public final JSONObject chat;
    public final int kind;

    public ChatTask(MainActivity activity, String chatId, JSONObject chat, int kind) {
        this.activity = activity;
        this.chatId = chatId;
        this.chat = chat;
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        // The pinned flag is the one the menu was built from, as its Закрепить/Открепить label.
        String query = this.chat.optBoolean("pinned")
                ? "mutation UnpinChatThread($id: String!) {\n    unpinChatThread(id: $id) { id pinned pinnedRank }\n  }"
                : "mutation PinChatThread($id: String!) {\n    pinChatThread(id: $id) { id pinned pinnedRank }\n  }";
        // The chat id goes in as the $id variable of either mutation.
        return ApiClient.queryGraphql(this.activity.getApi(), query, ChatUi.buildJsonObject(new GraphQlVariable("id", this.chatId)), false, null, 28);
    }
}
