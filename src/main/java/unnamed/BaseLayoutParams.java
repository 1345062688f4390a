package unnamed;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * Layout params of the list's children: the margins, the holder the child shows, and the space
 * decorations take around it. needsUpdate asks for that space to be worked out again.
 */
public class BaseLayoutParams extends ViewGroup.MarginLayoutParams {
    public ItemHolder holder;
    /**
     * Final, so the same Rect is updated in place and never replaced.
     */
    public final Rect decorInsets = new Rect();
    /**
     * Starts true so a new child's insets are worked out before they are first used.
     */
    public boolean needsUpdate = true;

    public BaseLayoutParams(int width, int height) {
        super(width, height);
    }

    public BaseLayoutParams(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseLayoutParams(ViewGroup.LayoutParams params) {
        super(params);
    }

    public BaseLayoutParams(ViewGroup.MarginLayoutParams params) {
        super(params);
    }
}
