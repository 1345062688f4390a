/*
 * Builds a chat search panel: a rounded search bar, a project chip that sets which project to
 * search, and a scrollable list of results drawn from JSON objects. search captures the trimmed
 * query, project and offset, marks the panel as searching and hands the work to the executor with
 * a fresh generation number and token. cancelSearch bumps the generation, drops the delayed post
 * and cancels HTTP calls tagged with that token. renderResults rebuilds the list from
 * searchResults and the status flags, so callers set those fields first and then render.
 */
package unnamed;

import android.app.Dialog;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import org.json.JSONObject;

import pro.fennovio.MainActivity;

public final class SearchPanel extends LinearLayout {
    public final ThemeColors theme;
    public final ApiClient apiClient;
    public final Executor executor;
    public final List projects;
    public final CallbackHandler resultCallback;
    public final Handler mainHandler;
    public final FrameLayout contentFrame;
    public final LinearLayout resultsContainer;
    public final LinearLayout resultsList;
    public final LinearLayout projectChipRow;
    public final EditText searchInput;
    public final Button clearButton;
    /**
     * Dismissed on detach when non-null; clearSearch schedules its delayed run only while
     * searchDialog is showing.
     */
    public Dialog searchDialog;
    public PopupWindow popupWindow;
    public ScrollView historyScrollView;
    /**
     * JSON result objects currently listed; starts as EmptyList, and clearSearch resets it to
     * that.
     */
    public List searchResults;
    public boolean isSearching;
    public boolean searchFailed;
    public boolean hasMoreResults;
    /**
     * null means no project filter: renderProjectChip then finds no matching id and shows the
     * all-chats label.
     */
    public String selectedProjectId;
    /**
     * Offset sent with a load-more search; a fresh search always starts from 0.
     */
    public int searchOffset;
    public final LinearLayout searchBar;
    /**
     * Posted on mainHandler with a 300 ms delay by clearSearch and removed by cancelSearch.
     */
    public final PostedRunnable retryRunnable;
    /**
     * Incremented by every cancelSearch; volatile so a read on another thread sees the latest
     * value. search passes the value it reads on to its task.
     */
    public volatile int searchGeneration;
    /**
     * Identity object for the current search; cancelSearch cancels HTTP calls whose Object tag is
     * this very instance, then clears it.
     */
    public Object pendingToken;

