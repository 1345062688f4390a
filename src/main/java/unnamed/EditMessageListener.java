package unnamed;

import android.widget.EditText;

import java.util.Collections;

import org.json.JSONObject;

import pro.fennovio.MainActivity;

/**
 * The edit chip of a message. A user message opens a form with its text; saving sends the new
 * text in place of the message at index (ChoiceHandler, which does nothing once another chat is
 * open or a generation runs). Any other message's text is put into the composer to be edited
 * there.
 */
public final class EditMessageListener implements Task {
    public final JSONObject message;
    public final MainActivity activity;
    public final String text;
    public final int index;

    public EditMessageListener(JSONObject message, MainActivity activity, String text, int index) {
        this.message = message;
        this.activity = activity;
        this.text = text;
        this.index = index;
    }

    @Override
    public final Object invoke() {
        MainActivity activity = this.activity;
        if (ChatUi.optStringOrDefault(this.message, "role", "").equals("user")) {
            JSONObject thread = activity.currentThread;
            String threadId = thread != null ? ChatUi.optStringOrDefault(thread, "id", "") : null;
            // One multi-line field (index 0), prefilled with the message text.
            ViewFactory.showFormDialog(activity, "Редактировать сообщение", ChatUtilsKt.listOfOne("Сообщение"),
                    ChatUtilsKt.listOfOne(this.text), Collections.singleton(Integer.valueOf(0)),
                    new ChoiceHandler(activity, threadId, true, this.index), 0);
        } else {
            EditText input = activity.inputField;
            if (input != null) {
                input.setText(this.text);
                input.setSelection(input.length());
                input.requestFocus();
            }
        }
        return Unit.INSTANCE;
    }
}
