/*
 * Hosts the chat app's screens and owns the state that helper classes read and change through the
 * public fields, since each helper is built with a reference to this activity. Background work
 * goes through runInBackground onto a fixed pool of four threads, and a paired callback receives
 * each task's result. onSaveInstanceState writes every restorable value into the Bundle under a
 * string key, and onCreate reads the same keys back before choosing the first screen. onStart and
 * onStop open and close the live session, and onResume and onPause drive the update manager.
 */
package pro.fennovio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import unnamed.SearchState;
import unnamed.ResultFailure;
import unnamed.UpdateManager;
import unnamed.SearchPanel;
import unnamed.AddAction;
import unnamed.UiFactory;
import unnamed.ChatLayouts;
import unnamed.LiveSession;
import unnamed.Function1;
import unnamed.ChatUtilsKt;
import unnamed.EmptyList;
import unnamed.EmptyMap;
import unnamed.ArrayUtils;
import unnamed.SwipeableView;
import unnamed.StringUtils;
import unnamed.UiAction;
import unnamed.ChatScrollAnchor;
import unnamed.BackInvokedCompat;
import unnamed.TaskRunnable;
import unnamed.ActivityTask;
import unnamed.StreamEventBuffer;
import unnamed.BackCallback;
import unnamed.ActionCallback;
import unnamed.SessionStore;
import unnamed.PostedRunnable;
import unnamed.ChatUi;
import unnamed.CallbackHandler;
import unnamed.LazyValue;
import unnamed.Task;
import unnamed.ChatSource;
import unnamed.GraphQlVariable;
import unnamed.MappedCollection;
import unnamed.ThemeColors;
import unnamed.ApiClient;
import unnamed.MessageNavigatorView;

/**
 * Shared state lives in public fields rather than behind accessors. Helpers such as LiveSession,
 * UpdateManager and MessageNavigatorView reach back into them, for example through
 * navigator.activity or manager.activity.mainHandler.
 */
public final class MainActivity extends Activity {
    public static final int NO_FLAGS;
    /**
     * Declared volatile, so a write from one thread is visible to later reads on other threads,
     * including the pool threads.
     */
    public volatile boolean creatingChat;
    public EditText inputField;
    public MessageNavigatorView messageNavigator;
    public LinearLayout contentLayout;
    public GraphQlVariable pendingScrollTarget;
    public MediaRecorder recorder;
    public File recordingFile;
    public String recordingName;
    public SessionStore session;
    public ApiClient api;
    public SwipeableView root;
    public Dialog dialog;
    public PopupWindow popup;
    public SearchPanel searchPanel;
    public boolean isRefreshing;
    public boolean searchPanelVisible;
    /**
     * Declared volatile for the same cross-thread visibility as creatingChat.
     */
    public volatile JSONObject profile;
    public JSONObject currentThread;
    public String projectId;
    /**
     * Every runInBackground task runs here, with at most four at once and the rest waiting in the
     * pool's queue. onDestroy calls shutdownNow, after which execute throws
     * RejectedExecutionException.
     */
    public final ExecutorService pool = Executors.newFixedThreadPool(4);
    /**
     * Bound to the main looper, so posted work runs on the UI thread after the current call
     * returns. onDestroy clears every pending callback and message on it.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Read only through getValue and cast to UpdateManager, in onNewIntent, onPause and onResume.
     */
    public final LazyValue updateManager;
    public final LiveSession liveSession;
    public final MappedCollection mappedCollection;
    /**
     * Replaced in onCreate with the restored search state. onSaveInstanceState falls back to it
     * whenever the search panel is absent or hidden.
     */
    public SearchState historyState;
    public final LinkedHashSet selectedItems;
    public final LinkedHashSet pendingThreads;
    public final LinkedHashSet visibleProjects;
    /**
     * Compared by value against page names such as "home", "chat", "login", "verify-email" and
     * "settings" to decide back navigation, the keyboard behaviour and which screen is rebuilt
     * after recreation.
     */
    public String page;
    /**
     * The constructor's default and onCreate's fallback are the same literal, so a change to one
     * needs the same change to the other.
     */
    public String settingsCategory;
    public final LinkedHashSet collapsedProjects;
    public List chats;
    public List projects;
    public List messages;
    public String model;
    /**
     * Keyed by the current thread's "id". A thread counts as generating while its id is present
     * here, and each value is a JSONObject that is saved and restored whole.
     */
    public final LinkedHashMap activeGenerations;
    public final LinkedHashMap threadMessages;
    public final LinkedHashSet deletedThreads;
    public final LinkedHashMap answerIndexes;
    public final LinkedHashMap pendingRequests;
    public final LinkedHashMap streamingTexts;
    public String chatMode;
    /**
     * Thread key mapped to a ChatScrollAnchor of key, index and offset. It is serialised to JSON
     * in onSaveInstanceState and parsed back in onCreate.
     */
    public final LinkedHashMap chatScrollPositions;
    public final LinkedHashMap liveToolStatus;
    public final LinkedHashMap imageCache;
    public String liveAnswer;
    public String reasoningText;
    public final ArrayList history;
    public final LinkedHashMap threadTitles;
    /**
     * Holds thread ids with an upload in progress. onActivityResult adds an id here before it
     * starts the upload task.
     */
    public final LinkedHashSet uploadingThreads;
    public ThemeColors defaults;
    public int backgroundColor;
    public int textColor;

