package unnamed;

import org.json.JSONObject;

import pro.fennovio.MainActivity;

/**
 * Sends the login or registration form. The request goes without a token, and the whole data
 * object comes back, so the callback reads "login" or "register" from it.
 */
public final class AuthRequestTask implements Task {
    public final MainActivity activity;
    public final boolean register;
    public final JSONObject input;

    public AuthRequestTask(MainActivity activity, boolean register, JSONObject input) {
        this.activity = activity;
        this.register = register;
        this.input = input;
    }

    @Override
    public final Object invoke() {
        Object result;
        try {
            String query;
            // register picks the mutation and its input type. Both ask for the same tokens and
            // user fields.
            if (this.register) {
                query = "mutation Register($input: RegisterGqlInput!) {\n  register(input: $input) {\n    accessToken\n    refreshToken\n    user { email displayName }\n  }\n}";
            } else {
                query = "mutation Login($input: LoginGqlInput!) {\n  login(input: $input) {\n    accessToken\n    refreshToken\n    user { email displayName }\n  }\n}";
            }
            // 24 leaves only the tag and the fallback at their defaults, so skipAuth is taken as
            // given.
            result = ApiClient.queryGraphql(this.activity.getApi(), query,
                    ChatUi.buildJsonObject(new GraphQlVariable("input", this.input)), true, null, 24);
        } catch (Throwable e) {
            // Failures are handed to the callback, which shows them under the form.
            result = new ResultFailure(e);
        }
        // Success and failure both leave through ResultHelper, so the caller always gets one
        // object back.
        return new ResultHelper(result);
    }
}
