/*
 * Deferred UI work run as a Runnable, with kind choosing between a failed chat generation and the
 * outcome of an image load. The two constructors store their arguments in the shared fields under
 * different meanings, and run casts them back according to kind. Each branch first checks that the
 * activity is still alive and that its request is still the current one, so results from stale
 * work change nothing.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.json.JSONObject;

import pro.fennovio.MainActivity;
import pro.fennovio.MediaActivity;

public final class DeferredUiTask implements Runnable {
    public final int kind;
    public final Activity activity;
    public final Object key;
    public final Object payload;
    public final Object extra;
    public final Object error;

    /**
     * Used for a failed generation: the thread id, the thread object registered for it, the
     * request id and the exception.
     */
    public DeferredUiTask(MainActivity activity, String threadId, JSONObject thread, String requestId, Exception exception) {
        this.kind = 0;
        this.activity = activity;
        this.key = threadId;
        this.payload = thread;
        this.extra = requestId;
        this.error = exception;
    }

    /**
     * For image loads: kind 1 expects the image view, the bitmap and the progress bar; other kinds
     * expect the progress bar, the error TextView and the error layout, in that order.
     */
    public DeferredUiTask(MediaActivity activity, HttpCall task, View primaryView, Object content, View secondaryView, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.key = task;
        this.extra = primaryView;
        this.payload = content;
        this.error = secondaryView;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                MainActivity activity = (MainActivity) this.activity;
                String threadId = (String) this.key;
                JSONObject thread = (JSONObject) this.payload;
                String requestId = (String) this.extra;
                Exception exception = (Exception) this.error;

                if (!activity.isDestroyed()) {
                    // The thread id leaves deletedThreads even when the checks below stop the rest
                    // of the cleanup.
                    activity.deletedThreads.remove(threadId);
                    // Identity comparison: cleanup runs only if the failing thread object is still
                    // the active generation, so a newer generation for the same id is left alone.
                    if (activity.activeGenerations.get(threadId) == thread) {
                        activity.liveToolStatus.remove(threadId);
                        activity.activeGenerations.remove(threadId);
                        activity.pendingRequests.remove(threadId);
                        activity.streamingTexts.remove(threadId);
                        // The request id is saved as a draft for the thread after the generation
                        // state is cleared.
                        activity.getSession().saveDraft(threadId, requestId);

                        JSONObject currentThread = activity.currentThread;
                        String currentThreadId = currentThread != null ? ChatUi.optStringOrDefault(currentThread, "id", "") : null;
                        // The live answer and reasoning are reset and the chat redrawn only when
                        // the failed thread is the one open.
                        if (ChatUtilsKt.areEqual(currentThreadId, threadId)) {
                            activity.liveAnswer = "";
                            activity.reasoningText = "";
                            ChatUtilsKt.refreshComposer(activity);
                            ChatUi.renderChatMessages(activity, false);
                        }

                        String msg = exception.getMessage();
                        if (msg == null) {
                            // Used when the exception carries no message.
                            msg = "Не удалось получить ответ";
                        }
                        UiFactory.showToast(activity, msg);
                        activity.reloadThread();
                    }
                }
                break;

            case 1:
                MediaActivity act1 = (MediaActivity) this.activity;
                HttpCall task1 = (HttpCall) this.key;
                ZoomImageView imageView = (ZoomImageView) this.extra;
                Bitmap bitmap = (Bitmap) this.payload;
                ProgressBar pb1 = (ProgressBar) this.error;

                // A bitmap from a load that has since been replaced by another loadTask is not
                // shown.
                if (!act1.isDestroyed() && act1.loadTask == task1) {
                    imageView.setImageBitmap(bitmap);
                    pb1.setVisibility(View.GONE);
                }
                break;

            default:
                MediaActivity act2 = (MediaActivity) this.activity;
                HttpCall task2 = (HttpCall) this.key;
                ProgressBar loadingBar = (ProgressBar) this.extra;
                TextView errorText = (TextView) this.payload;
                LinearLayout errorLayout = (LinearLayout) this.error;

                // Canceled or replaced loads show no error.
                if (!act2.isDestroyed() && act2.loadTask == task2 && !task2.canceled) {
                    loadingBar.setVisibility(View.GONE);
                    errorText.setText("Не удалось загрузить изображение. Попробуйте ещё раз.");
                    errorLayout.setVisibility(View.VISIBLE);
                }
                break;
        }
    }
}
