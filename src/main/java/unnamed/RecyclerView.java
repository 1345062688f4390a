package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EdgeEffect;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The app's recycler list: a vertical scrolling list that shows an adapter's items through views
 * it reuses. The layout manager places the children; the recycler supplies their views. Adapter
 * changes queue in adapterUpdates.items and are applied to the shown holders at the next layout,
 * through AdapterUpdateDispatcher, and the item animator (itemAnimator) then animates what moved,
 * came or went. childHelper (ApiClient kind 1) keeps the children that stay only for an animation
 * hidden from the layout. viewFlinger runs flings and smooth scrolls; layoutState is the state
 * layouts see.
 */
public final class RecyclerView extends ViewGroup {
    public final AdapterUpdateDispatcher adapterUpdates;
    public final ApiClient childHelper;
    public final Recycler recycler;
    public final RecyclerState layoutState = new RecyclerState();
    public final FlingRunner viewFlinger;
    public final ArrayList itemTouchListeners = new ArrayList();
    public ArrayList scrollListeners;
    public ListLayoutManager layoutManager;
    public AdapterBase adapter;
    public AnimatorBase itemAnimator;
    public final ArrayList pendingAccessibilityChanges = new ArrayList();
    public final LayoutPositionMap prefetch = new LayoutPositionMap();
    public final DeferredLayoutRunner updateRunner = new DeferredLayoutRunner(this, 0);
    public final DeferredLayoutRunner animatorRunner = new DeferredLayoutRunner(this, 1);
    /**
     * Kind 0 lays out updates, kind 1 starts animations, kind 2 prefetches; onDetachedFromWindow
     * removes all three.
     */
    public final DeferredLayoutRunner prefetchRunner = new DeferredLayoutRunner(this, 2);
    // Laid out at least once since it was attached to a window.
    public boolean attached;
    // Its last measure was exact both ways, so updates can be laid out without asking the parent.
    public boolean deferLayout;
    // A layout pass is running.
    public boolean layoutInProgress;
    // A layout was asked for while one ran; it follows.
    public boolean layoutPending;
    // The item animations are posted for the next frame.
    public boolean animating;
    // Items were added, removed or moved, or changed, by the updates of this layout.
    public boolean layoutRequested;
    /**
     * Like layoutRequested, this lets a layout run its animations; both are cleared at the end of
     * each layout.
     */
    public boolean dataSetChangedPending;
    // An adapter was set since the last layout: every shown item is bound again.
    public boolean dataSetChangedAfterLayout;
    public boolean preserveFocusAfterLayout = true;
    // Layouts and scroll steps under way; requestLayout is ignored meanwhile.
    public int computingLayout;
    // 0 idle, 1 dragged, 2 settling.
    public int scrollState;
    public ItemTouchListener touchListener;
    public VelocityTracker velocityTracker;
    /**
     * -1 until a touch starts.
     */
    public int pointerId = -1;
    /**
     * Pixels, rounded to the nearest whole pixel.
     */
    public int initialTouchY;
    public int lastTouchY;
    public final int touchSlop;
    public final int minFlingVelocity;
    public final int maxFlingVelocity;
    public EdgeEffect topGlow;
    public EdgeEffect bottomGlow;

    public RecyclerView(Context context) {
        super(context);
        this.adapterUpdates = new AdapterUpdateDispatcher(this);
        this.childHelper = new ApiClient(this.adapterUpdates);
        this.recycler = new Recycler(this);
        this.viewFlinger = new FlingRunner(this);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        this.touchSlop = configuration.getScaledTouchSlop();
        this.minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        this.maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        setScrollContainer(true);
        setFocusableInTouchMode(true);
        // runLayoutAnimations casts itemAnimator to AnimationHost, so a non-null animator must be
        // one.
        setItemAnimator(new AnimationHost());
    }

    /**
     * The holder a child of the list shows, or null for a view that is not one.
     */
    public static ItemHolder getChildViewHolderInt(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Views with other params, or with none, give null.
        return params instanceof BaseLayoutParams ? ((BaseLayoutParams) params).holder : null;
    }

    public static void attachViewToParent(RecyclerView recyclerView, View view, int index, ViewGroup.LayoutParams params) {
        // These static forwarders let the other classes of the package reach ViewGroup's protected
        // methods.
        recyclerView.attachViewToParent(view, index, params);
    }

    public static void detachViewFromParent(RecyclerView recyclerView, int index) {
        recyclerView.detachViewFromParent(index);
    }

