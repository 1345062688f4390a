/*
 * Shows a chat's messages in a RecyclerView inside a FrameLayout, with floating up and down
 * buttons that jump between user messages. The constructor connects the list to a
 * LinearLayoutManager and a StableIdAdapter and stacks both buttons in a column at the bottom end.
 * It also registers touch, scroll and layout-change listeners. Jumps go through smoothScrollTo,
 * which cancels any pending scroll-restore task and starts a fresh MessageSmoothScroller.
 * showNavButtons marks the buttons visible and reschedules hideNavRunnable three seconds later,
 * and updateNavButtons shows each button only when the list can scroll that way. On detach, the
 * first visible row is saved in the activity as a scroll anchor keyed by chatId.
 */
package unnamed;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import pro.fennovio.MainActivity;

public final class MessageNavigatorView extends FrameLayout {

    public final MainActivity activity;
    public final LinearLayoutManager layoutManager;
    public final RecyclerView recycler;
    public final StableIdAdapter adapter;
    public final Button upButton;
    public final Button downButton;
    public final PostedRunnable hideNavRunnable;
    /**
     * Posted scroll-restore task, if any; smoothScrollTo and onDetachedFromWindow cancel it and
     * null it so it cannot pull the list after a newer scroll.
     */
    public ScrollToRunnable scrollRestoreTask;
    public boolean hasRendered;
    public boolean firstLoad;
    /**
     * Set by showNavButtons and read by updateNavButtons together with the list's scrollability.
     */
    public boolean navButtonsVisible;
    /**
     * Key under which onDetachedFromWindow stores the scroll anchor; starts as an empty string.
     */
    public String chatId;
    public String lastUserKey;
    public String reasoningKey;
    public long exchangeVersion;
    public List baseItems;
    public List items;
    public Map reasoningGroups;
    public List exchangeItems;

    public MessageNavigatorView(final MainActivity activity) {
        super(activity);
        Button[] buttons = new Button[2];

        this.activity = activity;
        this.layoutManager = new LinearLayoutManager();
        this.recycler = new RecyclerView(activity);
        RecyclerView recyclerView = this.recycler;

        recyclerView.setLayoutManager(layoutManager);

        // With no item animator, item changes are applied without animation.
        recyclerView.setItemAnimator(null);

        recyclerView.setPreserveFocusAfterLayout(false);

        // With clipToPadding off, rows draw through the 12dp top and bottom padding instead of
        // being cut at its edge.
        recyclerView.setClipToPadding(false);

        recyclerView.setPadding(
                ViewFactory.dp(activity, 16),
                ViewFactory.dp(activity, 12),
                ViewFactory.dp(activity, 16),
                ViewFactory.dp(activity, 12)
        );

        StableIdAdapter chatAdapter = new StableIdAdapter(this);
        this.adapter = chatAdapter;

        this.chatId = "";

        // Until its first render the list counts as built with no generation running.
        this.firstLoad = true;

        EmptyList empty = EmptyList.INSTANCE;
        this.baseItems = empty;

        this.items = empty;

        this.reasoningGroups = EmptyMap.INSTANCE;

        this.exchangeItems = empty;

        Button up = ViewFactory.createIconButton(
                activity,
                "up",
                "К предыдущему сообщению пользователя",
                new ViewSupplier(this, 0)
        );
        this.upButton = up;
        buttons[0] = up;

        Button down = ViewFactory.createIconButton(
                activity,
                "down",
                "К следующему сообщению пользователя или в конец чата",
                new ViewSupplier(this, 3)
        );
        this.downButton = down;
        buttons[1] = down;

        // Removed and re-posted by showNavButtons so that it runs 3000 ms after the latest call.
        PostedRunnable hideRunnable = new PostedRunnable(3, this);
        this.hideNavRunnable = hideRunnable;

        recyclerView.setAdapter(chatAdapter);

        // -1 is MATCH_PARENT, so the list fills the frame, and the button column added later is
        // drawn over it.
        this.addView(
                recyclerView,
                new FrameLayout.LayoutParams(
                        -1,
                        -1
                )
        );

        ViewGroup navContainer = ViewFactory.createVerticalLayout(activity);

        Iterator iterator = ChatUtilsKt.listOfAll(buttons).iterator();
        while (iterator.hasNext()) {
            Button button = (Button) iterator.next();
            button.setBackground(
                    ViewFactory.createRoundedBackground(
                            this.activity,
                            this.activity.defaults.card,
                            24,
                            this.activity.defaults.border
                    )
            );

            // Both buttons start GONE; updateNavButtons decides later when they show.
            button.setVisibility(View.GONE);

            LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(
                    ViewFactory.dp(this.activity, 48),
                    ViewFactory.dp(this.activity, 48)
            );
            btnParams.topMargin = ViewFactory.dp(this.activity, 8);

            navContainer.addView(button, btnParams);
        }

        this.upButton.setOnLongClickListener(new LongPressListener(this, 0));
        this.downButton.setOnLongClickListener(new LongPressListener(this, 1));

        // -2 is WRAP_CONTENT and 8388693 is Gravity.BOTTOM | Gravity.END, which puts the button
        // column in the bottom end corner.
        FrameLayout.LayoutParams navParams = new FrameLayout.LayoutParams(
                -2,
                -2,
                8388693
        );
        navParams.bottomMargin = ViewFactory.dp(this.activity, 12);
        navParams.setMarginEnd(ViewFactory.dp(this.activity, 8));

        this.addView(navContainer, navParams);

        NavRecyclerListener recyclerListener = new NavRecyclerListener(this);
        recyclerView.itemTouchListeners.add(recyclerListener);

        NavScrollListener scrollListener = new NavScrollListener(0, this);
        RecyclerView target = this.recycler;

        // The scroll listener list is created lazily.
        if (target.scrollListeners == null) {
            target.scrollListeners = new java.util.ArrayList();
        }
        target.scrollListeners.add(scrollListener);

        this.recycler.addOnLayoutChangeListener(new LayoutChangeListener(this));
    }