    public SearchPanel(MainActivity activity, ThemeColors theme, ApiClient apiClient, Executor executor, List projects, CallbackHandler resultCallback) {
        super(activity);
        this.theme = theme;
        this.apiClient = apiClient;
        this.executor = executor;
        this.projects = projects;
        this.resultCallback = resultCallback;
        // Bound to the main looper so delayed posts run on the UI thread.
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.contentFrame = new FrameLayout(activity);
        this.resultsContainer = this.createVerticalLayout();
        this.resultsList = this.createVerticalLayout();
        this.projectChipRow = this.createHorizontalLayout();
        this.searchInput = new EditText(activity);
        // With an icon name given, makeButton shows no text and keeps the label only as the
        // content description; the button joins the bar after the input further down.
        this.clearButton = this.makeButton("Очистить поиск", "close", new ViewUpdateTask(this, 0));
        this.searchResults = EmptyList.INSTANCE;
        this.retryRunnable = new PostedRunnable(1, this);
        this.setOrientation(1);
        LinearLayout bar = this.createHorizontalLayout();
        bar.setBackground(this.createRoundBackground());
        bar.setPadding(this.dp(10), 0, this.dp(4), 0);
        // The bar is 44 dp tall with 8 dp of margin above and below.
        LayoutParams barParams = new LayoutParams(-1, this.dp(44));
        barParams.topMargin = this.dp(8);
        barParams.bottomMargin = this.dp(8);
        bar.setLayoutParams(barParams);
        this.searchBar = bar;
        ImageView searchIcon = new ImageView(activity);
        int hintColor = theme.muted;
        searchIcon.setImageDrawable(new IconDrawable("search", hintColor, this.dp(16)));
        this.searchBar.addView(searchIcon, new LayoutParams(this.dp(16), this.dp(16)));
        this.searchInput.setHint("Поиск по чатам");
        this.searchInput.setContentDescription("Поиск по чатам");
        this.searchInput.setTextSize(14.0F);
        this.searchInput.setTextColor(theme.text);
        this.searchInput.setHintTextColor(hintColor);
        this.searchInput.setBackground(null);
        this.searchInput.setSingleLine(true);
        // Caps typed or pasted input at 300 characters, so a query is never longer than that
        // before trimming.
        InputFilter[] filters = new InputFilter[]{new InputFilter.LengthFilter(300)};
        this.searchInput.setFilters(filters);
        // The keyboard offers a search action, which SearchEditorActionListener receives.
        this.searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        this.searchInput.setPadding(this.dp(10), this.dp(8), this.dp(10), this.dp(8));
        this.searchInput.setOnEditorActionListener(new SearchEditorActionListener(this.searchInput, this));
        this.searchInput.addTextChangedListener(new InputWatcher(1, this));
        // Zero width with weight 1 lets the input take the space left between the icon and the
        // clear button.
        this.searchBar.addView(this.searchInput, new LayoutParams(0, -1, 1.0F));
        this.searchBar.addView(this.clearButton, new LayoutParams(this.dp(36), this.dp(36)));
        this.clearButton.setVisibility(8);
        // Zero height with weight 1 gives contentFrame the vertical space this layout has left
        // over.
        this.addView(this.contentFrame, new LayoutParams(-1, 0, 1.0F));
        this.resultsContainer.setBackground(null);
        this.resultsContainer.setVisibility(8);
        this.resultsContainer.setContentDescription("Результаты поиска");
        HorizontalScrollView chipScroll = new HorizontalScrollView(activity);
        chipScroll.setHorizontalScrollBarEnabled(false);
        chipScroll.addView(this.projectChipRow);
        // The chip row scrolls sideways above the vertical results scroll inside resultsContainer.
        this.resultsContainer.addView(chipScroll);
        ScrollView resultsScroll = new ScrollView(activity);
        resultsScroll.setFillViewport(true);
        resultsScroll.setScrollBarStyle(33554432);
        resultsScroll.addView(this.resultsList);
        this.resultsContainer.addView(resultsScroll, new LayoutParams(-1, 0, 1.0F));
        // Runs last because it needs projectChipRow, theme and projects in place;
        // selectedProjectId is still null here, so the chip shows the all-chats label whenever
        // projects is non-empty.
        this.renderProjectChip();
    }

    public final LinearLayout createVerticalLayout() {
        LinearLayout layout = new LinearLayout(this.getContext());
        layout.setOrientation(1);
        return layout;
    }

    public final LinearLayout createHorizontalLayout() {
        LinearLayout layout = new LinearLayout(this.getContext());
        layout.setOrientation(0);
        layout.setGravity(16);
        return layout;
    }

