package unnamed;

import java.util.Collections;

import org.json.JSONObject;

import pro.fennovio.MainActivity;

/**
 * The edit chip of a message: a form with the message text. Saving a user message sends the new
 * text in its place (a new answer follows); saving any other message only replaces its text
 * (ChoiceHandler, which does nothing once another chat is open or a generation runs).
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
        JSONObject thread = activity.currentThread;
        // Captured now, before the form opens, so ChoiceHandler can compare it with the chat open
        // at save time. Null when no chat is open.
        String threadId = thread != null ? ChatUi.optStringOrDefault(thread, "id", "") : null;
        // A message without a role counts as not from the user, so it is only replaced.
        boolean resend = ChatUi.optStringOrDefault(this.message, "role", "").equals("user");
        // One multi-line field (index 0), prefilled with the message text.
        ViewFactory.showFormDialog(activity, "Редактировать сообщение", ChatUtilsKt.listOfOne("Сообщение"),
                ChatUtilsKt.listOfOne(this.text), Collections.singleton(Integer.valueOf(0)),
                new ChoiceHandler(activity, threadId, resend, this.index), 0);
        return Unit.INSTANCE;
    }
}