    /**
     * Builds one reasoning row from the messages strictly between start and end: subList(start +
     * 1, end), so start 4 and end 8 takes messages 5, 6 and 7. The key joins "reasoning:" with the
     * index mapped to start, or -1 when none is mapped. Only assistant messages are kept; they are
     * stored in groupMap under that key and joined into the row text.
     */
    public static final void addReasoningGroup(LinkedHashMap indexMap, List messageList, LinkedHashMap groupMap, ArrayList itemList, MessageNavigatorView view, int start, int end) {
        Integer index = (Integer)indexMap.get(start);
        String s = ArrayUtil.concatIntString((index == null ? -1 : ((int)index)), "reasoning:");
        Iterable step = messageList.subList(start + 1, end);
        ArrayList assistantMessages = new ArrayList();
        for(Object message: step) {
            // A missing role defaults to an empty string, so such messages are dropped rather than
            // failing.
            if(ChatUi.optStringOrDefault(((JSONObject)message), "role", "").equals("assistant")) {
                assistantMessages.add(message);
            }
        }
        groupMap.put(s, assistantMessages);
        // The row's user flag is false, so jumpToUserMessage never stops on it.
        itemList.add(new ChatRow(s, ListUtils.joinToString(assistantMessages, null, new ToolCallFormatter(3), 0x1F), false, new ViewSupplier(view, 2), null, 20));
    }

    /**
     * Reads the first visible position and its top, then collects the indices of user rows.
     * Forward takes the first user row after that position. Backward takes the last one before it,
     * or the current one when its top sits more than 2dp above the padding edge. Example: user
     * rows 2, 7 and 12 with row 7 first and scrolled partly past: back goes to 7 and forward goes
     * to 12.
     */
    public final void jumpToUserMessage(boolean forward) {
        LinearLayoutManager manager = this.layoutManager;
        // With false, partly visible children count; the position is -1 when no child is laid out.
        View firstView = manager.findOneVisibleChild(0, manager.getChildCount(), false);
        int firstPos = firstView == null ? -1 : ListLayoutManager.getPosition(firstView);
        View anchorView = manager.findViewByPosition(firstPos);
        int anchorTop = anchorView != null ? anchorView.getTop() : 0;

        StableIdAdapter chatAdapter = this.adapter;
        ArrayList<Integer> matchingIndices = new ArrayList<>();

        for (int i = 0; i < chatAdapter.items.size(); i++) {
            ChatRow item = (ChatRow) chatAdapter.items.get(i);
            if (item.user) {
                matchingIndices.add(i);
            }
        }

        Integer targetIndex = null;

        if (forward) {
            for (int idx : matchingIndices) {
                if (idx > firstPos) {
                    targetIndex = idx;
                    break;
                }
            }
        } else {
            for (int j = matchingIndices.size() - 1; j >= 0; j--) {
                int idx = matchingIndices.get(j);
                // A first row whose top is still within 2dp of the padding edge counts as already
                // reached, so going back moves to the previous user row instead.
                if (idx < firstPos ||
                        (idx == firstPos && anchorTop < this.recycler.getPaddingTop() - ViewFactory.dp(this.activity, 2))) {
                    targetIndex = idx;
                    break;
                }
            }
        }

        if (targetIndex != null) {
            this.smoothScrollTo((Integer) targetIndex, false);
        } else if (forward) {
            // An empty adapter skips the scroll, because size - 1 would be -1, which
            // smoothScrollTo rejects.
            if (chatAdapter.items.size() > 0) {
                this.smoothScrollTo(chatAdapter.items.size() - 1, true);
            }
            this.showNavButtons();
        } else {
            this.smoothScrollTo(0, false);
        }

        this.showNavButtons();
    }

