/*
 * Handles the submit button of a multi-step question item held in a JSONObject. It gathers the
 * answer from the typed text or the selected set, appends it to the item's answers, and either
 * advances to the next question and re-renders the chat, or on the last question marks the item as
 * submitting and starts a background send. The item object is shared with ChatUi rendering, so the
 * fields changed here decide what is drawn next.
 */
package unnamed;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pro.fennovio.MainActivity;

public final class SubmitClickListener implements View.OnClickListener {
    public final EditText answerInput;
    public final MainActivity activity;
    public final JSONObject item;
    public final int index;
    public final List answers;
    public final Button submitButton;
    public final Set selected;
    public final JSONObject result;

    public SubmitClickListener(EditText answerInput, MainActivity activity, JSONObject item, int index, List answers, Button submitButton, Set selected, JSONObject result) {
        this.answerInput = answerInput;
        this.activity = activity;
        this.item = item;
        this.index = index;
        this.answers = answers;
        this.submitButton = submitButton;
        this.selected = selected;
        this.result = result;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        try {
            // Typed text wins: when it is non-blank it becomes the sole answer and the selected
            // set is ignored.
            String inputAnswer = StringUtils.trim(this.answerInput.getText().toString()).toString();
            List answerList = StringUtils.isBlank(inputAnswer) ? ListUtils.toList(this.selected) : ChatUtilsKt.listOfOne(inputAnswer);

            // Nothing typed and nothing selected leaves the item unchanged and shows a toast.
            if (answerList.isEmpty()) {
                ViewFactory.showToast(this.activity, "Выберите ответ");
                return;
            }

            // The existing answers are copied through a string round-trip and the new answer
            // appended as a nested array; the copy does not change the item, which only gets it
            // through put below.
            JSONArray newAnswers = new JSONArray(this.item.getJSONArray("answers").toString()).put(new JSONArray(answerList));
            // answers holds one entry per question, so with 3 questions index 0 and 1 advance and
            // index 2 submits.
            if (index < answers.size() - 1) {
                // Clearing selected and custom means the next question renders with no
                // carried-over choice.
                this.item.put("answers", newAnswers).put("index", index + 1).remove("selected");
                this.item.remove("custom");
                ChatUi.renderChatMessages(this.activity, true);
                return;
            }

            // Marking the item submitting and disabling the button stops a second submit while the
            // background task runs.
            this.item.put("submitting", true);
            this.submitButton.setEnabled(false);

            JSONObject currentThread = this.activity.currentThread;
            // With no current thread the id is null; a thread without an id gives an empty string.
            String threadId = currentThread != null ? ChatUi.optStringOrDefault(currentThread, "id", "") : null;

            // On the last step newAnswers reaches only the background task; it is not written back
            // into the item.
            this.activity.runInBackground(true, new ActionTask2(this.activity, this.result, newAnswers, this.item, threadId, 1), new MoveAction(this.item, this.activity, threadId));
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