    static {
        NO_FLAGS = 0;
    }

    /**
     * Every collection is created empty and every list starts as the shared EmptyList instance.
     * Code that reads these fields never sees null, even before onCreate.
     */
    public MainActivity() {
        ActivityTask updateTask = new ActivityTask(this, 24);
        updateManager = new LazyValue(updateTask);
        liveSession = new LiveSession(this);
        mappedCollection = new MappedCollection(this);
        this.historyState = new SearchState();
        this.selectedItems = new LinkedHashSet<>();
        pendingThreads = new LinkedHashSet<>();
        visibleProjects = new LinkedHashSet<>();
        page = "home";
        settingsCategory = "\u041f\u043e\u043b\u044c\u0437\u043e\u0432\u0430\u0442\u0435\u043b\u044c";
        collapsedProjects = new LinkedHashSet<>();
        EmptyList empty = EmptyList.INSTANCE;
        chats = empty;
        projects = empty;
        messages = empty;
        model = "auto";
        activeGenerations = new LinkedHashMap<>();
        threadMessages = new LinkedHashMap<>();
        deletedThreads = new LinkedHashSet<>();
        answerIndexes = new LinkedHashMap<>();
        pendingRequests = new LinkedHashMap<>();
        streamingTexts = new LinkedHashMap<>();
        chatMode = "new";
        chatScrollPositions = new LinkedHashMap<>();
        liveToolStatus = new LinkedHashMap<>();
        imageCache = new LinkedHashMap<>();
        liveAnswer = "";
        reasoningText = "";
        history = new ArrayList<>();
        threadTitles = new LinkedHashMap<>();
        uploadingThreads = new LinkedHashSet<>();
        // The session, which decides the light theme in onCreate, does not exist yet, so the
        // colours start from the DARK palette.
        ThemeColors defaultTheme = ThemeColors.DARK;
        defaults = defaultTheme;
        backgroundColor = defaultTheme.canvas;
        textColor = defaultTheme.accent;
    }

    /**
     * If api is still null, throwUninitialized reports the field name. The following throw null
     * raises a NullPointerException if that helper ever returns. api is assigned in onCreate, so
     * calls made before that point fail.
     */
    public final ApiClient getApi() {
        ApiClient api = this.api;
        if (api == null) {
            ChatUtilsKt.throwUninitialized("api");
            throw null;
        }
        return api;
    }

