package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewPropertyAnimator;

/**
 * Ends one side of a change: kind 0 the old view's fade out, kind 1 the new view's fade in. The
 * view is left opaque and untranslated, and that side's holder is reported finished.
 */
public final class ChangeAnimatorListener extends AnimatorListenerAdapter {
    public final AnimationHost host;
    public final ChangeInfo change;
    public final ViewPropertyAnimator animation;
    public final View view;
    public final int kind;

    public ChangeAnimatorListener(AnimationHost host, ChangeInfo change, ViewPropertyAnimator animation, View view, int kind) {
        this.host = host;
        this.change = change;
        this.animation = animation;
        this.view = view;
        this.kind = kind;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        // Removed first, because the view's animator is reused and a later animation would
        // otherwise call this again.
        this.animation.setListener(null);
        View view = this.view;
        // Reset so a reused view does not keep the faded or shifted state.
        view.setAlpha(1.0f);
        view.setTranslationX(0.0f);
        view.setTranslationY(0.0f);
        ItemHolder holder = this.kind == 0 ? this.change.oldHolder : this.change.newHolder;
        // Removed before dispatch, so the host no longer counts the holder as changing once it is
        // told.
        this.host.changingHolders.remove(holder);
        this.host.dispatchAnimationFinished(holder);
    }
}
