package unnamed;

import android.widget.EdgeEffect;

/**
 * The stretch-distance calls of API 31; callers check the level first.
 */
public abstract class EdgeEffectApi31 {

    /**
     * These methods only exist from API 31, so calling them lower fails with NoSuchMethodError.
     */
    public static float getDistance(EdgeEffect edgeEffect) {
        return edgeEffect.getDistance();
    }

    public static float onPullDistance(EdgeEffect edgeEffect, float deltaDistance, float displacement) {
        return edgeEffect.onPullDistance(deltaDistance, displacement);
    }
}
