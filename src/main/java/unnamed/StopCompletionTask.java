package unnamed;

import org.json.JSONObject;

import pro.fennovio.MainActivity;

/**
 * Kind 0 is the composer's stop button: asks the server to stop the answer being generated in a
 * thread. The generation is the chatCompletion input the app sent, or null when it is not known
 * here (the answer was started elsewhere).
 */
public final class StopCompletionTask implements Task {
    public final MainActivity activity;
    public final String threadId;
    public final JSONObject generation;
    public final int kind;

    public StopCompletionTask(MainActivity activity, String threadId, JSONObject generation, int kind) {
        this.activity = activity;
        this.threadId = threadId;
        this.generation = generation;
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        // The stream itself ends through the live events; this only requests the stop.
        return ApiClient.queryGraphql(this.activity.getApi(),
                "mutation StopChatCompletion($threadId: String!) {\n    stopChatCompletion(threadId: $threadId)\n  }",
                ChatUi.buildJsonObject(new GraphQlVariable("threadId", this.threadId)), false, null, 28);
    }
}
