/*
 * Job object with several uses. Each constructor stores a kind code and packs its arguments into
 * three untyped slots, and invoke casts the slots back by kind. The kinds cover a media generation
 * quote query, moving a thread to a project, clearing a drop highlight, opening media, loading a
 * video frame or image bitmap, and showing a loading label before a fetch. run serves only the
 * background-worker form and hands that task's outcome to the UI thread.
 */
package unnamed;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

import pro.fennovio.MainActivity;

public final class TaskRunnable implements Task, Runnable {
    
    /**
     * The constructors fix this to 1, 3, 4, 5 or 6. The JSONObject constructor takes it from its
     * caller, and 0 and 2 are the invoke branches that read its slots.
     */
    public final int kind;
    
    /**
     * The slots hold different types for each kind. A slot filled with the wrong type fails with
     * ClassCastException where invoke or run casts it.
     */
    public final Object first;
    public final Object second;
    public final Object third;
    public final MainActivity activity;

    /**
     * Serves kind 0, where extra is the options JSONObject, and kind 2, where extra is the
     * TaskRunnable posted once the mutation ends.
     */
    public TaskRunnable(MainActivity activity, JSONObject item, String text, Object extra, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.first = item;
        this.third = text;
        this.second = extra;
    }

    /**
     * localPath is stored in third and mimeType in first, and kind 3 reads them back in that order
     * for openMediaActivity.
     */
    public TaskRunnable(MainActivity activity, String localPath, String mimeType, String mediaType) {
        this.kind = 3;
        
        this.activity = activity;
        this.third = localPath;
        this.first = mimeType;
        this.second = mediaType;
        
    }

    public TaskRunnable(View fadeShadow, TextView removedChip, LinearLayout chipRow, MainActivity activity) {
        this.kind = 1;
        this.first = fadeShadow;
        this.second = removedChip;
        this.third = chipRow;
        this.activity = activity;
    }
    
    /**
     * Kind 5 has no case of its own and is handled by the default branch of invoke.
     */
    public TaskRunnable(Task fetchTask, Function1 callback, LinearLayout loadingView, MainActivity activity) {
        this.kind = 5;
        this.first = loadingView;
        this.activity = activity;
        this.second = fetchTask;
        this.third = callback;
        
    }    

    /**
     * Kind 4 loads a bitmap from url: a video frame when mediaType is "video", and otherwise a
     * downsampled image.
     */
    public TaskRunnable(LinearLayout destination, String mediaType, String url, Map headers, MainActivity activity) {
        this.kind = 4;
        
        this.third = mediaType;
        this.first = url;
        this.second = headers;
        this.activity = activity;
        
    }    

    /**
     * Kind 6, the background worker of MainActivity.runInBackground: first is the task, second its
     * callback, third whether a failure is shown to the user.
     */
    public TaskRunnable(Task task, MainActivity activity, Function1 callback, boolean showProgress) {
        this.kind = 6;
        this.activity = activity;
        this.first = task;
        this.second = callback;
        // The boolean is boxed into the Object slot and unboxed again when run builds the error
        // runnable.
        this.third = showProgress;
    }

    /**
     * Runs kind 6 on a pool thread: the task's result goes to the callback on the main thread
     * (dropped once the activity is destroyed); an exception goes to ConnectionErrorRunnable there.
     */
    @Override
    public final void run() {
        MainActivity activity = this.activity;
        Object result;
        try {
            // Only Exceptions are caught, so an Error from the task escapes run on the worker
            // thread and neither runnable is posted.
            result = ((Task) this.first).invoke();
        } catch (Exception error) {
            activity.runOnUiThread(new ConnectionErrorRunnable(activity, (Boolean) this.third, error));
            return;
        }
        activity.runOnUiThread(new ChatActionTask(activity, (Function1) this.second, result));
    }

