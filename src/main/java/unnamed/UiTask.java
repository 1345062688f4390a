/*
 * Task with three behaviours, chosen by which constructor built it and stored in kind. Kind 0
 * disables the leave button and runs a mutation for a tool call, kind 1 sends trimmed text from an
 * edit box, and kind 2 rebuilds a memory editor. The constructors pack different arguments into
 * the same fields, so each field's type depends on kind, and invoke casts the fields back case by
 * case.
 */
package unnamed;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

import pro.fennovio.MainActivity;

public final class UiTask implements Task {
    public final int kind;
    /**
     * An ObjectRef holding a button for kinds 0 and 1, or a BooleanRef editing flag for kind 2.
     */
    public final Serializable state;
    /**
     * A tool-call JSONObject for kind 0, an EditText for kind 1, or an ArrayList of buttons for
     * kind 2.
     */
    public final Object token;
    /**
     * The edit container for kinds 0 and 2, or the status TextView for kind 1.
     */
    public final View extra;
    /**
     * The text String for kind 0, the collapse Button for kind 1, or the status TextView for kind
     * 2.
     */
    public final Object data;
    public final MainActivity activity;
    public final LinearLayout container;

    public UiTask(EditText editText, ObjectRef holder, TextView statusHolder, Button collapseButton, MainActivity activity, LinearLayout chatContainer) {
        this.kind = 1;
        this.token = editText;
        this.state = holder;
        this.extra = statusHolder;
        this.data = collapseButton;
        this.activity = activity;
        this.container = chatContainer;
    }

    public UiTask(BooleanRef editing, LinearLayout cardContainer, LinearLayout editContainer, TextView statusHolder, ArrayList buttons, MainActivity activity) {
        this.kind = 2;
        this.state = editing;
        this.container = cardContainer;
        this.extra = editContainer;
        this.data = statusHolder;
        this.token = buttons;
        this.activity = activity;
    }

    public UiTask(ObjectRef holder, LinearLayout chatContainer, LinearLayout editContainer, String text, JSONObject toolCall, MainActivity activity) {
        this.kind = 0;
        this.state = holder;
        this.activity = activity;
        this.token = toolCall;
        this.container = chatContainer;
        this.data = text;
        this.extra = editContainer;
    }

    @Override
    public Object invoke() {
        int i = this.kind;
        Object activityRef = this.activity;
        Object dataRef = this.data;
        Object extraRef = this.extra;
        Object tokenRef = this.token;
        Object stateRef = this.state;
        Unit unit = Unit.INSTANCE;
        // Only the third constructor sets kind 2, and any value other than 0 or 1 takes the
        // default branch.
        switch (i) {
            case 0:
                ObjectRef buttonHolder = (ObjectRef) stateRef;
                JSONObject toolCall = (JSONObject) tokenRef;
                Object leaveButton = buttonHolder.value;
                // The holder must be filled before invoke runs; a null value goes to
                // throwUninitialized, and if that returns, throw null still stops here.
                if (leaveButton == null) {
                    ChatUtilsKt.throwUninitialized("leave");
                    throw null;
                }
                ((Button) leaveButton).setEnabled(false);
                MainActivity activity = (MainActivity) activityRef;
                // FormActionCallback gets the holder, both containers, the text and the tool call,
                // so it can act on the result.
                activity.runInBackground(true, new MutationTask(activity, toolCall, 1), new FormActionCallback(buttonHolder, this.container, (LinearLayout) extraRef, (String) dataRef, toolCall, activity));
                return unit;
            case 1:
                EditText editText = (EditText) tokenRef;
                ObjectRef sendHolder = (ObjectRef) stateRef;
                TextView statusHolder = (TextView) extraRef;
                Button collapseButton = (Button) dataRef;
                MainActivity chatActivity = (MainActivity) activityRef;
                String trim = StringUtils.trim(editText.getText().toString()).toString();
                // Blank or whitespace-only input does nothing and leaves every control enabled.
                if (trim.length() != 0) {
                    Object sendButton = sendHolder.value;
                    if (sendButton == null) {
                        ChatUtilsKt.throwUninitialized("send");
                        throw null;
                    }
                    ((Button) sendButton).setEnabled(false);
                    // The holder is read again before setting alpha, and both reads require it to
                    // be filled.
                    Object sendButtonAgain = sendHolder.value;
                    if (sendButtonAgain == null) {
                        ChatUtilsKt.throwUninitialized("send");
                        throw null;
                    }
                    ((Button) sendButtonAgain).setAlpha(0.5f);
                    // The input is disabled, the status is cleared and set to GONE, and the
                    // collapse button is hidden while AddAction runs with the trimmed text.
                    editText.setEnabled(false);
                    statusHolder.setText("");
                    statusHolder.setVisibility(8);
                    collapseButton.setVisibility(8);
                    // DialogResultHandler receives the same views that were just changed, so it
                    // can deal with them once the action ends.
                    chatActivity.runInBackground(true, new AddAction(chatActivity, trim, 17), new DialogResultHandler(this.container, editText, statusHolder, sendHolder, collapseButton));
                    return unit;
                }
                return unit;
            default:
                BooleanRef boolTask = (BooleanRef) stateRef;
                // The rebuild happens only while the flag is false; otherwise the call does
                // nothing.
                if (!boolTask.value) {
                    LinearLayout linearLayout = this.container;
                    // The card container is emptied first and then handed to addMemoryEditor as
                    // the parent for the new editor.
                    linearLayout.removeAllViews();
                    MainActivity editorActivity = (MainActivity) activityRef;
                    ChatUtilsKt.addMemoryEditor(editorActivity, boolTask, (ArrayList) tokenRef, (TextView) dataRef, (LinearLayout) extraRef, linearLayout, "", true, 0, new Completion(editorActivity, (LinearLayout) extraRef, 3));
                    return unit;
                }
                return unit;
        }
    }
}
