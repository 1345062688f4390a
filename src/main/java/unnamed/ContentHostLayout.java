package unnamed;

import android.view.View;
import android.widget.FrameLayout;

import pro.fennovio.MainActivity;

/**
 * Hosts one child view for a ChatRow. key and revision remember the row key and revision last
 * applied.
 */
public final class ContentHostLayout extends FrameLayout {
    public String key;
    public String revision;

    public ContentHostLayout(MainActivity activity) {
        super(activity);
    }

    public final void setContent(ChatRow row) {
        String revision = row.revision;
        String rowKey = row.key;
        // Same key and same revision means nothing to do.
        if (ChatUtilsKt.areEqual(this.key, rowKey) && ChatUtilsKt.areEqual(this.revision, revision)) {
            return;
        }
        View childAt = getChildAt(0);
        Function1 update;
        // Reuse the current child when the key is unchanged and the row can update it in place
        if (!ChatUtilsKt.areEqual(this.key, rowKey) || childAt == null || (update = row.update) == null
                || !((Boolean) update.invoke(childAt))) {
            removeAllViews();
            // Otherwise the children are replaced with a fresh view from the row's factory.
            addView((View) row.create.invoke());
        }
        // Recorded after either path, so the next call can skip an unchanged row.
        this.key = rowKey;
        this.revision = revision;
    }
}
