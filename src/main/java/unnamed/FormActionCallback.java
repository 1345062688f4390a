/*
 * Completion callback that takes a ResultHelper from an asynchronous request and updates the form
 * that started it. The kind field, fixed by whichever constructor is used, picks one of three
 * modes: ending a session, changing the password, or saving a memory record. In each mode the
 * generic fields holder, view, state, extra and target are cast back to that mode's types. Every
 * mode first checks that root is still attached to a window, touches no view otherwise, and
 * returns Unit.INSTANCE.
 */
package unnamed;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONObject;

import pro.fennovio.MainActivity;

public final class FormActionCallback implements Function1 {
    /**
     * 0 for session end, 1 for password change, 2 for saving a record; it decides how the Object
     * fields below are cast in invoke.
     */
    public final int kind;
    public final LinearLayout root;
    public final Object holder;
    public final View view;
    public final Object state;
    public final Object extra;
    public final KeyEvent.Callback target;

    @Override
    public final Object invoke(Object result) {
        int index = this.kind;
        if (index == 0) {
            // Ending a session
            String sessionId = (String) state;
            JSONObject data = (JSONObject) extra;
            MainActivity ctx = (MainActivity) target;
            LinearLayout container = (LinearLayout) view;
            ObjectRef leaveButton = (ObjectRef) holder;
            ResultHelper resultHelper = (ResultHelper) result;
            // If root is no longer attached, the result is dropped without touching any view.
            if (this.root.isAttachedToWindow()) {
                Object value = resultHelper.value;
                // exceptionOrNull is null on success, and then the chat is reset when the ended
                // session's "id" (empty when absent) equals the current one, or session info is
                // added to container otherwise; the leave button is re-enabled only on failure.
                Throwable error = ResultHelper.exceptionOrNull(value);
                if (error == null) {
                    if (sessionId.equals(ChatUi.optStringOrDefault(data, "id", ""))) {
                        ChatUi.resetChat(ctx);
                    } else {
                        ChatLayouts.addSessionInfo(container, ctx);
                    }
                } else {
                    Object me = leaveButton.value;
                    // If the ObjectRef holds no button, throwUninitialized is called with the
                    // field name, and the throw null after it makes sure the method does not go
                    // on.
                    if (me == null) {
                        ChatUtilsKt.throwUninitialized("leave");
                        throw null;
                    }

                    ((Button) me).setEnabled(true);
                    String message = error.getMessage();
                    // The error's own message is shown when it has one, with a fixed fallback text
                    // otherwise.
                    ViewFactory.showToast(ctx, message == null ? "Не удалось завершить сессию" : message);
                }
            }
            return Unit.INSTANCE;
        } else if (index == 1) {
            // Updating the password
            ObjectRef saveButton = (ObjectRef) holder;
            TextView currentPassword = (EditText) view;
            TextView newPassword = (EditText) state;
            TextView confirmPassword = (EditText) extra;
            TextView successText = (TextView) target;
            ResultHelper resultHelper = (ResultHelper) result;
            if (this.root.isAttachedToWindow()) {
                Object button = saveButton.value;
                if (button == null) {
                    ChatUtilsKt.throwUninitialized("save");
                    throw null;
                }

                ((Button) button).setEnabled(true);
                Object value = resultHelper.value;
                Throwable error = ResultHelper.exceptionOrNull(value);
                // On success all three password fields are cleared and successText shows a
                // confirmation; on failure the fields keep their input and successText shows the
                // message or a fallback.
                if (error == null) {
                    currentPassword.setText("");
                    newPassword.setText("");
                    confirmPassword.setText("");
                    successText.setText("Пароль обновлён");
                } else {
                    String message = error.getMessage();
                    successText.setText(message == null ? "Не удалось сменить пароль" : message);
                }
            }
            return Unit.INSTANCE;
        } else {
            // Record mode: state is the flag passed as memoryEnabled, extra the selectedPools list
            // of views, view the tray layout and holder the error label.
            BooleanRef boolTask = (BooleanRef) this.state;
            MainActivity mainActivity = (MainActivity) this.target;
            ArrayList arrayList = (ArrayList) this.extra;
            ViewGroup linearLayout = (LinearLayout) this.view;
            TextView textView = (TextView) this.holder;
            ResultHelper resultHelper = (ResultHelper) result;

            if (root.isAttachedToWindow()) {
                // The flag is cleared on any result, before the success or failure branch runs.
                boolTask.value = false;
                Object value = resultHelper.value;
                Throwable error = ResultHelper.exceptionOrNull(value);
                if (error == null) {
                    // On success the memory panel under root is rebuilt through setupMemoryPanel
                    // rather than re-enabling views one by one.
                    ChatUtilsKt.setupMemoryPanel(root, mainActivity);
                } else {
                    // On failure every view in the list, and every direct child of the tray when
                    // there is one, is enabled again.
                    int size = arrayList.size();
                    int i = 0;
                    while (i < size) {
                        Object element = arrayList.get(i);
                        i++;
                        ((View) element).setEnabled(true);
                    }

                    if (linearLayout != null) {
                        int childCount = linearLayout.getChildCount();
                        for (int childIndex = 0; childIndex < childCount; childIndex++) {
                            linearLayout.getChildAt(childIndex).setEnabled(true);
                        }
                    }

                    String message = error.getMessage();
                    textView.setText(message == null ? "Не удалось сохранить запись" : message);
                    // Setting VISIBLE makes the error show even if the label was hidden before.
                    textView.setVisibility(View.VISIBLE);
                }
            }
            return Unit.INSTANCE;
        }
    }

    /**
     * Builds the record-saving mode, kind 2; memoryEnabled goes to state, tray to view, error to
     * holder, selectedPools to extra and activity to target.
     */
    public FormActionCallback(BooleanRef memoryEnabled,
                              LinearLayout root,
                              LinearLayout tray,
                              TextView error,
                              ArrayList selectedPools,
                              MainActivity activity) {
        this.kind = 2;
        this.root = root;
        this.state = memoryEnabled;
        this.target = activity;
        this.extra = selectedPools;
        this.view = tray;
        this.holder = error;
    }

    /**
     * Session end mode, kind 0. data is the session being ended; ending the one whose "id" is
     * currentSessionId resets the chat.
     */
    public FormActionCallback(ObjectRef leaveButton, LinearLayout root, LinearLayout container, String currentSessionId, JSONObject data, MainActivity activity) {
        // leaveButton goes to holder, container to view and currentSessionId to state, matching
        // the casts in invoke.
        this.kind = 0;
        this.root = root;
        this.state = currentSessionId;
        this.extra = data;
        this.target = activity;
        this.view = container;
        this.holder = leaveButton;
    }

    // Updating the password
    public FormActionCallback(LinearLayout root, ObjectRef saveButton, EditText currentPassword, EditText newPassword, EditText confirmPassword, TextView successText) {
        // Password mode, kind 1: saveButton goes to holder, the three EditText fields to view,
        // state and extra in that order, and successText to target.
        this.kind = 1;
        this.root = root;
        this.holder = saveButton;
        this.view = currentPassword;
        this.state = newPassword;
        this.extra = confirmPassword;
        this.target = successText;
    }
}
