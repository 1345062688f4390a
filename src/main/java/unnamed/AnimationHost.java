package unnamed;

import android.view.View;

import java.util.ArrayList;

/**
 * The list's item animator. Items are queued by kind (pendingRemovals, pendingMoves,
 * pendingChanges, pendingAdditions) as a layout reports them; DeferredLayoutRunner then starts them
 * on the next frame, removals first, moves and changes after the removals, additions last. Batches
 * waiting for their turn sit in moveAnimations, changeAnimations and addAnimations; holders whose
 * animation runs sit in removeAnimations, movingHolders, changingHolders and addingHolders.
 * Durations are in milliseconds; duration is the removal's.
 */
public final class AnimationHost extends AnimatorBase {
    public long duration = 120L;
    public long addDuration = 120L;
    public long moveDuration = 250L;
    public long changeDuration = 250L;
    public final ArrayList pendingRemovals = new ArrayList();
    public final ArrayList pendingAdditions = new ArrayList();
    public final ArrayList pendingMoves = new ArrayList();
    public final ArrayList pendingChanges = new ArrayList();
    public final ArrayList moveAnimations = new ArrayList();
    public final ArrayList changeAnimations = new ArrayList();
    public final ArrayList addAnimations = new ArrayList();
    public final ArrayList removeAnimations = new ArrayList();
    public final ArrayList movingHolders = new ArrayList();
    public final ArrayList changingHolders = new ArrayList();
    public final ArrayList addingHolders = new ArrayList();

    /**
     * Queues a slide from (fromX, fromY) to (toX, toY), where the view is laid out already: it is
     * drawn back at the old place until the move runs. A move already under way starts from where
     * the view is drawn. Returns false, finishing at once, when there is nothing to move.
     */
    public final boolean animateMove(ItemHolder holder, int fromX, int fromY, int toX, int toY) {
        View view = holder.view;
        // Includes any translation still applied, so a move already under way starts where the
        // view is drawn: fromX 100 with translationX -30 gives startX 70.
        int startX = fromX + (int) view.getTranslationX();
        int startY = fromY + (int) view.getTranslationY();
        // The translation must be read before this call, because ending the holder's queued moves
        // resets it to 0.
        cancelAnimation(holder);
        int deltaX = toX - startX;
        int deltaY = toY - startY;
        if (deltaX == 0 && deltaY == 0) {
            // Nothing to animate, so the holder is reported finished at once.
            dispatchAnimationFinished(holder);
            return false;
        }
        // Offsets the view back by the distance still to travel: startX 70 and toX 100 give deltaX
        // 30 and translationX -30. The running move then takes it to 0.
        if (deltaX != 0) {
            view.setTranslationX(-deltaX);
        }
        if (deltaY != 0) {
            view.setTranslationY(-deltaY);
        }
        // firstVisible and lastVisible hold the start point; top and bottom hold the target.
        ScrollState move = new ScrollState();
        move.state = holder;
        move.firstVisible = startX;
        move.lastVisible = startY;
        move.top = toX;
        move.bottom = toY;
        this.pendingMoves.add(move);
        return true;
    }

    /**
     * Queues a cross-fade from oldHolder's view, left where it is drawn, to newHolder's view, which
     * starts transparent at the old place. The same holder on both sides is a move.
     */
    public final boolean animateChange(ItemHolder oldHolder, ItemHolder newHolder, int fromX, int fromY, int toX, int toY) {
        if (oldHolder == newHolder) {
            return animateMove(oldHolder, fromX, fromY, toX, toY);
        }
        View oldView = oldHolder.view;
        // Translation and alpha are read before cancelAnimation, which can reset them. They are
        // put back afterwards so the fade-out starts from what is on screen.
        float translationX = oldView.getTranslationX();
        float translationY = oldView.getTranslationY();
        float alpha = oldView.getAlpha();
        cancelAnimation(oldHolder);
        oldView.setTranslationX(translationX);
        oldView.setTranslationY(translationY);
        oldView.setAlpha(alpha);
        // newHolder may be null. The change then has only an old side to fade out.
        if (newHolder != null) {
            cancelAnimation(newHolder);
            View newView = newHolder.view;
            // Draws the new view where the old one is drawn: fromX 0, toX 100 and translationX 10
            // give -90, so the view laid out at 100 appears at 10.
            newView.setTranslationX(-(toX - fromX - translationX));
            newView.setTranslationY(-(toY - fromY - translationY));
            newView.setAlpha(0.0f);
        }
        this.pendingChanges.add(new ChangeInfo(oldHolder, newHolder, fromX, fromY, toX, toY));
        return true;
    }

