/*
 * Runs one of 29 numbered actions for the main activity, chosen by the id given at construction,
 * each time invoke() is called. Some ids send a single GraphQL query or mutation through the
 * activity's API client and return the parsed JSON, or a list taken from it. Other ids build and
 * show screens, dialogs and popup menus, or navigate, and return Unit.INSTANCE. Ids 7, 19, 20 and
 * 21 catch their own failures and return them wrapped in a ResultHelper, while every other
 * exception leaves invoke() unchecked through sneakyThrow. Any id outside 0 to 28 takes the
 * default branch.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.InputFilter;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import pro.fennovio.MainActivity;

/**
 * Holds no state besides its two final fields, so one instance can be invoked again and again.
 * Each call re-reads the activity's current fields, such as page, projectId and currentThread,
 * rather than values captured at construction.
 */
public final class ActivityTask implements Task {
    /**
     * Picks the branch of invoke(). Values 0 to 28 have their own cases, and any other value,
     * negative ones included, reaches the default branch.
     */
    public final int taskId;
    /**
     * Supplies the API client, the session and all UI state the branches read. Several branches
     * also write its fields directly, such as page, profile, dialog and creatingChat.
     */
    public final MainActivity activity;

    public ActivityTask(MainActivity activity, int taskId) {
        this.taskId = taskId;
        this.activity = activity;
    }