    public final void removeDetached(View view) {
        // false: the removal is not animated.
        removeDetachedView(view, false);
    }

    public final String exceptionLabel() {
        // Starts with a space so it can be appended straight onto an exception message.
        return " " + super.toString() + ", adapter:" + this.adapter + ", layout:" + this.layoutManager + ", context:" + getContext();
    }

    public final boolean isComputingLayout() {
        return this.computingLayout > 0;
    }

    public final boolean hasPendingAdapterUpdates() {
        // This is true before the first layout as well, since nothing has been laid out yet.
        return !this.attached || this.dataSetChangedAfterLayout || !this.adapterUpdates.items.isEmpty();
    }

    public final void setLayoutManager(ListLayoutManager layout) {
        if (layout == this.layoutManager) {
            return;
        }
        setScrollState(0);
        // The children belong to the old layout manager and cannot be placed by the new one.
        removeAllItemViews();
        ListLayoutManager old = this.layoutManager;
        if (old != null) {
            old.recyclerView = null;
        }
        this.layoutManager = layout;
        if (layout != null) {
            layout.recyclerView = this;
        }
        // The cache limit includes the layout's prefetch count, so it changes with the layout
        // manager.
        this.recycler.updateCacheSize();
        requestLayout();
    }

    /**
     * Views of the old adapter are dropped, pooled ones too, and the new adapter's items are laid
     * out afresh.
     */
    public final void setAdapter(AdapterBase adapter) {
        AdapterBase old = this.adapter;
        if (old != null) {
            // The old adapter stops notifying this list.
            old.observers.recyclers.remove(this);
        }
        setScrollState(0);
        removeAllItemViews();
        // This must come after removeAllItemViews, which recycles the old holders into the cache
        // and pool that this then empties.
        this.recycler.clear();
        this.adapter = adapter;
        if (adapter != null) {
            adapter.observers.recyclers.add(this);
        }
        // Queued ranges refer to the old adapter's items.
        this.adapterUpdates.items.clear();
        // The next layout binds everything again and runs no item animations.
        this.dataSetChangedAfterLayout = true;
        requestLayout();
    }

    /**
     * Null turns item animations off. The old animator's animations end at once.
     */
    public final void setItemAnimator(AnimatorBase animator) {
        AnimatorBase old = this.itemAnimator;
        if (old != null) {
            // Running animations end before the old animator is let go.
            old.endAnimations();
            old.owner = null;
        }
        this.itemAnimator = animator;
        if (animator != null) {
            animator.owner = this;
        }
    }

    /**
     * When on, the item that had focus before a layout gets it back after, if it lost it.
     */
    public final void setPreserveFocusAfterLayout(boolean preserve) {
        this.preserveFocusAfterLayout = preserve;
    }

    // Every child goes, hidden ones too, and the holders are recycled.
    public final void removeAllItemViews() {
        if (this.itemAnimator != null) {
            this.itemAnimator.endAnimations();
        }
        for (int i = getChildCount() - 1; i >= 0; i--) {
            ItemHolder holder = getChildViewHolderInt(getChildAt(i));
            removeViewAt(i);
            if (holder != null) {
                // A holder marked not recyclable by an animation is skipped by recycleHolder and
                // just dropped.
                this.recycler.recycleHolder(holder);
            }
        }
        ((NestedBitSet) this.childHelper.delegate).clearAll();
        ((ArrayList) this.childHelper.storage).clear();
    }

    /**
     * An adapter range update: it waits in adapterUpdates.items for the next layout.
     */
    public final void onAdapterUpdate(int cmd, int positionStart, int itemCount, Object payload) {
        // cmd follows applyUpdates: 1 add, 2 remove, 4 change, anything else move; payload matters
        // only for changes.
        UpdateOp op = new UpdateOp();
        op.cmd = cmd;
        op.positionStart = positionStart;
        op.itemCount = itemCount;
        op.payload = payload;
        this.adapterUpdates.items.add(op);
        triggerUpdate();
    }

    /**
     * After a first layout the update is laid out on the next frame (DeferredLayoutRunner kind 0);
     * before it, by the layout that is due anyway.
     */
    public final void triggerUpdate() {
        if (this.attached) {
            // Removing the callback first folds every update of a frame into one layout.
            removeCallbacks(this.updateRunner);
            postOnAnimation(this.updateRunner);
        } else {
            requestLayout();
        }
    }

