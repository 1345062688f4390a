/*
 * Runs one task whose branch is fixed by the type given at construction, applying the single
 * string argument to a UI call, a preference write or a GraphQL request sent through
 * ApiClient.queryGraphql to activity.getApi(). invoke() returns Unit.INSTANCE for UI-only
 * branches, the query result (sometimes narrowed to one field) for plain request branches, and a
 * ResultHelper for the wrapped ones. Cases 23 and 25 chain tasks: they build new AddAction
 * instances of types 22 and 21 and pass them to activity.runInBackground with a follow-up
 * callback. Anything thrown inside invoke is rethrown as-is through sneakyThrow.
 */
package unnamed;

import pro.fennovio.MainActivity;

// Runs one of several chat actions, chosen by type, with a single string argument.
public final class AddAction implements Task {
    /**
     * Selects the switch branch in invoke; values 0 to 25 have their own case, and every other
     * value, negatives included, falls to the usage-history query in default.
     */
    public final int type;
    public final MainActivity activity;
    public final String argument;

    /**
     * The parameter order differs from the field order: the third argument becomes type, so new
     * AddAction(activity, argument, 22) builds the delete-thread task used by case 23.
     */
    public AddAction(MainActivity activity, String arg, int action) {
        this.type = action;
        this.activity = activity;
        this.argument = arg;
    }

