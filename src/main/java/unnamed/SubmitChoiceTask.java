package unnamed;

import java.util.List;

import pro.fennovio.MainActivity;

/**
 * The background half of ChoiceHandler when the edited text is kept without a new answer: the
 * message at index of thread threadId gets values[0] as its content. The caller reloads the
 * thread afterwards.
 */
public final class SubmitChoiceTask implements Task {
    public final int index;
    public final String threadId;
    public final List values;
    public final MainActivity activity;

    public SubmitChoiceTask(int index, String threadId, List values, MainActivity activity) {
        this.index = index;
        this.threadId = threadId;
        this.values = values;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        // Only values[0] is sent; an empty values list throws IndexOutOfBoundsException before any
        // request is made.
        return ApiClient.queryGraphql(this.activity.getApi(), "mutation EditChatMessage($threadId: String!, $index: Int!, $content: String!) {\n    editChatMessage(threadId: $threadId, index: $index, content: $content)\n  }", ChatUi.buildJsonObject(new GraphQlVariable("threadId", this.threadId), new GraphQlVariable("index", this.index), new GraphQlVariable("content", this.values.get(0))), false, null, 28);
    }
}
