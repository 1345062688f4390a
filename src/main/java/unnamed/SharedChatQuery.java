/*
 * Runs one of four network operations for MainActivity, chosen by type, and returns its result as
 * an Object: a shared chat thread, a file download, a project-scoped GraphQL query or a password
 * change. primary and secondary carry the two string inputs, and their meaning changes with type.
 * A failure in the password mutation comes back as a value, while any other failure leaves invoke
 * unchecked.
 */
package unnamed;

import org.json.JSONObject;

import pro.fennovio.MainActivity;

public final class SharedChatQuery implements Task {

    public final int type; // 0 = shared, 1 = download, 2 = project, other = changePassword
    public final MainActivity activity;
    /**
     * The thread id for 0, the GraphQL query text for 2 and the current password otherwise; for 1
     * it goes straight to downloadFile.
     */
    public final String primary;
    /**
     * The share token for 0, the projectId variable for 2 and the new password otherwise; for 1 it
     * goes straight to downloadFile.
     */
    public final String secondary;

    public SharedChatQuery(MainActivity activity, String primary, String secondary, int type) {
        this.type = type;
        this.activity = activity;
        this.primary = primary;
        this.secondary = secondary;
    }

    @Override
    public final Object invoke() {
        try {
            switch (type) {
                case 0: // loadShared
                    {
                        JSONObject data = ApiClient.queryGraphql(
                            activity.getApi(),
                            "query SharedChatThread($threadId: String!, $token: String!) {\n    sharedChatThread(threadId: $threadId, token: $token) {\n      \n  id\n  title\n  chatModel\n  updatedAt\n  inputDraft\n  pinned\n  pinnedRank\n  projectId\n  pendingQuestion {\n    questions {\n      executionId\n      header\n      question\n      options {\n        label\n        description\n      }\n      multiple\n    }\n    currentIndex\n    answers\n  }\n  messages {\n    id\n    role\n    content\n    reasoningContent\n    model\n    parts {\n      type\n      text\n      url\n      shareUrl\n      mimeType\n      language\n      action\n    }\n    webSearchSources {\n      title\n      url\n    }\n    toolCalls {\n      id\n      name\n      arguments\n    }\n    toolCallId\n  }\n  lastContextTokens\n\n    }\n  }",
                            ChatUi.buildJsonObject(
                                new GraphQlVariable("threadId", primary),
                                new GraphQlVariable("token", secondary)
                            ),
                            true, null, 24
                        );
                        // Returns only the nested sharedChatThread object; getJSONObject throws
                        // when that key is absent, and the outer catch rethrows it.
                        return data.getJSONObject("sharedChatThread");
                    }
                case 1: // download
                    ChatUtilsKt.downloadFile(activity, activity.getApi(), activity.getSession(), primary, secondary);
                    // The download branch returns Unit.INSTANCE as its result.
                    return Unit.INSTANCE;
                case 2: // project
                    {
                        ApiClient api = activity.getApi();
                        JSONObject vars = ChatUi.buildJsonObject(new GraphQlVariable("projectId", secondary));
                        // Here primary is the query text itself, sent with secondary as its
                        // projectId variable.
                        return ApiClient.queryGraphql(api, primary, vars, false, null, 28);
                    }
                default: // changePassword
                    {
                        // Password change failures are caught and wrapped in a ResultFailure
                        // instead of thrown, so the caller receives an outcome either way.
                        Object r;
                        try {
                            ApiClient api = activity.getApi();
                            r = ApiClient.queryGraphql(
                                api,
                                "mutation ChangePassword($input: ChangePasswordGqlInput!) {\n  changePassword(input: $input)\n}",
                                ChatUi.buildJsonObject(new GraphQlVariable("input", ChatUi.buildJsonObject(
                                    new GraphQlVariable("currentPassword", primary),
                                    new GraphQlVariable("newPassword", secondary)))),
                                false, null, 28);
                        } catch (Throwable th) {
                            r = new ResultFailure(th);
                        }
                        // The caller gets a ResultHelper holding either the mutation response or
                        // the ResultFailure.
                        return new ResultHelper(r);
                    }
            }
        } catch (Throwable thrown) {
            // sneakyThrow rethrows the original throwable unchanged rather than wrapping it; the
            // throw keyword here only lets the method end without a return.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so nothing checked has to be
        // declared, and the unchecked cast lets the original object be thrown as is.
        throw (T) thrown;
    }
}
