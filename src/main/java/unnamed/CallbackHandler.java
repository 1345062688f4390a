/*
 * Dispatches one-argument callbacks for the main activity: the kind fixed at construction picks a
 * branch in invoke, which casts the incoming value to what that branch expects (a list, JSON
 * object, string, int, Runnable, triple or layout). Several branches start background work or
 * build settings rows and pass a new CallbackHandler of another kind as the follow-up, so 0 leads
 * to 1, 6 to 7, 28 to 23 and 24, and the default branch to 22. Branches write shared activity
 * fields such as profile, chats, projects, projectId, model and page, then rebuild views. Every
 * branch returns Unit.INSTANCE.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import pro.fennovio.MainActivity;

public final class CallbackHandler implements Function1 {
    /**
     * Selects the branch in invoke; any value not matched by a case, including those above 28,
     * runs the default branch, which renders the API address row.
     */
    public final int kind;

    /**
     * Activity whose fields the branches read and write and whose views they build into; each
     * follow-up handler is created with this same activity.
     */
    public final MainActivity activity;

    public CallbackHandler(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object value) {
        // A kind paired with a value of the wrong type fails at the cast below with a
        // ClassCastException, which the catch rethrows.
        try {
            int kind = this.kind;
            // Fallback for kind 3 when the input has no text, so the prompt is appended to an
            // empty string.
            String str = "";
            switch (kind) {
                case 0:
                    MainActivity activity = this.activity;
                    // Kind 0 sends the received list through RequestTask mode 0 in the background;
                    // when it finishes, kind 1 shows the confirmation toast.
                    activity.runInBackground(true, new RequestTask(activity, (List) value, 0), new CallbackHandler(activity, 1));
                    break;
                case 1:
                    ViewFactory.showToast(this.activity, "Адрес сохранён");
                    break;
                case 2:
                    // Kind 2 caches the profile JSON that kind 26 reads for the tariff section;
                    // kind 11 clears it again.
                    this.activity.profile = (JSONObject) value;
                    break;
                case 3:
                    MainActivity activity2 = this.activity;
                    String promptText = (String) value;
                    EditText input = activity2.inputField;
                    // Kind 3 appends the prompt to the current input with one space between them
                    // before StringUtils.trim, e.g. text "Hi" and prompt "there" build "Hi there";
                    // with no input field nothing happens.
                    if (input != null) {
                        Editable text2 = input.getText();
                        String str2 = text2 != null ? text2.toString() : null;
                        StringBuilder sb = new StringBuilder();
                        if (str2 != null) {
                            str = str2;
                        }
                        input.setText(StringUtils.trim(sb.append(str).append(" ").append(promptText).toString()).toString());
                    }
                    break;
                case 4:
                    MainActivity activity3 = this.activity;
                    ViewFactory.showToast(activity3, "Остановка запрошена");
                    // Kind 4 reloads the current thread right after showing the stop toast.
                    activity3.reloadThread();
                    break;
                case 5:
                    MainActivity activity4 = this.activity;
                    // Kind 5 gets a list position in which projects sit one slot after their
                    // index, so position - 1 picks the project; e.g. with 3 projects, positions 1
                    // to 3 select projects 0 to 2 and position 4 opens the new-project form.
                    int position = (int) value;
                    // The position right after the last project is the "new project" entry
                    if (position == activity4.projects.size() + 1) {
                        // The form result goes to kind 6, which creates the project through
                        // RequestTask mode 1 and then reloads home through kind 7.
                        ViewFactory.showFormDialog(activity4, "Новый проект", ChatUtilsKt.listOfOne("Название"), null, null, new CallbackHandler(activity4, 6), 28);
                    } else {
                        // When no project is returned for the position, projectId becomes null and
                        // the "__default__" group is the one expanded.
                        JSONObject project = (JSONObject) ListUtils.getOrNull(activity4.projects, position - 1);
                        activity4.projectId = project != null ? ChatUi.optStringOrDefault(project, "id", "") : null;
                        // Removing the key from collapsedProjects expands that group before the
                        // sidebar is rebuilt; "__default__" stands for the group without a
                        // project.
                        activity4.collapsedProjects.remove(activity4.projectId != null ? activity4.projectId : "__default__");
                        ChatLayouts.buildChatSidebar(activity4);
                    }
                    break;
                case 6:
                    MainActivity activity5 = this.activity;
                    List dialogValues = (List) value;
                    activity5.runInBackground(true, new RequestTask(activity5, dialogValues, 1), new CallbackHandler(activity5, 7));
                    break;
                case 7:
                    this.activity.loadHome();
                    break;
                case 8:
                    // Kind 8 opens the thread named in the JSON; a missing threadId is passed on
                    // as an empty string.
                    this.activity.openThread(ChatUi.optStringOrDefault((JSONObject) value, "threadId", ""));
                    break;
                case 9:
                    MainActivity activity6 = this.activity;
                    String m = (String) value;
                    activity6.model = m;
                    // The composer is refreshed after the field is set, so it is built with the
                    // new model.
                    ChatUtilsKt.refreshComposer(activity6);
                    break;
                case 10:
                    // Kind 10 hands an AttachmentPickAction carrying the received int to
                    // ChatUi.ensureChatReady.
                    ChatUi.ensureChatReady(this.activity, new AttachmentPickAction(this.activity, (int) value));
                    break;
                case 11:
                    MainActivity activity7 = this.activity;
                    JSONObject verifyResult = (JSONObject) value;
                    // Kind 11 saves the session, clears the cached profile, rebuilds the sidebar,
                    // reloads home and reconnects the live session, in that order; getJSONObject
                    // throws if "verifyEmail" is absent, so nothing is changed in that case.
                    activity7.getSession().saveSession(verifyResult.getJSONObject("verifyEmail"));
                    activity7.profile = null;
                    ChatLayouts.buildChatSidebar(activity7);
                    activity7.loadHome();
                    activity7.liveSession.connect();
                    break;
                case 12:
                    MainActivity activity8 = this.activity;
                    JSONObject resetResult = (JSONObject) value;
                    // Kind 12 follows the same order as kind 11 with "resetPassword", but keeps
                    // the cached profile.
                    activity8.getSession().saveSession(resetResult.getJSONObject("resetPassword"));
                    ChatLayouts.buildChatSidebar(activity8);
                    activity8.loadHome();
                    activity8.liveSession.connect();
                    break;
                case 13:
                    MainActivity activity9 = this.activity;
                    JSONObject share = (JSONObject) value;
                    // Kind 13 renders a shared conversation; page is set to "shared" first, so
                    // kinds 14 and 15, which rebuild only on "home", do not draw the sidebar over
                    // it.
                    activity9.page = "shared";
                    ViewFactory.showScreen(ChatUi.optStringOrDefault(share, "title", ""), activity9, true);
                    ViewGroup column = ViewFactory.createScrollableColumn(activity9);
                    Iterable messages = ChatUi.getObjectList(share, "messages");
                    Collection<Object> visibleMessages = new ArrayList<>();
                    // Messages whose role is "tool" are dropped; a message without a role reads as
                    // empty and is kept.
                    for (Object element : messages) {
                        if (!ChatUi.optStringOrDefault((JSONObject) element, "role", "").equals("tool")) {
                            visibleMessages.add(element);
                        }
                    }

                    List<Object> sharedMessages = (List<Object>) visibleMessages;
                    Iterator<Object> messageIterator = sharedMessages.iterator();
                    while (messageIterator.hasNext()) {
                        JSONObject message = (JSONObject) messageIterator.next();
                        // Each shared message shows its role label above its markdown body.
                        column.addView(ViewFactory.createLabelText(activity9, ChatUi.optStringOrDefault(message, "role", ""), 12.0f));
                        MarkdownView body = new MarkdownView(activity9, true);
                        body.setMarkdown(ChatUi.optStringOrDefault(message, "content", ""));

                        column.addView(body);
                        Iterable parts = ChatUi.getObjectList(message, "parts");
                        Collection<Object> linkParts = new ArrayList<>();
                        for (Object element2 : parts) {
                            // Only parts with a non-blank url get a button, and each button runs
                            // MutationTask mode 12 with that part.
                            if (!StringUtils.isBlank(ChatUi.optStringOrDefault((JSONObject) element2, "url", ""))) {
                                linkParts.add(element2);
                            }
                        }

                        Iterable<Object> partList = (List<Object>) linkParts;
                        Iterator<Object> partIterator = partList.iterator();
                        while (partIterator.hasNext()) {
                            JSONObject part = (JSONObject) partIterator.next();
                            column.addView(ViewFactory.createButton(activity9, "Открыть " + ChatUi.optStringOrDefault(part, "type", ""), new MutationTask(activity9, part, 12)));
                        }
                    }
                    break;
                case 14:
                    MainActivity activity10 = this.activity;
                    List chats = (List) value;
                    // Kind 14 always stores the chat list, but rebuilds the sidebar only while
                    // page is "home".
                    activity10.chats = chats;
                    if (ChatUtilsKt.areEqual(activity10.page, "home")) {
                        ChatLayouts.buildChatSidebar(activity10);
                    }
                    break;
                case 15:
                    MainActivity activity11 = this.activity;
                    // Kind 15 takes chats, projects and messages from the first, second and third
                    // slots of the triple.
                    TripleResult results = (TripleResult) value;
                    List list = (List) results.first;
                    List list2 = (List) results.second;
                    List list3 = (List) results.third;
                    // When showEmailVerification returns true, the loaded lists are dropped and no
                    // field changes.
                    if (!ViewFactory.showEmailVerification(activity11)) {
                        activity11.isRefreshing = true;
                        activity11.chats = list;
                        activity11.projects = list2;
                        activity11.messages = list3;
                        if (ChatUtilsKt.areEqual(activity11.page, "home")) {
                            ChatLayouts.buildChatSidebar(activity11);
                        }
                    }
                    break;
                case 16:
                    MainActivity activity12 = this.activity;
                    JSONObject d = (JSONObject) value;
                    // Kind 16 ignores the JSON payload, clears the selected project and reloads
                    // home.
                    activity12.projectId = null;
                    activity12.loadHome();
                    break;
                case 17:
                    this.activity.loadHome();
                    break;
                case 18:
                    MainActivity activity13 = this.activity;
                    Runnable task = (Runnable) value;
                    // Kind 18 posts the Runnable 120 ms later; kind 19 cancels it, which only
                    // works with the same instance that was posted.
                    activity13.mainHandler.postDelayed(task, 120L);
                    break;
                case 19:
                    MainActivity activity14 = this.activity;
                    Runnable task2 = (Runnable) value;
                    activity14.mainHandler.removeCallbacks(task2);
                    break;
                case 20: //settings profile
                    MainActivity act21 = this.activity;
                    LinearLayout content22 = (LinearLayout) value;
                    LinearLayout row120 = ViewFactory.createHorizontalRow(act21);
                    ViewGroup name110 = ViewFactory.createVerticalLayout(act21);
                    // Kind 20 builds the profile row: the session user's displayName, or the
                    // session email when it is missing or blank, beside a red logout button
                    // running ActivityTask mode 28.
                    JSONObject profile = act21.getSession().sessionData.optJSONObject("user");
                    String str5 = profile != null ? ChatUi.optStringOrDefault(profile, "displayName", "") : null;
                    if (str5 == null) {
                        str5 = "";
                    }
                    name110.addView(ViewFactory.createLabelText(act21, StringUtils.isBlank(str5) ? act21.getSession().getUserEmail() : str5, 16.0f));
                    // Width 0 with weight 1 lets the name column take all space left of the
                    // button.
                    row120.addView(name110, new LinearLayout.LayoutParams(0, -2, 1.0f));
                    TextView exit110 = ViewFactory.createButton(act21, "Выйти", new ActivityTask(act21, 28));
                    exit110.setTextColor(Color.parseColor("#ef4444"));
                    row120.addView(exit110);
                    content22.addView(row120);
                    break;
                case 21:
                    MainActivity activity151 = this.activity;
                    LinearLayout memoryLayout = (LinearLayout) value;
                    // Kinds 21, 22, 24 and 25 each leave filling the given layout to a single
                    // helper.
                    ChatUtilsKt.setupMemoryPanel(memoryLayout, activity151);
                    break;
                case 22:
                    MainActivity activity152 = this.activity;
                    LinearLayout loaderLayout = (LinearLayout) value;
                    ChatLayouts.attachLoader(loaderLayout, activity152);
                    break;
                case 23:
                    MainActivity activity153 = this.activity;
                    LinearLayout fallbackLayout = (LinearLayout) value;
                    // Kind 23 gives runOrFallback an ActivityTask in mode 0 and a
                    // SettingsSectionBinder in mode 1 for the same layout.
                    ChatLayouts.runOrFallback(new ActivityTask(activity153, 0), new SettingsSectionBinder(fallbackLayout, activity153, 1), fallbackLayout, activity153);
                    break;
                case 24:
                    MainActivity activity18 = this.activity;
                    LinearLayout column3 = (LinearLayout) value;
                    ChatLayouts.addSessionInfo(column3, activity18);
                    break;
                case 25:
                    MainActivity activity16 = this.activity;
                    LinearLayout moreLayout = (LinearLayout) value;
                    ChatLayouts.attachMoreLoader(moreLayout, activity16);
                    break;
                case 26: //settings tariff
                    MainActivity activity17 = this.activity;
                    LinearLayout content17 = (LinearLayout) value;
                    LinearLayout row115 = ViewFactory.createHorizontalRow(activity17);
                    // Kind 26 builds the tariff section from the cached profile; without a profile
                    // or tariff object the label reads as the free tariff.
                    JSONObject data = activity17.profile;
                    JSONObject nmeta = data != null ? data.optJSONObject("tariff") : null;
                    row115.addView(ViewFactory.createLabelText(activity17, nmeta != null ? ChatUi.optStringOrDefault(nmeta, "displayName", "") : "Бесплатный тариф", 20.0f), new LinearLayout.LayoutParams(0, -2, 1.0f));
                    Button plans17 = ViewFactory.createButton(activity17, "Сменить тариф", new DialogTask(activity17, 0));
                    ViewFactory.styleSecondaryButton(plans17, activity17);
                    row115.addView(plans17);
                    content17.addView(row115);
                    JSONObject ninfo = activity17.profile;
                    if (ninfo != null) {
                        JSONObject nti = ninfo.optJSONObject("tariffInfo");
                        // A top-level pointsAllowance overrides the one in tariffInfo, which
                        // overrides 0; the usage bar and counts are skipped when the allowance is
                        // 0 or less.
                        final double nallowance = ninfo.optDouble("pointsAllowance", nti != null ? nti.optDouble("pointsAllowance", 0.0d) : 0.0d);
                        if (!(nallowance <= 0.0d)) {
                            double nspent = ninfo.optDouble("pointsSpent", nti != null ? nti.optDouble("pointsSpent", 0.0d) : 0.0d);
                            // Negative spending is raised to 0 so the count and the bar do not go
                            // below empty.
                            if (nspent < 0.0d) {
                                nspent = 0.0d;
                            }
                            LinearLayout nusedRow = ViewFactory.createHorizontalRow(activity17);
                            // Spending is rounded up for display, e.g. 12.2 shows as 13.
                            nusedRow.addView(ViewFactory.createLabelText(activity17, "Использовано: " + ((long) Math.ceil(nspent)), 13.0f), new LinearLayout.LayoutParams(0, -2, 1.0f));
                            // Russian number format without grouping, so 1500.5 prints as "1500,5"
                            // and 10000 as "10000".
                            NumberFormat nmf = NumberFormat.getNumberInstance(Locale.forLanguageTag("ru"));
                            nmf.setGroupingUsed(false);
                            nusedRow.addView(ViewFactory.createLabelText(activity17, "Лимит: " + nmf.format(nallowance), 13.0f));
                            ProgressBar nbar = new ProgressBar(activity17, null, android.R.attr.progressBarStyleHorizontal);
                            // The bar counts in thousandths: 250 spent of 1000 gives 250, and the
                            // product is passed through clampInt with 1000, the bar maximum.
                            nbar.setMax(1000);
                            nbar.setProgress(ChatUtilsKt.clampInt((int) ((nspent / nallowance) * 1000.0d), 1000));
                            nbar.setProgressTintList(ColorStateList.valueOf(activity17.defaults.accent));
                            // Full width and 6 dp high, with 16 dp above and 10 dp below.
                            LinearLayout.LayoutParams nbarParams = new LinearLayout.LayoutParams(-1, ViewFactory.dp(activity17, 6));
                            nbarParams.topMargin = ViewFactory.dp(activity17, 16);
                            nbarParams.bottomMargin = ViewFactory.dp(activity17, 10);
                            content17.addView(nbar, nbarParams);
                            LinearLayout.LayoutParams nusedParams = new LinearLayout.LayoutParams(-1, -2);
                            nusedParams.bottomMargin = ViewFactory.dp(activity17, 12);
                            content17.addView(nusedRow, nusedParams);
                        }
                    }
                    JSONObject nexp = activity17.profile;
                    if (nexp != null) {
                        JSONObject nenvInfo = nexp.optJSONObject("tariffInfo");
                        // The expiry line appears only for a non-blank willExpireAt; a missing
                        // tariffInfo gives null, which becomes "" and is skipped.
                        String ndate = nenvInfo != null ? ChatUi.optStringOrDefault(nenvInfo, "willExpireAt", "") : null;
                        if (ndate == null) {
                            ndate = "";
                        }
                        String nexpStr = StringUtils.isBlank(ndate) ? null : ndate;
                        if (nexpStr != null) {
                            TextView ntxt = ViewFactory.createLabelText(activity17, "Действует до: " + ChatUi.formatDateTime(nexpStr), 13.0f);
                            ntxt.setTextColor(activity17.defaults.muted);
                            content17.addView(ntxt);
                        }
                    }
                    TextView history17 = ViewFactory.createButton(activity17, "История расходов", new DialogTask(activity17, 1));
                    // 8388627 is Gravity.START | Gravity.CENTER_VERTICAL and flag 8 is
                    // Paint.UNDERLINE_TEXT_FLAG, so the history button looks like a left-aligned
                    // underlined link that opens DialogTask mode 1.
                    history17.setGravity(8388627);
                    history17.setTextColor(activity17.defaults.accent);
                    history17.setPaintFlags(history17.getPaintFlags() | 8);
                    LinearLayout.LayoutParams histParams17 = new LinearLayout.LayoutParams(-1, -2);
                    histParams17.topMargin = ViewFactory.dp(activity17, 12);
                    content17.addView(history17, histParams17);
                    break;
                case 27:
                    ChatUi.resetChat(this.activity);
                    break;
                case 28:
                    MainActivity activity19 = this.activity;
                    LinearLayout passwordSection = (LinearLayout) value;
                    // Kind 28 adds, in this order, a loading row handled by kind 23, the password
                    // change button and a loading row handled by kind 24.
                    ChatUi.addLoadingRow(activity19, passwordSection, new CallbackHandler(activity19, 23));
                    Button passwordButton = ViewFactory.createButton(activity19, "Смена пароля", new ActivityTask(activity19, 26));
                    ViewFactory.styleSecondaryButton(passwordButton, activity19);
                    passwordSection.addView(passwordButton);
                    ChatUi.addLoadingRow(activity19, passwordSection, new CallbackHandler(activity19, 24));
                    break;
                default:
                    MainActivity activity20 = this.activity;
                    LinearLayout content2 = (LinearLayout) value;
                    // The default branch shows the API base address: the server URL passed through
                    // trimEnd with '/' and then "/v1" appended.
                    String u = StringUtils.trimEnd(activity20.getSession().getServerUrl(), '/') + "/v1";
                    LinearLayout row21 = ViewFactory.createHorizontalRow(activity20);
                    row21.setBackground(ViewFactory.createDefaultRoundedBackground(activity20, activity20.defaults.card, 8, 4));
                    row21.setPadding(ViewFactory.dp(activity20, 10), ViewFactory.dp(activity20, 4), ViewFactory.dp(activity20, 6), ViewFactory.dp(activity20, 4));
                    TextView urlText = ViewFactory.createLabelText(activity20, u, 13.0f);
                    urlText.setTypeface(Typeface.MONOSPACE);
                    // Selectable monospace text lets the address be copied by hand as well as
                    // through the copy icon, which runs AddAction mode 20 with the same string.
                    urlText.setTextIsSelectable(true);
                    row21.addView(urlText, new LinearLayout.LayoutParams(0, -2, 1.0f));
                    View copyButton = ViewFactory.createIconButton(activity20, "copy", "Скопировать адрес API", new AddAction(activity20, u, 20));

                    row21.addView(copyButton);
                    content2.addView(row21);
                    // A loading row handled by kind 22 follows the address row.
                    ChatUi.addLoadingRow(activity20, content2, new CallbackHandler(activity20, 22));
                    break;
            }

            return Unit.INSTANCE;
        } catch (Throwable thrown) {
            // invoke cannot declare checked exceptions, so a JSONException from getJSONObject in
            // kinds 11 and 12 leaves through sneakyThrow without being wrapped.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions (such as JSON errors) unchanged without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable is thrown as is; the
        // RuntimeException return type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
