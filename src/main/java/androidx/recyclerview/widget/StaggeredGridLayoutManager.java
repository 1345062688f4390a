package androidx.recyclerview.widget;

import unnamed.AxisHelper;

/**
 * What SpanInfo reads of its layout: r measures along the scrolling axis, and w tells the spans
 * are filled from the end.
 */
public final class StaggeredGridLayoutManager {
    public AxisHelper primaryOrientation;
    /**
     * When true, the spans are filled from the end.
     */
    public boolean shouldReverseLayout;
}
