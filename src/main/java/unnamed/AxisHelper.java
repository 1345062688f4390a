package unnamed;

import android.view.View;

/**
 * Orientation 0 measures along the x axis using left and right. Any other value uses top and
 * bottom.
 */
public final class AxisHelper {
    public final int orientation;
    public final ListLayoutManager layoutManager;

    public AxisHelper(ListLayoutManager layoutManager, int orientation) {
        this.orientation = orientation;
        this.layoutManager = layoutManager;
    }

    /**
     * The end includes the decoration inset and the margin. For example, right 200, inset 4 and
     * margin 8 give 212.
     */
    public final int getDecoratedEnd(View view) {
        switch (this.orientation) {
            case 0:
                // The cast requires BaseLayoutParams. Views with other layout params throw
                // ClassCastException.
                BaseLayoutParams p = (BaseLayoutParams) view.getLayoutParams();
                return ((BaseLayoutParams) view.getLayoutParams()).decorInsets.right + view.getRight() + p.rightMargin;
            default:
                BaseLayoutParams p2 = (BaseLayoutParams) view.getLayoutParams();
                return ((BaseLayoutParams) view.getLayoutParams()).decorInsets.bottom
                        + view.getBottom()
                        + p2.bottomMargin;
        }
    }

    /**
     * The start moves back past the inset and the margin. For example, left 20, inset 4 and margin
     * 8 give 8.
     */
    public final int getDecoratedStart(View view) {
        switch (this.orientation) {
            case 0:
                BaseLayoutParams p = (BaseLayoutParams) view.getLayoutParams();
                return (view.getLeft() - ((BaseLayoutParams) view.getLayoutParams()).decorInsets.left)
                        - p.leftMargin;
            default:
                BaseLayoutParams p2 = (BaseLayoutParams) view.getLayoutParams();
                return (view.getTop() - ((BaseLayoutParams) view.getLayoutParams()).decorInsets.top)
                        - p2.topMargin;
        }
    }

    /**
     * The end of the usable area. For example, width 1080 with right padding 16 gives 1064.
     */
    public final int getEndAfterPadding() {
        ListLayoutManager layoutManager = this.layoutManager;
        int size;
        int padding;
        switch (this.orientation) {
            case 0:
                // Reads the manager's mWidth and mHeight rather than measuring a view.
                size = layoutManager.mWidth;
                padding = layoutManager.getPaddingRight();
                break;
            default:
                size = layoutManager.mHeight;
                padding = layoutManager.getPaddingBottom();
                break;
        }

        // Padding larger than the size gives a negative end.
        return size - padding;
    }

    /**
     * The length of the usable area: the end after padding less the start after padding.
     */
    public final int getTotalSpace() {
        // For example, height 1920 with top padding 24 and bottom padding 48 gives 1872 - 24 =
        // 1848.
        return getEndAfterPadding() - getStartAfterPadding();
    }

    /**
     * The start of the usable area is the leading padding alone.
     */
    public final int getStartAfterPadding() {
        // For example, top padding 24 gives a start of 24 on the vertical axis.
        switch (this.orientation) {
            case 0:
                return this.layoutManager.getPaddingLeft();
            default:
                return this.layoutManager.getPaddingTop();
        }
    }
}