    /**
     * A current thread with no "id" is looked up as "". With no current thread the method returns
     * false.
     */
    public final boolean isUploading() {
        JSONObject thread = this.currentThread;
        if (thread != null) {
            String threadId = ChatUi.optStringOrDefault(thread, "id", "");
            return uploadingThreads.contains(threadId);
        }
        return false;
    }

    /**
     * The SwipeableView is returned as a LinearLayout, which compiles only because it is a
     * LinearLayout subtype. A null root fails in the same way as getApi.
     */
    public final LinearLayout getRoot() {
        SwipeableView root = this.root;
        if (root == null) {
            ChatUtilsKt.throwUninitialized("root");
            throw null;
        }
        return root;
    }

    /**
     * Uses the same id lookup as isUploading, with an absent id becoming "", but checks
     * activeGenerations.
     */
    public final boolean hasActiveGeneration() {
        JSONObject thread = this.currentThread;
        if (thread != null) {
            String threadId = ChatUi.optStringOrDefault(thread, "id", "");
            return activeGenerations.containsKey(threadId);
        }
        return false;
    }

    /**
     * Hides the keyboard when a tap ends outside the focused EditText on the chat page. The
     * outside test runs before dispatch, and the hide check runs after it, because the dispatch
     * can move focus. Tapping another field that takes focus therefore leaves the keyboard up.
     */
    @Override
    public final boolean dispatchTouchEvent(MotionEvent event) {
        View currentFocus = getCurrentFocus();
        boolean focusIsEditText = currentFocus instanceof EditText;
        View target = null;
        View focusedEdit;
        if (focusIsEditText) {
            focusedEdit = (EditText) currentFocus;
        } else {
            focusedEdit = null;
        }
        // Only a finished tap (ACTION_UP) on the chat page is considered
        if (focusedEdit != null && ChatUtilsKt.areEqual(page, "chat") && event.getActionMasked() == MotionEvent.ACTION_UP) {
            target = focusedEdit;
        }
        // Used as a 0/1 flag. Suppose the field's global rect is (0,1800)-(1080,1900) and the tap
        // ends at raw y=500. The rect does not contain the point, so the flag becomes 1.
        int tappedOutside = 0;
        if (target != null) {
            Rect rect = new Rect();
            // Raw coordinates are screen-relative, matching the global rect. getGlobalVisibleRect
            // returns false for a field with no visible area, and then the keyboard is left alone.
            if (target.getGlobalVisibleRect(rect) && !rect.contains((int) event.getRawX(), (int) event.getRawY())) {
                tappedOutside = 1;
            }
        }
        boolean dispatchTouchEvent = super.dispatchTouchEvent(event);
        // The keyboard is hidden only if the same field still holds focus and is still attached
        // after the event was delivered.
        if (tappedOutside != 0 && getCurrentFocus() == target && target != null && target.isAttachedToWindow()) {
            UiFactory.hideKeyboard(this);
        }
        return dispatchTouchEvent;
    }

    public final SessionStore getSession() {
        SessionStore session = this.session;
        if (session == null) {
            ChatUtilsKt.throwUninitialized("session");
            throw null;
        }
        return session;
    }

    /**
     * Does nothing when no thread is open. The thread id is captured now, so the callback is tied
     * to this thread even if another one is opened before the task finishes. Unlike openThread,
     * this call shows no progress.
     */
    public final void reloadThread() {
        JSONObject thread = this.currentThread;
        if (thread != null) {
            String threadId = ChatUi.optStringOrDefault(thread, "id", "");
            runInBackground(false, new AddAction(this, threadId, 10), new ActionCallback(this, threadId, 2));
        }
    }

