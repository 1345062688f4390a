/*
 * Builds MainActivity's account-settings screens as Function1 callbacks, with mode choosing the
 * job. The jobs are: saving a session and reloading social accounts, listing social accounts,
 * listing API keys, reacting to an applied promo code, reloading, showing promo codes, and editing
 * a list of memory notes. When parent is non-null, a branch clears and refills that layout. In
 * modes 1, 2 and 5 a null parent instead switches the activity's page and builds a fresh
 * scrollable column. Most branches pass the same activity and parent to follow-up actions, so
 * their later results can redraw the same container.
 */
package unnamed;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import pro.fennovio.MainActivity;

public final class SettingsSectionBinder implements Function1 {
    /**
     * Selects the branch in invoke: 0 session saved, 1 social accounts, 2 API keys, 3 promo
     * applied, 4 reload, 5 promo codes, and any other value the memory-note list.
     */
    public final int mode;
    /**
     * May be null in modes 1, 2 and 5, which then open a new page. The memory-note branch calls
     * removeAllViews on it directly, so it must be non-null there.
     */
    public final LinearLayout parent;
    public final MainActivity activity;

    public SettingsSectionBinder(LinearLayout linearLayout, MainActivity mainActivity, int i) {
        this.mode = i;
        this.parent = linearLayout;
        this.activity = mainActivity;
    }

    /**
     * Sets the same fields as the first constructor with the arguments in a different order. Both
     * build equivalent objects.
     */
    public SettingsSectionBinder(MainActivity mainActivity, LinearLayout linearLayout, int i) {
        this.mode = i;
        this.activity = mainActivity;
        this.parent = linearLayout;
    }

