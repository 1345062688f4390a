/*
 * Sends a GraphQL login mutation whose field name is mutationName, passing the secret as a
 * variable and asking for access and refresh tokens plus the user's email and display name. The
 * fourth queryGraphql argument is true unless the login is a guest one, and the call's result is
 * returned as is.
 */
package unnamed;

import org.json.JSONObject;

import pro.fennovio.MainActivity;

public final class SecretLoginTask implements Task {
    public final MainActivity activity;
    public final String mutationName;
    public final String secret;
    public final boolean guest;

    public SecretLoginTask(String mutationName, String secret, MainActivity activity, boolean guest) {
        this.activity = activity;
        this.mutationName = mutationName;
        this.secret = secret;
        this.guest = guest;
    }

    @Override
    public final Object invoke() {
        MainActivity activity = this.activity;
        String query = "mutation($secret: String!) { " + this.mutationName + "(secret: $secret) { accessToken refreshToken user { email displayName } } }";
        JSONObject params = ChatUi.buildJsonObject(new GraphQlVariable("secret", this.secret));
        return ApiClient.queryGraphql(activity.getApi(), query, params, !this.guest, null, 24);
    }
}
