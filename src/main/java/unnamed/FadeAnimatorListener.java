package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewPropertyAnimator;

/**
 * kind 0 ends a removal's fade out, kind 1 an addition's fade in; the constructor's argument order
 * picks the kind. Either way the view ends at full alpha and the holder is reported finished.
 */
public final class FadeAnimatorListener extends AnimatorListenerAdapter {
    public final int kind;
    public final AnimationHost host;
    public final ItemHolder holder;
    public final ViewPropertyAnimator animation;
    public final View view;

    // The removal's listener.
    public FadeAnimatorListener(AnimationHost host, ItemHolder holder, ViewPropertyAnimator animation, View view) {
        this.kind = 0;
        this.host = host;
        this.holder = holder;
        this.animation = animation;
        this.view = view;
    }

    // The addition's listener.
    public FadeAnimatorListener(AnimationHost host, ItemHolder holder, View view, ViewPropertyAnimator animation) {
        this.kind = 1;
        this.host = host;
        this.holder = holder;
        this.animation = animation;
        this.view = view;
    }

    /**
     * A cancelled animation still gets onAnimationEnd afterwards, so both kinds are cleaned up and
     * reported there too.
     */
    @Override
    public final void onAnimationCancel(Animator animator) {
        // An addition cut short still shows its view.
        if (this.kind == 1) {
            this.view.setAlpha(1.0f);
        }
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        // The view's animator is reused, so the listener is cleared first. Otherwise a later
        // animation on the same view would run this again.
        this.animation.setListener(null);
        switch (this.kind) {
            case 0:
                // The removed view is made opaque again for whoever reuses it.
                this.view.setAlpha(1.0f);
                this.host.removeAnimations.remove(this.holder);
                break;
            default:
                this.host.addingHolders.remove(this.holder);
                break;
        }
        // Reported only after the holder has left its pending set.
        this.host.dispatchAnimationFinished(this.holder);
    }
}