    /**
     * Returns Unit.INSTANCE from every branch. obj is cast without checks to a JSONObject, List or
     * JSONArray depending on mode, and modes 3 and 4 ignore it.
     */
    @Override
    public final Object invoke(Object obj) {
        try {
            Unit unit;
            switch (this.mode) {
                case 0:
                    JSONObject it = (JSONObject) obj;
                    // The session is saved first. runOrFallback then receives ActivityTask mode 0
                    // and a mode-1 binder for the same parent, so the social-accounts list can be
                    // redrawn from the result. The live session reconnects last.
                    this.activity.getSession().saveSession(it);
                    ChatLayouts.runOrFallback(new ActivityTask(this.activity, 0), new SettingsSectionBinder(this.parent, this.activity, 1), this.parent, this.activity);
                    this.activity.liveSession.connect();
                    unit = Unit.INSTANCE;
                    break;
                case 1:
                    JSONObject user = (JSONObject) obj;
                    LinearLayout linearLayout = this.parent;
                    // Nothing is drawn into a parent that is no longer attached to a window. With
                    // a null parent the branch always draws.
                    if (linearLayout == null || linearLayout.isAttachedToWindow()) {
                        if (this.parent != null) {
                            linearLayout = this.parent;
                            linearLayout.removeAllViews();
                        } else {
                            // With no container, the page name changes to "social", the screen
                            // title is shown, and a new scrollable column becomes the target.
                            this.activity.page = "social";
                            UiFactory.showScreen("Социальные аккаунты", this.activity, true);
                            linearLayout = UiFactory.createScrollableColumn(this.activity);
                        }
                        Iterator<JSONObject> it2 = ChatUi.getObjectList(user, "mySocialAccounts").iterator();
                        while (it2.hasNext()) {
                            JSONObject next = it2.next();
                            linearLayout.addView(UiFactory.createLabelText(this.activity, ChatUi.optStringOrDefault(next, "provider", "") + " · " + ChatUi.optStringOrDefault(next, "displayName", ""), 16.0f));
                            // Each linked account gets a "provider · displayName" label, where
                            // missing fields print as empty, plus a disconnect button.
                            // ConfirmDialogAction receives the original parent, which may be null.
                            linearLayout.addView(UiFactory.createButton(this.activity, "Отключить", new ConfirmDialogAction(this.activity, next, this.parent, 0)));
                        }
                        // Each string in socialAuthProviders gets a link button built by AddAction
                        // mode 0. If the key is absent or not an array, no link buttons appear.
                        JSONArray optJSONArray = user.optJSONArray("socialAuthProviders");
                        if (optJSONArray != null) {
                            int length = optJSONArray.length();
                            for (int i = 0; i < length; i++) {
                                String str = optJSONArray.getString(i);
                                linearLayout.addView(UiFactory.createButton(this.activity, "Привязать " + str, new AddAction(this.activity, str, 0)));
                            }
                        }
                    }
                    unit = Unit.INSTANCE;
                    break;
                case 2:
                    List keys = (List) obj;
                    // Draws whether or not the parent is attached. A non-null parent is cleared,
                    // and a null one opens the "keys" page.
                    LinearLayout linearLayout2 = this.parent;
                    if (linearLayout2 != null) {
                        linearLayout2.removeAllViews();
                    } else {
                        this.activity.page = "keys";
                        UiFactory.showScreen("API-ключи", this.activity, true);
                        linearLayout2 = UiFactory.createScrollableColumn(this.activity);
                    }
                    // Completion mode 1 is given this.parent, not linearLayout2, so a null parent
                    // stays null for the key-creation flow.
                    Button createButton = UiFactory.createButton(this.activity, "Создать ключ", new Completion(this.activity, this.parent, 1));
                    UiFactory.styleAccentButton(createButton, this.activity);
                    linearLayout2.addView(createButton);
                    // Key cards go into this inner column below the create button. The show-all
                    // button is appended after it.
                    ViewGroup createColumn = UiFactory.createVerticalLayout(this.activity);
                    linearLayout2.addView(createColumn);
                    ArrayList hiddenCards = new ArrayList();
                    int i2 = 0;
                    // Keys are ordered by SortComparator(0) before display, and i2 is each card's
                    // index in that order.
                    for (Object obj2 : ListUtils.sortedWith(keys, new SortComparator(0))) {
                        int i3 = i2 + 1;
                        // i2 counts up from 0, so this holds unless the int overflows, in which
                        // case throwIndexOverflow is called.
                        if (i2 >= 0) {
                            JSONObject jSONObject = (JSONObject) obj2;
                            LinearLayout createCardLayout = ChatLayouts.createCardLayout(this.activity);
                            LinearLayout row = UiFactory.createHorizontalRow(this.activity);
                            ViewGroup createColumn2 = UiFactory.createVerticalLayout(this.activity);
                            String optStringOrDefault = ChatUi.optStringOrDefault(jSONObject, "name", "");
                            createColumn2.addView(UiFactory.createLabelText(this.activity, optStringOrDefault, 14.0f));
                            String optStringOrDefault2 = ChatUi.optStringOrDefault(jSONObject, "lastUsedAt", "");
                            // A blank or missing lastUsedAt becomes null, so the card shows "ещё
                            // не использован" instead of a formatted date.
                            String str2 = !StringUtils.isBlankOrNull(optStringOrDefault2) ? optStringOrDefault2 : null;
                            String formatDateTime = ChatUi.formatDateTime(ChatUi.optStringOrDefault(jSONObject, "createdAt", ""));
                            MainActivity mainActivity = this.activity;
                            TextView createText = UiFactory.createLabelText(mainActivity, "Создан: " + formatDateTime, 13.0f);
                            MainActivity mainActivity2 = this.activity;
                            // Both date lines use the activity's default text color, set
                            // separately from the name line.
                            createText.setTextColor(mainActivity2.defaults.text);
                            createColumn2.addView(createText);
                            String formatDateTime2 = str2 != null ? ChatUi.formatDateTime(str2) : null;
                            TextView createText2 = UiFactory.createLabelText(mainActivity2, "Использован: " + (formatDateTime2 != null ? formatDateTime2 : "ещё не использован"), 13.0f);
                            MainActivity mainActivity3 = this.activity;
                            createText2.setTextColor(mainActivity3.defaults.text);
                            createColumn2.addView(createText2);
                            int childCount = createColumn2.getChildCount();
                            // Gives every text line in the column 4dp of padding on the left and
                            // right, with no vertical padding.
                            for (int i4 = 0; i4 < childCount; i4++) {
                                View childAt = createColumn2.getChildAt(i4);
                                int dp = UiFactory.dp(this.activity, 4);
                                int dp2 = UiFactory.dp(this.activity, 4);
                                childAt.setPadding(dp, 0, dp2, 0);
                            }
                            // Width 0 with weight 1 lets the text column fill whatever width the
                            // trash button leaves.
                            row.addView(createColumn2, new LinearLayout.LayoutParams(0, -2, 1.0f));
                            // The delete action receives the row, the key JSON, the layout being
                            // filled and the original parent.
                            Button createIconButton = UiFactory.createIconButton(this.activity, "trash", "Удалить ключ", new ActionTask2(row, this.activity, jSONObject, linearLayout2, this.parent));
                            createIconButton.setForeground(new IconDrawable("trash", Color.parseColor("#ef4444"), UiFactory.dp(this.activity, 20)));
                            row.addView(createIconButton);
                            createCardLayout.addView(row);
                            // Only the first five keys stay visible; the rest are revealed by the "show all" button
                            if (i2 >= 5) {
                                // Cards with index 5 and above start hidden and are collected. For
                                // 7 keys, indices 5 and 6 go into hiddenCards.
                                createCardLayout.setVisibility(8);
                                hiddenCards.add(createCardLayout);
                            }
                            createColumn.addView(createCardLayout);
                            i2 = i3;
                        } else {
                            ChatUtilsKt.throwIndexOverflow();
                            throw null;
                        }
                    }
                    // Receives the hidden cards and the limit 5. With five or fewer keys, the list
                    // it gets is empty.
                    ChatLayouts.addShowAllButton(this.activity, linearLayout2, hiddenCards, 5);
                    unit = Unit.INSTANCE;
                    break;
                case 3:
                    UiFactory.showToast(this.activity, "Промокод применён");
                    MainActivity mainActivity4 = this.activity;
                    // After the toast, ActivityTask mode 9 runs in the background with
                    // CallbackHandler mode 2 as its handler. The parent then goes to
                    // attachMoreLoader, the same call mode 4 makes alone.
                    mainActivity4.runInBackground(true, new ActivityTask(mainActivity4, 9), new CallbackHandler(this.activity, 2));
                    ChatLayouts.attachMoreLoader(this.parent, this.activity);
                    unit = Unit.INSTANCE;
                    break;
                case 4:
                    ChatLayouts.attachMoreLoader(this.parent, this.activity);
                    unit = Unit.INSTANCE;
                    break;
                case 5:
                    JSONObject data = (JSONObject) obj;
                    LinearLayout linearLayout3 = this.parent;
                    if (linearLayout3 == null || linearLayout3.isAttachedToWindow()) {
                        if (this.parent != null) {
                            linearLayout3 = this.parent;
                            linearLayout3.removeAllViews();
                        } else {
                            this.activity.page = "promos";
                            UiFactory.showScreen("Промокоды", this.activity, true);
                            linearLayout3 = UiFactory.createScrollableColumn(this.activity);
                        }
                        ViewGroup row2 = UiFactory.createHorizontalRow(this.activity);
                        // The input starts empty. The apply button below starts disabled at half
                        // opacity, and InputWatcher mode 0 is attached to the field with that
                        // button.
                        TextView editText = UiFactory.createTextInputWithDefaults(6, "Введите промокод", null, this.activity, false);
                        editText.setSingleLine(true);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, -2, 1.0f);
                        // Weight 1 with width 0 makes the field fill the row, and the end margin
                        // keeps 8dp between the field and the apply button.
                        layoutParams.setMarginEnd(UiFactory.dp(this.activity, 8));
                        row2.addView(editText, layoutParams);
                        // ChatSource mode 3 receives the input field, the activity and the
                        // original parent.
                        Button createIconButton2 = UiFactory.createIconButton(this.activity, "check", "Применить промокод", new ChatSource(editText, this.activity, this.parent, 3));
                        UiFactory.styleAccentButton(createIconButton2, this.activity);
                        createIconButton2.setForeground(new IconDrawable("check", -1, UiFactory.dp(this.activity, 20)));
                        createIconButton2.setEnabled(false);
                        createIconButton2.setAlpha(0.5f);
                        editText.addTextChangedListener(new InputWatcher(0, createIconButton2));
                        row2.addView(createIconButton2);
                        linearLayout3.addView(row2);
                        // myInvitePromoCode decides the layout. If present, its code is shown as
                        // selectable text with a share button, followed by its use count. If
                        // absent or not an object, a create button appears instead.
                        JSONObject optJSONObject = data.optJSONObject("myInvitePromoCode");
                        if (optJSONObject != null) {
                            LinearLayout row3 = UiFactory.createHorizontalRow(this.activity);
                            row3.setGravity(8388627);
                            TextView createText3 = UiFactory.createLabelText(this.activity, "Ваш промокод: " + ChatUi.optStringOrDefault(optJSONObject, "code", ""), 14.0f);
                            createText3.setTextIsSelectable(true);
                            row3.addView(createText3, new LinearLayout.LayoutParams(0, -2, 1.0f));
                            row3.addView(UiFactory.createIconButton(this.activity, "share", "Поделиться промокодом", new MutationTask(this.activity, optJSONObject, 5)));
                            LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(-1, -2);
                            layoutParams2.topMargin = UiFactory.dp(this.activity, 16);
                            linearLayout3.addView(row3, layoutParams2);
                        } else {
                            linearLayout3.addView(UiFactory.createButton(this.activity, "Создать промокод", new Completion(this.activity, this.parent, 2)));
                        }
                        if (optJSONObject != null) {
                            // optInt gives 0 when "uses" is missing.
                            TextView createText4 = UiFactory.createLabelText(this.activity, "Использований: " + optJSONObject.optInt("uses"), 13.0f);
                            createText4.setTextColor(this.activity.defaults.text);
                            linearLayout3.addView(createText4);
                        }
                        TextView createText5 = UiFactory.createLabelText(this.activity, "Применённые промокоды", 14.0f);
                        LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(-1, -2);
                        layoutParams3.topMargin = UiFactory.dp(this.activity, 16);
                        linearLayout3.addView(createText5, layoutParams3);
                        // An empty redemption list gets a placeholder line, and the loop below
                        // then adds nothing.
                        if (ChatUi.getObjectList(data, "myPromoRedemptions").isEmpty()) {
                            TextView createText6 = UiFactory.createLabelText(this.activity, "Пока нет применённых промокодов", 13.0f);
                            MainActivity mainActivity5 = this.activity;
                            createText6.setTextColor(mainActivity5.defaults.text);
                            linearLayout3.addView(createText6);
                        }
                        Iterator<JSONObject> it3 = ChatUi.getObjectList(data, "myPromoRedemptions").iterator();
                        while (it3.hasNext()) {
                            JSONObject next2 = it3.next();
                            ViewGroup createCardLayout2 = ChatLayouts.createCardLayout(this.activity);
                            ViewGroup row4 = UiFactory.createHorizontalRow(this.activity);
                            TextView createText7 = UiFactory.createLabelText(this.activity, ChatUi.optStringOrDefault(next2, "code", ""), 14.0f);
                            row4.addView(createText7, new LinearLayout.LayoutParams(0, -2, 1.0f));
                            // points is read with optDouble, so it prints with a decimal part: 10
                            // points shows as "+10.0 баллов". A missing value prints as NaN.
                            TextView createText8 = UiFactory.createLabelText(this.activity, "+" + next2.optDouble("points") + " баллов", 14.0f);
                            createText8.setTextColor(this.activity.defaults.accent);
                            createText8.setGravity(8388613);
                            row4.addView(createText8);
                            createCardLayout2.addView(row4);
                            linearLayout3.addView(createCardLayout2);
                        }
                    }
                    unit = Unit.INSTANCE;
                    break;
                default:
                    // Memory-note branch: obj is a JSONArray of strings, and each entry becomes a
                    // row with edit and delete buttons.
                    JSONArray it4 = (JSONArray) obj;
                    unit = Unit.INSTANCE;
                    MainActivity mainActivity6 = this.activity;
                    LinearLayout linearLayout4 = this.parent;
                    // The parent is cleared on every call, so re-invoking with a fresh array
                    // redraws the whole list in place.
                    linearLayout4.removeAllViews();
                    TextView status = UiFactory.createLabelText(mainActivity6, "", 13.0f);
                    status.setVisibility(8);
                    status.setTextIsSelectable(true);
                    // One BooleanRef, one list of buttons and one status line are shared by every
                    // edit, delete and add action created in this branch.
                    BooleanRef editState = new BooleanRef();
                    ArrayList watchers = new ArrayList();
                    // An empty array adds the "Нет записей" line but still builds the scroll view
                    // and the add button.
                    if (it4.length() == 0) {
                        TextView createText9 = UiFactory.createLabelText(mainActivity6, "Нет записей", 14.0f);
                        createText9.setTextColor(mainActivity6.defaults.text);
                        createText9.setTypeface(createText9.getTypeface(), 2);
                        linearLayout4.addView(createText9);
                    }
                    LinearLayout column = UiFactory.createVerticalLayout(mainActivity6);
                    int length2 = it4.length();
                    for (int i5 = 0; i5 < length2; i5++) {
                        String memory = it4.getString(i5);
                        LinearLayout column2 = UiFactory.createVerticalLayout(mainActivity6);
                        // Button labels pass i6 + 1, so the numbering shown to the user starts at
                        // 1 while the actions get the zero-based index.
                        int i6 = i5;
                        LinearLayout row5 = UiFactory.createHorizontalRow(mainActivity6);
                        row5.setGravity(48);
                        row5.addView(UiFactory.createLabelText(mainActivity6, "• " + memory, 14.0f), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
                        Button createIconButton3 = UiFactory.createIconButton(mainActivity6, "edit", ArrayUtil.concatIntString(i6 + 1, "Изменить памятку "), new RefreshCallable(editState, column2, memory, i6, row5, mainActivity6, watchers, status, linearLayout4));
                        Button createIconButton4 = UiFactory.createIconButton(mainActivity6, "close", ArrayUtil.concatIntString(i6 + 1, "Удалить памятку "), new MemoryDeleteAction(i6, editState, watchers, status, mainActivity6, linearLayout4));
                        // Both row buttons, and later the add button, are registered in watchers,
                        // which every action receives.
                        watchers.add(createIconButton3);
                        watchers.add(createIconButton4);
                        row5.addView(createIconButton3);
                        row5.addView(createIconButton4);
                        column2.addView(row5);
                        column.addView(column2);
                    }
                    // The note column sits inside its own ScrollView with nested scrolling
                    // enabled, so it can scroll within the outer screen.
                    ScrollView scrollView = new ScrollView(mainActivity6);
                    scrollView.setScrollBarStyle(33554432);
                    scrollView.setNestedScrollingEnabled(true);
                    scrollView.addView(column);
                    linearLayout4.addView(scrollView, new LinearLayout.LayoutParams(-1, -2));
                    // Posted so the 300dp height cap runs after layout, when the column has its
                    // final size.
                    column.post(new UiAction(column, mainActivity6));
                    LinearLayout column3 = UiFactory.createVerticalLayout(mainActivity6);
                    // UiTask receives the empty column3, which holds the add button.
                    TextView createButton2 = UiFactory.createButton(mainActivity6, "+ Добавить", new UiTask(editState, column3, linearLayout4, status, watchers, mainActivity6));
                    createButton2.setTextColor(mainActivity6.defaults.accent);
                    createButton2.setGravity(8388627);
                    watchers.add(createButton2);
                    column3.addView(createButton2);
                    linearLayout4.addView(column3);
                    // The status line is added last, below the add button, and starts hidden.
                    linearLayout4.addView(status);
                    break;
            }
            return unit;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
