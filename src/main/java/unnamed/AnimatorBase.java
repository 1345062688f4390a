package unnamed;

/**
 * Animates items as the list changes. owner is the list it works for; each holder it animates is
 * handed back through dispatchAnimationFinished once its animation is over.
 */
public abstract class AnimatorBase {
    public RecyclerView owner;

    /**
     * Ends every pending and running animation at once, leaving each view where it would end.
     */
    public abstract void endAnimations();

    /**
     * With no owner attached, the finish reaches nobody.
     */
    public final void dispatchAnimationFinished(ItemHolder holder) {
        RecyclerView owner = this.owner;
        if (owner != null) {
            owner.onAnimationFinished(holder);
        }
    }
}