    /**
     * Lays out now if updates wait.
     */
    public final void performLayout() {
        if (!this.adapterUpdates.items.isEmpty() || this.dataSetChangedAfterLayout) {
            dispatchLayout();
        }
    }

    /**
     * One layout pass: the queued updates are applied to the holders, the layout manager places
     * the children, and when the updates came after a first layout the item animator gets what
     * moved, appeared, changed or disappeared.
     */
    public final void dispatchLayout() {
        ListLayoutManager layout = this.layoutManager;
        AdapterBase adapter = this.adapter;
        if (layout == null || adapter == null) {
            return;
        }
        // This pass applies the queued updates itself, so the posted run is dropped.
        removeCallbacks(this.updateRunner);
        this.layoutInProgress = true;
        // Children added or bound during the pass then call requestLayout, which this counter
        // silences.
        this.computingLayout++;
        layout.mWidth = getWidth();
        layout.mHeight = getHeight();
        // Animations need an earlier layout to compare with, an animator, no full rebind, and at
        // least one update.
        boolean animate = this.attached && this.itemAnimator != null && !this.dataSetChangedAfterLayout && !this.adapterUpdates.items.isEmpty();
        // Bounds are taken before applyUpdates shifts the holders' positions.
        IdentityHashMap before = animate ? recordBounds() : null;
        ItemHolder focused = findFocusedHolder();
        applyUpdates();
        // The count is read after the updates, so it matches the positions the layout will ask
        // for.
        this.layoutState.itemCount = adapter.getItemCount();
        layout.onLayoutChildren(this.recycler, this.layoutState);
        if (before != null && (this.layoutRequested || this.dataSetChangedPending)) {
            // This must run before clearScrap, since it tells disappeared holders apart by their
            // still being in the scrap.
            runLayoutAnimations(before);
        }
        this.recycler.clearScrap();
        // The smooth scroller's target may have just been laid out.
        if (this.layoutState.targetPosition != -1 && layout.smoothScroller != null) {
            layout.smoothScroller.targetView = layout.findViewByPosition(this.layoutState.targetPosition);
        }
        this.dataSetChangedAfterLayout = false;
        this.layoutRequested = false;
        this.dataSetChangedPending = false;
        this.layoutState.structureChanged = false;
        this.computingLayout--;
        this.layoutInProgress = false;
        // From here on, updates are posted for the next frame instead of waiting for a requested
        // layout.
        this.attached = true;
        applyPendingAccessibility();
        // Focus is restored after the children are placed, so the item can be found at its new
        // position.
        restoreFocus(focused);
        if (this.layoutPending) {
            this.layoutPending = false;
            requestLayout();
        }
    }

    /**
     * Applies the queued updates to the holders in the order they came, each shifting positions
     * for the next: 1 add, 2 remove, 4 change, 8 move.
     */
    public final void applyUpdates() {
        AdapterUpdateDispatcher dispatcher = this.adapterUpdates;
        ArrayList ops = dispatcher.items;
        // Order matters: each op's positions count against the adapter as the earlier ops left it.
        for (int i = 0; i < ops.size(); i++) {
            UpdateOp op = (UpdateOp) ops.get(i);
            switch (op.cmd) {
                case 1:
                    dispatcher.offsetPositionsForAdd(op.positionStart, op.itemCount);
                    break;
                case 2:
                    dispatcher.offsetPositionsForRemove(op.positionStart, op.itemCount);
                    break;
                case 4:
                    dispatcher.markChanged(op.positionStart, op.itemCount, op.payload);
                    break;
                default:
                    dispatcher.offsetPositionsForMove(op.positionStart, op.itemCount);
                    break;
            }
            // Holders are shifted before the op is dispatched.
            dispatcher.dispatchUpdate(op);
        }
        // Cleared so the next layout does not apply them again.
        ops.clear();
    }

