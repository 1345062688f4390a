/*
 * Wraps EdgeEffect calls that newer platform versions add, falling back to older calls or defaults
 * when the newer call throws.
 */
package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EdgeEffect;

abstract public class EdgeEffectCompat {
    /**
     * Tries the attribute-set constructor first; on failure the effect is built from the context
     * alone.
     */
    public static EdgeEffect create(Context context, AttributeSet attributeSet) {
        try {
            return new EdgeEffect(context, attributeSet);
        } catch (Throwable th) {
            return new EdgeEffect(context);
        }
    }

    /**
     * Returns 0 when the distance query is unavailable.
     */
    public static float getDistance(EdgeEffect edgeEffect) {
        try {
            return edgeEffect.getDistance();
        } catch (Throwable th) {
            return 0.0f;
        }
    }

    /**
     * Returns the distance consumed by the pull; the older onPull fallback reports 0.
     */
    public static float onPull(EdgeEffect edgeEffect, float deltaDistance, float displacement) {
        try {
            return edgeEffect.onPullDistance(deltaDistance, displacement);
        } catch (Throwable th) {
            edgeEffect.onPull(deltaDistance, displacement);
            return 0.0f;
        }
    }
}