    @Override
    public final Object invoke() {
        try {
            Unit sentinel = Unit.INSTANCE;
            // Branches 1, 3 and 5 return Unit.INSTANCE. Checked exceptions from any branch leave
            // invoke unwrapped through sneakyThrow.
            switch (kind) {
                case 0: {
                    MainActivity activity = this.activity;
                    JSONObject modelObj = (JSONObject) this.first;
                    String prompt = (String) this.third;
                    JSONObject options = (JSONObject) this.second;
                    ApiClient api = activity.getApi();
                    GraphQlVariable[] graphQlVars = {
                        new GraphQlVariable("modelId", ChatUi.optStringOrDefault(modelObj, "id", "")),
                        new GraphQlVariable("prompt", prompt),
                        new GraphQlVariable("options", options)
                    };
                    JSONObject result = ApiClient.queryGraphql(api,
                        ("query($modelId: String!, $prompt: String!, $options: JSON) {" + " mediaGenerationQuote(modelId: $modelId, prompt: $prompt, options: $options) }"), ChatUi.buildJsonObject(graphQlVars), false, null, 28
                    );
                    // getJSONObject throws JSONException when the response lacks an object under
                    // mediaGenerationQuote, and that exception propagates out of invoke.
                    return result.getJSONObject("mediaGenerationQuote");
                }
                case 1: {
                    ChatLayouts.clearDropHighlight((View) this.first, (TextView) this.second, (LinearLayout) this.third, this.activity);
                    return sentinel;
                }
                case 2: {
                    MainActivity activity = this.activity;
                    JSONObject threadObj = (JSONObject) this.first;
                    String projectId = (String) this.third;
                    TaskRunnable onFinished = (TaskRunnable) this.second;
                    try {
                        ApiClient api = activity.getApi();
                        return ApiClient.queryGraphql(api,
                            ("mutation MoveThreadToProject($threadId: String!, $projectId: String) {\n" + "    moveThreadToProject(threadId: $threadId, projectId: $projectId)\n  }"),
                            ChatUi.buildJsonObject(
                                new GraphQlVariable("threadId", ChatUi.optStringOrDefault(threadObj, "id", "")),
                                new GraphQlVariable("projectId", projectId)
                            ),
                            false,
                            null,
                            28
                        );
                    } finally {
                        // The finally posts onFinished to the UI thread whether the mutation
                        // returns or throws. A thrown exception still propagates once the post is
                        // made.
                        activity.runOnUiThread(new PostedRunnable(0, onFinished));
                    }
                }
                case 3: {
                    ChatUtilsKt.openMediaActivity(this.activity, (String) this.third, (String) this.first, (String) this.second);
                    return sentinel;
                }
                case 4: {
                    String mediaType = (String) this.third;
                    String url = (String) this.first;
                    Map headers = (Map) this.second;
                    Object result;
                    try {
                        // A null mediaType makes equals throw, and the catch below turns that into
                        // a null result.
                        if (mediaType.equals("video")) {
                            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                            
                            try {
                                retriever.setDataSource(url, headers);
                                // API 27 and later go through RetrieverApi27.getFrame, and older
                                // versions call getFrameAtTime with -1.
                                if (Build.VERSION.SDK_INT >= 27) {
                                    result = RetrieverApi27.getFrame(retriever);
                                } else {
                                    result = retriever.getFrameAtTime(-1L);
                                }
                            } finally {
                                // release runs even when setDataSource or frame extraction throws,
                                // so the retriever is always freed.
                                retriever.release();
                            }
                        } else {
                            RequestBuilder builder = new RequestBuilder();
                            builder.url(url);
                            // The map is raw, so keys and values are cast to String, and a
                            // non-String entry throws and ends as a null result.
                            for (Map.Entry entry : (Set<Map.Entry>) headers.entrySet()) {
                                builder.header((String) entry.getKey(), (String) entry.getValue());
                            }
                            // Reuses the API client's HTTP client through its delegate field, cast
                            // to HttpClient.
                            HttpClient httpClient = (HttpClient) activity.getApi().delegate;
                            Request request = builder.build();
                            HttpCall source = new HttpCall(httpClient, request, false);
                            File cacheDir = activity.getCacheDir();
                            // Images are decoded with 1024 as the size argument, smaller than the
                            // 4096 passed in ImageDecodeTask.
                            result = ChatUi.decodeSampledBitmap(source, cacheDir, 1024);
                        }
                    } catch (Throwable error) {
                        // Any Throwable, including an Error, becomes a ResultFailure, so this kind
                        // reports failure by returning null instead of throwing.
                        result = new ResultFailure(error);
                    }

                    // The result is either the decoded Bitmap or null, and a ResultFailure is
                    // never returned.
                    return (Bitmap) (result instanceof ResultFailure ? null : result);
                }
                default: {
                    LinearLayout loadingView = (LinearLayout) this.first;
                    Task fetchTask = (Task) this.second;
                    Function1 callback = (Function1) this.third;
                    // Kind 5 and any unlisted kind land here. The loading view is emptied and
                    // given a loading label at size 13 before runOrFallback starts the fetch.
                    loadingView.removeAllViews();
                    loadingView.addView(ViewFactory.createLabelText(this.activity, "Загрузка…", 13.0F));
                    ChatLayouts.runOrFallback(fetchTask, callback, loadingView, this.activity);
                    return sentinel;
                }
            }
        } catch (Exception e) {
            throw sneakyThrow(e);
        }
    }

    /** Throws a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Same erased-cast rethrow as in KeyedTask. The original Throwable propagates unchanged,
        // and the return type only serves throw sneakyThrow(e).
        throw (T) thrown;
    }
}