    // Where each shown child is before the updates, by holder.
    public final IdentityHashMap recordBounds() {
        IdentityHashMap records = new IdentityHashMap();
        int count = this.childHelper.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = this.childHelper.getChildAt(i);
            ItemHolder holder = getChildViewHolderInt(child);
            // An invalid holder gets no start bounds, so after the layout it counts as a new child
            // and fades in.
            if (holder == null || holder.isInvalid()) {
                continue;
            }
            PooledEntry record = PooledEntry.obtain();
            record.size = 0;
            // EntryLink takes the child's left and top now; they are compared with a fresh
            // EntryLink after the layout.
            record.head = new EntryLink(child);
            record.tail = null;
            records.put(holder, record);
        }
        return records;
    }

    /**
     * Compares the children before and after the layout. A holder the layout left in the scrap
     * disappeared: it fades out, or cross-fades into the new view of its item when it was changed
     * with no payload. A new child fades in, and a child that moved slides from its old place.
     */
    public final void runLayoutAnimations(IdentityHashMap before) {
        AdapterUpdateDispatcher dispatcher = this.adapterUpdates;
        IdentityHashMap changedInto = new IdentityHashMap();
        Iterator iterator = before.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            ItemHolder holder = (ItemHolder) entry.getKey();
            PooledEntry record = (PooledEntry) entry.getValue();
            // A holder the layout reused has left the scrap; only the ones still in it
            // disappeared.
            if (!holder.inScrap) {
                continue;
            }
            // Only a change with no payload, on an item not removed, cross-fades into the view now
            // at its position.
            ItemHolder newHolder = (holder.flags & 1024) != 0 && !holder.isRemoved() ? dispatcher.findViewHolderForPosition(holder.position) : null;
            // When the layout reused the same holder, it does not cross-fade into itself.
            if (newHolder != null && newHolder != holder) {
                changedInto.put(newHolder, holder);
                // Taken out of the scrap so clearScrap does not recycle it while it animates.
                this.recycler.unscrapView(holder);
                clearHolder(holder);
                holder.setRecyclable(false);
                // Both stay out of the cache and pool until onAnimationFinished.
                newHolder.setRecyclable(false);
                View newView = newHolder.view;
                if (((AnimationHost) this.itemAnimator).animateChange(holder, newHolder, record.head.left, record.head.top, newView.getLeft(), newView.getTop())) {
                    // true means the animator queued work, which then starts on the next frame.
                    runPendingLayout();
                }
            } else {
                dispatcher.animatePersistence(holder, record.head, null);
            }
        }
        int count = this.childHelper.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = this.childHelper.getChildAt(i);
            ItemHolder holder = getChildViewHolderInt(child);
            // The new side of a cross-fade is already animated by animateChange.
            if (holder == null || changedInto.containsKey(holder)) {
                continue;
            }
            PooledEntry record = (PooledEntry) before.get(holder);
            EntryLink after = new EntryLink(child);
            if (record == null) {
                dispatcher.animateAppearance(holder, null, after);
            } else if (record.head.left != after.left || record.head.top != after.top) {
                dispatcher.animateAppearance(holder, record.head, after);
            }
        }
        iterator = before.values().iterator();
        while (iterator.hasNext()) {
            PooledEntry record = (PooledEntry) iterator.next();
            // The links are dropped so that pooled entries do not keep views alive.
            record.head = null;
            record.tail = null;
            PooledEntry.pool.release(record);
        }
    }

    /**
     * Keeps a holder's view in the list, hidden from the layout, while it animates out. A scrapped
     * view is attached again; a view already gone is added back.
     */
    public final void clearHolder(ItemHolder holder) {
        View view = holder.view;
        if (holder.isTmpDetached()) {
            // A scrapped view is still detached; it is attached again as a hidden child.
            this.childHelper.attachChildView(view, -1, view.getLayoutParams(), true);
        } else if (view.getParent() != this) {
            this.childHelper.addChildView(view, -1, true);
        }
    }

    /**
     * The animator is done with the holder. A view kept only for its animation leaves the list and
     * is recycled.
     */
    public final void onAnimationFinished(ItemHolder holder) {
        holder.setRecyclable(true);
        View view = holder.view;
        // Only a view that childHelper keeps for an animation is removed; a visible child stays
        // where it is.
        if (holder.isRecyclable() && ((ArrayList) this.childHelper.storage).contains(view)) {
            int index = indexOfChild(view);
            if (((NestedBitSet) this.childHelper.delegate).removeAt(index)) {
                this.childHelper.unhideView(view);
            }
            this.adapterUpdates.removeViewAtPosition(index);
            this.recycler.recycleHolder(holder);
        }
    }

    /**
     * Starts the queued item animations on the next frame (DeferredLayoutRunner kind 1), once.
     */
    public final void runPendingLayout() {
        // The animating flag keeps the runner from being posted twice; without a window nothing is
        // posted.
        if (!this.animating && isAttachedToWindow()) {
            this.animating = true;
            postOnAnimation(this.animatorRunner);
        }
    }

    /**
     * Removes the child at a visible index (hidden children not counted).
     */
    public final void removeChildAt(int index) {
        // For example, index 0 is the first visible child, whatever hidden children come before
        // it.
        int offset = this.childHelper.getOffsetIndex(index);
        View view = getChildAt(offset);
        if (((NestedBitSet) this.childHelper.delegate).removeAt(offset)) {
            this.childHelper.unhideView(view);
        }
        this.adapterUpdates.removeViewAtPosition(offset);
    }

    // Accessibility changes held back while the children were being laid out.
    public final void applyPendingAccessibility() {
        ArrayList pending = this.pendingAccessibilityChanges;
        for (int i = pending.size() - 1; i >= 0; i--) {
            ItemHolder holder = (ItemHolder) pending.get(i);
            // A holder no longer in the list, or with -1 for no pending state, is skipped; the
            // list is emptied anyway.
            if (holder.view.getParent() == this && holder.pendingAccessibilityState != -1) {
                holder.view.setImportantForAccessibility(holder.pendingAccessibilityState);
                holder.pendingAccessibilityState = -1;
            }
        }
        pending.clear();
    }

    public final ItemHolder findFocusedHolder() {
        if (!this.preserveFocusAfterLayout || !hasFocus()) {
            return null;
        }
        View focused = getFocusedChild();
        // getFocusedChild gives the direct child that holds focus, which is an item view.
        return focused == null ? null : getChildViewHolderInt(focused);
    }

    public final void restoreFocus(ItemHolder holder) {
        // Nothing is done if focus stayed inside the list.
        if (holder == null || hasFocus()) {
            return;
        }
        // holder.position is the holder's position after this layout.
        View view = this.layoutManager.findViewByPosition(holder.position);
        if (view != null) {
            view.requestFocus();
        }
    }

    /**
     * Binds the items a scroll is about to show, as the layout names them, into the view cache
     * (DeferredLayoutRunner kind 2).
     */
    public final void prefetchAdjacent() {
        ListLayoutManager layout = this.layoutManager;
        AdapterBase adapter = this.adapter;
        if (layout == null || adapter == null || !isAttachedToWindow()) {
            return;
        }
        LayoutPositionMap map = this.prefetch;
        map.update(this, false);
        for (int i = 0; i < map.count; i++) {
            int position = map.pairs[i * 2];
            // Positions past the end, and items already shown, are skipped.
            if (position >= adapter.getItemCount() || layout.findViewByPosition(position) != null) {
                continue;
            }
            View view = this.recycler.getViewForPosition(position);
            // An unchanged holder goes straight into the cache bound; cacheMax leaves room for the
            // prefetch count.
            this.recycler.recycleHolder(getChildViewHolderInt(view));
        }
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthSpec), getDefaultSize(getSuggestedMinimumHeight(), heightSpec));
        // Exact in both directions means the parent's measure cannot change with the content.
        this.deferLayout = MeasureSpec.getMode(widthSpec) == MeasureSpec.EXACTLY && MeasureSpec.getMode(heightSpec) == MeasureSpec.EXACTLY;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        dispatchLayout();
    }

    /**
     * Asks made while the list lays out or scrolls (adding a child asks for one) are dropped: the
     * list is placing its children already.
     */
    @Override
    public void requestLayout() {
        if (this.computingLayout == 0) {
            super.requestLayout();
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams params) {
        // Rejecting other params makes ViewGroup convert them, so every child carries
        // BaseLayoutParams.
        return params instanceof BaseLayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return this.layoutManager != null ? this.layoutManager.generateDefaultLayoutParams() : new BaseLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new BaseLayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams params) {
        return params instanceof ViewGroup.MarginLayoutParams ? new BaseLayoutParams((ViewGroup.MarginLayoutParams) params) : new BaseLayoutParams(params);
    }

    @Override
    protected int computeVerticalScrollOffset() {
        // Without a layout manager, the scroll bars report 0.
        return this.layoutManager == null ? 0 : this.layoutManager.computeVerticalScrollOffset(this.layoutState);
    }

    @Override
    protected int computeVerticalScrollExtent() {
        return this.layoutManager == null ? 0 : this.layoutManager.computeVerticalScrollExtent(this.layoutState);
    }

    @Override
    protected int computeVerticalScrollRange() {
        return this.layoutManager == null ? 0 : this.layoutManager.computeVerticalScrollRange(this.layoutState);
    }

    /**
     * Scrolls the content by dy pixels (positive shows later items) as far as the items allow, and
     * returns how far it went. Updates still waiting are laid out first.
     */
    public final int scrollStep(int dy) {
        ListLayoutManager layout = this.layoutManager;
        if (layout == null || this.adapter == null) {
            return 0;
        }
        // Pending updates are laid out first so the scroll moves current positions; before the
        // first layout there is nothing to scroll.
        if (this.attached && (!this.adapterUpdates.items.isEmpty() || this.dataSetChangedAfterLayout)) {
            dispatchLayout();
        }
        layout.mWidth = getWidth();
        layout.mHeight = getHeight();
        // Views the scroll adds must not request a layout in the middle of it.
        this.computingLayout++;
        int consumed = layout.scrollVerticallyBy(dy, this.recycler, this.layoutState);
        this.computingLayout--;
        applyPendingAccessibility();
        if (consumed != 0) {
            ArrayList listeners = this.scrollListeners;
            if (listeners != null) {
                for (int i = listeners.size() - 1; i >= 0; i--) {
                    ((ScrollListener) listeners.get(i)).onScrolled(this, 0, consumed);
                }
            }
            if (layout.ready) {
                // The sign of offsetY tells the prefetch which way the list moved.
                this.prefetch.offsetX = 0;
                this.prefetch.offsetY = consumed;
                removeCallbacks(this.prefetchRunner);
                postOnAnimation(this.prefetchRunner);
            }
            invalidate();
        }
        return consumed;
    }

    /**
     * Leaving the settling state stops the fling and the smooth scroller. Scroll listeners hear
     * every change.
     */
    public final void setScrollState(int state) {
        if (state == this.scrollState) {
            return;
        }
        this.scrollState = state;
        // The flinger runs only while settling (2), so any other state stops it.
        if (state != 2) {
            this.viewFlinger.stop();
            ListLayoutManager layout = this.layoutManager;
            if (layout != null && layout.smoothScroller != null) {
                layout.smoothScroller.stop();
            }
        }
        ArrayList listeners = this.scrollListeners;
        if (listeners != null) {
            for (int i = listeners.size() - 1; i >= 0; i--) {
                ((ScrollListener) listeners.get(i)).onScrollStateChanged(this, state);
            }
        }
    }

    // The first item touch listener to claim the event gets the rest of the gesture.
    public final boolean findTouchListener(MotionEvent event) {
        int action = event.getActionMasked();
        ArrayList listeners = this.itemTouchListeners;
        for (int i = 0; i < listeners.size(); i++) {
            ItemTouchListener listener = (ItemTouchListener) listeners.get(i);
            // A cancel never claims the gesture.
            if (listener.onInterceptTouchEvent(this, event) && action != MotionEvent.ACTION_CANCEL) {
                this.touchListener = listener;
                return true;
            }
        }
        return false;
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        ArrayList listeners = this.itemTouchListeners;
        for (int i = 0; i < listeners.size(); i++) {
            ((ItemTouchListener) listeners.get(i)).onRequestDisallowInterceptTouchEvent(disallowIntercept);
        }
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
    }

    /**
     * Takes the gesture once it has moved further than the touch slop, or at once when a fling is
     * caught by the finger.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // A new gesture drops the listener that claimed the last one.
            this.touchListener = null;
        }
        if (findTouchListener(event)) {
            // The list gives up its own scroll once a listener claims the gesture.
            cancelTouch();
            return true;
        }
        if (this.layoutManager == null) {
            return false;
        }
        if (this.velocityTracker == null) {
            this.velocityTracker = VelocityTracker.obtain();
        }
        this.velocityTracker.addMovement(event);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                startTouch(event, 0);
                // A finger landing on a fling catches it: dragging starts at once, and the parent
                // cannot take the gesture.
                if (this.scrollState == 2) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                    setScrollState(1);
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                startTouch(event, event.getActionIndex());
                break;
            case MotionEvent.ACTION_MOVE: {
                int index = event.findPointerIndex(this.pointerId);
                if (index < 0) {
                    return false;
                }
                int y = (int) (event.getY(index) + 0.5f);
                if (this.scrollState != 1 && Math.abs(y - this.initialTouchY) > this.touchSlop) {
                    // Only lastTouchY is moved, so onTouchEvent scrolls from here without taking
                    // off the slop again.
                    this.lastTouchY = y;
                    setScrollState(1);
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_UP:
                onPointerUp(event);
                break;
            case MotionEvent.ACTION_UP:
                this.velocityTracker.clear();
                break;
            case MotionEvent.ACTION_CANCEL:
                cancelTouch();
                break;
            default:
                break;
        }
        // The gesture is taken only while dragging.
        return this.scrollState == 1;
    }

    /**
     * A drag scrolls the list with the finger; pulling past an end stretches its edge effect. On
     * release a fast enough finger flings the list.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        ItemTouchListener listener = this.touchListener;
        // The listener that claimed the gesture gets every event until up or cancel.
        if (listener != null) {
            listener.onTouchEvent(this, event);
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                this.touchListener = null;
            }
            return true;
        }
        if (findTouchListener(event)) {
            cancelTouch();
            return true;
        }
        if (this.layoutManager == null) {
            return false;
        }
        if (this.velocityTracker == null) {
            this.velocityTracker = VelocityTracker.obtain();
        }
        this.velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(event, 0);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                startTouch(event, event.getActionIndex());
                break;
            case MotionEvent.ACTION_MOVE: {
                int index = event.findPointerIndex(this.pointerId);
                if (index < 0) {
                    return false;
                }
                int y = (int) (event.getY(index) + 0.5f);
                // Positive when the finger moves up, which matches scrollStep's positive direction
                // toward later items.
                int dy = this.lastTouchY - y;
                if (this.scrollState != 1) {
                    // For example, with a slop of 8, moved 20 gives dy 12 and moved -20 gives dy
                    // -12.
                    int moved = this.initialTouchY - y;
                    if (Math.abs(moved) <= this.touchSlop) {
                        break;
                    }
                    // The slop is not scrolled: the list starts moving from where the finger left it.
                    dy = moved > 0 ? moved - this.touchSlop : moved + this.touchSlop;
                    setScrollState(1);
                }
                this.lastTouchY = y;
                float x = event.getX(index);
                // A stretched edge takes its share first; whatever is left scrolls, and anything
                // the scroll could not use stretches an edge.
                dy = releaseGlows(dy, x);
                int consumed = scrollStep(dy);
                pullGlows(dy - consumed, x);
                if (consumed != 0) {
                    // Once the list has moved, the parent may not take the gesture.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_UP:
                onPointerUp(event);
                break;
            case MotionEvent.ACTION_UP: {
                // Pixels per second, capped at maxFlingVelocity.
                this.velocityTracker.computeCurrentVelocity(1000, this.maxFlingVelocity);
                // Negated so that positive speed, like dy, heads toward later items; it must be
                // read before endTouch clears the tracker.
                int velocity = (int) -this.velocityTracker.getYVelocity(this.pointerId);
                endTouch();
                // Only a drag flings; a tap or slow release goes idle.
                if (this.scrollState == 1 && Math.abs(velocity) >= this.minFlingVelocity) {
                    this.viewFlinger.fling(velocity);
                } else {
                    setScrollState(0);
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
                cancelTouch();
                break;
            default:
                break;
        }
        return true;
    }

    public final void startTouch(MotionEvent event, int index) {
        this.pointerId = event.getPointerId(index);
        int y = (int) (event.getY(index) + 0.5f);
        this.initialTouchY = y;
        this.lastTouchY = y;
    }

    // When the finger driving the scroll lifts, another one takes over.
    public final void onPointerUp(MotionEvent event) {
        int index = event.getActionIndex();
        if (event.getPointerId(index) == this.pointerId) {
            // Another finger is still down, so the other of the first two indices takes over.
            startTouch(event, index == 0 ? 1 : 0);
        }
    }

    public final void endTouch() {
        if (this.velocityTracker != null) {
            this.velocityTracker.clear();
        }
        if (this.topGlow != null) {
            this.topGlow.onRelease();
        }
        if (this.bottomGlow != null) {
            this.bottomGlow.onRelease();
        }
        // Redrawn so released edges can recede.
        postInvalidateOnAnimation();
    }

    public final void cancelTouch() {
        endTouch();
        setScrollState(0);
    }

    public final EdgeEffect glow(boolean top) {
        EdgeEffect glow = top ? this.topGlow : this.bottomGlow;
        if (glow == null) {
            glow = EdgeEffectCompat.create(getContext(), null);
            if (top) {
                this.topGlow = glow;
            } else {
                this.bottomGlow = glow;
            }
            // A ViewGroup skips its own drawing by default, and draw() is where the edges are
            // painted.
            setWillNotDraw(false);
        }
        return glow;
    }

    /**
     * A drag of overscroll pixels past the top (negative) or the bottom (positive) stretches that
     * edge.
     */
    public final void pullGlows(int overscroll, float x) {
        int height = getHeight();
        if (overscroll == 0 || height == 0 || getOverScrollMode() == View.OVER_SCROLL_NEVER) {
            return;
        }
        // Where across the width the finger is, from 0 to 1, or the middle when the width is 0.
        float across = getWidth() == 0 ? 0.5f : x / getWidth();
        if (overscroll < 0) {
            // For example, -50 pixels on a 1000-pixel list pulls the top edge by 0.05.
            EdgeEffectCompat.onPull(glow(true), -overscroll / (float) height, across);
        } else {
            // The bottom edge is drawn rotated 180 degrees, so its horizontal position is
            // mirrored.
            EdgeEffectCompat.onPull(glow(false), overscroll / (float) height, 1.0f - across);
        }
        postInvalidateOnAnimation();
    }

    /**
     * A drag back from a stretched edge first lets the edge go. Returns the part of dy left to
     * scroll.
     */
    public final int releaseGlows(int dy, float x) {
        int height = getHeight();
        if (height == 0) {
            return dy;
        }
        float across = getWidth() == 0 ? 0.5f : x / getWidth();
        EdgeEffect top = this.topGlow;
        if (dy > 0 && top != null && EdgeEffectCompat.getDistance(top) != 0.0f) {
            // The pull is negative, so the edge shrinks; taken is the part in pixels, and no more
            // than dy is spent on it.
            int taken = Math.round(-EdgeEffectCompat.onPull(top, -dy / (float) height, across) * height);
            postInvalidateOnAnimation();
            return dy - Math.min(dy, taken);
        }
        EdgeEffect bottom = this.bottomGlow;
        if (dy < 0 && bottom != null && EdgeEffectCompat.getDistance(bottom) != 0.0f) {
            int taken = Math.round(EdgeEffectCompat.onPull(bottom, dy / (float) height, 1.0f - across) * height);
            postInvalidateOnAnimation();
            // Here both values are negative, so max keeps the spent part within dy.
            return dy - Math.max(dy, taken);
        }
        return dy;
    }

    // A fling stopped by an end hands its speed to that end's edge.
    public final void absorbGlows(int requested, int velocity) {
        if (getOverScrollMode() == View.OVER_SCROLL_NEVER) {
            return;
        }
        // A negative request ran into the top end.
        glow(requested < 0).onAbsorb(velocity);
        postInvalidateOnAnimation();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        boolean more = false;
        boolean clip = getClipToPadding();
        int width = getWidth() - (clip ? getPaddingLeft() + getPaddingRight() : 0);
        int height = getHeight() - (clip ? getPaddingTop() + getPaddingBottom() : 0);
        EdgeEffect top = this.topGlow;
        if (top != null && !top.isFinished()) {
            int saved = canvas.save();
            if (clip) {
                canvas.translate(getPaddingLeft(), getPaddingTop());
            }
            top.setSize(width, height);
            more = top.draw(canvas);
            canvas.restoreToCount(saved);
        }
        EdgeEffect bottom = this.bottomGlow;
        if (bottom != null && !bottom.isFinished()) {
            int saved = canvas.save();
            // The bottom edge is the top one turned upside down.
            canvas.rotate(180.0f);
            if (clip) {
                // This brings the rotated canvas back over the view, so the top edge lands at the
                // bottom.
                canvas.translate(-getWidth() + getPaddingRight(), -getHeight() + getPaddingBottom());
            } else {
                canvas.translate(-getWidth(), -getHeight());
            }
            bottom.setSize(width, height);
            more |= bottom.draw(canvas);
            canvas.restoreToCount(saved);
        }
        if (more) {
            // Redrawn until both edges have finished their animation.
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        setScrollState(0);
        this.viewFlinger.stop();
        if (this.itemAnimator != null) {
            this.itemAnimator.endAnimations();
        }
        removeCallbacks(this.updateRunner);
        removeCallbacks(this.animatorRunner);
        removeCallbacks(this.prefetchRunner);
        // Posted runners were removed, so the flag must be cleared or no animation could be posted
        // again.
        this.animating = false;
        // Until the next layout, updates request a layout instead of posting, and that layout runs
        // no animations.
        this.attached = false;
    }
}
