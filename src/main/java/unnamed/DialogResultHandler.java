/*
 * Result callback whose behaviour is fixed by the constructor used: mode 0 for an AlertDialog,
 * mode 1 for a popup layout. invoke receives a ResultHelper and treats a null exceptionOrNull as
 * success. Because the fields are typed loosely, invoke casts them back to the types its mode's
 * constructor stored. In mode 0, success dismisses the dialog, shows the returned key in a new
 * dialog and then runs the completion, while failure re-enables the dialog's controls and shows
 * the error. In mode 1, the result is applied only while the popup is still attached, and the send
 * button's state is recomputed from the input text.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;

import pro.fennovio.MainActivity;

public final class DialogResultHandler implements Function1 {
    public final int mode;
    public final KeyEvent.Callback owner;
    public final KeyEvent.Callback source;
    public final Object extra;
    public final Button button;
    public final TextView statusText;

    /**
     * In mode 0, extra is the Completion run after the key dialog has been shown.
     */
    public DialogResultHandler(AlertDialog owner, MainActivity source, Completion extra, Button button, TextView statusText) {
        this.mode = 0;
        this.owner = owner;
        this.source = source;
        this.extra = extra;
        this.button = button;
        this.statusText = statusText;
    }

    @Override
    public final Object invoke(Object result) {
        int mode = this.mode;
        Unit unit = Unit.INSTANCE;
        View button = this.button;
        Object extra = this.extra;
        TextView errorText = this.statusText;
        KeyEvent.Callback source = this.source;
        KeyEvent.Callback owner = this.owner;
        // Each case casts owner, source and extra to the types stored by the matching constructor;
        // any mismatch fails with ClassCastException.
        switch (mode) {
            case 0: {
                AlertDialog alertDialog = (AlertDialog) owner;
                MainActivity activity = (MainActivity) source;
                Completion onKeyCreated = (Completion) extra;
                Object value = ((ResultHelper) result).value;
                Throwable error = ResultHelper.exceptionOrNull(value);
                if (error == null) {
                    // On success, the value is the created key as a String.
                    String accessKey = (String) value;
                    // The request dialog is dismissed before the key dialog is built, so only the
                    // key dialog remains on screen.
                    alertDialog.dismiss();
                    LinearLayout linearLayout = ViewFactory.createVerticalLayout(activity);
                    linearLayout.setPadding(ViewFactory.dp(activity, 20), ViewFactory.dp(activity, 8), ViewFactory.dp(activity, 20), ViewFactory.dp(activity, 8));
                    linearLayout.addView(ViewFactory.createLabelText(activity, "Скопируйте ключ сейчас — он больше не будет показан.", 13.0f));
                    TextView textView = ViewFactory.createLabelText(activity, accessKey, 13.0f);
                    // The key is shown in monospace and is selectable, so it can be copied by hand
                    // as well as with the neutral button.
                    textView.setTypeface(Typeface.MONOSPACE);
                    textView.setTextIsSelectable(true);
                    linearLayout.addView(textView);
                    AlertDialog create = new AlertDialog.Builder(activity).setTitle("Ключ создан").setView(linearLayout).setPositiveButton("Готово", null).setNeutralButton("Скопировать", null).create();
                    // The show listener is registered before show() so that it runs when the
                    // dialog appears, receiving the dialog, the activity and the key.
                    create.setOnShowListener(new CopyButtonShowListener(create, activity, accessKey));
                    create.show();
                    // The completion runs only on success, after the key dialog is visible.
                    onKeyCreated.invoke();
                } else {
                    // On failure, the action button, the negative button and cancelability are all
                    // turned back on, so the dialog can be used or dismissed again.
                    button.setEnabled(true);
                    alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(true);
                    alertDialog.setCancelable(true);
                    String message = error.getMessage();
                    if (message == null) {
                        // Used when the error carries no message.
                        message = "Не удалось создать ключ";
                    }
                    errorText.setText(message);
                }
                return unit;
            }
            default: {
                View popup = (LinearLayout) owner;
                EditText editText = (EditText) source;
                ObjectRef wrapper = (ObjectRef) extra;
                ResultHelper outcome = (ResultHelper) result;
                // If the popup has left the window, the result is dropped and no view is touched.
                if (popup.isAttachedToWindow()) {
                    editText.setEnabled(true);
                    // 0 is View.VISIBLE; the status line is shown for both success and failure.
                    errorText.setVisibility(0);
                    Object value = outcome.value;
                    Throwable error = ResultHelper.exceptionOrNull(value);
                    if (error == null) {
                        JSONObject response = (JSONObject) value;
                        editText.setText("");
                        errorText.setText("Спасибо! Сообщение отправлено");
                    } else {
                        String message2 = error.getMessage();
                        if (message2 == null) {
                            message2 = "Не удалось отправить сообщение";
                        }
                        errorText.setText(message2);
                        // The extra button is made visible only on failure.
                        button.setVisibility(0);
                    }
                    // wrapper.value holds the send button, which is enabled only for non-blank
                    // input and dimmed to alpha 0.5 when disabled. For example, after a success
                    // the text is cleared to "", so the button ends up disabled at 0.5.
                    Button sendButton = (Button) wrapper.value;
                    sendButton.setEnabled(!StringUtils.isBlank(editText.getText().toString()));
                    sendButton.setAlpha(sendButton.isEnabled() ? 1.0f : 0.5f);
                }
                return unit;
            }
        }
    }

    public DialogResultHandler(LinearLayout owner, EditText source, TextView statusText, ObjectRef extra, Button button) {
        // Mode 1 takes its arguments in a different order from mode 0, but stores them into the
        // same fields.
        this.mode = 1;
        this.owner = owner;
        this.source = source;
        this.statusText = statusText;
        this.extra = extra;
        this.button = button;
    }
}
