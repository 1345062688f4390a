/*
 * Sends the chatCompletion GraphQL mutation with payload as its input variable, then reports the
 * outcome through runOnUiThread.
 */
package unnamed;

import org.json.JSONObject;

import pro.fennovio.MainActivity;

public final class ChatCompletionTask implements Runnable {
    public final MainActivity activity;
    public final JSONObject payload;
    public final String threadId;
    public final String fallback;

    public ChatCompletionTask(MainActivity mainActivity, JSONObject jSONObject, String str, String str2) {
        this.activity = mainActivity;
        this.payload = jSONObject;
        this.threadId = str;
        this.fallback = str2;
    }

    @Override
    public final void run() {
        MainActivity mainActivity = this.activity;
        JSONObject jSONObject = this.payload;
        try {
            // The query's return value is not used; reaching the next line only means no exception
            // was thrown.
            ApiClient.queryGraphql(mainActivity.getApi(),
                    "mutation ChatCompletion($input: ChatCompletionGqlInput!) {\n    chatCompletion(input: $input) {\n      threadId\n      completion\n    }\n  }",
                    ChatUi.buildJsonObject(new GraphQlVariable("input", jSONObject)),
                    false, null, 28);
            mainActivity.runOnUiThread(new ChatActionTask(mainActivity, this.threadId, jSONObject));
        } catch (Exception e) {
            // Any exception, not just an I/O one, goes to DeferredUiTask together with the thread
            // id, payload, fallback and the exception.
            mainActivity.runOnUiThread(new DeferredUiTask(mainActivity, this.threadId, jSONObject, this.fallback, e));
        }
    }
}
