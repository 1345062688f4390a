package unnamed;

import java.util.List;

import org.json.JSONObject;

import pro.fennovio.MainActivity;

/**
 * Background mutations that take the values a one-field form returned. kind picks the mutation:
 * 0 sets a new password with the reset link's token (id), 1 renames project id, 2 revokes a share
 * link of thread id, 3 renames thread id. values[0] is the field's text; each returns the
 * response's data object.
 */
public final class SyncTask implements Task {
    public final int kind;
    public final String id;
    public final List values;
    public final MainActivity activity;

    /**
     * values must hold a String first: invoke casts it and throws ClassCastException otherwise.
     */
    public SyncTask(int kind, String id, List values, MainActivity activity) {
        this.kind = kind;
        this.id = id;
        this.values = values;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        String id = this.id;
        // The form only returns when its field is filled, so there is always a first value.
        String value = (String) this.values.get(0);
        ApiClient api = this.activity.getApi();
        // Any kind other than 0, 1 or 2 falls through to the thread rename below.
        switch (this.kind) {
            case 0:
                // The reset link stands in for the sign-in, so the request goes without a token.
                return ApiClient.queryGraphql(api, "mutation ResetPassword($input: ResetPasswordGqlInput!) {\n  resetPassword(input: $input) {\n    accessToken\n    refreshToken\n    user { email displayName }\n  }\n}", ChatUi.buildJsonObject(new GraphQlVariable("input", ChatUi.buildJsonObject(new GraphQlVariable("token", id), new GraphQlVariable("newPassword", value)))), true, null, 24);
            // Kinds 1 to 3 trim the text first. The new password in kind 0 is sent exactly as
            // typed, spaces included.
            case 1:
                return ApiClient.queryGraphql(api, "mutation RenameProject($id: String!, $name: String!) {\n    renameProject(id: $id, name: $name) {\n      id\n      name\n      createdAt\n      updatedAt\n    }\n  }", ChatUi.buildJsonObject(new GraphQlVariable("id", id), new GraphQlVariable("name", StringUtils.trim(value).toString())), false, null, 28);
            case 2:
                return ApiClient.queryGraphql(api, "mutation RevokeChatShareLink($threadId: String!, $token: String!) {\n    revokeChatShareLink(threadId: $threadId, token: $token)\n  }", ChatUi.buildJsonObject(new GraphQlVariable("threadId", id), new GraphQlVariable("token", StringUtils.trim(value).toString())), false, null, 28);
            default:
                return ApiClient.queryGraphql(api, "mutation RenameChatThread($id: String!, $title: String!) {\n    renameChatThread(id: $id, title: $title) {\n      id title updatedAt\n    }\n  }", ChatUi.buildJsonObject(new GraphQlVariable("id", id), new GraphQlVariable("title", StringUtils.trim(value).toString())), false, null, 28);
        }
    }
}
