/*
 * Serves as a one-argument callback whose behavior is chosen by kind. The kinds render the
 * signed-in sessions list, render tariff choices inside an open dialog, apply a refreshed thread,
 * confirm a paid media request, and apply a new thread title. Each kind reads primary and
 * secondary as different types, so the constructor used must store exactly the types that kind
 * casts them to, or invoke throws ClassCastException. Several kinds read or change shared
 * MainActivity state such as currentThread, page and profile.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import pro.fennovio.MainActivity;

public final class DialogUpdater implements Function1 {
    /**
     * Selects the branch in invoke: 0 is the sessions list, 1 the tariff dialog, 2 the thread
     * refresh, 3 the media confirmation, and any other value the thread title.
     */
    public final int kind;
    public final Object primary;
    public final Object secondary;
    public final MainActivity activity;

    /**
     * Kind 3 expects a Transformer and a JSONObject here. Any kind above 3 expects a thread
     * JSONObject and a list whose first element is the title.
     */
    public DialogUpdater(MainActivity mainActivity, Object obj, Object obj2, int i) {
        this.kind = i;
        this.activity = mainActivity;
        this.primary = obj;
        this.secondary = obj2;
    }

    /**
     * Kind 0: the layout may be null, which makes invoke open a fresh sessions screen. str is
     * compared with each session's id to mark the matching card.
     */
    public DialogUpdater(LinearLayout linearLayout, MainActivity mainActivity, String str) {
        this.kind = 0;
        this.primary = linearLayout;
        this.activity = mainActivity;
        this.secondary = str;
    }

    /**
     * Kind 2: str is a thread id, and the Long is the threadMessages value the refreshed thread
     * must still match when it arrives.
     */
    public DialogUpdater(MainActivity mainActivity, String str, Long l) {
        this.kind = 2;
        this.activity = mainActivity;
        this.secondary = str;
        this.primary = l;
    }

    /**
     * Kind 1: the dialog whose content layout is refilled with tariff cards once the request
     * finishes.
     */
    public DialogUpdater(AlertDialog alertDialog, LinearLayout linearLayout, MainActivity mainActivity) {
        this.kind = 1;
        this.secondary = alertDialog;
        this.primary = linearLayout;
        this.activity = mainActivity;
    }

    @Override // unnamed.Invokable
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                LinearLayout sourceLayout = (LinearLayout) this.primary;
                MainActivity mainActivity = this.activity;
                String str = (String) this.secondary;
                List list = (List) obj;
                LinearLayout linearLayout = sourceLayout;
                // An existing layout is cleared and refilled in place. Without one, the activity
                // switches to the sessions page and a new scrollable column receives the cards.
                if (linearLayout != null) {
                    linearLayout.removeAllViews();
                } else {
                    mainActivity.page = "sessions";
                    ViewFactory.showScreen("\u0421\u0435\u0441\u0441\u0438\u0438", mainActivity, true);
                    linearLayout = ViewFactory.createScrollableColumn(mainActivity);
                }
                // An empty list still gets the footer note, and the show-all button receives no
                // hidden rows.
                if (list.isEmpty()) {
                    linearLayout.addView(ViewFactory.createLabelText(mainActivity, "\u041d\u0435\u0442 \u0430\u043a\u0442\u0438\u0432\u043d\u044b\u0445 \u0441\u0435\u0441\u0441\u0438\u0439 \u0432 \u0441\u043f\u0438\u0441\u043a\u0435. \u041d\u043e\u0432\u044b\u0435 \u043f\u043e\u044f\u0432\u044f\u0442\u0441\u044f \u043f\u043e\u0441\u043b\u0435 \u0441\u043b\u0435\u0434\u0443\u044e\u0449\u0435\u0433\u043e \u0432\u0445\u043e\u0434\u0430 \u043d\u0430 \u0443\u0441\u0442\u0440\u043e\u0439\u0441\u0442\u0432\u0435.", 13.0f));
                }
                ArrayList arrayList = new ArrayList();
                int i = 0;
                for (Object obj2 : ListUtils.sortedWith(list, new SortComparator(1))) {
                    int i2 = i + 1;
                    // Guards against the index counter wrapping past Integer.MAX_VALUE.
                    if (i < 0) {
                        ChatUtilsKt.throwIndexOverflow();
                        throw null;
                    }
                    JSONObject jSONObject = (JSONObject) obj2;
                    LinearLayout linearLayout2 = ChatLayouts.createCardLayout(mainActivity);
                    ViewGroup linearLayout3 = ViewFactory.createHorizontalRow(mainActivity);
                    TextView createLabelText = ViewFactory.createLabelText(mainActivity, ChatUi.optStringOrDefault(jSONObject, "deviceLabel", ""), 14.0f);
                    createLabelText.setMaxLines(2);
                    // Width 0 with weight 1 lets the label take all the width left beside the
                    // button; -2 is WRAP_CONTENT height.
                    linearLayout3.addView(createLabelText, new LinearLayout.LayoutParams(0, -2, 1.0f));
                    // The click task is built before the button exists, so it gets this holder,
                    // which is filled right after the button is created.
                    ObjectRef buttonHolder = new ObjectRef(0);
                    View createIconButton = ViewFactory.createIconButton(mainActivity, "logout", "Завершить сессию", new UiTask(buttonHolder, linearLayout, sourceLayout, str, jSONObject, mainActivity));
                    createIconButton.setForeground(new IconDrawable("logout", Color.parseColor("#ef4444"), ViewFactory.dp(mainActivity, 20)));
                    buttonHolder.value = createIconButton;
                    linearLayout3.addView(createIconButton);
                    linearLayout2.addView(linearLayout3);
                    ViewGroup linearLayout4 = ViewFactory.createHorizontalRow(mainActivity);
                    TextView createLabelText2 = ViewFactory.createLabelText(mainActivity, "Вход: " + ChatUi.formatDateTime(ChatUi.optStringOrDefault(jSONObject, "createdAt", "")), 13.0f);
                    createLabelText2.setTextColor(mainActivity.defaults.muted);
                    linearLayout4.addView(createLabelText2, new LinearLayout.LayoutParams(0, -2, 1.0f));
                    // A session whose id equals str gets an extra accent-colored label in its
                    // second row.
                    if (str.equals(ChatUi.optStringOrDefault(jSONObject, "id", ""))) {
                        TextView createLabelText3 = ViewFactory.createLabelText(mainActivity, "Это устройство", 13.0f);
                        createLabelText3.setTextColor(mainActivity.defaults.accent);
                        linearLayout4.addView(createLabelText3);
                    }
                    linearLayout2.addView(linearLayout4);
                    // Rows after the first three stay hidden until the show-all button expands them.
                    if (i >= 3) {
                        linearLayout2.setVisibility(8);
                        arrayList.add(linearLayout2);
                    }
                    linearLayout.addView(linearLayout2);
                    i = i2;
                }
                // Cards past index 2 are hidden with GONE and collected. With five sessions, the
                // first three show and two wait for this button.
                ChatLayouts.addShowAllButton(mainActivity, linearLayout, arrayList, 3);
                TextView createLabelText4 = ViewFactory.createLabelText(mainActivity, "\u041f\u043e\u043b\u043d\u043e\u0435 \u043f\u0440\u0435\u043a\u0440\u0430\u0449\u0435\u043d\u0438\u0435 \u0434\u043e\u0441\u0442\u0443\u043f\u0430 \u043d\u0430 \u0443\u0441\u0442\u0440\u043e\u0439\u0441\u0442\u0432\u0435 \u043c\u043e\u0436\u0435\u0442 \u0437\u0430\u043d\u044f\u0442\u044c \u0434\u043e 15 \u043c\u0438\u043d\u0443\u0442 \u043f\u043e\u0441\u043b\u0435 \u0432\u044b\u0445\u043e\u0434\u0430 \u0438\u0437 \u0441\u0435\u0441\u0441\u0438\u0438.", 13.0f);
                createLabelText4.setTextColor(mainActivity.defaults.muted);
                linearLayout.addView(createLabelText4);
                return Unit.INSTANCE;
            case 1:
                Dialog dialog = (AlertDialog) this.secondary;
                ViewGroup viewGroup = (LinearLayout) this.primary;
                MainActivity mainActivity2 = this.activity;
                ResultHelper resultHelper = (ResultHelper) obj;
                // A result that arrives after the dialog was dismissed is ignored, and the layout
                // stays as it is.
                if (dialog.isShowing()) {
                    viewGroup.removeAllViews();
                    Object obj3 = resultHelper.value;
                    // The result holds either a value or a failure. A null exception means
                    // success, and the value is then a pair of profile JSON and tariff list.
                    Throwable error = ResultHelper.exceptionOrNull(obj3);
                    if (error == null) {
                        GraphQlVariable valuePair = (GraphQlVariable) obj3;
                        JSONObject jSONObject2 = (JSONObject) valuePair.first;
                        List list2 = (List) valuePair.second;
                        mainActivity2.profile = jSONObject2;
                        JSONObject optJSONObject = jSONObject2.optJSONObject("tariff");
                        // Stays null when the profile has no tariff object. In that case no tariff
                        // counts as current, every hidden tariff is dropped, and only the disabled
                        // flag blocks selection.
                        String optString = optJSONObject != null ? ChatUi.optStringOrDefault(optJSONObject, "id", "") : null;
                        Iterator it = list2.iterator();
                        // Linear search for the current tariff's entry; obj3 is reused as the
                        // cursor and ends null when no id matches.
                        while (true) {
                            if (!it.hasNext()) {
                                obj3 = null;
                                break;
                            }
                            obj3 = it.next();
                            if (ChatUi.optStringOrDefault((JSONObject) obj3, "id", "").equals(optString)) {
                                break;
                            }
                        }
                        JSONObject jSONObject3 = (JSONObject) obj3;
                        // Also null when the current tariff entry lacks an order value, which
                        // turns off order-based blocking below.
                        Object valueOf = (jSONObject3 == null || jSONObject3.isNull("order")) ? null : Integer.valueOf(jSONObject3.optInt("order"));
                        ArrayList arrayList2 = new ArrayList();
                        TextView createLabelText5 = ViewFactory.createLabelText(mainActivity2, "", 13.0f);
                        ArrayList arrayList3 = new ArrayList();
                        for (Object obj4 : list2) {
                            JSONObject jSONObject4 = (JSONObject) obj4;
                            // Hidden tariffs are skipped unless one is the current tariff, so the
                            // current one is listed even when hidden.
                            if (!jSONObject4.optBoolean("hidden") || ChatUi.optStringOrDefault(jSONObject4, "id", "").equals(optString)) {
                                arrayList3.add(obj4);
                            }
                        }
                        SortComparator sortComparator = new SortComparator(2);
                        for (JSONObject jSONObject5 : (List<JSONObject>) ListUtils.sortedWith(arrayList3, new TieBreakComparator(sortComparator, 0))) {
                            boolean equals = ChatUi.optStringOrDefault(jSONObject5, "id", "").equals(optString);
                            // A tariff is unavailable when flagged disabled, or when both it and
                            // the current tariff have an order and its order is lower. With
                            // current order 3, order 1 is blocked and order 5 stays selectable.
                            boolean z = jSONObject5.optBoolean("disabled") || (valueOf != null && !jSONObject5.isNull("order") && jSONObject5.optInt("order") < ((Number) valueOf).intValue());
                            LinearLayout createCardLayout = ChatLayouts.createCardLayout(mainActivity2);
                            TextView createLabelText6 = ViewFactory.createLabelText(mainActivity2, ChatUi.optStringOrDefault(jSONObject5, "displayName", ""), 16.0f);
                            createCardLayout.addView(createLabelText6);
                            if (equals) {
                                TextView createLabelText7 = ViewFactory.createLabelText(mainActivity2, "\u0422\u0435\u043a\u0443\u0449\u0438\u0439", 12.0f);
                                createLabelText7.setTextColor(mainActivity2.defaults.accent);
                                createCardLayout.addView(createLabelText7);
                            }
                            createCardLayout.addView(ViewFactory.createLabelText(mainActivity2, "\u041b\u0438\u043c\u0438\u0442: " + jSONObject5.optDouble("pointsAllowance"), 13.0f));
                            createCardLayout.addView(ViewFactory.createLabelText(mainActivity2, "\u041f\u0435\u0440\u0438\u043e\u0434: ".concat(ChatUi.optStringOrDefault(jSONObject5, "duration", "")), 13.0f));
                            String str2 = "\u0423\u0436\u0435 \u0432\u044b\u0431\u0440\u0430\u043d";
                            if (!equals) {
                                str2 = z ? "\u041d\u0435\u0434\u043e\u0441\u0442\u0443\u043f\u0435\u043d" : "\u0412\u044b\u0431\u0440\u0430\u0442\u044c";
                            }
                            // Each task is given the full button list and the one status label
                            // shared by all cards, which is added below the last card.
                            ActionTask2 actionTask2 = new ActionTask2(arrayList2, dialog, createLabelText5, mainActivity2, jSONObject5, 3);
                            Button createButton = ViewFactory.createButton(mainActivity2, str2, actionTask2);
                            ViewFactory.styleAccentButton(createButton, mainActivity2);
                            // Only a tariff that is neither current nor unavailable can be chosen,
                            // and the tag keeps that enabled state on the button as a Boolean.
                            createButton.setEnabled(!equals && !z);
                            createButton.setTag(Boolean.valueOf(createButton.isEnabled()));
                            arrayList2.add(createButton);
                            createCardLayout.addView(createButton);
                            viewGroup.addView(createCardLayout);
                        }
                        viewGroup.addView(createLabelText5);
                    } else {
                        String message = error.getMessage();
                        // A failure without a message falls back to a fixed text. The retry button
                        // is given the same layout, activity and dialog.
                        TextView createLabelText8 = ViewFactory.createLabelText(mainActivity2, message == null ? "\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u0437\u0430\u0433\u0440\u0443\u0437\u0438\u0442\u044c \u0442\u0430\u0440\u0438\u0444\u044b" : message, 13.0f);
                        viewGroup.addView(createLabelText8);
                        Button createButton2 = ViewFactory.createButton(mainActivity2, "\u041f\u043e\u0432\u0442\u043e\u0440\u0438\u0442\u044c", new ChatSource(viewGroup, mainActivity2, dialog, 2));
                        viewGroup.addView(createButton2);
                    }
                }
                return Unit.INSTANCE;
            case 2:
                JSONObject jSONObject6 = (JSONObject) obj;
                JSONObject jSONObject7 = this.activity.currentThread;
                // The refreshed thread is applied only when three things hold: the open thread
                // still has this id, no generation is active for it, and its threadMessages value
                // still equals the Long stored at construction. Otherwise the response is dropped.
                if (ChatUtilsKt.areEqual(jSONObject7 != null ? ChatUi.optStringOrDefault(jSONObject7, "id", "") : null, (String) this.secondary)) {
                    MainActivity mainActivity3 = this.activity;
                    if (!mainActivity3.activeGenerations.containsKey(this.secondary) && ChatUtilsKt.areEqual(mainActivity3.threadMessages.get(this.secondary), (Long) this.primary)) {
                        MainActivity mainActivity4 = this.activity;
                        String str3 = (String) this.secondary;
                        // Replaces the open thread and clears this thread's pending request,
                        // streaming text and answer index, plus the live answer and reasoning
                        // text. The chat view is redrawn only when the chat page is showing.
                        mainActivity4.currentThread = jSONObject6;
                        mainActivity4.pendingRequests.remove(str3);
                        mainActivity4.streamingTexts.remove(str3);
                        mainActivity4.answerIndexes.remove(str3);
                        mainActivity4.liveAnswer = "";
                        mainActivity4.reasoningText = "";
                        if (ChatUtilsKt.areEqual(mainActivity4.page, "chat")) {
                            ChatUi.renderChatMessages(mainActivity4, true);
                            ChatUtilsKt.refreshComposer(mainActivity4);
                        }
                    }
                }
                return Unit.INSTANCE;
            case 3:
                MainActivity mainActivity5 = this.activity;
                Transformer transformer = (Transformer) this.primary;
                JSONObject jSONObject8 = (JSONObject) this.secondary;
                JSONObject jSONObject9 = (JSONObject) obj;
                // Shows the cost from the "points" value. The negative button has no listener and
                // only closes the dialog. The positive one gives CreateMediaListener the
                // transformer, the price JSON and the request JSON.
                new AlertDialog.Builder(mainActivity5).setTitle("\u0421\u043e\u0437\u0434\u0430\u0442\u044c \u043c\u0435\u0434\u0438\u0430?").setMessage("\u0421\u0442\u043e\u0438\u043c\u043e\u0441\u0442\u044c: " + jSONObject9.optDouble("points") + " \u0431\u0430\u043b\u043b\u043e\u0432").setNegativeButton("\u041e\u0442\u043c\u0435\u043d\u0430", null).setPositiveButton("\u0421\u043e\u0437\u0434\u0430\u0442\u044c", new CreateMediaListener(transformer, jSONObject9, jSONObject8)).show();
                return Unit.INSTANCE;
            default:
                MainActivity mainActivity6 = this.activity;
                JSONObject jSONObject10 = (JSONObject) this.primary;
                List list3 = (List) this.secondary;
                JSONObject jSONObject12 = mainActivity6.currentThread;
                // The title is written only when the updated thread is the open one. It takes the
                // list's first element, which must then exist, or get throws
                // IndexOutOfBoundsException.
                if (ChatUtilsKt.areEqual(jSONObject12 != null ? ChatUi.optStringOrDefault(jSONObject12, "id", "") : null, ChatUi.optStringOrDefault(jSONObject10, "id", ""))) {
                    JSONObject jSONObject13 = mainActivity6.currentThread;
                    if (jSONObject13 != null) {
                        try {
                            jSONObject13.put("title", list3.get(0));
                        } catch (JSONException e) {
                            throw sneakyThrow(e);
                        }
                    }
                    ChatUtilsKt.openNewChat(mainActivity6);
                }
                // Reloads the user whether or not the thread matched.
                mainActivity6.loadUser();
                return Unit.INSTANCE;
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
