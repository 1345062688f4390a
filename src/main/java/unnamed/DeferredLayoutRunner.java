/*
 * Posted work for a RecyclerView that holds only the target and a kind code. The kind 0 path
 * chooses between requesting a fresh layout, marking a layout as pending, and laying out at once,
 * based on the target's attach and deferral flags. The default path moves the animation host's
 * four pending lists into running batches. Removals start at once, and moves, changes and
 * additions are scheduled with postOnAnimationDelayed so that each phase begins after the phases
 * it waits for.
 */
package unnamed;

import android.view.View;
import android.view.ViewPropertyAnimator;

import java.util.ArrayList;

/**
 * Runnable whose kind picks the job. Kind 0 re-runs a deferred layout on the target, kind 2
 * prefetches the items a scroll is about to show. Any other
 * value starts the pending item animations of the target's animation host and then clears the
 * animating flag.
 */
public final class DeferredLayoutRunner implements Runnable {
   public final int kind;
   public final RecyclerView target;

   public DeferredLayoutRunner(RecyclerView target, int kind) {
      this.kind = kind;
      this.target = target;
   }

   @Override
   public final void run() {
      int kind = this.kind;
      RecyclerView target = this.target;
      switch (kind) {
         case 0:
            // Nothing is done when the view is detached or a layout is already requested.
            if (target.attached && !target.isLayoutRequested()) {
               if (!target.deferLayout) {
                  target.requestLayout();
                  return;
               }

               // While a layout pass is running, only the pending flag is set instead of starting
               // a nested layout.
               if (target.layoutInProgress) {
                  target.layoutPending = true;
                  return;
               }

               target.performLayout();
               return;
            }

            return;
         case 2:
            target.prefetchAdjacent();
            return;
         default:
            AnimatorBase animator = target.itemAnimator;
            if (animator != null) {
               AnimationHost host = (AnimationHost) animator;
               long duration = host.duration;
               ArrayList removals = host.pendingRemovals;
               boolean noRemovals = removals.isEmpty();
               ArrayList moves = host.pendingMoves;
               boolean noMoves = moves.isEmpty();
               ArrayList changes = host.pendingChanges;
               boolean noChanges = changes.isEmpty();
               ArrayList additions = host.pendingAdditions;
               boolean noAdditions = additions.isEmpty();
               // When all four lists are empty, no animation starts, but the animating flag below
               // is still cleared.
               if (!noRemovals || !noMoves || !noAdditions || !noChanges) {
                  int size = removals.size();
                  int i = 0;
                  while (i < size) {
                     Object item = removals.get(i);
                     i++;
                     ItemHolder holder = (ItemHolder) item;
                     View view = holder.view;
                     ViewPropertyAnimator viewAnimator = view.animate();
                     // Each holder is tracked in removeAnimations while its fade to alpha 0 runs.
                     // FadeAnimatorListener receives the host, holder, animator and view.
                     host.removeAnimations.add(holder);
                     viewAnimator.setDuration(duration).alpha(0.0F).setListener(new FadeAnimatorListener(host, holder, viewAnimator, view)).start();
                  }

                  removals.clear();
                  // Moves and changes start after the removals have finished.
                  if (!noMoves) {
                     // Pending moves are copied into a new batch and the pending list is cleared,
                     // so moves queued while this batch waits go into a separate batch.
                     ArrayList moveList = new ArrayList();
                     moveList.addAll(moves);
                     host.moveAnimations.add(moveList);
                     moves.clear();
                     AnimatorTask moveTask = new AnimatorTask(host, moveList, 0);
                     if (!noRemovals) {
                        // The first move's view serves only as the anchor for posting; the delay
                        // is the removal duration.
                        View moveView = ((ScrollState) moveList.get(0)).state.view;
                        ViewPosts.postOnAnimationDelayed(moveView, moveTask, duration);
                     } else {
                        moveTask.run();
                     }
                  }

                  if (!noChanges) {
                     ArrayList changeList = new ArrayList();
                     changeList.addAll(changes);
                     host.changeAnimations.add(changeList);
                     changes.clear();
                     AnimatorTask changeTask = new AnimatorTask(host, changeList, 1);
                     if (!noRemovals) {
                        View changeView = ((ChangeInfo) changeList.get(0)).oldHolder.view;
                        ViewPosts.postOnAnimationDelayed(changeView, changeTask, duration);
                     } else {
                        changeTask.run();
                     }
                  }

                  // Additions wait for the removals plus the longer of moves and changes.
                  if (!noAdditions) {
                     ArrayList additionList = new ArrayList();
                     additionList.addAll(additions);
                     host.addAnimations.add(additionList);
                     additions.clear();
                     AnimatorTask addTask = new AnimatorTask(host, additionList, 2);
                     // With no removal, move or change in this round, additions start at once.
                     if (noRemovals && noMoves && noChanges) {
                        addTask.run();
                     } else {
                        long removeDelay = noRemovals ? 0L : duration;
                        // Example: removals present with duration 120, pending moves with
                        // moveDuration 250, and no changes gives max(250, 0) + 120 = 370 ms.
                        long delay = Math.max(!noMoves ? host.moveDuration : 0L, !noChanges ? host.changeDuration : 0L) + removeDelay;
                        View addView = ((ItemHolder) additionList.get(0)).view;
                        ViewPosts.postOnAnimationDelayed(addView, addTask, delay);
                     }
                  }
               }
            }

            // Reached for every kind but 0 and 2, even with no host or no pending work.
            target.animating = false;
      }

   }
}
