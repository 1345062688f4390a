package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewPropertyAnimator;

/**
 * Ends a move: a cancelled move leaves no translation behind on the axes it used, and either way
 * the holder leaves movingHolders and is reported finished.
 */
public final class MoveAnimatorListener extends AnimatorListenerAdapter {
    public final AnimationHost host;
    public final ItemHolder holder;
    public final int deltaX;
    public final View view;
    public final int deltaY;
    public final ViewPropertyAnimator animation;

    public MoveAnimatorListener(AnimationHost host, ItemHolder holder, int deltaX, View view, int deltaY, ViewPropertyAnimator animation) {
        this.host = host;
        this.holder = holder;
        this.deltaX = deltaX;
        this.view = view;
        this.deltaY = deltaY;
        this.animation = animation;
    }

    @Override
    public final void onAnimationCancel(Animator animator) {
        // Only the axes the move used are reset, so a translation on the other axis is kept.
        if (this.deltaX != 0) {
            this.view.setTranslationX(0.0f);
        }
        if (this.deltaY != 0) {
            this.view.setTranslationY(0.0f);
        }
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        // Unhooked first, as a view's ViewPropertyAnimator is reused and would call this listener
        // again on its next animation.
        this.animation.setListener(null);
        this.host.movingHolders.remove(this.holder);
        // onAnimationEnd also follows a cancel, so every move, cancelled or not, is reported here
        // once.
        this.host.dispatchAnimationFinished(this.holder);
    }
}
