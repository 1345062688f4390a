/*
 * Runs one of several deferred actions chosen by kind, casting target and arg to the types that
 * action needs and returning either the shared Unit value or a result such as a view, a string or
 * a query result. The actions cover a swipe slide-in, starting an update download, uploading a
 * recording for transcription, building chat question cards, choice lists and markdown views,
 * GraphQL mutations for notification presence and pinned-thread order, clipboard copy, and small
 * send-button and callback helpers. Every branch returns directly, so no case falls through. Any
 * throwable raised by an action, checked or not, reaches the caller unchanged through sneakyThrow.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.app.DownloadManager;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import pro.fennovio.MainActivity;

/**
 * Deferred action; {@code kind} selects which of the bundled actions runs on {@code target} and {@code arg}.
 */
public final class ActivityTask2 implements Task {
    /**
     * Picks the branch in invoke: 0 to 12 select the listed actions, and any other value, negative
     * ones included, goes to the default callback branch.
     */
    public final int kind;
    /**
     * Receiver of the action, cast per kind to MainActivity, UpdateManager, MessageNavigatorView,
     * ObjectRef, BooleanRef or LinearLayout.
     */
    public final Object target;
    public final Object arg;

    /**
     * Parameter order is target, arg, kind, unlike the field order.
     */
    public ActivityTask2(Object target, Object arg, int kind) {
        this.kind = kind;
        this.target = target;
        this.arg = arg;
    }