    /**
     * The checks run in a fixed order, and the first match wins. For example, page "usage" with a
     * token reopens settings. The same page with a blank token skips that branch and reaches the
     * login screen, because it is neither "home" nor "login".
     */
    public final void onNavigateBack() {
        if (ChatUtilsKt.areEqual(page, "verify-email")) {
            finish();
            return;
        }
        // A true result ends back handling at this point.
        if (UiFactory.showEmailVerification(this)) {
            return;
        }
        // On the home page, an open search dialog is dismissed first. With no dialog, the press
        // falls through and finishes the activity.
        if (ChatUtilsKt.areEqual(page, "home")) {
            SearchPanel searchPanel = this.searchPanel;
            if (searchPanel != null) {
                Dialog panelDialog = searchPanel.searchDialog;
                if (panelDialog != null) {
                    panelDialog.dismiss();
                    return;
                }
            }
        }
        if (ChatUtilsKt.listOfAll(new String[]{"billing", "usage", "keys", "sessions", "social", "promos"}).contains(page)
                && !StringUtils.isBlank(getSession().getAccessToken())) {
            ChatUi.openSettings(this);
            return;
        }
        if (!ChatUtilsKt.areEqual(page, "home") && !ChatUtilsKt.areEqual(page, "login")) {
            if (StringUtils.isBlank(getSession().getAccessToken())) {
                UiFactory.showLoginScreen(this);
                return;
            }
            ChatLayouts.buildChatSidebar(this);
            return;
        }
        finish();
    }

    /**
     * Shows progress, unlike reloadThread. The email-verification check can stop the call before
     * any work is queued.
     */
    public final void openThread(String threadId) {
        if (UiFactory.showEmailVerification(this)) {
            return;
        }
        runInBackground(true, new AddAction(this, threadId, 11), new ActionCallback(this, threadId, 3));
    }

    public final void loadHome() {
        if (UiFactory.showEmailVerification(this)) {
            return;
        }
        runInBackground(true, new ActivityTask(this, 25), new CallbackHandler(this, 15));
    }

    /**
     * Runs without progress and without the email-verification check that loadHome and openThread
     * apply.
     */
    public final void loadUser() {
        runInBackground(false, new ActivityTask(this, 23), new CallbackHandler(this, 14));
    }

    /**
     * The current thread, history, titles and model are reset before openNewChat, so the new chat
     * is built from the cleared state of the chosen project. projectId may be null.
     */
    public final void selectProject(String projectId) {
        currentThread = null;
        this.projectId = projectId;
        history.clear();
        threadTitles.clear();
        model = "auto";
        ChatUtilsKt.openNewChat(this);
    }

    /**
     * The task, this activity, the callback and the progress flag are wrapped in one TaskRunnable,
     * which the pool runs on a worker thread.
     */
    public final void runInBackground(boolean showProgress, Task task, Function1 callback) {
        TaskRunnable runnable = new TaskRunnable(task, this, callback, showProgress);
        pool.execute(runnable);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // -1 is RESULT_OK
        if (requestCode == 101 && resultCode == -1 && intent != null) {
            Uri data = intent.getData();
            if (data != null) {
                JSONObject thread = this.currentThread;
                if (thread != null) {
                    String threadId = ChatUi.optStringOrDefault(thread, "id", "");
                    // add returns false when this thread already has an upload running, so a
                    // second pick is ignored. refreshComposer runs after the add, so isUploading
                    // already reports true. The thread id is captured at pick time.
                    if (uploadingThreads.add(threadId)) {
                        ChatUtilsKt.refreshComposer(this);
                        runInBackground(true, new ChatSource(this, data, threadId, 1), new ActionCallback(this, threadId, 0));
                    }
                }
            }
        }
    }

    @Override
    public final void onBackPressed() {
        onNavigateBack();
    }

