/*
 * Runs one of two API actions for the activity, chosen by kind, with arguments taken from a list.
 * Kind 0 checks a server address and, if it passes, stores it both on the ApiClient and in the
 * session preferences under "server". Any other kind sends a GraphQL mutation that creates a
 * project named by the first argument. Any exception thrown inside, checked or not, propagates
 * unchanged through sneakyThrow.
 */
package unnamed;

import java.net.URI;
import java.util.List;

import org.json.JSONObject;

import pro.fennovio.MainActivity;

public final class RequestTask implements Task {
    public final int kind;

    public final MainActivity activity;
    public final List args;

    public RequestTask(MainActivity mainActivity, List args, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
        this.args = args;
    }

    @Override
    public final Object invoke() {
        try {
            switch (this.kind) {
                case 0:
                    List list = (List) this.args;
                    ApiClient api = this.activity.getApi();
                    String it = (String) list.get(0);
                    it.getClass();
                    // The address is trimmed and trailing '/' characters are stripped before
                    // parsing, so the stored value carries no trailing slash; text that is not a
                    // valid URI throws URISyntaxException here.
                    URI uri = new URI(StringUtils.trimEnd(StringUtils.trim(it).toString(), '/'));
                    if (ChatUtilsKt.areEqual(uri.getScheme(), "https")) {
                        String host = uri.getHost();
                        if (host != null) {
                            // Accepted only when the scheme is exactly https, the host is present
                            // and not blank, and there is no user info, query or fragment; an
                            // address typed without a scheme has a null scheme and falls through
                            // to the error.
                            if (!StringUtils.isBlank(host) && uri.getUserInfo() == null && uri.getQuery() == null && uri.getFragment() == null) {
                                String uri2 = uri.toString();
                                uri2.getClass();
                                api.storage = uri2;
                                ((SessionStore) api.host).prefs.edit().putString("server", uri2).apply();
                                return Unit.INSTANCE;
                            }
                        }
                    }
                    // Every rejected address ends here with the message asking for an HTTPS server
                    // address.
                    KeyedTask.throwArgumentMessage("Укажите HTTPS-адрес сервера");
                    return null;

                default:
                    List list2 = (List) this.args;
                    ApiClient api2 = this.activity.getApi();
                    GraphQlVariable[] pairs = new GraphQlVariable[1];
                    GraphQlVariable[] args = new GraphQlVariable[1];
                    Object variableValue = list2.get(0);
                    args[0] = (GraphQlVariable) new GraphQlVariable("name", variableValue);
                    JSONObject variables = ChatUi.buildJsonObject(args);
                    pairs[0] = (GraphQlVariable) new GraphQlVariable("input", variables);
                    String query = "mutation CreateProject($input: CreateProjectGqlInput!) {\n    createProject(input: $input) {\n      id\n      name\n      createdAt\n      updatedAt\n    }\n  }";
                    // The variables nest as {"input": {"name": first argument}}, matching the
                    // $input parameter of the mutation.
                    JSONObject variables2 = ChatUi.buildJsonObject(pairs);
                    // 28 is the mask of the arguments left at their defaults
                    return ApiClient.queryGraphql(api2, query, variables2, false, null, 28);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // rethrows checked exceptions such as URISyntaxException unchanged
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
