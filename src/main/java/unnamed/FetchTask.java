/*
 * Builds a ReasoningView for one chat row when invoked and returns it without attaching it
 * anywhere. The view gets the stored items, content and expanded flag, and refresh then draws it
 * from them.
 */
package unnamed;

import java.util.List;

public final class FetchTask implements Task {
    public final String source;
    public final String content;
    public final ChatRow row;
    public final MessageNavigatorView navigator;
    public final List items;
    public final boolean active;

    public FetchTask(MessageNavigatorView navigator, ChatRow row, String source, List items, String content, boolean active) {
        this.navigator = navigator;
        this.row = row;
        this.source = source;
        this.items = items;
        this.content = content;
        this.active = active;
    }

    @Override
    public final Object invoke() {
        MessageNavigatorView messageNavigatorView = this.navigator;
        ChatRow chatRow = this.row;
        // The key joins the navigator's chat id and the row key with a colon: chat id "c1" and row
        // key "r2" give "c1:r2".
        ReasoningView reasoningView = new ReasoningView(messageNavigatorView.activity, messageNavigatorView.chatId + ":" + chatRow.key, new ChatSource(messageNavigatorView, this.source, chatRow, 7));
        reasoningView.items = this.items;
        reasoningView.content = this.content;
        reasoningView.expanded = this.active;
        // Refresh runs after all three fields are set, so the first render already reflects them.
        reasoningView.refresh();
        return reasoningView;
    }
}
