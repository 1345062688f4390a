/*
 * Dispatches clicks for several unrelated controls through one listener, choosing the behavior by
 * the integer type and casting param to the class that type expects. Type 0 builds a dropdown of
 * project filters over a SearchPanel. Types 1 and 2 close dialogs, type 3 toggles an
 * ExpenseRowView, types 4 and 5 run a Task, and any other value calls a load function held in an
 * ObjectRef. A type and param pair that do not match fails with ClassCastException only when the
 * control is clicked.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public final class ClickListener implements View.OnClickListener {
    /**
     * The class that param must have depends on type; see the switch in onClick.
     */
    public final Object param;
    public final int type;

    public ClickListener(int type, Object param) {
        this.type = type;
        this.param = param;
    }

    @Override
    public final void onClick(View view) {
        switch (type) {
            case 0: {
                final SearchPanel chatInputView4 = (SearchPanel) param;
                final Iterable<JSONObject> projects = chatInputView4.projects;
                final ThemeColors colors = chatInputView4.theme;
                // Dismissing any open popup first keeps a single dropdown on screen, and the new
                // popup replaces it in the panel's field below.
                if (chatInputView4.popupWindow != null) {
                    chatInputView4.popupWindow.dismiss();
                }
                final LinearLayout container = chatInputView4.createVerticalLayout();
                int padding = chatInputView4.dp(6);
                container.setPadding(padding, padding, padding, padding);
                final PopupWindow popupWindow = new PopupWindow(chatInputView4.getContext());
                // Width is the smaller of 288 dp and the screen width minus 48 dp; e.g. if dp(288)
                // is 864 px and dp(48) is 144 px, a 1080 px wide screen gives min(864, 936) = 864.
                popupWindow.setWidth(Math.min(chatInputView4.dp(288), chatInputView4.getResources().getDisplayMetrics().widthPixels - chatInputView4.dp(48)));
                // -2 is WRAP_CONTENT, so the popup is as tall as its scrolling content.
                popupWindow.setHeight(-2);
                // Being focusable and outside-touchable, together with the background set below,
                // lets a tap outside close the popup.
                popupWindow.setFocusable(true);
                popupWindow.setOutsideTouchable(true);
                popupWindow.setElevation(chatInputView4.dp(10));
                popupWindow.setBackgroundDrawable(chatInputView4.createRoundBackground());
                Context context = chatInputView4.getContext();
                MaxHeightScrollView scroll4 = new MaxHeightScrollView(chatInputView4, context);
                scroll4.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
                scroll4.addView(container);
                popupWindow.setContentView(scroll4);
                final int colorText = colors.muted;
                final int colorPrimary = colors.accent;
                container.addView(chatInputView4.makeText("\u0418\u0441\u043a\u0430\u0442\u044c \u0432 \u043f\u0440\u043e\u0435\u043a\u0442\u0435", 12.0f, colorText));
                // The list starts with one null id for the entry that covers every chat, and
                // project ids follow in their original order, so the null entry is always the
                // first row.
                final List<String> allEntries = ChatUtilsKt.listOfOne(null);
                List localProjectIds = new ArrayList(CollectionUtils.sizeOrDefault(projects));
                for (JSONObject obj : projects) {
                    // A project with no id contributes an empty string.
                    String id = ChatUi.optStringOrDefault(obj, "id", "");
                    localProjectIds.add(id);
                }
                List<String> list = ListUtils.plus(allEntries, localProjectIds);
                for (final String id : list) {
                    // Linear search per entry: the first project whose id equals the entry wins,
                    // so duplicate ids all show the first project's name, and the null entry
                    // matches nothing because String.equals(null) is false.
                    JSONObject match = null;
                    for (JSONObject obj : projects) {
                        String objId = ChatUi.optStringOrDefault(obj, "id", "");
                        if (objId.equals(id)) {
                            match = obj;
                            break;
                        }
                    }
                    // An entry with no matching project, which here is only the null entry, gets
                    // the fixed label.
                    String name = match != null ? ChatUi.optStringOrDefault(match, "name", "") : "Все чаты";
                    // ChatSource is built from the popup, the panel and this entry's id, so each
                    // row carries its own id.
                    final Button btn = chatInputView4.makeButton(name, null, new ChatSource(popupWindow, chatInputView4, id, 6));
                    btn.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                    btn.setTextSize(14f);
                    btn.setMaxLines(1);
                    btn.setEllipsize(TextUtils.TruncateAt.END);
                    // The row whose id equals selectedProjectId is marked. That row gets the
                    // accent text color, a check icon and a rounded segment background, and the
                    // other rows get a folder icon.
                    btn.setSelected(ChatUtilsKt.areEqual(chatInputView4.selectedProjectId, id));
                    btn.setContentDescription("\u041f\u043e\u0438\u0441\u043a: ".concat(name));
                    btn.setTextColor(btn.isSelected() ? colorPrimary : colors.text);
                    btn.setCompoundDrawablePadding(chatInputView4.dp(10));
                    btn.setCompoundDrawablesWithIntrinsicBounds(
                        new IconDrawable(
                            btn.isSelected() ? "check" : "folder",
                            btn.isSelected() ? colorPrimary : colorText,
                            chatInputView4.dp(18)
                        ),
                        null, null, null
                    );
                    if (btn.isSelected()) {
                        GradientDrawable selectedBg = new GradientDrawable();
                        selectedBg.setColor(colors.segment);
                        selectedBg.setCornerRadius(chatInputView4.dp(8));
                        btn.setBackground(selectedBg);
                    }
                    // -1 is MATCH_PARENT, so each row spans the popup's width at a fixed height of
                    // 44 dp.
                    container.addView(btn, new LinearLayout.LayoutParams(-1, chatInputView4.dp(44)));
                }
                // Stored before showing so the next click can dismiss it; the dismiss listener
                // receives this exact popup instance.
                chatInputView4.popupWindow = popupWindow;
                popupWindow.setOnDismissListener(new PopupWindowDismissListener(chatInputView4, popupWindow, 1));
                // Anchored below projectChipRow with a 4 dp gap.
                popupWindow.showAsDropDown(chatInputView4.projectChipRow, 0, chatInputView4.dp(4));
                break;
            }
            case 1: {
                Dialog dialog2 = (Dialog) param;
                dialog2.dismiss();
                break;
            }
            case 2: {
                ModelPickerDialog dialog = (ModelPickerDialog) param;
                // The dialog is closed before onSelect receives "auto", so the callback runs with
                // the dialog already dismissed.
                dialog.dismiss();
                dialog.onSelect.invoke("auto");
                break;
            }
            case 3: {
                ExpenseRowView expenseRow = (ExpenseRowView) param;
                // The flag is flipped first, then the row redraws and the mapper is told, so both
                // see the same new state.
                expenseRow.expanded = !expenseRow.expanded;
                expenseRow.refreshToggle();
                expenseRow.mapper.invoke(expenseRow.expanded);
                break;
            }
            case 4:
            case 5:
                // The update dialog's install (4) and cancel (5) buttons run their task.
                ((Task) param).invoke();
                break;
            default: {
                // The holder's value must be set by the time of the click; a null value ends in
                // throwUninitialized.
                ObjectRef holder = (ObjectRef) param;
                Object loadFunc = holder.value;
                if (loadFunc == null) {
                    // throwUninitialized always throws
                    ChatUtilsKt.throwUninitialized("load");
                    throw null;
                }
                // The load function is called with false.
                Boolean resetFlag = Boolean.FALSE;
                ((Function1) loadFunc).invoke(resetFlag);
                break;
            }
        }
    }
}
