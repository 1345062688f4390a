/*
 * Runs one of four update actions against an UpdateManager, chosen by mode. Mode 0 queries the
 * GraphQL endpoint for the latest app version and returns the result inside a ResultHelper. Mode 1
 * opens the system screen that allows installs from this package. Mode 2 calls verifyUpdate, and
 * any other mode calls cancelDownload. Only mode 0 returns something other than Unit.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;

import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.json.JSONObject;

import pro.fennovio.MainActivity;

public final class UpdateTask implements Task {
    public final int mode;
    public final UpdateManager task;

    /**
     * The dialog argument is not stored, and this overload always gives mode 1.
     */
    public UpdateTask(UpdateDialog updateDialog, UpdateManager updateManager) {
        this.mode = 1;
        this.task = updateManager;
    }

    @Override // unnamed.Task
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        switch (this.mode) {
            case 0: {
                // asks the server for the latest app version
                Object result;
                try {
                    RequestBuilder builder = new RequestBuilder();
                    // The endpoint is the API's storage base string followed by /graphql.
                    builder.url((String) this.task.activity.getApi().storage + "/graphql");
                    // Sends a fixed query with no variables that asks for latestVersionCode,
                    // downloadUrl and message.
                    String body = ChatUi.buildJsonObject(new GraphQlVariable("query",
                            "query AndroidAppUpdate { androidAppUpdate { latestVersionCode downloadUrl message } }"))
                            .toString();
                    Pattern pattern = MediaType.TYPE_PATTERN;
                    builder.method("POST", ViewFactory.createRequestBody(body, ViewFactory.parseMediaType("application/json")));
                    Request request = builder.build();
                    HttpClientBuilder clientBuilder = ((HttpClient) this.task.activity.getApi().delegate).newBuilder();
                    TimeUnit unit2 = TimeUnit.SECONDS;
                    // The request uses a separate client built from the API's client with an
                    // 8-second call timeout; the shared client field is not reassigned.
                    clientBuilder.callTimeout = HttpUtils.timeoutOf(8L, unit2);
                    HttpClient client = new HttpClient(clientBuilder);
                    Response response = new HttpCall(client, request, false).execute();
                    JSONObject update;
                    try {
                        if (!response.isSuccessful()) {
                            // An unsuccessful status becomes an exception whose message includes
                            // the numeric code, such as 503.
                            throw new IllegalStateException("Ошибка проверки обновлений (" + response.code + ")");
                        }
                        ResponseBody responseBody = response.body;
                        String text = responseBody != null ? responseBody.string() : null;
                        // A missing body is treated as empty text, which org.json rejects, so it
                        // ends up in the failure result.
                        JSONObject object = new JSONObject(text == null ? "" : text);
                        // A top-level errors entry fails the check even if data is also present.
                        if (object.has("errors")) {
                            throw new IllegalStateException("Не удалось проверить обновления");
                        }
                        // getJSONObject throws if data or androidAppUpdate is missing, null or not
                        // an object, which also becomes a failure.
                        update = object.getJSONObject("data").getJSONObject("androidAppUpdate");
                    } catch (Throwable e) {
                        // Closes the response on failure before rethrowing, so the response is
                        // closed on both paths.
                        ChatLayouts.closeWithSuppressed(response, e);
                        throw e;
                    }
                    response.close();
                    result = update;
                } catch (Throwable e) {
                    // Any failure, network or parse, becomes a ResultFailure inside the returned
                    // ResultHelper rather than escaping.
                    result = new ResultFailure(e);
                }
                return new ResultHelper(result);
            }
            case 1: {
                UpdateManager updateManager = this.task;
                MainActivity mainActivity = updateManager.activity;
                Object result;
                try {
                    // The preference is written before settings are launched, so it stays set even
                    // if startActivity then fails. apply updates the in-memory value at once.
                    updateManager.prefs.edit().putBoolean("waitingPermission", true).apply();
                    // The package: URI points the settings screen at this app's own entry.
                    mainActivity.startActivity(new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES",
                            Uri.parse("package:" + mainActivity.getPackageName())));
                    result = unit;
                } catch (Throwable e) {
                    result = new ResultFailure(e);
                }
                // A failure is reported only as a toast, and the method still returns Unit.
                if (ResultHelper.exceptionOrNull(result) != null) {
                    ViewFactory.showToast(mainActivity, "Не удалось открыть настройки установки");
                }
                break;
            }
            case 2:
                this.task.verifyUpdate();
                break;
            default:
                this.task.cancelDownload();
                break;
        }
        return unit;
    }

    public UpdateTask(UpdateManager updateManager, int i) {
        this.mode = i;
        this.task = updateManager;
    }
}
