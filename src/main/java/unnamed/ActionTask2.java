package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import pro.fennovio.MainActivity;
import pro.fennovio.MediaActivity;

/**
 * One task type for several UI actions. kind picks the action and decides what each Object field
 * holds. Each constructor fixes that mapping, so field order differs between constructors.
 */
public final class ActionTask2 implements Task {
    public final int kind;
    public final Object container;
    public final Object activity;
    public final Object data;
    public final Object extra;
    public final Object state;

    /**
     * kind 2: starts social sign-in unless blocked is set.
     */
    public ActionTask2(BooleanRef blocked, MainActivity activity, String provider, BooleanRef included, EditText promoInput) {
        this.kind = 2;
        this.container = blocked;
        this.activity = activity;
        this.extra = provider;
        this.state = included;
        this.data = promoInput;
    }

    @Override
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        Object state = this.state;
        Object extra = this.extra;
        Object container = this.container;
        Object data = this.data;
        Object owner = this.activity;
        switch (this.kind) {
            case 0:
                LinearLayout linearLayout = (LinearLayout) container;
                MainActivity activity = (MainActivity) owner;
                JSONObject execution = (JSONObject) data;
                LinearLayout parent = (LinearLayout) extra;
                LinearLayout content = (LinearLayout) state;
                // The child at index 1 is disabled so the action cannot be started again while the
                // mutation runs. The callback receives it.
                View actionButton = linearLayout.getChildAt(1);
                actionButton.setEnabled(false);
                MutationTask mutationTask = new MutationTask(activity, execution, 0);
                DialogCallback dialogCallback =
                        new DialogCallback(parent, activity, content, actionButton);
                activity.runInBackground(true, mutationTask, dialogCallback);
                return unit;
            case 1:
                MainActivity app = (MainActivity) owner;
                JSONObject questionExecution = (JSONObject) data;
                JSONArray results = (JSONArray) container;
                JSONObject message = (JSONObject) extra;
                String messageId = (String) state;
                try {
                    ApiClient api = app.getApi();
                    // A missing executionId is sent as an empty string.
                    String executionId = ChatUi.optStringOrDefault(questionExecution, "executionId", "");
                    JSONObject inputObject =
                            ChatUi.buildJsonObject(new GraphQlVariable[] {
                                    new GraphQlVariable("executionId", executionId),
                                    new GraphQlVariable("result", results.toString())});
                    JSONObject variables =
                            ChatUi.buildJsonObject(new GraphQlVariable[] {new GraphQlVariable("input", inputObject)});
                    return ApiClient.queryGraphql(
                            api,
                            "mutation SubmitToolResult($input: SubmitToolResultGqlInput!) {\n    submitToolResult(input: $input)\n  }",
                            variables,
                            false,
                            null,
                            28);
                } catch (Exception e) {
                    // The failure is shown on the UI thread, then rethrown so the background
                    // caller still sees it.
                    app.runOnUiThread(new ChatActionTask(message, app, messageId));
                    throw e;
                }
            case 2:
                BooleanRef blocked = (BooleanRef) container;
                MainActivity activity2 = (MainActivity) owner;
                String provider = (String) extra;
                BooleanRef included = (BooleanRef) state;
                EditText promoInput = (EditText) data;
                // A set blocked flag does nothing. When included is not set, null is passed
                // instead of the trimmed input text.
                if (!blocked.value) {
                    provider.getClass();
                    ViewFactory.startSocialAuth(
                            provider,
                            included.value ? StringUtils.trim(promoInput.getText().toString()).toString() : null,
                            activity2,
                            false);
                }
                return unit;
            case 3:
                ArrayList optionButtons = (ArrayList) container;
                AlertDialog dialog = (AlertDialog) extra;
                TextView statusView = (TextView) state;
                MainActivity activity3 = (MainActivity) owner;
                JSONObject payload = (JSONObject) data;
                int buttonCount = optionButtons.size();
                // Every option button, cancelling and the negative button are turned off, so no
                // second choice can start while the mutation runs.
                for (int j = 0; j < buttonCount; j++) {
                    Button button = (Button) optionButtons.get(j);
                    button.setEnabled(false);
                }
                dialog.setCancelable(false);
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(false);
                statusView.setText("Применение…");
                MutationTask mutationTask2 = new MutationTask(activity3, payload, 4);
                DialogCallback dialogCallback2 =
                        new DialogCallback(activity3, dialog, statusView, optionButtons, 1);
                activity3.runInBackground(true, mutationTask2, dialogCallback2);
                return unit;
            case 4:
                MediaActivity activity4 = (MediaActivity) container;
                ApiClient apiClient = (ApiClient) extra;
                SessionStore store = (SessionStore) state;
                // Here the activity field holds a String, and container holds the MediaActivity.
                ChatUtilsKt.downloadFile(
                        activity4, apiClient, store, (String) owner, (String) data);
                return unit;
            default:
                MainActivity app1 = (MainActivity) owner;
                JSONObject toolExecution = (JSONObject) data;
                JSONObject model = (JSONObject) container;
                JSONObject options = (JSONObject) extra;
                String quoteKey = (String) state;
                ApiClient api1 = app1.getApi();
                String executionId1 =
                        ChatUi.optStringOrDefault(toolExecution, "executionId", "");
                GraphQlVariable var = new GraphQlVariable("executionId", executionId1);
                String modelId = ChatUi.optStringOrDefault(model, "modelId", "");
                // modelId, options and quoteKey are nested under result and sent as one JSON
                // string. A missing modelId becomes an empty string.
                JSONObject resolver =
                        ChatUi.buildJsonObject(new GraphQlVariable[] {
                                new GraphQlVariable("modelId", modelId),
                                new GraphQlVariable("options", options),
                                new GraphQlVariable("quoteKey", quoteKey)});
                JSONObject result = ChatUi.buildJsonObject(new GraphQlVariable[] {
                        var, new GraphQlVariable("result", resolver.toString())});
                JSONObject variables1 =
                        ChatUi.buildJsonObject(new GraphQlVariable[] {new GraphQlVariable("input", result)});
                return ApiClient.queryGraphql(
                        api1,
                        "mutation SubmitToolResult($input: SubmitToolResultGqlInput!) {\n    submitToolResult(input: $input)\n  }",
                        variables1,
                        false,
                        null,
                        28);
        }
    }

    public ActionTask2(LinearLayout parameterLayout, MainActivity activity, JSONObject execution, LinearLayout controls, LinearLayout root) {
        this.kind = 0;
        this.container = parameterLayout;
        this.activity = activity;
        this.data = execution;
        this.extra = controls;
        this.state = root;
    }

    /**
     * Parameters arrive in a different order than the fields. Callers must pass container, extra,
     * state, activity, data, then kind.
     */
    public ActionTask2(Object container, Object extra, Object state, Object activity, Object data, int kind) {
        this.kind = kind;
        this.container = container;
        this.extra = extra;
        this.state = state;
        this.activity = activity;
        this.data = data;
    }

    /**
     * The caller picks kind. obj goes to container, so its type must match what that kind's branch
     * casts it to.
     */
    public ActionTask2(MainActivity mainActivity, JSONObject jSONObject, Object obj, JSONObject jSONObject2, String str, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
        this.data = jSONObject;
        this.container = obj;
        this.extra = jSONObject2;
        this.state = str;
    }
}