    // Starts the smooth scroller directly on the layout manager.
    public final void smoothScrollTo(int position, boolean toEnd) {
        // Cancels any pending scroll restore first so it cannot move the list back after this
        // jump.
        ScrollToRunnable pendingTask = this.scrollRestoreTask;
        if(pendingTask != null) {
            this.removeCallbacks(pendingTask);
        }


        this.scrollRestoreTask = null;


        MainActivity mainActivity = this.activity;
        // Clearing the activity's pendingScrollTarget before a user-driven scroll keeps that pending state
        // from acting after the jump.
        mainActivity.pendingScrollTarget = null;

        MessageSmoothScroller scroller = new MessageSmoothScroller(toEnd, this, mainActivity);
        scroller.targetPosition = position;

        LinearLayoutManager manager = this.layoutManager;
        MessageSmoothScroller previous = manager.smoothScroller;
        // A different scroller that is still running is stopped before the new one replaces it.
        if(previous != null && scroller != previous && previous.running) {
            previous.stop();
        }


        manager.smoothScroller = scroller;

        RecyclerView recyclerView = manager.recyclerView;


        // Removes any posted fling step and aborts its animation so the smooth scroll starts from
        // rest.
        recyclerView.viewFlinger.recyclerView.removeCallbacks(recyclerView.viewFlinger);

        recyclerView.viewFlinger.scroller.abortAnimation();

        // Only logs a warning; each call here creates a new scroller, so started is still false at
        // this point.
        if(scroller.started) {
            Log.w("RecyclerView", "An instance of " + MessageSmoothScroller.class.getSimpleName() + " was started more than once. Each instance of" + MessageSmoothScroller.class.getSimpleName() + " is intended to only be used once. You should create a new instance for each use.");
        }

        scroller.recyclerView = recyclerView;
        scroller.layoutManager = manager;

        int targetPosition = scroller.targetPosition;
        // Position -1 is rejected. Otherwise the target goes into the layout state, and the
        // scroller is marked running with an initial run pending. The target view is looked up
        // (null if not laid out yet), and the flinger is posted for the next animation frame.
        if(targetPosition != -1) {
            recyclerView.layoutState.targetPosition = targetPosition;

            scroller.running = true;
            scroller.pendingInitialRun = true;
            scroller.targetView = recyclerView.layoutManager.findViewByPosition(targetPosition);
            scroller.recyclerView.viewFlinger.postOnAnimation();
            scroller.started = true;
            return;
        }

        KeyedTask.throwArgumentMessage("Invalid target position");
    }

    /**
     * Removing before posting restarts the countdown, so repeated calls push the hide task to 3000
     * ms after the last one.
     */
    public final void showNavButtons() {
        this.navButtonsVisible = true;
        PostedRunnable hideRunnable = this.hideNavRunnable;
        this.removeCallbacks(hideRunnable);
        this.postDelayed(hideRunnable, 3000L);
    }

    public final void updateNavButtons() {
        boolean visible = this.navButtonsVisible;
        RecyclerView recyclerView = this.recycler;
        // 8 is GONE and 0 is VISIBLE; up shows only when flagged and the list can scroll up (-1),
        // and down only when it can scroll down (1).
        this.upButton.setVisibility((!visible || !recyclerView.canScrollVertically(-1) ? 8 : 0));
        this.downButton.setVisibility((!this.navButtonsVisible || !recyclerView.canScrollVertically(1) ? 8 : 0));
    }

    /**
     * Returns the first visible row's key, its position and its top offset from the top padding,
     * or null when no row, key or view is found. Example: a top at 40px with 36px padding gives an
     * offset of 4.
     */
    public final ChatScrollAnchor captureScrollAnchor() {
        LinearLayoutManager manager = this.layoutManager;
        View firstView = manager.findOneVisibleChild(0, manager.getChildCount(), false);
        int position = firstView == null ? -1 : ListLayoutManager.getPosition(firstView);
        ChatRow item = (ChatRow)ListUtils.getOrNull(this.adapter.items, position);
        if(item != null) {
            String itemId = item.key;
            if(itemId != null) {
                View itemView = manager.findViewByPosition(position);
                if(itemView != null) {
                    return new ChatScrollAnchor(itemId, position, itemView.getTop() - this.recycler.getPaddingTop());
                }
            }
        }
        return null;
    }

    public final LinearLayoutManager getLayout() {
        return this.layoutManager;
    }

    public final RecyclerView getRecycler() {
        return this.recycler;
    }

    @Override
    public final void onDetachedFromWindow() {
        // Stores the anchor under chatId in the activity's map before the view leaves the window;
        // with no anchor, any earlier entry is left unchanged.
        ChatScrollAnchor anchor = this.captureScrollAnchor();
        if(anchor != null) {
            this.activity.chatScrollPositions.put(this.chatId, anchor);
        }

        // Drops the pending hide and restore callbacks so they do not run against a detached view.
        this.removeCallbacks(this.hideNavRunnable);
        ScrollToRunnable pendingTask = this.scrollRestoreTask;
        if(pendingTask != null) {
            this.removeCallbacks(pendingTask);
        }


        this.scrollRestoreTask = null;
        super.onDetachedFromWindow();
    }
}