    @Override
    public final void onCreate(Bundle bundle) {
        try {
            // The session must exist first, because it chooses the theme. The theme must be set
            // before super.onCreate so that views are created with it.
            session = new SessionStore(this);
            setTheme(getSession().isLightTheme() ? pro.fennovio.R.style.AppThemeLight : pro.fennovio.R.style.AppTheme);
            super.onCreate(bundle);
            SessionStore currentSession = getSession();
            this.api = new ApiClient(currentSession);
            if (bundle != null) {
                // Expects {threadKey: {"key": ..., "index": ..., "offset": ...}}, the shape that
                // onSaveInstanceState writes. A malformed entry throws JSONException, which the
                // outer catch rethrows unchanged.
                String positions = bundle.getString("chatScrollPositions");
                if (positions != null) {
                    JSONObject positionsJson = new JSONObject(positions);
                    Iterator<String> keys = positionsJson.keys();
                    while (keys.hasNext()) {
                        String threadKey = keys.next();
                        JSONObject entry = positionsJson.getJSONObject(threadKey);
                        String key = entry.getString("key");
                        int index = entry.getInt("index");
                        int offset = entry.getInt("offset");
                        ChatScrollAnchor anchor = new ChatScrollAnchor(key, index, offset);
                        chatScrollPositions.put(threadKey, anchor);
                    }
                }
            }
            String threadJson;
            JSONObject restoredThread;
            // A thread saved as null reads back as null, so currentThread stays null.
            if (bundle != null && (threadJson = bundle.getString("thread")) != null) {
                restoredThread = new JSONObject(threadJson);
            } else {
                restoredThread = null;
            }
            currentThread = restoredThread;
            String restoredModel;
            if (bundle == null || (restoredModel = bundle.getString("model")) == null) {
                restoredModel = "auto";
            }
            model = restoredModel;
            String restoredCategory;
            if (bundle == null || (restoredCategory = bundle.getString("settingsCategory")) == null) {
                restoredCategory = "\u041f\u043e\u043b\u044c\u0437\u043e\u0432\u0430\u0442\u0435\u043b\u044c";
            }
            this.settingsCategory = restoredCategory;
            this.projectId = bundle != null ? bundle.getString("projectId") : null;
            Collection collapsedList;
            if (bundle != null) {
                collapsedList = bundle.getStringArrayList("collapsedProjects");
            } else {
                collapsedList = null;
            }
            Collection collapsed = collapsedList == null ? EmptyList.INSTANCE : collapsedList;
            collapsedProjects.addAll(collapsed);
            String historyQuery;
            if (bundle != null) {
                historyQuery = bundle.getString("historyQuery");
            } else {
                historyQuery = null;
            }
            String query = historyQuery == null ? "" : historyQuery;
            String historyProject = bundle != null ? bundle.getString("historyProject") : null;
            boolean onVpn = false;
            // getInt returns 0 for a missing key, so a fresh start begins with selection and
            // scroll at 0 and an empty query.
            int selection = bundle != null ? bundle.getInt("historySelection") : 0;
            int scroll = bundle != null ? bundle.getInt("historyScroll") : 0;
            historyState = new SearchState(selection, scroll, query, historyProject, false);
            if (bundle != null) {
                String generations = bundle.getString("activeGenerations");
                if (generations != null) {
                    JSONObject generationsJson = new JSONObject(generations);
                    Iterator<String> keys = generationsJson.keys();
                    while (keys.hasNext()) {
                        String threadId = keys.next();
                        activeGenerations.put(threadId, generationsJson.getJSONObject(threadId));
                    }
                }
            }
            // The back callback is registered only on API 33 and later, where
            // getOnBackInvokedDispatcher exists. Older versions rely on onBackPressed.
            if (Build.VERSION.SDK_INT >= 33) {
                BackInvokedCompat.register(getOnBackInvokedDispatcher(), new BackCallback(this));
            }
            // With a blank token, only the login screen is shown and loadHome is skipped.
            // Otherwise the saved page chooses the screen: "settings" opens settings and "home"
            // opens the sidebar. If neither matches, a restored thread leads to openNewChat, and
            // with no thread the sidebar is shown.
            if (StringUtils.isBlank(getSession().getAccessToken())) {
                UiFactory.showLoginScreen(this);
            } else {
                if (ChatUtilsKt.areEqual(bundle != null ? bundle.getString("page") : null, "settings")) {
                    ChatUi.openSettings(this);
                } else if (ChatUtilsKt.areEqual(bundle != null ? bundle.getString("page") : null, "home")) {
                    ChatLayouts.buildChatSidebar(this);
                } else if (currentThread != null) {
                    ChatUtilsKt.openNewChat(this);
                } else {
                    ChatLayouts.buildChatSidebar(this);
                }
                loadHome();
            }
            boolean showUpdate = getIntent().getBooleanExtra("showUpdate", false);
            Handler handler = this.mainHandler;
            // Posted, not run directly, so the update flow starts after onCreate returns.
            // onNewIntent starts it right away instead.
            if (showUpdate) {
                handler.post(new PostedRunnable(5, this));
            }
            Intent intent = getIntent();
            if (intent != null) {
                Uri data = intent.getData();
                if (data != null) {
                    handler.post(new UiAction(this, data, 3));
                }
            }
            // A thread id from the launching intent is dropped while logged out.
            String threadIdExtra = getIntent().getStringExtra("threadId");
            if (threadIdExtra != null) {
                if (StringUtils.isBlank(getSession().getAccessToken())) {
                    threadIdExtra = null;
                }
                if (threadIdExtra != null) {
                    openThread(threadIdExtra);
                }
            }
            // Runs only on a fresh start, so recreation after rotation does not show the warning
            // again.
            if (bundle == null) {
                ConnectivityManager connectivityManager = getSystemService(ConnectivityManager.class);
                if (connectivityManager != null) {
                    Object vpnResult;
                    try {
                        Network activeNetwork = connectivityManager.getActiveNetwork();
                        if (activeNetwork != null) {
                            NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork);
                            // transport 4 is TRANSPORT_VPN
                            if (networkCapabilities != null && networkCapabilities.hasTransport(4)) {
                                onVpn = true;
                            }
                        }
                        vpnResult = onVpn;
                    } catch (Throwable error) {
                        // A failed capability query becomes a ResultFailure, which the next check
                        // treats as false. A network error therefore never shows the dialog.
                        vpnResult = new ResultFailure(error);
                    }
                    Boolean fallback = Boolean.FALSE;
                    // The dialog is skipped if the activity is already finishing or destroyed. The
                    // positive button has a null listener, so it only closes the dialog.
                    if ((Boolean) (vpnResult instanceof ResultFailure ? fallback : vpnResult) && !isFinishing() && !isDestroyed()) {
                        new AlertDialog.Builder(this).setTitle("\u0412\u043a\u043b\u044e\u0447\u0451\u043d VPN")
                                .setMessage("\u041f\u0440\u0438 \u0432\u043a\u043b\u044e\u0447\u0451\u043d\u043d\u043e\u043c VPN \u043f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u0435 \u043c\u043e\u0436\u0435\u0442 \u0440\u0430\u0431\u043e\u0442\u0430\u0442\u044c \u043d\u0435\u043a\u043e\u0440\u0440\u0435\u043a\u0442\u043d\u043e. \u0415\u0441\u043b\u0438 \u0432\u043e\u0437\u043d\u0438\u043a\u043d\u0443\u0442 \u043f\u0440\u043e\u0431\u043b\u0435\u043c\u044b \u0441 \u043f\u043e\u0434\u043a\u043b\u044e\u0447\u0435\u043d\u0438\u0435\u043c, \u043e\u0442\u043a\u043b\u044e\u0447\u0438\u0442\u0435 VPN \u0438 \u043f\u043e\u043f\u0440\u043e\u0431\u0443\u0439\u0442\u0435 \u0441\u043d\u043e\u0432\u0430.")
                                .setPositiveButton("\u041f\u043e\u043d\u044f\u0442\u043d\u043e", null).show();
                    }
                }
            }
        } catch (Throwable thrown) {
            // JSONException and other checked errors leave onCreate unchanged, without being
            // wrapped.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final void onDestroy() {
        // Open windows are dismissed before the activity goes away, so neither outlives it.
        PopupWindow popup = this.popup;
        if (popup != null) {
            popup.dismiss();
        }
        Dialog dialog = this.dialog;
        if (dialog != null) {
            dialog.dismiss();
        }
        mainHandler.removeCallbacksAndMessages(null);
        LiveSession liveSession = this.liveSession;
        StreamEventBuffer eventBuffer = liveSession.eventBuffer;
        if (eventBuffer != null) {
            eventBuffer.close();
        }
        // Follows the same teardown order as onStop: close the event buffer, clear connecting,
        // then disconnect.
        liveSession.connecting = false;
        liveSession.disconnect();
        // shutdownNow interrupts running tasks and discards queued ones, so their callbacks never
        // run.
        pool.shutdownNow();
        super.onDestroy();
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls see this intent rather than the launching one.
        setIntent(intent);
        if (intent.getBooleanExtra("showUpdate", false)) {
            UpdateManager.start((UpdateManager) updateManager.getValue(), 3);
        }
        Uri data = intent.getData();
        if (data != null) {
            // The deep link is handled directly here, while onCreate posts it to the handler.
            ChatLayouts.handleDeepLink(this, data);
        }
        String threadIdExtra = intent.getStringExtra("threadId");
        if (threadIdExtra != null) {
            if (StringUtils.isBlank(getSession().getAccessToken())) {
                threadIdExtra = null;
            }
            if (threadIdExtra != null) {
                openThread(threadIdExtra);
            }
        }
    }