    @Override
    public final Object invoke() {
        try {
            int i = this.type;
            Unit unit = Unit.INSTANCE;
            MainActivity activity = this.activity;
            String argument = this.argument;
            // Cases 1, 9, 15, 17 and default catch any Throwable and return it as a ResultFailure
            // inside ResultHelper. All other cases let failures escape from call(). Cases that
            // only touch the UI return Unit.INSTANCE.
            switch (i) {
                case 0:
                    // getClass() throws NullPointerException on a null argument before
                    // startSocialAuth runs; the other cases do no such check.
                    argument.getClass();
                    UiFactory.startSocialAuth(argument, null, activity, true);
                    return unit;
                case 1:
                    Object obj;
                    try {
                        // Reads the "key" field of the createMyApiKey object, passing "" as the
                        // fallback, so on success ResultHelper holds a string and on any failure a
                        // ResultFailure.
                        obj = ChatUi.optStringOrDefault(ApiClient.queryGraphql(activity.getApi(), "mutation CreateMyApiKey($input: CreateMyApiKeyGqlInput!) {\n    createMyApiKey(input: $input) {\n      id\n      name\n      key\n      createdAt\n    }\n  }", ChatUi.buildJsonObject(new GraphQlVariable("input", ChatUi.buildJsonObject(new GraphQlVariable("name", argument)))), false, null, 28).getJSONObject("createMyApiKey"), "key", "");
                    } catch (Throwable th) {
                        obj = new ResultFailure(th);
                    }
                    return new ResultHelper(obj);
                case 2:
                    // The theme is stored and the settings category assigned before openSettings
                    // is called, so both are already in place when the settings screen opens.
                    activity.getSession().prefs.edit().putString("theme", argument).apply();
                    activity.settingsCategory = "Оформление";
                    ChatUi.openSettings(activity);
                    return unit;
                case 3:
                    // Plain concatenation adds no separator, so the argument must carry its own
                    // leading slash: "/x" is appended directly after the fixed base.
                    UiFactory.handleDeepLink(activity, "https://app.example" + argument);
                    return unit;
                case 4:
                    // Returns the whole response rather than narrowing it to applyPromoCode, and
                    // any failure propagates to the caller instead of becoming a ResultFailure.
                    return ApiClient.queryGraphql(activity.getApi(), "mutation($code: String!) { applyPromoCode(code: $code) { code type points expiresAt createdAt } }", ChatUi.buildJsonObject(new GraphQlVariable("code", argument)), false, null, 28);
                case 5:
                    // Cases 5, 10 and 11 send the same ChatThread query with the argument as id
                    // and return only the chatThread object; they differ only in their type value.
                    return ApiClient.queryGraphql(activity.getApi(), "query ChatThread($id: String!) {\n    chatThread(id: $id) {\n      id title updatedAt chatModel inputDraft pinned pinnedRank projectId lastContextTokens pendingQuestion { questions { executionId header question options { label description } multiple } currentIndex answers }\n\n      messages {\n        id\n        usage { id kind threadId status startedAt durationMs points operations { id kind model provider startedAt durationMs points status promptTokens completionTokens estimated pricing } }\n        role\n        content\n        reasoningContent\n        model\n        parts {\n          type\n          text\n          url\n          shareUrl\n          mimeType\n          language\n          action\n        }\n        webSearchSources {\n          title\n          url\n        }\n        toolCalls {\n          id\n          name\n          arguments\n        }\n        toolCallId\n      }\n    }\n  }", ChatUi.buildJsonObject(new GraphQlVariable("id", argument)), false, null, 28).getJSONObject("chatThread");
                case 6:
                    activity.selectProject(argument);
                    return unit;
                case 7:
                    // The thread is removed from both history and threadTitles before
                    // refreshComposer runs, so the refresh sees neither entry.
                    activity.history.remove(argument);
                    activity.threadTitles.remove(argument);
                    ChatUtilsKt.refreshComposer(activity);
                    return unit;
                case 8:
                    // This verifies by token and passes true and 24, like cases 15 and 17. Case 9
                    // verifies by code with false and 28, and returns the verifyEmail object
                    // wrapped in ResultHelper.
                    return ApiClient.queryGraphql(activity.getApi(), "mutation VerifyEmail($input: VerifyEmailGqlInput!) {\n  verifyEmail(input: $input) {\n    accessToken\n    refreshToken\n    user { email displayName }\n  }\n}", ChatUi.buildJsonObject(new GraphQlVariable("input", ChatUi.buildJsonObject(new GraphQlVariable("token", argument)))), true, null, 24);
                case 9:
                    Object obj2;
                    try {
                        obj2 = ApiClient.queryGraphql(activity.getApi(), "mutation VerifyEmail($input: VerifyEmailGqlInput!) {\n  verifyEmail(input: $input) {\n    accessToken\n    refreshToken\n    user { email displayName }\n  }\n}", ChatUi.buildJsonObject(new GraphQlVariable("input", ChatUi.buildJsonObject(new GraphQlVariable("code", argument)))), false, null, 28).getJSONObject("verifyEmail");
                    } catch (Throwable th2) {
                        obj2 = new ResultFailure(th2);
                    }
                    return new ResultHelper(obj2);
                case 10:
                    return ApiClient.queryGraphql(activity.getApi(), "query ChatThread($id: String!) {\n    chatThread(id: $id) {\n      id title updatedAt chatModel inputDraft pinned pinnedRank projectId lastContextTokens pendingQuestion { questions { executionId header question options { label description } multiple } currentIndex answers }\n\n      messages {\n        id\n        usage { id kind threadId status startedAt durationMs points operations { id kind model provider startedAt durationMs points status promptTokens completionTokens estimated pricing } }\n        role\n        content\n        reasoningContent\n        model\n        parts {\n          type\n          text\n          url\n          shareUrl\n          mimeType\n          language\n          action\n        }\n        webSearchSources {\n          title\n          url\n        }\n        toolCalls {\n          id\n          name\n          arguments\n        }\n        toolCallId\n      }\n    }\n  }", ChatUi.buildJsonObject(new GraphQlVariable("id", argument)), false, null, 28).getJSONObject("chatThread");
                case 11:
                    return ApiClient.queryGraphql(activity.getApi(), "query ChatThread($id: String!) {\n    chatThread(id: $id) {\n      id title updatedAt chatModel inputDraft pinned pinnedRank projectId lastContextTokens pendingQuestion { questions { executionId header question options { label description } multiple } currentIndex answers }\n\n      messages {\n        id\n        usage { id kind threadId status startedAt durationMs points operations { id kind model provider startedAt durationMs points status promptTokens completionTokens estimated pricing } }\n        role\n        content\n        reasoningContent\n        model\n        parts {\n          type\n          text\n          url\n          shareUrl\n          mimeType\n          language\n          action\n        }\n        webSearchSources {\n          title\n          url\n        }\n        toolCalls {\n          id\n          name\n          arguments\n        }\n        toolCallId\n      }\n    }\n  }", ChatUi.buildJsonObject(new GraphQlVariable("id", argument)), false, null, 28).getJSONObject("chatThread");
                case 12:
                    UiFactory.copyToClipboard(activity, argument);
                    return unit;
                case 13:
                    // The argument is first passed through the API's resolveUrl, and the resolved
                    // string is what gets shared.
                    ChatUtilsKt.shareText(activity, activity.getApi().resolveUrl(argument));
                    return unit;
                case 14:
                    UiFactory.copyToClipboard(activity, argument);
                    return unit;
                case 15:
                    Object obj3;
                    try {
                        // Like cases 8 and 17 this passes true and 24 rather than false and 28,
                        // and the result is narrowed to the requestPasswordResetWithStatus object
                        // holding accepted and retryAfterSeconds.
                        obj3 = ApiClient.queryGraphql(activity.getApi(), "mutation RequestPasswordResetWithStatus($input: RequestPasswordResetGqlInput!) {\n            requestPasswordResetWithStatus(input: $input) { accepted retryAfterSeconds }\n        }", ChatUi.buildJsonObject(new GraphQlVariable("input", ChatUi.buildJsonObject(new GraphQlVariable("email", argument)))), true, null, 24).getJSONObject("requestPasswordResetWithStatus");
                    } catch (Throwable th3) {
                        obj3 = new ResultFailure(th3);
                    }
                    return new ResultHelper(obj3);
                case 16:
                    // The argument is passed on to ActionCallback with type 6, so the form's
                    // result is handled with that value in scope.
                    UiFactory.showFormDialog(this.activity, "Новая запись", ChatUtilsKt.listOfOne("Текст"), null, null, new ActionCallback(this.activity, argument, 6), 28);
                    return unit;
                case 17:
                    Object obj4;
                    try {
                        // Sends the argument as message together with the session's stored email,
                        // and wraps the whole response, not a single field, in ResultHelper.
                        obj4 = ApiClient.queryGraphql(activity.getApi(), "mutation SubmitFeedback($input: SubmitFeedbackGqlInput!) {\n    submitFeedback(input: $input)\n  }", ChatUi.buildJsonObject(new GraphQlVariable("input", ChatUi.buildJsonObject(new GraphQlVariable("message", argument), new GraphQlVariable("email", activity.getSession().getUserEmail())))), true, null, 24);
                    } catch (Throwable th4) {
                        obj4 = new ResultFailure(th4);
                    }
                    return new ResultHelper(obj4);
                case 18:
                    UiFactory.handleDeepLink(activity, argument);
                    return unit;
                case 19:
                    UiFactory.handleDeepLink(activity, "https://app.example" + argument);
                    return unit;
                case 20:
                    UiFactory.copyToClipboard(activity, argument);
                    return unit;
                case 21:
                    return ApiClient.queryGraphql(activity.getApi(), "mutation($id: String!) { compactChatThread(id: $id) }", ChatUi.buildJsonObject(new GraphQlVariable("id", argument)), false, null, 28);
                case 22:
                    return ApiClient.queryGraphql(activity.getApi(), "mutation DeleteChatThread($id: String!) {\n    deleteChatThread(id: $id)\n  }", ChatUi.buildJsonObject(new GraphQlVariable("id", argument)), false, null, 28);
                case 23:
                    // Case 23 runs type 22 (delete thread) with ActionCallback type 10 as its
                    // follow-up; case 25 does the same for type 21 (compact thread) with
                    // ViewBuilderAction type 7.
                    activity.runInBackground(true, new AddAction(activity, argument, 22), new ActionCallback(activity, argument, 10));
                    return unit;
                case 24:
                    return ApiClient.queryGraphql(activity.getApi(), "mutation CreateChatShareLink($threadId: String!) {\n    createChatShareLink(threadId: $threadId)\n  }", ChatUi.buildJsonObject(new GraphQlVariable("threadId", argument)), false, null, 28).getString("createChatShareLink");
                case 25:
                    activity.runInBackground(true, new AddAction(activity, argument, 21), new ViewBuilderAction(activity, 7));
                    return unit;
                default:
                    Object obj5;
                    try {
                        // The argument is the "before" cursor, while the page size of 30 is fixed
                        // in the query text; the returned myUsageHistory object carries items and
                        // nextCursor.
                        obj5 = ApiClient.queryGraphql(activity.getApi(), "query($before: String) { myUsageHistory(before: $before, limit: 30) { items { id kind threadId status startedAt durationMs points operations { id kind model provider startedAt durationMs points status promptTokens completionTokens estimated pricing } threadTitle } nextCursor } }", ChatUi.buildJsonObject(new GraphQlVariable("before", argument)), false, null, 28).getJSONObject("myUsageHistory");
                    } catch (Throwable th5) {
                        obj5 = new ResultFailure(th5);
                    }
                    return new ResultHelper(obj5);
            }
        } catch (Throwable thrown) {
            // sneakyThrow never returns; the throw keyword only satisfies the compiler, and
            // checked exceptions leave invoke even though it declares none.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
