/*
 * Implements a one-argument callback whose behaviour is picked by kind. Kind 0 maps a selected
 * position to a menu item's id and forwards it to another callback. Kind 1 makes the argument the
 * activity's current thread, saves the input field's text as a draft, then runs a follow-up task.
 * Every other kind adds a string to a set or removes it, depending on a boolean. Each branch
 * returns Unit.
 */
package unnamed;

import android.text.Editable;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONObject;

import pro.fennovio.MainActivity;

public final class CallbackAction implements Function1 {
    public final int kind;

    public final Object target;

    public final Object extra;

    public CallbackAction(Object obj, Object obj2, int i) {
        this.kind = i;
        this.target = obj;
        this.extra = obj2;
    }

    @Override
    public final Object invoke(Object obj) {
        int i = this.kind;
        Unit unit = Unit.INSTANCE;
        Object obj2 = this.extra;
        Object obj3 = this.target;
        switch (i) {
            case 0:
                ((Function1) obj3).invoke(((MenuItem)((ArrayList)obj2).get((Integer)obj)).id);
                return unit;

            case 1:
                final MainActivity mainActivity = (MainActivity) obj3;
                final Task task = (Task) obj2;
                final JSONObject currentThread = (JSONObject)obj;
                mainActivity.currentThread = currentThread;
                final SessionStore session = mainActivity.getSession();
                currentThread.getClass();
                final String threadId = ChatUi.optStringOrDefault(currentThread, "id", "");
                final EditText inputField = mainActivity.inputField;
                String s2 = null;
                if (inputField != null) {
                    final Editable text = inputField.getText();
                    s2 = text != null ? text.toString() : null;
                }
                // A missing field or null text is saved as an empty string, so the draft under
                // this thread id is written in every case, and the task runs only after that.
                session.saveDraft(threadId, s2 != null ? s2 : "");
                task.invoke();
                return unit;

            default:
                final Set set = (LinkedHashSet) obj3;
                final String s4 = (String)obj2;
                // true adds the string and false removes it; the LinkedHashSet keeps insertion
                // order and ignores a duplicate add.
                if ((Boolean)obj) {
                    set.add(s4);
                }
                else {
                    set.remove(s4);
                }
                return unit;
        }
    }
}
