/*
 * Starts a load when its Boolean argument arrives, guarded so only one load runs at a time. The
 * BooleanRef and ObjectRef holders are shared with the background callback and the view code, so
 * values written here are seen by them. It marks the load as started, resets the text state,
 * redraws the loading view through ViewFactory.renderLoadState, then runs AddAction in the
 * background with ExpensesLoadCallback receiving the result.
 */
package unnamed;

import android.app.Dialog;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

import pro.fennovio.MainActivity;

public final class DataLoader implements Function1 {
    public final BooleanRef flag;
    public final ObjectRef answer;
    public final ObjectRef textValue;
    public final BooleanRef checked;
    public final MainActivity activity;
    public final LinearLayout container;
    public final Button button;
    public final BooleanRef state;
    public final LinkedHashMap cache;
    public final ObjectRef input;
    public final Dialog dialog;
    public final ScrollView scrollView;
    public final LinkedHashSet selections;
    public final LinearLayout layout;

    public DataLoader(BooleanRef flag, ObjectRef answer, ObjectRef textValue, BooleanRef checked, MainActivity activity, LinearLayout container, Button button, BooleanRef state, LinkedHashMap cache, ObjectRef input, Dialog dialog, ScrollView scrollView, LinkedHashSet selections, LinearLayout layout) {
        this.flag = flag;
        this.answer = answer;
        this.textValue = textValue;
        this.checked = checked;
        this.activity = activity;
        this.container = container;
        this.button = button;
        this.state = state;
        this.cache = cache;
        this.input = input;
        this.dialog = dialog;
        this.scrollView = scrollView;
        this.selections = selections;
        this.layout = layout;
    }

    @Override
    public final Object invoke(Object obj) {
        boolean isGrouped = ((Boolean) obj).booleanValue();
        // flag marks a load in progress; a second call while it is set does nothing, and this
        // class never clears it.
        if (flag.value) {
            return Unit.INSTANCE;
        }
        // A grouped load needs a selected answer; with none, the call is ignored without setting
        // flag.
        if (isGrouped && answer.value == null) {
            return Unit.INSTANCE;
        }
        // State is updated before renderLoadState so the redrawn view reflects the started load,
        // the cleared text and the chosen mode.
        flag.value = true;
        textValue.value = "";
        checked.value = isGrouped;

        ViewFactory.renderLoadState(container, button, flag, activity, state, textValue, cache, answer, input, checked);

        // Only grouped loads pass the answer to the task; an ungrouped load passes null.
        String answerValue = isGrouped ? (String) answer.value : null;

        activity.runInBackground(true, new AddAction(activity, answerValue, 26), new ExpensesLoadCallback(dialog, flag, isGrouped, scrollView, cache, selections, answer, state, layout, activity, textValue, container, button, input, checked));

        return Unit.INSTANCE;
    }
}