    /**
     * The type of the returned value depends on the branch. Plain queries return a JSONObject,
     * JSONArray or List, id 25 returns a TripleResult, ids 7, 19, 20 and 21 return a ResultHelper,
     * id 24 returns an UpdateManager, and UI actions return Unit.INSTANCE. The single outer catch
     * rethrows every Throwable, checked or not, as the same object.
     */
    @Override // unnamed.Task
    public final Object invoke() {
        try {
            switch (this.taskId) {
                case 0:
                    // Fetches the linked social accounts and the available providers in one
                    // request, and returns what queryGraphql gives back without picking out a
                    // field.
                    return ApiClient.queryGraphql(this.activity.getApi(),
                            "query { mySocialAccounts { provider displayName } socialAuthProviders }",
                            null, false, null, 30);
                case 1:
                    // getObjectList pulls the myApiKeys array out of the response as a list of
                    // objects; case 2 does the same for myAuthSessions.
                    return ChatUi.getObjectList(ApiClient.queryGraphql(this.activity.getApi(),
                            "query MyApiKeys {\n    myApiKeys {\n      id\n      name\n      createdAt\n      lastUsedAt\n    }\n  }",
                            null, false, null, 30), "myApiKeys");
                case 2:
                    return ChatUi.getObjectList(ApiClient.queryGraphql(this.activity.getApi(),
                            "query MyAuthSessions {\n  myAuthSessions {\n    id\n    deviceLabel\n    createdAt\n  }\n}",
                            null, false, null, 30), "myAuthSessions");
                case 3:
                    this.activity.onNavigateBack();
                    return Unit.INSTANCE;
                case 4: {
                    MainActivity mainActivity = this.activity;
                    // On the home page this chooses between reopening the open thread and
                    // reloading the current project. On any other page it only navigates back.
                    if (ChatUtilsKt.areEqual(mainActivity.page, "home")) {
                        JSONObject currentThread = mainActivity.currentThread;
                        String threadId;
                        if (currentThread != null) {
                            // A thread without an id yields "" here, not null, so it still takes
                            // part in the lookup below and matches any chat whose own id is
                            // missing or empty.
                            threadId = ChatUi.optStringOrDefault(currentThread, "id", "");
                        } else {
                            threadId = null;
                        }
                        // break found leaves this labelled block when the id is not in chats,
                        // which skips the early return and reaches selectProject. For example,
                        // with open thread "a" and chat ids "b", "a", the loop stops on the second
                        // element and openNewChat runs. With chat ids "b", "c", the iterator runs
                        // out and selectProject(projectId) runs.
                        found: {
                            if (threadId != null) {
                                List threads = mainActivity.chats;
                                // A null threadId, or a null or empty chats list, also falls
                                // through to selectProject without iterating.
                                if (threads != null && !threads.isEmpty()) {
                                    Iterator iterator = threads.iterator();
                                    do {
                                        if (!iterator.hasNext()) {
                                            break found;
                                        }
                                    } while (!ChatUi.optStringOrDefault((JSONObject) iterator.next(), "id", "").equals(threadId));
                                    // The open thread still exists, so return to it
                                    ChatUtilsKt.openNewChat(mainActivity);
                                    return Unit.INSTANCE;
                                }
                            }
                        }
                        // Reached when there is no open thread, when chats is null or empty, or
                        // when the open thread's id is not among the chats.
                        mainActivity.selectProject(mainActivity.projectId);
                    } else {
                        mainActivity.onNavigateBack();
                    }
                    return Unit.INSTANCE;
                }
                case 5:
                    // Asks only for socialAuthProviders. The true flag and the final argument
                    // differ from the other queryGraphql calls in this class.
                    return ApiClient.queryGraphql(this.activity.getApi(), "query { socialAuthProviders }", null, true, null, 26);
                case 6: {
                    MainActivity mainActivity = this.activity;
                    // page is set before the screen is shown, so from now on case 4 sees a page
                    // other than "home" and navigates back.
                    mainActivity.page = "reset-password";
                    ViewFactory.showScreen("\u0412\u043e\u0441\u0441\u0442\u0430\u043d\u043e\u0432\u043b\u0435\u043d\u0438\u0435 \u043f\u0430\u0440\u043e\u043b\u044f",
                            mainActivity, true);
                    LinearLayout content = ViewFactory.createScrollableColumn(mainActivity);
                    content.addView(ViewFactory.createLabelText(mainActivity,
                            "\u0412\u0432\u0435\u0434\u0438\u0442\u0435 email \u2014 \u043e\u0442\u043f\u0440\u0430\u0432\u0438\u043c \u0441\u0441\u044b\u043b\u043a\u0443 \u0438 \u043a\u043e\u0434, \u0435\u0441\u043b\u0438 \u0430\u043a\u043a\u0430\u0443\u043d\u0442 \u0441\u0443\u0449\u0435\u0441\u0442\u0432\u0443\u0435\u0442.",
                            15.0F));
                    EditText emailInput = ViewFactory.createTextInputWithDefaults(6, "you@example.com", null, mainActivity, false);
                    emailInput.setInputType(33);
                    emailInput.setSingleLine(true);
                    emailInput.setContentDescription("Email \u0434\u043b\u044f \u0432\u043e\u0441\u0441\u0442\u0430\u043d\u043e\u0432\u043b\u0435\u043d\u0438\u044f \u043f\u0430\u0440\u043e\u043b\u044f");
                    content.addView(emailInput);
                    Button sendButton = ViewFactory.createButton(mainActivity,
                            "\u041e\u0442\u043f\u0440\u0430\u0432\u0438\u0442\u044c \u043f\u0438\u0441\u044c\u043c\u043e",
                            new KeyedTask(0));
                    // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the button spans the full
                    // column width at its natural height.
                    content.addView(sendButton, new LinearLayout.LayoutParams(-1, -2));
                    TextView statusView = ViewFactory.createLabelText(mainActivity, "", 14.0F);
                    // The status line starts hidden. Because it is a live region, text placed in
                    // it later is announced by accessibility services.
                    statusView.setVisibility(View.GONE);
                    statusView.setAccessibilityLiveRegion(1);
                    content.addView(statusView);
                    content.addView(ViewFactory.createLabelText(mainActivity,
                            "\u0423\u0436\u0435 \u043f\u043e\u043b\u0443\u0447\u0438\u043b\u0438 \u043f\u0438\u0441\u044c\u043c\u043e? \u0412\u0432\u0435\u0434\u0438\u0442\u0435 \u043a\u043e\u0434 \u0438 \u043d\u043e\u0432\u044b\u0439 \u043f\u0430\u0440\u043e\u043b\u044c.",
                            15.0F));
                    EditText codeInput = ViewFactory.createTextInputWithDefaults(6,
                            "\u041a\u043e\u0434 \u0438\u0437 \u043f\u0438\u0441\u044c\u043c\u0430 \u2014 6 \u0446\u0438\u0444\u0440",
                            null, mainActivity, false);
                    codeInput.setInputType(2);
                    // The key listener accepts only the ten digits, and the length filter cuts
                    // input at six characters, so longer typed or pasted text is truncated.
                    codeInput.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
                    codeInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
                    codeInput.setSingleLine(true);
                    codeInput.setContentDescription("\u041a\u043e\u0434 \u0441\u0431\u0440\u043e\u0441\u0430 \u043f\u0430\u0440\u043e\u043b\u044f, 6 \u0446\u0438\u0444\u0440");
                    content.addView(codeInput);
                    EditText passwordInput = ViewFactory.createTextInputWithDefaults(2, "\u041d\u043e\u0432\u044b\u0439 \u043f\u0430\u0440\u043e\u043b\u044c",
                            null, mainActivity, true);
                    passwordInput.setAutofillHints("newPassword");
                    passwordInput.setContentDescription("\u041d\u043e\u0432\u044b\u0439 \u043f\u0430\u0440\u043e\u043b\u044c");
                    content.addView(passwordInput);
                    Button saveButton = ViewFactory.createButton(mainActivity,
                            "\u0421\u043e\u0445\u0440\u0430\u043d\u0438\u0442\u044c \u043d\u043e\u0432\u044b\u0439 \u043f\u0430\u0440\u043e\u043b\u044c",
                            new KeyedTask(0));
                    ViewFactory.styleAccentButton(saveButton, mainActivity);
                    content.addView(saveButton, new LinearLayout.LayoutParams(-1, -2));
                    // One flag is shared by the watcher, both click listeners, updateSubmitState
                    // and the form task, so all of them read and write the same state for this
                    // form.
                    BooleanRef state = new BooleanRef();
                    // One watcher is shared by all three inputs, so editing any field re-checks
                    // both buttons against the same BooleanRef.
                    InputTextWatcher watcher = new InputTextWatcher(mainActivity, emailInput, sendButton, state, codeInput, passwordInput, saveButton);
                    emailInput.addTextChangedListener(watcher);
                    codeInput.addTextChangedListener(watcher);
                    passwordInput.addTextChangedListener(watcher);
                    // Each button gets its own AuthClickListener. Both receive the same views and
                    // flag, but through constructors that take the arguments in a different order.
                    sendButton.setOnClickListener(new AuthClickListener(sendButton, emailInput, state, mainActivity, codeInput, passwordInput, saveButton, content, statusView));
                    saveButton.setOnClickListener(new AuthClickListener(saveButton, emailInput, codeInput, passwordInput, state, mainActivity, sendButton, content, statusView));
                    // Runs the submit-state check once right away, so the buttons match the empty
                    // inputs before any text change fires the watcher.
                    ChatLayouts.updateSubmitState(mainActivity, emailInput, sendButton, state, codeInput, passwordInput, saveButton);
                    PasswordFormTask formAction = new PasswordFormTask(mainActivity, emailInput, sendButton, state, codeInput, passwordInput, saveButton);
                    // The form task is wrapped and posted, so it runs later from content's message
                    // queue rather than during this call. The same runnable is also handed to an
                    // attach-state listener on content.
                    AnimatorTask attachedRunnable = new AnimatorTask(content, formAction);
                    content.post(attachedRunnable);
                    content.addOnAttachStateChangeListener(new AttachListener(content, attachedRunnable));
                    return Unit.INSTANCE;
                }
                case 7: {
                    MainActivity mainActivity = this.activity;
                    Object result;
                    try {
                        // Both queries run inside one try. If either fails, or the response lacks
                        // "me" (getJSONObject throws), result becomes a ResultFailure and the
                        // tariff options are not fetched. On success the profile and the option
                        // list are paired in a GraphQlVariable.
                        JSONObject me = ApiClient.queryGraphql(mainActivity.getApi(),
                                "query MeBilling {\n    me {\n      emailVerified\n      role\n      pointsAllowance\n      pointsSpent\n      tariff {\n        id\n        displayName\n        pointsAllowance\n        persistent\n        default\n        order\n        duration\n        type\n      }\n      tariffInfo {\n        startedAt\n        willExpireAt\n        pointsAllowance\n        pointsSpent\n      }\n      chatSystemContext\n    }\n  }",
                                null, false, null, 30).getJSONObject("me");
                        List tariffOptions = ChatUi.getObjectList(ApiClient.queryGraphql(mainActivity.getApi(),
                                "query MyTariffOptions {\n    myTariffOptions {\n      id\n      displayName\n      pointsAllowance\n      persistent\n      default\n      disabled\n      hidden\n      order\n      duration\n      type\n    }\n  }",
                                null, false, null, 30), "myTariffOptions");
                        result = new GraphQlVariable(me, tariffOptions);
                    } catch (Throwable e) {
                        result = new ResultFailure(e);
                    }
                    // Wrapping hands the caller success or failure as a value, so this branch does
                    // not throw for a request or parse error.
                    return new ResultHelper(result);
                }
                case 8:
                    // A mutation rather than a read, so every invocation sends the create request
                    // again. Case 10 only reads the existing code.
                    return ApiClient.queryGraphql(this.activity.getApi(), "mutation { createMyInvitePromoCode { id code type points uses } }", null,
                            false, null, 30);
                case 9:
                    // getJSONObject throws if "me" is absent, and that exception leaves through
                    // the outer catch. Case 7 wraps the same failure instead, and case 25 uses
                    // optJSONObject.
                    return ApiClient.queryGraphql(this.activity.getApi(),
                            "query MeBilling {\n    me {\n      emailVerified\n      role\n      pointsAllowance\n      pointsSpent\n      tariff {\n        id\n        displayName\n        pointsAllowance\n        persistent\n        default\n        order\n        duration\n        type\n      }\n      tariffInfo {\n        startedAt\n        willExpireAt\n        pointsAllowance\n        pointsSpent\n      }\n      chatSystemContext\n    }\n  }",
                            null, false, null, 30).getJSONObject("me");
                case 10:
                    return ApiClient.queryGraphql(this.activity.getApi(),
                            "query { myInvitePromoCode { id code type points uses } myPromoRedemptions { code type points expiresAt createdAt } }",
                            null, false, null, 30);
                case 11: {
                    MainActivity mainActivity = this.activity;
                    try {
                        ApiClient apiClient = mainActivity.getApi();
                        String model = mainActivity.model;
                        // The thread input takes the activity's model and projectId as they are at
                        // this moment. The mutation asks back for the full thread, including its
                        // messages.
                        GraphQlVariable modelPair = new GraphQlVariable("chatModel", model);
                        String projectId = mainActivity.projectId;
                        JSONObject input = ChatUi.buildJsonObject(modelPair, new GraphQlVariable("projectId", projectId));
                        return ApiClient.queryGraphql(apiClient,
                                "mutation CreateChatThread($input: CreateChatThreadGqlInput!) {\n    createChatThread(input: $input) {\n      id title updatedAt chatModel inputDraft pinned pinnedRank projectId lastContextTokens pendingQuestion { questions { executionId header question options { label description } multiple } currentIndex answers }\n\n      messages {\n        id\n        usage { id kind threadId status startedAt durationMs points operations { id kind model provider startedAt durationMs points status promptTokens completionTokens estimated pricing } }\n        role\n        content\n        reasoningContent\n        model\n        parts {\n          type\n          text\n          url\n          shareUrl\n          mimeType\n          language\n          action\n        }\n        webSearchSources {\n          title\n          url\n        }\n        toolCalls {\n          id\n          name\n          arguments\n        }\n        toolCallId\n      }\n    }\n  }",
                                ChatUi.buildJsonObject(new GraphQlVariable("input", input)), false, null, 28).getJSONObject("createChatThread");
                    } finally {
                        // Cleared in finally, so creatingChat resets whether the mutation returns
                        // or throws. Any exception still propagates to the outer catch.
                        mainActivity.creatingChat = false;
                    }
                }
                case 12:
                    this.activity.onNavigateBack();
                    return Unit.INSTANCE;
                case 13: {
                    // Nothing happens when there is no search panel or its dialog is already
                    // showing, so repeated triggers do not stack dialogs.
                    SearchPanel chatUi = this.activity.searchPanel;
                    if (chatUi != null) {
                        View searchInput = chatUi.searchInput;
                        ThemeColors palette = chatUi.theme;
                        View searchBar = chatUi.searchBar;
                        View searchResults = chatUi.resultsContainer;
                        Dialog searchDialog = chatUi.searchDialog;
                        if (searchDialog == null || !searchDialog.isShowing()) {
                            Context context = chatUi.getContext();
                            Dialog dialog = new Dialog(context);
                            Context panelContext = chatUi.getContext();
                            LinearLayout panel = new LinearLayout(panelContext);
                            // Orientation 1 is vertical. A clickable panel consumes its own taps,
                            // so only taps outside it reach the frame's click listener set below.
                            panel.setOrientation(1);
                            panel.setClickable(true);
                            panel.setPadding(chatUi.dp(16), chatUi.dp(12), chatUi.dp(16), chatUi.dp(16));
                            GradientDrawable drawable = new GradientDrawable();
                            drawable.setColor(palette.canvas);
                            drawable.setCornerRadius(chatUi.dp(24));
                            panel.setBackground(drawable);
                            ViewGroup header = chatUi.createHorizontalLayout();
                            TextView title = chatUi.makeText("\u041f\u043e\u0438\u0441\u043a \u043f\u043e \u0447\u0430\u0442\u0430\u043c",
                                    20.0F, palette.text);
                            title.setTypeface(Typeface.DEFAULT_BOLD);
                            int titleHeight = chatUi.dp(48);
                            header.addView(title, new LinearLayout.LayoutParams(0, titleHeight, 1.0F));
                            Button closeButton = chatUi.makeButton("\u0417\u0430\u043a\u0440\u044b\u0442\u044c \u043f\u043e\u0438\u0441\u043a",
                                    "close", new DismissListener(dialog, 0));
                            int closeWidth = chatUi.dp(44);
                            int closeHeight = chatUi.dp(44);
                            header.addView(closeButton, new LinearLayout.LayoutParams(closeWidth, closeHeight));
                            panel.addView(header);
                            if (searchBar == null) {
                                // throwUninitialized raises an exception. The throw null after it
                                // only tells the compiler that this branch ends.
                                ChatUtilsKt.throwUninitialized("searchBar");
                                throw null;
                            }
                            // Move the search bar and results from the chat screen into the dialog
                            ViewParent barParent = searchBar.getParent();
                            ViewGroup barGroup;
                            if (barParent instanceof ViewGroup) {
                                barGroup = (ViewGroup) barParent;
                            } else {
                                barGroup = null;
                            }
                            if (barGroup != null) {
                                barGroup.removeView(searchBar);
                            }
                            ViewParent resultsParent = searchResults.getParent();
                            ViewGroup resultsGroup;
                            if (resultsParent instanceof ViewGroup) {
                                resultsGroup = (ViewGroup) resultsParent;
                            } else {
                                resultsGroup = null;
                            }
                            if (resultsGroup != null) {
                                resultsGroup.removeView(searchResults);
                            }
                            int barHeight = chatUi.dp(48);
                            // The bar fills the panel width at 48dp tall. The results get zero
                            // height with weight 1, so they take all the space left below the
                            // header and the bar.
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, barHeight);
                            params.topMargin = chatUi.dp(8);
                            params.bottomMargin = chatUi.dp(2);
                            panel.addView(searchBar, params);
                            searchResults.setVisibility(0);
                            searchResults.setElevation(0.0F);
                            panel.addView(searchResults, new LinearLayout.LayoutParams(-1, 0, 1.0F));
                            Context frameContext = chatUi.getContext();
                            FrameLayout frame = new FrameLayout(frameContext);
                            // Taps on the frame around the panel go to this listener, which is
                            // built with the dialog.
                            frame.setOnClickListener(new ClickListener(1, dialog));
                            // Gravity 17 is CENTER, so the panel sits centered in the frame while
                            // filling it.
                            frame.addView(panel, new FrameLayout.LayoutParams(-1, -1, 17));
                            // The insets listener receives the panel owner. requestApplyInsets
                            // after show() makes it run once the window exists.
                            frame.setOnApplyWindowInsetsListener(new InsetsPaddingListener(chatUi));
                            dialog.setContentView(frame);
                            Window window = dialog.getWindow();
                            if (window != null) {
                                // A transparent window background lets the panel's rounded 24dp
                                // corners show instead of a default dialog frame.
                                window.setBackgroundDrawable(new ColorDrawable(0));
                                window.setSoftInputMode(16);
                            }
                            dialog.setOnDismissListener(new PopupDismissListener(chatUi));
                            // Stored before show(), so the isShowing guard above catches the next
                            // trigger.
                            chatUi.searchDialog = dialog;
                            dialog.show();
                            Window shownWindow = dialog.getWindow();
                            if (shownWindow != null) {
                                // The window is set to MATCH_PARENT in both directions after
                                // show(), so the dim frame covers the whole window.
                                shownWindow.setLayout(-1, -1);
                            }
                            frame.requestApplyInsets();
                            // The search starts empty. The input then takes focus, and a follow-up
                            // action is posted to its queue together with the dialog.
                            chatUi.clearSearch();
                            searchInput.requestFocus();
                            searchInput.post(new UiAction(dialog, chatUi, 1));
                        }
                    }
                    return Unit.INSTANCE;
                }
                case 14: {
                    MainActivity mainActivity = this.activity;
                    // The anchor is the third child of the root's first child. The cast fails with
                    // ClassCastException if that first child is not a LinearLayout.
                    View childAt = mainActivity.getRoot().getChildAt(0);
                    View anchor = ((LinearLayout) childAt).getChildAt(2);
                    String selectedProjectId = mainActivity.projectId;
                    String defaultIcon = selectedProjectId == null ? "check" : "folder";
                    // Item ids run 0 for the default entry, 1 to n for the n projects in list
                    // order, and n+1 for the create entry. For example, two projects give ids 0, 1
                    // and 2, and 3 for create. The default row is checked only when projectId is
                    // null.
                    List defaultItems = ChatUtilsKt.listOfOne(new MenuItem(0, 104,
                            "\u041f\u043e \u0443\u043c\u043e\u043b\u0447\u0430\u043d\u0438\u044e", defaultIcon, selectedProjectId == null));
                    Iterable projects = mainActivity.projects;
                    int size = CollectionUtils.sizeOrDefault(projects);
                    ArrayList projectItems = new ArrayList<>(size);
                    int index = 0;
                    for (Object item : projects) {
                        int next = index + 1;
                        // index can only go negative after the int increment wraps, and that case
                        // is reported as an overflow before any item is built.
                        if (index < 0) {
                            ChatUtilsKt.throwIndexOverflow();
                            throw null;
                        }
                        JSONObject project = (JSONObject) item;
                        String name = ChatUi.optStringOrDefault(project, "name", "");
                        // Only a project whose id equals the activity's projectId gets the check
                        // icon and the selected flag; every other project shows a folder.
                        String icon = ChatUtilsKt.areEqual(mainActivity.projectId, ChatUi.optStringOrDefault(project, "id", "")) ? "check" : "folder";
                        boolean selected = ChatUtilsKt.areEqual(mainActivity.projectId, ChatUi.optStringOrDefault(project, "id", ""));
                        projectItems.add(new MenuItem(next, 104, name, icon, selected));
                        index = next;
                    }
                    ArrayList items = ListUtils.plus(defaultItems, projectItems);
                    // projects.size() + 1 equals the last project id plus one, so the create
                    // entry's id follows all the project ids.
                    int createId = mainActivity.projects.size() + 1;
                    // The menu's selection is reported to CallbackHandler code 5.
                    ChatUtilsKt.showPopupMenu(mainActivity, anchor, "\u041f\u0440\u043e\u0435\u043a\u0442\u044b",
                            ListUtils.plusElement(items,
                                    new MenuItem(createId, 88,
                                            "+ \u0421\u043e\u0437\u0434\u0430\u0442\u044c \u043f\u0440\u043e\u0435\u043a\u0442",
                                            "plus", false)), new CallbackHandler(mainActivity, 5));
                    return Unit.INSTANCE;
                }
                case 15: {
                    MainActivity mainActivity = this.activity;
                    // Any dialog the activity tracks is closed first. The picker then replaces it
                    // in mainActivity.dialog, so a later run of this branch can close it the same
                    // way.
                    Dialog activeDialog = mainActivity.dialog;
                    if (activeDialog != null) {
                        activeDialog.dismiss();
                    }
                    ThemeColors palette = mainActivity.defaults;
                    List chatModels = mainActivity.messages;
                    String currentModel = mainActivity.model;
                    CallbackHandler callback = new CallbackHandler(mainActivity, 9);
                    // The picker receives the palette, the activity's messages list and the
                    // current model, and reports its result through CallbackHandler code 9.
                    ModelPickerDialog pickerDialog = new ModelPickerDialog(mainActivity, palette, chatModels, currentModel, callback);
                    pickerDialog.show();
                    mainActivity.dialog = pickerDialog;
                    return Unit.INSTANCE;
                }
                case 16: {
                    MainActivity mainActivity = this.activity;
                    // Offers four choices in a single-choice dialog, and the choice goes to
                    // CallbackHandler code 10.
                    ViewFactory.showSingleChoiceDialog(mainActivity, "\u041f\u0440\u0438\u043a\u0440\u0435\u043f\u0438\u0442\u044c \u0444\u0430\u0439\u043b",
                            ChatUtilsKt.listOfAll(new String[]{"\u0414\u043e\u043a\u0443\u043c\u0435\u043d\u0442",
                                    "\u0418\u0437\u043e\u0431\u0440\u0430\u0436\u0435\u043d\u0438\u0435",
                                    "\u0412\u0438\u0434\u0435\u043e", "\u0410\u0443\u0434\u0438\u043e"}), new CallbackHandler(mainActivity, 10));
                    return Unit.INSTANCE;
                }
                case 17:
                    ChatUtilsKt.toggleVoiceRecording(this.activity);
                    return Unit.INSTANCE;
                case 18: {
                    MainActivity mainActivity = this.activity;
                    // While a generation is running, the button acts as stop, but only when a
                    // thread is open. With no open thread, nothing is stopped or sent.
                    if (mainActivity.hasActiveGeneration()) {
                        JSONObject currentThread = mainActivity.currentThread;
                        if (currentThread != null) {
                            String threadId = ChatUi.optStringOrDefault(currentThread, "id", "");
                            // The running generation may be null. It is passed along with the id so the
                            // stop task can tell the server which completion to stop.
                            JSONObject cached = (JSONObject) mainActivity.activeGenerations.get(threadId);
                            // The stop request runs in the background, and its outcome goes to
                            // CallbackHandler code 4.
                            mainActivity.runInBackground(true, new StopCompletionTask(mainActivity, threadId, cached, 0), new CallbackHandler(mainActivity, 4));
                        }
                    } else {
                        // With no answer being generated the button sends the composer text.
                        ChatUi.sendFromInput(mainActivity, null, 3);
                    }
                    return Unit.INSTANCE;
                }
                case 19: {
                    MainActivity mainActivity = this.activity;
                    Object result;
                    try {
                        ApiClient apiClient = mainActivity.getApi();
                        // The access token comes from the client's host cast to SessionStore. A
                        // failed cast, like a failed refresh, ends up as a ResultFailure rather
                        // than an exception.
                        result = apiClient.refreshTokenIfNeeded(((SessionStore) apiClient.host).getAccessToken());
                    } catch (Throwable e) {
                        result = new ResultFailure(e);
                    }
                    return new ResultHelper(result);
                }
                case 20: {
                    MainActivity mainActivity = this.activity;
                    Object result;
                    try {
                        // Asks the server to resend the verification email. A failed request, or a
                        // response without the field, becomes a ResultFailure. Otherwise the
                        // caller gets the accepted and retryAfterSeconds pair.
                        result = ApiClient.queryGraphql(mainActivity.getApi(),
                                "mutation { resendVerificationEmailWithStatus { accepted retryAfterSeconds } }",
                                null, false, null, 30).getJSONObject("resendVerificationEmailWithStatus");
                    } catch (Throwable e) {
                        result = new ResultFailure(e);
                    }
                    return new ResultHelper(result);
                }
                case 21: {
                    MainActivity mainActivity = this.activity;
                    Object result;
                    try {
                        // Reads the same accepted and retryAfterSeconds pair without requesting a
                        // new email, and wraps failures the same way as case 20.
                        result = ApiClient.queryGraphql(mainActivity.getApi(),
                                "query { verificationEmailCooldown { accepted retryAfterSeconds } }", null, false,
                                null, 30).getJSONObject("verificationEmailCooldown");
                    } catch (Throwable e) {
                        result = new ResultFailure(e);
                    }
                    return new ResultHelper(result);
                }
                case 22:
                    ChatUi.resetChat(this.activity);
                    return Unit.INSTANCE;
                case 23: {
                    MainActivity mainActivity = this.activity;
                    // Loads thread summaries only. The fields match the thread part of the case 11
                    // mutation, but without messages.
                    return ChatUi.getObjectList(ApiClient.queryGraphql(mainActivity.getApi(),
                            "query ChatThreads {\n    chatThreads {\n      id title updatedAt chatModel inputDraft pinned pinnedRank projectId lastContextTokens pendingQuestion { questions { executionId header question options { label description } multiple } currentIndex answers }\n\n    }\n  }",
                            null, false, null, 30), "chatThreads");
                }
                case 24: {
                    MainActivity mainActivity = this.activity;
                    // Only constructs the update manager and returns it; this branch calls nothing
                    // on it.
                    return new UpdateManager(mainActivity);
                }
                case 25: {
                    MainActivity mainActivity = this.activity;
                    // optJSONObject yields null when "me" is missing, and profile is overwritten
                    // even with that null.
                    JSONObject me = ApiClient.queryGraphql(mainActivity.getApi(),
                            "query MeBilling {\n    me {\n      emailVerified\n      role\n      pointsAllowance\n      pointsSpent\n      tariff {\n        id\n        displayName\n        pointsAllowance\n        persistent\n        default\n        order\n        duration\n        type\n      }\n      tariffInfo {\n        startedAt\n        willExpireAt\n        pointsAllowance\n        pointsSpent\n      }\n      chatSystemContext\n    }\n  }",
                            null, false, null, 30).optJSONObject("me");
                    mainActivity.profile = me;
                    TripleResult homeData;
                    // Unverified accounts get no threads, projects or models
                    if (!ChatUtilsKt.areEqual(mainActivity.getSession().isAccountVerified(), Boolean.TRUE) && me != null && !me.optBoolean("emailVerified")) {
                        EmptyList empty = EmptyList.INSTANCE;
                        homeData = new TripleResult(empty, empty, empty);
                    } else {
                        // The three queries run one after another. A failure in any of them leaves
                        // through the outer catch, and no partial TripleResult is returned.
                        List threads = ChatUi.getObjectList(ApiClient.queryGraphql(mainActivity.getApi(),
                                "query ChatThreads {\n    chatThreads {\n      id title updatedAt chatModel inputDraft pinned pinnedRank projectId lastContextTokens pendingQuestion { questions { executionId header question options { label description } multiple } currentIndex answers }\n\n    }\n  }",
                                null, false, null, 30), "chatThreads");
                        List projects = ChatUi.getObjectList(ApiClient.queryGraphql(mainActivity.getApi(),
                                "query Projects {\n    projects {\n      id\n      name\n      createdAt\n      updatedAt\n    }\n  }",
                                null, false, null, 30), "projects");
                        List models = ChatUi.getObjectList(ApiClient.queryGraphql(mainActivity.getApi(),
                                "query ChatModelsList {\n    chatModels {\n      id\n      modelId\n      mediaGeneration\n      displayName\n      description\n      providerName\n      supportsTools\n      displayMultiplier\n      category\n      order\n      isDefaultSTT\n      inputModalities\n      outputModalities\n      contextWindow\n    }\n  }",
                                null, false, null, 30), "chatModels");
                        homeData = new TripleResult((Serializable) threads, (Serializable) projects, (Serializable) models);
                    }
                    return homeData;
                }
                case 26: {
                    // The array fixes the order in which the inputs are added to the layout:
                    // current password, new password, repeat.
                    EditText[] inputs = new EditText[3];
                    MainActivity mainActivity = this.activity;
                    LinearLayout layout = ViewFactory.createVerticalLayout(mainActivity);
                    layout.setPadding(ViewFactory.dp(mainActivity, 20), ViewFactory.dp(mainActivity, 8), ViewFactory.dp(mainActivity, 20), ViewFactory.dp(mainActivity, 16));
                    // The dialog is built around layout while layout is still empty. Children
                    // added later still appear because the dialog holds this same layout object.
                    Dialog dialog = new AlertDialog.Builder(mainActivity)
                            .setTitle("\u0421\u043c\u0435\u043d\u0430 \u043f\u0430\u0440\u043e\u043b\u044f")
                            .setView(layout).setNegativeButton("\u0417\u0430\u043a\u0440\u044b\u0442\u044c", null)
                            .create();
                    EditText currentPassword = inputs[0] = ViewFactory.createTextInputWithDefaults(2,
                            "\u0422\u0435\u043a\u0443\u0449\u0438\u0439 \u043f\u0430\u0440\u043e\u043b\u044c", null,
                            mainActivity, true);
                    EditText newPassword = inputs[1] = ViewFactory.createTextInputWithDefaults(2,
                            "\u041d\u043e\u0432\u044b\u0439 \u043f\u0430\u0440\u043e\u043b\u044c", null, mainActivity, true);
                    EditText repeatPassword = inputs[2] = ViewFactory.createTextInputWithDefaults(2,
                            "\u041f\u043e\u0432\u0442\u043e\u0440\u0438\u0442\u0435 \u043d\u043e\u0432\u044b\u0439 \u043f\u0430\u0440\u043e\u043b\u044c",
                            null, mainActivity, true);
                    TextView statusView = ViewFactory.createLabelText(mainActivity, "", 13.0F);
                    // Selectable status text lets the user copy whatever message is placed there.
                    statusView.setTextIsSelectable(true);
                    Iterator iterator = ChatUtilsKt.listOfAll(inputs).iterator();
                    while (iterator.hasNext()) {
                        layout.addView((EditText) iterator.next());
                    }
                    // The button's task needs the button itself, which exists only after
                    // createButton returns. The task therefore gets this holder, and value is
                    // filled right after.
                    ObjectRef holder = new ObjectRef(0);
                    Button button = ViewFactory.createButton(mainActivity,
                            "\u041e\u0431\u043d\u043e\u0432\u0438\u0442\u044c \u043f\u0430\u0440\u043e\u043b\u044c",
                            new PasswordFormTask(newPassword, statusView, repeatPassword, currentPassword, holder, mainActivity, layout));
                    ViewFactory.styleAccentButton(button, mainActivity);
                    holder.value = button;
                    // The button and then the status line go below the three inputs.
                    layout.addView(button);
                    layout.addView(statusView);
                    dialog.show();
                    return Unit.INSTANCE;
                }
                case 27: {
                    JSONArray memories = ApiClient.queryGraphql(this.activity.getApi(), "query MyMemories {\n    myMemories\n  }", null, false, null,
                            30).optJSONArray("myMemories");
                    // A missing field, or one that is not an array, becomes a new empty JSONArray,
                    // so this branch never returns null.
                    return memories == null ? new JSONArray() : memories;
                }
                case 28: {
                    MainActivity mainActivity = this.activity;
                    // The confirm dialog receives DialogTask code 2 as its action.
                    ViewFactory.showConfirmDialog(mainActivity, "\u0412\u044b\u0439\u0442\u0438 \u0438\u0437 \u0430\u043a\u043a\u0430\u0443\u043d\u0442\u0430?",
                            new DialogTask(mainActivity, 2));
                    return Unit.INSTANCE;
                }
                default:
                    // Every id without its own case hands a fixed address to handleDeepLink.
                    ViewFactory.handleDeepLink(this.activity, "https://app.example/pricing");
                    return Unit.INSTANCE;
            }
        } catch (Throwable thrown) {
            // sneakyThrow always throws itself. The throw here only lets the compiler see that the
            // catch block ends.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original Throwable is thrown unchanged,
        // keeping its type and stack trace. At the call site T is inferred as an unchecked type,
        // so invoke() needs no throws clause.
        throw (T) thrown;
    }
}
