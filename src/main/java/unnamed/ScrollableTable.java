package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.List;

import pro.fennovio.MainActivity;

/**
 * Horizontally scrolling frame of a markdown table. Every cell takes its column's width, so the
 * columns line up across rows; a table narrower than the frame shares the spare width out evenly
 * between its columns.
 */
public final class ScrollableTable extends HorizontalScrollView {
    public final MainActivity activity;
    public final int columnCount;
    public final int[] columnWidths;
    public final List rows;
    public final LinearLayout table;

    public ScrollableTable(MainActivity activity, int columnCount, int[] columnWidths, List rows, LinearLayout table) {
        super(activity);
        this.activity = activity;
        this.columnCount = columnCount;
        this.columnWidths = columnWidths;
        this.rows = rows;
        this.table = table;
        // Called with 0 first, so every cell starts at its bare column width before any measure
        // pass.
        applyColumnWidths(0);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An unspecified width has no spare room to share.
        int available = View.MeasureSpec.getMode(widthMeasureSpec) == View.MeasureSpec.UNSPECIFIED ? 0
                : View.MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        // Must run before super.onMeasure, which measures the cells with the widths written here.
        applyColumnWidths(available);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Sets each cell's layout width to its column width plus an even share of what the frame has
     * beyond the table's own width (the 1 dp gaps and the table padding included).
     */
    public final void applyColumnWidths(int available) {
        int natural = this.table.getPaddingLeft() + this.table.getPaddingRight();
        int gap = ViewFactory.dp(this.activity, 1);
        // Every column adds one 1 dp gap, so the natural width counts one gap per column.
        for (int column = 0; column < this.columnCount; column++) {
            natural += this.columnWidths[column] + gap;
        }
        // The columnCount check avoids a division by zero. Example: three 100 px columns, 1 dp = 2
        // px, no padding: natural = 306; available 400 gives extra = 94 / 3 = 31, so each cell
        // gets 131 px and 1 px stays unused.
        int extra = (this.columnCount > 0 && available > natural) ? (available - natural) / this.columnCount : 0;
        for (Object row : this.rows) {
            List cells = (List) row;
            // Short rows are sized as far as their cells go; cells past columnCount keep their
            // widths.
            int count = Math.min(cells.size(), this.columnCount);
            for (int column = 0; column < count; column++) {
                // Written straight into the params, ahead of the children's measure in this pass.
                ViewGroup.LayoutParams params = ((View) cells.get(column)).getLayoutParams();
                // Cells without layout params yet are skipped.
                if (params != null) {
                    params.width = this.columnWidths[column] + extra;
                }
            }
        }
    }
}
