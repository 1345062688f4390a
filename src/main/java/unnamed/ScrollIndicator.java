package unnamed;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * The thumb and track a host view draws as its scroll indicator; AlphaUpdateListener fades both.
 */
public final class ScrollIndicator {
    public final Drawable thumbDrawable;
    public final Drawable trackDrawable;
    public final View hostView;

    /**
     * Holds the three references unchanged for its lifetime; nothing here checks them for null.
     */
    public ScrollIndicator(View hostView, Drawable thumbDrawable, Drawable trackDrawable) {
        this.hostView = hostView;
        this.thumbDrawable = thumbDrawable;
        this.trackDrawable = trackDrawable;
    }
}