    @Override
    public final Object invoke() {
        try {
            Unit unit = Unit.INSTANCE;
            Object obj = this.arg;
            Object obj2 = this.target;
            switch (this.kind) {
                case 0: {
                    // Finish a swipe: slide the root layout in from the side while the preview sits in the overlay.
                    MainActivity mainActivity = (MainActivity) obj2;
                    SwipeableView preview = (SwipeableView) obj;
                    int swipeDirection = preview.getSwipeDirection();
                    ActivityTask activityTask = new ActivityTask(mainActivity, 4);
                    float f = preview.getWidth();
                    activityTask.invoke();
                    LinearLayout linearLayout = mainActivity.getRoot();
                    // Animates only when the preview is not the root itself, its width is positive
                    // and system animators are enabled; otherwise the preview just snaps back to
                    // zero offset.
                    if (linearLayout != preview && !(f <= 0.0f) && ValueAnimator.areAnimatorsEnabled()) {
                        ViewGroup content = (ViewGroup) mainActivity.findViewById(android.R.id.content);
                        // In the content view's overlay the preview is drawn over the layout while
                        // the root slides in.
                        content.getOverlay().add(preview);
                        // The root starts one full width away, opposite the swipe: swipeDirection
                        // 1 with width 1080 gives translationX -1080.
                        linearLayout.setTranslationX(-swipeDirection * f);
                        // The transition runs on the next animation frame, after the starting
                        // offset above is set.
                        linearLayout.postOnAnimation(new SwipeTransition(linearLayout, mainActivity, content, preview, swipeDirection, f));
                    } else {
                        preview.setTranslationX(0.0f);
                    }
                    return unit;
                }
                case 1: {
                    // Start downloading the update APK through the system download manager.
                    UpdateManager updater = (UpdateManager) obj2;
                    JSONObject release = (JSONObject) obj;
                    final SharedPreferences prefs = updater.prefs;
                    final MainActivity activity = updater.activity;
                    // On API 33 and above the notification permission is asked at most once: 0 is
                    // PackageManager.PERMISSION_GRANTED, and the flag is saved before the request,
                    // so a denial is never asked again.
                    if (Build.VERSION.SDK_INT >= 33 && activity.checkSelfPermission("android.permission.POST_NOTIFICATIONS") != 0 && !prefs.getBoolean("notificationAsked", false)) {
                        prefs.edit().putBoolean("notificationAsked", true).apply();
                        activity.requestPermissions(new String[]{"android.permission.POST_NOTIFICATIONS"}, 104);
                    }
                    Object result;
                    try {
                        // The fixed file name in the app's external downloads folder means each
                        // download replaces the previous APK.
                        final File file = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "brightleaf-update.apk");
                        // If the old file exists and cannot be deleted, no download is enqueued.
                        if (file.exists() && !file.delete()) {
                            throw new IllegalStateException("Не удалось удалить прежний APK");
                        }
                        // enqueue returns the download id that is stored under "id" below.
                        long downloadId = updater.downloadManager.enqueue(
                                new DownloadManager.Request(Uri.parse(release.getString("downloadUrl")))
                                        .setTitle("Обновление Brightleaf")
                                        .setDescription("Скачивание новой версии приложения")
                                        .setMimeType("application/vnd.android.package-archive")
                                        .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
                                        .setDestinationUri(Uri.fromFile(file)));
                        // commit writes synchronously, so id, version and file path are stored
                        // before the progress dialog shows; the three flags are reset for this new
                        // download.
                        prefs.edit()
                                .putLong("id", downloadId)
                                .putLong("version", release.getLong("latestVersionCode"))
                                .putString("file", file.getAbsolutePath())
                                .putBoolean("waitingPermission", false)
                                .putBoolean("debugTest", false)
                                .putBoolean("autoInstallAttempted", false)
                                .commit();
                        updater.showProgressDialog();
                        result = unit;
                    } catch (Throwable failure) {
                        // Every failure, including a missing "downloadUrl" or "latestVersionCode",
                        // ends as a ResultFailure and is shown to the user.
                        result = new ResultFailure(failure);
                    }
                    // A null error means the Unit result and no toast; otherwise the message is
                    // shown, or a fallback text when the message is null.
                    Throwable error = ResultHelper.exceptionOrNull(result);
                    if (error != null) {
                        String message = error.getMessage();
                        ViewFactory.showToast(activity, message != null ? message : "Не удалось начать загрузку");
                    }
                    return unit;
                }
                case 2: {
                    // Upload the recording for transcription; the file is removed afterwards either way.
                    MainActivity activity = (MainActivity) obj2;
                    File file = (File) obj;
                    try {
                        // The whole recording is read into memory and sent as the "audio" part of
                        // a multipart request.
                        byte[] audio = ChatLayouts.readFileBytes(file);
                        JSONObject jsonObject = activity.getApi().uploadMultipart("/speech/transcribe", "audio", audio, "recording.m4a", "audio/mp4", EmptyMap.INSTANCE, true);
                        // A missing "text" field makes getString throw, and invoke rethrows it.
                        return jsonObject.getString("text");
                    } finally {
                        file.delete();
                    }
                }
                case 3: {
                    // Build the card for the current question of a choice execution.
                    MessageNavigatorView navigator = (MessageNavigatorView) obj2;
                    JSONObject payload = (JSONObject) obj;
                    MainActivity mainActivity = navigator.activity;
                    // With an empty questions list firstQuestion is null and the execution id
                    // falls back to an empty string.
                    List questions = ChatUi.getObjectList(payload, "questions");
                    JSONObject firstQuestion = (JSONObject) ListUtils.firstOrNull(questions);
                    String executionId = null;
                    if (firstQuestion != null) {
                        executionId = ChatUi.optStringOrDefault(firstQuestion, "executionId", "");
                    }
                    if (executionId == null) {
                        executionId = "";
                    }
                    // Answer state per execution lives in the activity's imageCache map keyed by
                    // executionId, so later builds reuse the same state object that the listeners
                    // below receive.
                    LinkedHashMap questionsStorage = mainActivity.imageCache;
                    Object stored = questionsStorage.get(executionId);
                    // Only the first build seeds the state: index from currentIndex (0 when
                    // absent) and answers from the payload, or an empty array; after that the
                    // payload's currentIndex is not read again.
                    if (stored == null) {
                        Integer currentIndex = payload.optInt("currentIndex");
                        GraphQlVariable graphQlVariable = new GraphQlVariable("index", currentIndex);
                        JSONArray optJSONArray = payload.optJSONArray("answers");
                        JSONArray answers = optJSONArray == null ? new JSONArray() : optJSONArray;
                        stored = ChatUi.buildJsonObject(graphQlVariable, new GraphQlVariable("answers", answers));
                        questionsStorage.put(executionId, stored);
                    }
                    final JSONObject state = (JSONObject) stored;
                    int index = state.optInt("index");
                    // An index past the end of questions gives no question, and an empty layout is
                    // returned.
                    final JSONObject question = (JSONObject) ListUtils.getOrNull(questions, index);
                    if (question == null) {
                        return ViewFactory.createVerticalLayout(mainActivity);
                    }
                    final LinearLayout container = ViewFactory.createVerticalLayout(mainActivity);
                    container.setBackground(ViewFactory.createRoundedBackground(mainActivity, mainActivity.defaults.card, 10, mainActivity.defaults.border));
                    container.setPadding(ViewFactory.dp(mainActivity, 12), ViewFactory.dp(mainActivity, 12), ViewFactory.dp(mainActivity, 12), ViewFactory.dp(mainActivity, 12));
                    // -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
                    layoutParams.topMargin = ViewFactory.dp(mainActivity, 8);
                    container.setLayoutParams(layoutParams);
                    // A completed execution shows as an empty layout, and the container built
                    // above is discarded.
                    if (state.optBoolean("completed")) {
                        return ViewFactory.createVerticalLayout(mainActivity);
                    }
                    TextView headerText = ViewFactory.createLabelText(mainActivity, ChatUi.optStringOrDefault(question, "header", "Вопрос"), 14.0f);
                    headerText.setTextColor(mainActivity.defaults.accent);
                    // Style 1 is Typeface.BOLD.
                    headerText.setTypeface(headerText.getTypeface(), 1);
                    container.addView(headerText);
                    String string = ChatUi.optStringOrDefault(question, "question", "");
                    MarkdownView questionText = new MarkdownView(mainActivity, true);
                    questionText.setMarkdown(string);
                    container.addView(questionText);
                    JSONArray items = state.optJSONArray("selected");
                    if (items == null) {
                        items = new JSONArray();
                    }
                    // Copies the saved "selected" labels into an ordered set; duplicates collapse,
                    // so ["A","B","A"] becomes {A, B}.
                    IndexRange range = ChatUtilsKt.until(0, items.length());
                    ArrayList selectedLabels = new ArrayList<>(CollectionUtils.sizeOrDefault(range));
                    StepIterator rangeIterator = (StepIterator) range.iterator();
                    while (rangeIterator.hasNext) {
                        selectedLabels.add(items.getString(rangeIterator.nextInt()));
                    }
                    Set selected = new LinkedHashSet<>(selectedLabels);
                    final ArrayList checkBoxes = new ArrayList<>();
                    // The custom answer field exists before the options are built so each checkbox
                    // listener can be given it; it is prefilled from state.custom.
                    EditText custom = ViewFactory.createTextInputWithDefaults(4, "Другое…", ChatUi.optStringOrDefault(state, "custom", ""), mainActivity, false);
                    for (JSONObject option : (List<JSONObject>) ChatUi.getObjectList(question, "options")) {
                        CheckBox ck = new CheckBox(mainActivity);
                        String label = ChatUi.optStringOrDefault(option, "label", "");
                        String description = ChatUi.optStringOrDefault(option, "description", "");
                        ck.setText(label + (StringUtils.isBlank(description) ? "" : "\n".concat(description)));
                        ck.setTextColor(mainActivity.textColor);
                        // A checkbox starts checked when its label is in the saved selection, so
                        // options with equal labels start in the same state.
                        ck.setChecked(selected.contains(ChatUi.optStringOrDefault(option, "label", "")));
                        checkBoxes.add(ck);
                        container.addView(ck);
                        // Every listener gets the same checkBoxes list, selected set and state
                        // object, which the submit listener below also receives.
                        ck.setOnCheckedChangeListener(new OptionCheckListener(custom, question, checkBoxes, selected, option, state, ck));
                    }
                    custom.addTextChangedListener(new CustomAnswerWatcher(state, question, checkBoxes));
                    container.addView(custom);
                    // The last question gets the confirm label and the others the next label: with
                    // 3 questions, index 2 shows confirm and 0 or 1 show next.
                    final Button submit = ViewFactory.createButton(mainActivity, index == questions.size() - 1 ? "Подтвердить" : "Далее", new KeyedTask(0));
                    // The button is disabled while state.submitting is true.
                    submit.setEnabled(!state.optBoolean("submitting"));
                    submit.setOnClickListener(new SubmitClickListener(custom, mainActivity, state, index, questions, submit, selected, question));
                    container.addView(submit);
                    return container;
                }
                case 4: {
                    MessageNavigatorView navigator = (MessageNavigatorView) obj2;
                    List items = (List) obj;
                    // Rows of the choice list come from a ViewSupplier bound to the navigator.
                    ChoiceListView choiceList = new ChoiceListView(navigator.activity, new ViewSupplier(navigator, 4));
                    choiceList.setItems(items);
                    return choiceList;
                }
                case 5: {
                    MessageNavigatorView navigator = (MessageNavigatorView) obj2;
                    String text = (String) obj;
                    MarkdownView markdown = new MarkdownView(navigator.activity, true);
                    markdown.setMarkdown(text);
                    return markdown;
                }
                case 6: {
                    // Report notification presence for this connection.
                    MainActivity activity = (MainActivity) obj2;
                    LiveSession connectionInfo = (LiveSession) obj;
                    ApiClient apiClient = activity.getApi();
                    GraphQlVariable graphQlVariable = new GraphQlVariable("connectionId", connectionInfo.sessionId);
                    JSONObject activeThread = activity.currentThread;
                    // activeThreadId is null when no thread is open, and an empty string when the
                    // open thread has no id.
                    String activeThreadId = activeThread != null ? ChatUi.optStringOrDefault(activeThread, "id", "") : null;
                    GraphQlVariable activeThreadIdVariable = new GraphQlVariable("activeThreadId", activeThreadId);
                    GraphQlVariable focusedVariable = new GraphQlVariable("focused", activity.hasWindowFocus());
                    // visible is always sent as true.
                    GraphQlVariable visibleVariable = new GraphQlVariable("visible", Boolean.TRUE);
                    GraphQlVariable internalEnabledVariable = new GraphQlVariable("internalEnabled", activity.getSession().getBooleanSetting("internal"));
                    // System and announcement notifications count as enabled only when the
                    // permission is held and the matching setting is on.
                    GraphQlVariable systemEnabledVariable = new GraphQlVariable("systemEnabled", connectionInfo.hasNotificationPermission() && activity.getSession().getBooleanSetting("system"));
                    GraphQlVariable announcementsVariable = new GraphQlVariable("announcementsSystemEnabled", connectionInfo.hasNotificationPermission() && activity.getSession().getBooleanSetting("announcements"));
                    JSONObject input = ChatUi.buildJsonObject(graphQlVariable, activeThreadIdVariable, focusedVariable, visibleVariable, internalEnabledVariable, systemEnabledVariable, announcementsVariable);
                    // The input object is wrapped under "input" to match the mutation's $input
                    // variable.
                    JSONObject variables = ChatUi.buildJsonObject(new GraphQlVariable("input", input));
                    return ApiClient.queryGraphql(apiClient, "mutation($input: NotificationPresenceInput!) { notificationHeartbeat(input: $input) }", variables, false, null, 28);
                }
                case 7: {
                    ObjectRef holder = (ObjectRef) obj2;
                    CharSequence input = (CharSequence) obj;
                    // The compiled Pattern sits in the holder; findMatchAt looks for a match
                    // starting at index 0 of input.
                    Matcher m = ((Pattern) holder.value).matcher(input);
                    return ChatUi.findMatchAt(m, 0, input);
                }
                case 8:
                    // Copies the TextView's current text as a plain string.
                    ViewFactory.copyToClipboard((MainActivity) obj2, ((TextView) obj).getText().toString());
                    return unit;
                case 9: {
                    // Enable the send button only when the input is enabled and not blank.
                    ObjectRef holder = (ObjectRef) obj2;
                    EditText input = (EditText) obj;
                    Object sendButton = holder.value;
                    // The send button sits in a holder that may still be empty; an empty holder
                    // raises the uninitialized error for "send".
                    if (sendButton == null) {
                        ChatUtilsKt.throwUninitialized("send");
                        throw null;
                    }
                    // Disabled input or blank text, such as only spaces, disables the button.
                    boolean hasText = input.isEnabled() && !StringUtils.isBlank(input.getText().toString());
                    ((Button) sendButton).setEnabled(hasText);
                    Object current = holder.value;
                    if (current == null) {
                        ChatUtilsKt.throwUninitialized("send");
                        throw null;
                    }
                    Button button = (Button) current;
                    // Alpha follows the enabled state: 1 when enabled, 0.5 when disabled.
                    button.setAlpha(button.isEnabled() ? 1.0f : 0.5f);
                    return unit;
                }
                case 10: {
                    BooleanRef task = (BooleanRef) obj2;
                    Task onFalse = (Task) obj;
                    // Runs onFalse only while the flag is false; a true flag makes this a no-op.
                    if (!task.value) {
                        onFalse.invoke();
                    }
                    return unit;
                }
                case 11: {
                    ViewGroup row = (LinearLayout) obj2;
                    LinearLayout newRow = (LinearLayout) obj;
                    // Replaces all children of row with the single newRow view.
                    row.removeAllViews();
                    row.addView(newRow);
                    return unit;
                }
                case 12: {
                    MainActivity activity = (MainActivity) obj2;
                    ArrayList ids = (ArrayList) obj;
                    ApiClient apiClient = activity.getApi();
                    String gqlQuery = "mutation ReorderPinnedChatThreads($ids: [String!]!) {\n    reorderPinnedChatThreads(ids: $ids)\n  }";
                    // The ids are sent in list order as the new pinned order.
                    JSONObject variables = ChatUi.buildJsonObject(new GraphQlVariable("ids", new JSONArray(ids)));
                    return ApiClient.queryGraphql(apiClient, gqlQuery, variables, false, null, 28);
                }
                default: {
                    // Any other kind: passes the flag to the function in the holder, after the
                    // same uninitialized check under the name "load".
                    ObjectRef holder = (ObjectRef) obj2;
                    BooleanRef task = (BooleanRef) obj;
                    Object callback = holder.value;
                    if (callback == null) {
                        ChatUtilsKt.throwUninitialized("load");
                        throw null;
                    }
                    ((Function1) callback).invoke(task.value);
                    return unit;
                }
            }
        } catch (Throwable thrown) {
            // sneakyThrow never returns; the throw keyword only satisfies the compiler, and the
            // caught throwable reaches the caller unwrapped.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable, checked ones included, without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so no check happens and checked exceptions pass
        // through without being declared.
        throw (T) thrown;
    }
}