    public final GradientDrawable createRoundBackground() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius((float) this.dp(10));
        drawable.setColor(this.theme.card);
        drawable.setStroke(this.dp(1), this.theme.border);
        return drawable;
    }

    /**
     * Converts density-independent pixels to whole pixels by truncation: at density 2.75, dp(10)
     * is 27.5 and becomes 27.
     */
    public final int dp(int dp) {
        return (int) ((float) dp * this.getResources().getDisplayMetrics().density);
    }

    /**
     * Icon buttons show no text and draw the icon at the left, while text buttons show label
     * directly. Each button gets a ripple over the shared rounded card background and runs action
     * through ActionClickListener on click.
     */
    public final Button makeButton(String label, String iconName, Task action) {
        Button button = new Button(getContext());
        button.setText(iconName != null ? "" : label);
        button.setContentDescription(label);
        button.setAllCaps(false);
        // Removing the state list animator and elevation keeps the button flat, without the
        // default lift on press.
        button.setStateListAnimator(null);
        button.setElevation(0f);
        // TextView and View keep separate minimums, so both are cleared for width and both raised
        // to 36 dp for height.
        button.setMinWidth(0);
        button.setMinimumWidth(0);
        button.setMinHeight(dp(36));
        button.setMinimumHeight(dp(36));
        button.setPadding(dp(8), dp(6), dp(8), dp(6));
        button.setTextSize(12f);
        button.setTextColor(theme.accent);
        GradientDrawable shape = createRoundBackground();
        button.setBackground(new RippleDrawable(ColorStateList.valueOf(theme.border), null, shape));
        if (iconName != null) {
            button.setCompoundDrawablesWithIntrinsicBounds(
                    new IconDrawable(iconName, theme.muted, dp(16)), null, null, null
            );
        }
        button.setOnClickListener(new ActionClickListener(action, 1));
        return button;
    }

    public final TextView makeText(CharSequence text, float size, int color) {
        TextView view = new TextView(this.getContext());
        view.setText(text);
        view.setTextSize(size);
        view.setTextColor(color);
        view.setPadding(this.dp(10), this.dp(6), this.dp(10), this.dp(6));
        return view;
    }

    /**
     * Tests length after StringUtils.trim; search, clearSearch and renderResults all use it to
     * decide whether there is anything to look for.
     */
    public final boolean hasQuery() {
        return StringUtils.trim(this.searchInput.getText().toString()).toString().length() > 0;
    }

    /**
     * Keeps historyScrollView only when the view is a ScrollView, so captureState can read its
     * scroll; any other view leaves it null. Index 0 puts the history first in contentFrame,
     * beneath children added later.
     */
    public final void setHistory(View history) {
        historyScrollView = history instanceof ScrollView ? (ScrollView) history : null;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
        contentFrame.addView(history, 0, params);
    }

    /**
     * Snapshot of text, project, focus, cursor start and history scroll; scrollY falls back to 0
     * when no scrollable history is set.
     */
    public final SearchState captureState() {
        EditText input = this.searchInput;
        String text = input.getText().toString();
        String projectId = this.selectedProjectId;
        boolean hasFocus = input.hasFocus();
        int selectionStart = input.getSelectionStart();
        View history = this.historyScrollView;
        int scrollY = history != null ? history.getScrollY() : 0;
        return new SearchState(selectionStart, scrollY, text, projectId, hasFocus);
    }

    /**
     * Rebuilds the row from scratch so repeated calls never stack chips; with no projects the row
     * stays empty but keeps its 4 dp bottom padding.
     */
    public final void renderProjectChip() {
        projectChipRow.removeAllViews();
        projectChipRow.setPadding(0, 0, 0, dp(4));
        
        if (projects.isEmpty()) return;
        
        String label = null;
        // Takes the first project whose id equals selectedProjectId; a missing id reads as an
        // empty string, and a null selection matches none.
        for (Object obj : projects) {
            JSONObject p = (JSONObject) obj;
            if (ChatUi.optStringOrDefault(p, "id", "").equals(selectedProjectId)) {
                label = ChatUi.optStringOrDefault(p, "name", "");
                break;
            }
        }
        if (label == null) label = "Все чаты";
        
        TextView chip = makeText(label, 13f, theme.accent);
        chip.setContentDescription("Проект для поиска: " + label);
        chip.setClickable(true);
        chip.setFocusable(true);
        chip.setGravity(Gravity.CENTER_VERTICAL);
        chip.setMinimumHeight(dp(48));
        chip.setPadding(dp(2), 0, dp(8), 0);
        chip.setOnClickListener(new ClickListener(0, this));
        chip.setMaxLines(1);
        chip.setEllipsize(TextUtils.TruncateAt.END);
        // Caps the chip at the screen width minus 72 dp; a longer name ends in an ellipsis on one
        // line.
        chip.setMaxWidth(chip.getResources().getDisplayMetrics().widthPixels - dp(72));
        chip.setCompoundDrawablePadding(dp(4));
        chip.setCompoundDrawablesWithIntrinsicBounds(null, null, 
            new IconDrawable("down", theme.accent, dp(14)), null);
        projectChipRow.addView(chip);
    }
    /**
     * Clears resultsList and rebuilds it entirely from the current fields: result rows first, then
     * the no-query hint, then at most one status row, then the load-more button.
     */
    public final void renderResults() {
        LinearLayout container = resultsList;
        container.removeAllViews();
        
        // Results
        for (Object obj : searchResults) {
            JSONObject item = (JSONObject) obj;
            LinearLayout button = createVerticalLayout();
            button.setContentDescription("Открыть результат: " + ChatUi.optStringOrDefault(item, "title", ""));
            button.setClickable(true);
            button.setFocusable(true);
            
            ColorStateList ripple = ColorStateList.valueOf(theme.border);
            GradientDrawable content = new GradientDrawable();
            content.setColor(theme.card);
            content.setCornerRadius(dp(14));
            // The opaque mask keeps the ripple inside the rounded card shape; only its alpha
            // matters, not its color.
            GradientDrawable mask = new GradientDrawable();
            mask.setColor(0xFFFFFFFF);
            mask.setCornerRadius(dp(14));
            button.setBackground(new RippleDrawable(ripple, content, mask));
            
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
            params.setMargins(0, 0, 0, dp(10));
            button.setLayoutParams(params);
            button.setPadding(dp(6), dp(8), dp(6), dp(8));
            
            // Title
            TextView title = makeText(ChatUi.optStringOrDefault(item, "title", ""), 14f, theme.text);
            title.setTypeface(Typeface.DEFAULT_BOLD);
            title.setMaxLines(2);
            button.addView(title);
            
            // Snippet with highlight
            String snippet = ChatUi.optStringOrDefault(item, "snippet", "");
            SpannableStringBuilder sb = new SpannableStringBuilder();
            // The non-greedy group pairs each opening mark tag with the nearest closing one, so
            // several highlights in one snippet stay separate.
            Sequence matches = Regex.findAll(new Regex("<mark>(.*?)</mark>"), snippet);
            MatchIterator iter = new MatchIterator(matches);
            int last = 0;
            
            while (iter.hasNext()) {
                MatchHit match = (MatchHit) iter.next();
                // The range is inclusive: for "a <mark>b</mark> c" the match spans 2..15, so "a "
                // is copied, "b" is appended bold, and last becomes 16 for the trailing " c".
                int start = match.range().first;
                int end = match.range().last;
                sb.append(snippet.substring(last, start));
                int spanStart = sb.length();
                // Group 1 is the text between the tags; the tags themselves are dropped.
                sb.append((CharSequence) match.getGroups().get(1));
                sb.setSpan(new StyleSpan(Typeface.BOLD), spanStart, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                last = end + 1;
            }
            // Copies whatever follows the final match, or the whole snippet when it has no marks.
            sb.append(snippet.substring(last));
            TextView snipText = makeText(sb, 13f, theme.muted);
            snipText.setMaxLines(3);
            button.addView(snipText);
            
            // Project label
            String projName = null;
            // The project name is looked up by the result's projectId; with no match only the role
            // label is shown.
            for (Object po : projects) {
                JSONObject pr = (JSONObject) po;
                if (ChatUi.optStringOrDefault(pr, "id", "").equals(ChatUi.optStringOrDefault(item, "projectId", ""))) {
                    projName = ChatUi.optStringOrDefault(pr, "name", "");
                    break;
                }
            }
            String role = ChatUi.optStringOrDefault(item, "role", "");
            // Any role other than user, a missing one included, is shown as the assistant.
            String roleStr = role.equals("user") ? "Вы" : "Ассистент";
            TextView proj = makeText(roleStr + (projName != null ? " · " + projName : ""), 11f, theme.muted);
            button.addView(proj);
            
            button.setOnClickListener(new ItemClickListener(item, this, 2));
            container.addView(button);
        }
        
        // Empty state
        if (!hasQuery()) {
            // Shown whenever the trimmed input is empty, whatever the flags below say.
            container.addView(makeText("Введите запрос, чтобы найти чат или сообщение. Можно ограничить поиск проектом.", 14f, theme.muted));
        }
        
        // Loading / error state
        if (isSearching) {
            // isSearching is checked before searchFailed, so a retry after a failure shows the
            // loading line; the not-found line needs both a query and no results.
            container.addView(makeText("Ищем…", 13f, theme.muted));
        } else if (searchFailed) {
            container.addView(makeText("Поиск временно недоступен. Вы можете открыть чат из истории.", 13f, theme.muted));
            container.addView(makeButton("Повторить поиск", null, new ViewUpdateTask(this, 1)));
        } else if (searchResults.isEmpty() && hasQuery()) {
            container.addView(makeText("Ничего не найдено. Измените запрос или проект.", 13f, theme.muted));
        }
        
        // Load more
        if (hasMoreResults && !isSearching && !searchFailed) {
            // Load more appears only once the current search has settled without failure.
            container.addView(makeButton("Показать ещё", null, new ViewUpdateTask(this, 2)));
        }
    }

    /**
     * Cancels pending work, resets results and paging, then re-renders; isSearching becomes
     * whether a query exists, so a waiting query shows the loading line rather than the not-found
     * one.
     */
    public final void clearSearch() {
        cancelSearch();
        searchResults = EmptyList.INSTANCE;
        hasMoreResults = false;
        searchOffset = 0;
        searchFailed = false;
        isSearching = hasQuery();
        
        // Tests the raw text, so input of only spaces keeps the clear button visible even though
        // hasQuery is false.
        clearButton.setVisibility(searchInput.getText().length() == 0 ? GONE : VISIBLE);
        resultsContainer.setVisibility(VISIBLE);
        renderResults();
        
        // Если диалог открыт и есть запрос — запустить поиск через таймаут
        if (hasQuery() && searchDialog != null && searchDialog.isShowing()) {
            // cancelSearch has already removed any earlier post, so calling clearSearch again
            // within 300 ms restarts the delay and leaves one pending run.
            mainHandler.postDelayed(retryRunnable, 300);
        }
    }

    public final void cancelSearch() {
        // Incrementing first makes the generation captured by any earlier search differ from the
        // current one; removing retryRunnable stops a scheduled run.
        searchGeneration++;
        mainHandler.removeCallbacks(retryRunnable);
        Object token = pendingToken;
        // Cancel queued and running HTTP calls tagged with the pending search token
        if (token != null) {
            ApiClient client = apiClient;
            RequestDispatcher dispatcher = ((HttpClient) client.delegate).dispatcher;
            List queuedCalls;
            // Each queue is copied while holding the dispatcher's lock, so the copy is consistent
            // with other code locking it; the calls are cancelled later, after the lock is
            // released.
            synchronized (dispatcher) {
                ArrayDeque ready = dispatcher.readyAsyncCalls;
                ArrayList calls = new ArrayList<>(CollectionUtils.sizeOrDefault(ready));
                for (QueuedCall call : (ArrayDeque<QueuedCall>) ready) {
                    calls.add(call.call);
                }
                queuedCalls = Collections.unmodifiableList(calls);
            }
            RequestDispatcher runningDispatcher = ((HttpClient) client.delegate).dispatcher;
            List runningCalls;
            synchronized (runningDispatcher) {
                // Sync calls are taken as they are while async entries are unwrapped to their
                // call, so both lists hold calls before being joined.
                ArrayDeque runningSync = (ArrayDeque) runningDispatcher.runningSyncCalls;
                ArrayDeque runningAsync = (ArrayDeque) runningDispatcher.runningAsyncCalls;
                ArrayList calls = new ArrayList<>(CollectionUtils.sizeOrDefault(runningAsync));
                for (QueuedCall call : (ArrayDeque<QueuedCall>) runningAsync) {
                    calls.add(call.call);
                }
                runningCalls = Collections.unmodifiableList(ListUtils.plus(runningSync, calls));
            }
            ArrayList allCalls = ListUtils.plus(queuedCalls, runningCalls);
            ArrayList matching = new ArrayList<>();
            int size = allCalls.size();
            for (int i = 0; i < size; i++) {
                Object call = allCalls.get(i);
                // Matches by reference: only calls whose Object-keyed tag is this exact token are
                // cancelled, so calls from other searches or screens are left running.
                if (Object.class.cast(((Map) ((HttpCall) call).request.tags).get(Object.class)) == token) {
                    matching.add(call);
                }
            }
            int matchingSize = matching.size();
            for (int i = 0; i < matchingSize; i++) {
                ((HttpCall) matching.get(i)).cancel();
            }
        }
        // Cleared even when no token was set, so a second cancel only bumps the generation and
        // removes the delayed post.
        pendingToken = null;
    }

    /**
     * isLoadMore keeps searchOffset for the next page; otherwise the search restarts at offset 0.
     * A blank query does nothing.
     */
    public final void search(boolean isLoadMore) {
        if (!hasQuery()) return;
        
        // Cancelling before reading searchGeneration means the captured value is the freshly
        // incremented one, and the previous search's calls are cancelled first.
        cancelSearch();
        final int currentGeneration = searchGeneration;
        // A new identity object for each search, so cancelSearch can pick out exactly this
        // search's calls.
        final Object token = new Object();
        pendingToken = token;
        
        final String query = StringUtils.trim(searchInput.getText().toString()).toString();
        final String projectId = selectedProjectId;
        final int offset = isLoadMore ? searchOffset : 0;
        
        isSearching = true;
        searchFailed = false;
        // Rendering now shows the loading line before the executor runs the task.
        renderResults();
        
        // Everything the task needs is captured in locals, so later edits to the input or project
        // do not change this request.
        executor.execute(new SearchTask(currentGeneration, this, query, projectId, offset, token, isLoadMore));

    }

    /**
     * Cancels outstanding work and closes any dialog or popup before the view leaves the window;
     * super runs last.
     */
    @Override
    public final void onDetachedFromWindow() {
        cancelSearch();
        if (searchDialog != null) searchDialog.dismiss();
        if (popupWindow != null) popupWindow.dismiss();
        super.onDetachedFromWindow();
    }
}
