/*
 * Runs one of four jobs chosen by kind. Kinds 0, 1 and 2 each take a batch list from an
 * AnimationHost and start a ViewPropertyAnimator per entry: moves that animate translation back to
 * zero, changes that cross-fade an old and a new view, and adds that fade a view in. Each
 * registers its holders in the host's moving, changing or adding list before starting, then
 * empties the batch and removes it from the host's matching pending list. Any other kind invokes a
 * Task and reposts itself on a LinearLayout.
 */
package unnamed;

import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.LinearLayout;

import java.util.ArrayList;

public final class AnimatorTask implements Runnable {

    /**
     * Selects the branch in run: 0 is move, 1 is change and 2 is add, while every other value,
     * including the 3 set by the layout constructor, runs the repeating-task branch.
     */
    public final int kind;
    /**
     * An AnimationHost for kinds 0 to 2 and a Task for the repeating branch; run casts it by kind,
     * so a mismatched kind throws ClassCastException.
     */
    public final Object owner;
    /**
     * The batch ArrayList for kinds 0 to 2, or the LinearLayout that the repeating branch posts
     * on.
     */
    public final Object payload;

    public AnimatorTask(AnimationHost animationHost, ArrayList movesList, int kind) {
        this.kind = kind;
        this.owner = animationHost;
        this.payload = movesList;
    }

    public AnimatorTask(LinearLayout loadingLayout, Task taskSource) {
        this.kind = 3;
        this.payload = loadingLayout;
        this.owner = taskSource;
    }

    @Override
    public final void run() {
        int i = 0;
        switch (kind) {
            case 0:
                AnimationHost host = (AnimationHost)owner;
                ArrayList list = (ArrayList)payload;
                int size = list.size();
                while (i < size) {
                    Object o = list.get(i);
                    i++;
                    ScrollState move = (ScrollState)o;
                    ItemHolder holder = move.state;
                    int fromX = move.firstVisible;
                    int fromY = move.lastVisible;
                    int toX = move.top;
                    int toY = move.bottom;
                    host.getClass();
                    View view = holder.view;
                    int deltaX = toX - fromX;
                    int deltaY = toY - fromY;
                    // Only an axis that actually moves gets a translation target of 0; for example
                    // fromX 10 and toX 40 give deltaX 30 and animate X, while an axis with delta 0
                    // is left untouched.
                    if (deltaX != 0) view.animate().translationX(0.0f);
                    if (deltaY != 0) view.animate().translationY(0.0f);
                    ViewPropertyAnimator animation = view.animate();
                    host.movingHolders.add(holder);
                    // The holder is recorded in movingHolders before the animation starts, and the
                    // listener is given both deltas, the view and the animator.
                    animation.setDuration(host.moveDuration).setListener(new MoveAnimatorListener(host, holder, deltaX, view, deltaY, animation)).start();
                }
                // Once every entry has started, the batch is emptied and dropped from moveAnimations
                // so it does not play again.
                list.clear();
                host.moveAnimations.remove(list);
                return;

            case 1:
                AnimationHost host2 = (AnimationHost)owner;
                ArrayList changes = (ArrayList)payload;
                int size2 = changes.size();
                while (i < size2) {
                    Object o = changes.get(i);
                    i++;
                    ChangeInfo change = (ChangeInfo)o;
                    ArrayList changing = host2.changingHolders;
                    long duration = host2.changeDuration;
                    ItemHolder oldState = change.oldHolder;
                    // Either holder of a change may be null, and a null holder or view skips that
                    // half of the cross-fade.
                    View oldView = oldState == null ? null : oldState.view;
                    ItemHolder newState = change.newHolder;
                    View newView = newState == null ? null : newState.view;
                    if (oldView != null) {
                        ViewPropertyAnimator oldAnimObj = oldView.animate().setDuration(duration);
                        changing.add(change.oldHolder);
                        // The old view slides by the change's offset, so fromX 0 and toX 120 give
                        // translationX 120, while fading to alpha 0; its listener is built with
                        // flag 0.
                        oldAnimObj.translationX(change.toX - change.fromX);
                        oldAnimObj.translationY(change.toY - change.fromY);
                        oldAnimObj.alpha(0.0f).setListener(new ChangeAnimatorListener(host2, change, oldAnimObj, oldView, 0)).start();
                    }
                    if (newView != null) {
                        ViewPropertyAnimator newAnimObj = newView.animate();
                        changing.add(change.newHolder);
                        // The new view returns to translation 0 and alpha 1 over the same
                        // duration, and its listener is built with flag 1 instead of 0.
                        newAnimObj.translationX(0.0f).translationY(0.0f).setDuration(duration).alpha(1.0f).setListener(new ChangeAnimatorListener(host2, change, newAnimObj, newView, 1)).start();
                    }
                }
                changes.clear();
                host2.changeAnimations.remove(changes);
                return;

            case 2:
                AnimationHost host3 = (AnimationHost)owner;
                ArrayList items = (ArrayList)payload;
                int size3 = items.size();
                while (i < size3) {
                    Object o = items.get(i);
                    i++;
                    ItemHolder viewHolder = (ItemHolder)o;
                    host3.getClass();
                    View view2 = viewHolder.view;
                    ViewPropertyAnimator animation2 = view2.animate();
                    host3.addingHolders.add(viewHolder);
                    // Fades the added view to full opacity over addDuration; the holder is already
                    // in addingHolders when the animation starts.
                    animation2.alpha(1.0f).setDuration(host3.addDuration).setListener(new FadeAnimatorListener(host3, viewHolder, view2, animation2)).start();
                }
                items.clear();
                host3.addAnimations.remove(items);
                return;

            default:
                // Repeats the task every second while the layout stays attached.
                LinearLayout layout = (LinearLayout)payload;
                // The attachment check comes before invoke, so once the layout is detached the
                // task is neither run nor reposted and the loop ends; while attached, each pass
                // schedules the next one 1000 ms later.
                if (layout.isAttachedToWindow()) {
                    ((Task)owner).invoke();
                    layout.postDelayed(this, 1000L);
                }
        }
    }
}