    /**
     * Ends every animation of the holder, running or queued, leaving its view at the end state:
     * full alpha, no translation. Each one ended reports the holder finished.
     */
    public final void cancelAnimation(ItemHolder holder) {
        View view = holder.view;
        // A running animation ends through its listener.
        view.animate().cancel();
        endMoves(this.pendingMoves, holder);
        endChanges(this.pendingChanges, holder);
        if (this.pendingRemovals.remove(holder)) {
            view.setAlpha(1.0f);
            dispatchAnimationFinished(holder);
        }
        if (this.pendingAdditions.remove(holder)) {
            view.setAlpha(1.0f);
            dispatchAnimationFinished(holder);
        }
        // Walks backwards so that removing an emptied batch does not shift batches not yet
        // visited.
        for (int i = this.moveAnimations.size() - 1; i >= 0; i--) {
            ArrayList batch = (ArrayList) this.moveAnimations.get(i);
            endMoves(batch, holder);
            if (batch.isEmpty()) {
                this.moveAnimations.remove(i);
            }
        }
        for (int i = this.changeAnimations.size() - 1; i >= 0; i--) {
            ArrayList batch = (ArrayList) this.changeAnimations.get(i);
            endChanges(batch, holder);
            if (batch.isEmpty()) {
                this.changeAnimations.remove(i);
            }
        }
        for (int i = this.addAnimations.size() - 1; i >= 0; i--) {
            ArrayList batch = (ArrayList) this.addAnimations.get(i);
            // Additions only touch alpha, so resetting alpha is enough to end one.
            if (batch.remove(holder)) {
                view.setAlpha(1.0f);
                dispatchAnimationFinished(holder);
                if (batch.isEmpty()) {
                    this.addAnimations.remove(i);
                }
            }
        }
    }

    // Drops the holder's queued moves, taking its view to the end of the move.
    public final void endMoves(ArrayList moves, ItemHolder holder) {
        for (int i = moves.size() - 1; i >= 0; i--) {
            ScrollState move = (ScrollState) moves.get(i);
            // A null holder matches every move, which is how endAnimations ends them all.
            if (holder == null || move.state == holder) {
                View view = move.state.view;
                view.setTranslationX(0.0f);
                view.setTranslationY(0.0f);
                moves.remove(i);
                dispatchAnimationFinished(move.state);
            }
        }
    }

    // Drops the holder's side of queued changes (both sides for a null holder), taking each view to
    // the end state; a change with no side left is dropped.
    public final void endChanges(ArrayList changes, ItemHolder holder) {
        for (int i = changes.size() - 1; i >= 0; i--) {
            ChangeInfo change = (ChangeInfo) changes.get(i);
            ItemHolder oldHolder = change.oldHolder;
            if (oldHolder != null && (holder == null || oldHolder == holder)) {
                change.oldHolder = null;
                endChangeView(oldHolder);
            }
            ItemHolder newHolder = change.newHolder;
            if (newHolder != null && (holder == null || newHolder == holder)) {
                change.newHolder = null;
                endChangeView(newHolder);
            }
            if (change.oldHolder == null && change.newHolder == null) {
                changes.remove(i);
            }
        }
    }

    /**
     * Ends one side of a change at full alpha with no translation, and reports it finished.
     */
    public final void endChangeView(ItemHolder holder) {
        View view = holder.view;
        view.setAlpha(1.0f);
        view.setTranslationX(0.0f);
        view.setTranslationY(0.0f);
        dispatchAnimationFinished(holder);
    }

    @Override
    public final void endAnimations() {
        // Queued work never starts: each view is put at its end state.
        endMoves(this.pendingMoves, null);
        for (int i = this.pendingRemovals.size() - 1; i >= 0; i--) {
            ItemHolder holder = (ItemHolder) this.pendingRemovals.remove(i);
            dispatchAnimationFinished(holder);
        }
        for (int i = this.pendingAdditions.size() - 1; i >= 0; i--) {
            ItemHolder holder = (ItemHolder) this.pendingAdditions.remove(i);
            holder.view.setAlpha(1.0f);
            dispatchAnimationFinished(holder);
        }
        endChanges(this.pendingChanges, null);
        for (int i = this.moveAnimations.size() - 1; i >= 0; i--) {
            // Each batch is taken out of the list before its moves are ended, so the list ends up
            // empty.
            endMoves((ArrayList) this.moveAnimations.remove(i), null);
        }
        for (int i = this.changeAnimations.size() - 1; i >= 0; i--) {
            endChanges((ArrayList) this.changeAnimations.remove(i), null);
        }
        for (int i = this.addAnimations.size() - 1; i >= 0; i--) {
            ArrayList batch = (ArrayList) this.addAnimations.remove(i);
            for (int j = batch.size() - 1; j >= 0; j--) {
                ItemHolder holder = (ItemHolder) batch.remove(j);
                holder.view.setAlpha(1.0f);
                dispatchAnimationFinished(holder);
            }
        }
        // Running animations are cancelled; their listeners finish them.
        cancelAll(this.removeAnimations);
        cancelAll(this.movingHolders);
        cancelAll(this.changingHolders);
        cancelAll(this.addingHolders);
    }

    /**
     * Cancels only. The listeners of the running animations report the holders finished.
     */
    public final void cancelAll(ArrayList holders) {
        for (int i = holders.size() - 1; i >= 0; i--) {
            ((ItemHolder) holders.get(i)).view.animate().cancel();
        }
    }
}
