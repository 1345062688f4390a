package unnamed;

import java.util.List;

/**
 * A RenderItem with what was rendered for it ahead of its view: the spans of a text paragraph,
 * or the spans of each table cell row by row. Both are null for code and media items.
 */
public final class RenderedItem {
    public final RenderItem item;
    public final CharSequence text;
    public final List cells;

    /**
     * Stored as given: nothing here checks that text and cells fit the item's kind.
     */
    public RenderedItem(RenderItem item, CharSequence text, List cells) {
        this.item = item;
        this.text = text;
        this.cells = cells;
    }
}