    @Override
    public final void onPause() {
        // waitingForInstall is cleared and the posted receiver removed, so nothing from the update
        // flow runs while paused.
        UpdateManager manager = (UpdateManager) updateManager.getValue();
        manager.waitingForInstall = false;
        manager.activity.mainHandler.removeCallbacks(manager.receiver);
        Dialog updateDialog = manager.progressDialog;
        if (updateDialog != null) {
            updateDialog.dismiss();
        }
        // The dialog reference is cleared so that onResume, which checks for null, can show a new
        // one.
        manager.progressDialog = null;
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        UpdateManager manager = (UpdateManager) updateManager.getValue();
        manager.waitingForInstall = true;
        SharedPreferences prefs = manager.prefs;
        // A missing "version" reads as Long.MAX_VALUE, so only a stored value counts. For example,
        // a stored 2 with an "id" cancels the download, while a missing version never does.
        long version = prefs.getLong("version", Long.MAX_VALUE);
        if (prefs.contains("id") && version <= 2L) {
            manager.cancelDownload();
        }
        if (prefs.contains("id") && manager.progressDialog == null) {
            manager.showProgressDialog();
        }
        manager.activity.mainHandler.post(manager.receiver);
        // UpdateManager.active is static, so once one resume sets it, later resumes skip this
        // block while it stays true. start also runs only when no "id" is stored, -1 being the
        // default.
        if (!UpdateManager.active) {
            UpdateManager.active = true;
            if (prefs.getLong("id", -1L) == -1L) {
                UpdateManager.start(manager, 2);
            }
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        try {
            super.onSaveInstanceState(bundle);
            MessageNavigatorView navigator = messageNavigator;
            if (navigator != null) {
                // The visible chat's position is captured first, so the map written below includes
                // it.
                ChatScrollAnchor anchor = navigator.captureScrollAnchor();
                if (anchor != null) {
                    navigator.activity.chatScrollPositions.put(navigator.chatId, anchor);
                }
            }
            JSONObject positionsJson = new JSONObject();
            Iterator iterator = chatScrollPositions.entrySet().iterator();
            while (iterator.hasNext()) {
                // Each anchor becomes a {key, index, offset} object, mirroring what onCreate
                // parses.
                GraphQlVariable[] variables = new GraphQlVariable[3];
                Map.Entry entry = (Map.Entry) iterator.next();
                String threadKey = (String) entry.getKey();
                ChatScrollAnchor anchor = (ChatScrollAnchor) entry.getValue();
                String key = anchor.key;
                variables[0] = new GraphQlVariable("key", key);
                Integer index = anchor.index;
                variables[1] = new GraphQlVariable("index", index);
                Integer offset = anchor.offset;
                variables[2] = new GraphQlVariable("offset", offset);
                positionsJson.put(threadKey, ChatUi.buildJsonObject(variables));
            }
            bundle.putString("chatScrollPositions", positionsJson.toString());
            SearchPanel panel = this.searchPanel;
            String noThread = null;
            SearchState state;
            // The live panel state is saved only when the panel exists and is visible. Otherwise
            // historyState is saved.
            if (panel != null) {
                if (!searchPanelVisible) {
                    panel = null;
                }
                if (panel != null) {
                    state = panel.captureState();
                } else {
                    state = historyState;
                }
            } else {
                state = historyState;
            }
            bundle.putString("historyQuery", state.query);
            bundle.putString("historyProject", state.projectId);
            bundle.putInt("historySelection", state.selection);
            bundle.putInt("historyScroll", state.scrollY);
            bundle.putString("projectId", this.projectId);
            LinkedHashSet collapsed = this.collapsedProjects;
            bundle.putStringArrayList("collapsedProjects", new ArrayList<>(collapsed));
            bundle.putString("page", page);
            bundle.putString("settingsCategory", this.settingsCategory);
            JSONObject thread = this.currentThread;
            bundle.putString("thread", thread != null ? thread.toString() : noThread);
            bundle.putString("model", model);
            LinkedHashMap generations = activeGenerations;
            int size = generations.size();
            Map generationsCopy;
            // Sizes 0, 1 and larger get an empty map, a singleton map and a LinkedHashMap copy
            // respectively. Each value is a JSONObject, so the string nests the generation objects
            // that onCreate reads back with getJSONObject.
            if (size != 0) {
                if (size != 1) {
                    generationsCopy = new LinkedHashMap<>(generations);
                } else {
                    Map.Entry entry = (Map.Entry) generations.entrySet().iterator().next();
                    generationsCopy = Collections.singletonMap(entry.getKey(), entry.getValue());
                }
            } else {
                generationsCopy = EmptyMap.INSTANCE;
            }
            bundle.putString("activeGenerations", new JSONObject(generationsCopy).toString());
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        LiveSession liveSession = this.liveSession;
        // connecting is set even when logged out, but connect runs only with a non-blank access
        // token.
        liveSession.connecting = true;
        if (!StringUtils.isBlank(liveSession.activity.getSession().getAccessToken())) {
            liveSession.connect();
        }
    }

    @Override
    public final void onStop() {
        LiveSession liveSession = this.liveSession;
        StreamEventBuffer eventBuffer = liveSession.eventBuffer;
        if (eventBuffer != null) {
            eventBuffer.close();
        }
        liveSession.connecting = false;
        liveSession.disconnect();
        MediaRecorder recorder = this.recorder;
        if (recorder != null) {
            // MediaRecorder.stop throws when nothing valid was recorded. That error is ignored so
            // that release still runs, and the partial file is deleted because the recording is
            // abandoned.
            try {
                recorder.stop();
            } catch (Throwable ignored) {}
            recorder.release();
            this.recorder = null;
            File file = recordingFile;
            if (file != null) {
                file.delete();
            }
        }
        super.onStop();
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // At call sites T is inferred as an unchecked type, so no throws clause is needed. The
        // RuntimeException return type lets callers write throw sneakyThrow(...), which tells the
        // compiler the path ends there.
        throw (T) thrown;
    }
}
