/*
 * Renders a markdown string as a vertical stack of child views: fenced code blocks, pipe tables,
 * paragraphs of text and, when allowed, media items. setMarkdown first turns the text into a list
 * of RenderItems, each with a key built from its kind and content, then turns each into a
 * RenderedItem, reusing the one cached under the same key from the previous call so only new
 * content goes through renderMarkdown. It then keeps the child views of the leading items whose
 * keys match the previous list, removes the remaining children and builds views for the rest.
 * renderedItems and renderedByKey carry this state from one call to the next.
 */
package unnamed;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import pro.fennovio.MainActivity;

public final class MarkdownView extends LinearLayout {
    /**
     * Supplies the context, theme colors, session font scale and link handling for every view
     * built here.
     */
    public final MainActivity activity;
    /**
     * When false, media found by parseImageMarkdown is left out of the item list.
     */
    public final boolean allowMedia;
    /**
     * Last text passed to setMarkdown; null until the first call, so the first call always
     * renders.
     */
    public String markdown;
    /**
     * RenderItems of the last render in child-view order; exactly one child view is added per
     * item, which the prefix comparison in setMarkdown depends on.
     */
    public List renderedItems;
    /**
     * Key to RenderedItem from the last render, used as a cache so unchanged blocks skip markdown
     * rendering; it is replaced as a whole on each render, so it only holds keys of the current
     * content.
     */
    public Map renderedByKey;

    /**
     * Starts with an empty item list and cache so nothing matches on the first render; width fills
     * the parent (-1) and height wraps content (-2).
     */
    public MarkdownView(MainActivity activity, boolean allowMedia) {
        super(activity);
        this.activity = activity;
        this.allowMedia = allowMedia;
        this.renderedItems = EmptyList.INSTANCE;
        this.renderedByKey = EmptyMap.INSTANCE;
        this.setOrientation(LinearLayout.VERTICAL);
        this.setLayoutParams(
                new LinearLayout.LayoutParams(-1, -2)
        );
    }

    public final void setMarkdown(String text) {
        // Throws NullPointerException for a null text before any state changes.
        text.getClass();
        // Same text as last time: the views already match it, so nothing is rebuilt.
        if (text.equals(markdown)) {
            return;
        }

        markdown = text;
        BlockListBuilder items = new BlockListBuilder(10);
        // Blocks come back in document order; a non-null language marks a fenced code block, and
        // anything else is plain markdown that may hold tables and media.
        List blocks = ChatUi.splitCodeFences(text);
        int blocksSize = blocks.size();
        int idx = 0;
        while (idx < blocksSize) {
            Object blockObj = blocks.get(idx);
            idx += 1;
            RawBlock block = (RawBlock) blockObj;

            String blockText;
            String language = block.language;
            if (language != null) {
                String blockLang = block.language;
                blockText = block.text;
                // The key holds both language and body, so a code block is reused only when both
                // are unchanged.
                items.add(
                        new RenderItem(
                                new StringBuilder()
                                        .append("code:")
                                        .append(blockLang)
                                        .append(":")
                                        .append(blockText)
                                        .toString(),
                                blockText,
                                blockLang,
                                null,
                                null,
                                24
                        )
                );
            } else {
                // The image markdown is split off into a media list; only the remaining text goes
                // through table and paragraph parsing, and the media items are appended after that
                // text.
                MarkdownSection imageSection = ChatUtilsKt.parseImageMarkdown(block.text);
                String sectionText = imageSection.text;
                sectionText.getClass();
                List lines = StringUtils.lines(sectionText);
                ArrayList segments = new ArrayList();
                ArrayList pendingText = new ArrayList();

                // Walks the lines; a line that starts a table consumes the whole table and jumps
                // past it, and any other line goes to pendingText.
                int lineIdx = 0;
                while (lineIdx < lines.size()) {
                    ArrayList headerCells = ViewFactory.splitPipeDelimited((String) lines.get(lineIdx));
                    int nextLineIdx = lineIdx + 1;
                    List nextCells;
                    if (nextLineIdx < lines.size()) {
                        nextCells = ViewFactory.splitPipeDelimited((String) lines.get(nextLineIdx));
                    } else {
                        nextCells = (List) EmptyList.INSTANCE;
                    }

                    // A table candidate needs a '|' in this line and a next line with the same,
                    // non-zero number of cells, e.g. "| a | b |" followed by "|:---|---:|" when
                    // splitPipeDelimited yields two cells for each.
                    if (StringUtils.contains((CharSequence) lines.get(lineIdx), '|')
                            && nextCells.size() == headerCells.size()
                            && !nextCells.isEmpty()) {
                        // A table starts when the next line holds only divider cells like ":---:"
                        boolean isDivider;
                        if (!nextCells.isEmpty()) {
                            // isDivider ends true only if every next-line cell matches :?-{3,}:?,
                            // so "---", ":---", "---:" and ":----:" qualify while "--" or ":-:" do
                            // not; on the first mismatch the header line falls through and is kept
                            // as text.
                            Iterator cellIter = nextCells.iterator();
                            do {
                                if (!cellIter.hasNext()) {
                                    isDivider = true;
                                    break;
                                }
                                Object cellObj = cellIter.next();
                                Pattern dashPattern = Pattern.compile(":?-{3,}:?");
                                dashPattern.getClass();
                                String cellChars = (String) cellObj;
                                Matcher matcher = dashPattern.matcher(cellChars);
                                if (!matcher.matches()) {
                                    isDivider = false;
                                    break;
                                }
                            } while (true);
                        } else {
                            isDivider = true;
                        }

                        if (isDivider) {
                            // Text collected so far is flushed first so it stays ahead of the
                            // table in segments.
                            ViewFactory.flushTextBuffer(pendingText, segments);
                            // Row 0 is the header; body rows start after the divider line and run
                            // until a blank line, the end of the section, or a line without '|'.
                            ArrayList tableRows = new ArrayList(new ArrayCollection(new List[]{headerCells}, true));
                            int rowIdx = lineIdx + 2;
                            while (rowIdx < lines.size()
                                    && !StringUtils.isBlank((CharSequence) lines.get(rowIdx))
                                    && StringUtils.contains((CharSequence) lines.get(rowIdx), '|')) {
                                ArrayList row = ViewFactory.splitPipeDelimited((String) lines.get(rowIdx));
                                // Each body row is padded with "" or cut to the header's width, so
                                // with a three-cell header a row giving ["x"] becomes ["x", "",
                                // ""], and every row has as many cells as there are alignments.
                                int headerSize = headerCells.size();
                                ArrayList normalized = new ArrayList(headerSize);
                                int nextRowIdx = rowIdx + 1;
                                int col = 0;
                                for (int size = headerSize; col < size; col++) {
                                    String cellValue;
                                    if (col >= 0 && col < row.size()) {
                                        cellValue = (String) row.get(col);
                                    } else {
                                        cellValue = "";
                                    }
                                    normalized.add(cellValue);
                                }
                                tableRows.add(normalized);
                                rowIdx = nextRowIdx;
                            }

                            // Alignment: 1 = center (":---:"), 2 = end ("---:"), 0 = start
                            ArrayList aligns = new ArrayList(CollectionUtils.sizeOrDefault(nextCells));
                            for (String alignString : (Iterable<String>) nextCells) {
                                boolean startsWithColon;
                                alignString.getClass();
                                if (alignString.length() > 0
                                        && ChatLayouts.charsEqualIgnoreCase(alignString.charAt(0), ':', false)) {
                                    startsWithColon = true;
                                } else {
                                    startsWithColon = false;
                                }

                                int alignValue;
                                if (startsWithColon && StringUtils.endsWith(alignString, ':')) {
                                    alignValue = 1;
                                } else if (StringUtils.endsWith(alignString, ':')) {
                                    alignValue = 2;
                                } else {
                                    alignValue = 0;
                                }
                                aligns.add(Integer.valueOf(alignValue));
                            }

                            TableModel tableModel = new TableModel(tableRows, aligns);
                            segments.add(new ParsedBlock(null, tableModel, 1));
                            // Resumes at the line that ended the table; a blank line there is
                            // added to pendingText on the next pass.
                            lineIdx = rowIdx;
                            continue;
                        }
                    }

                    pendingText.add(lines.get(lineIdx));
                    lineIdx = nextLineIdx;
                }

                // Flushes the text after the last table, or the whole section when there was no
                // table.
                ViewFactory.flushTextBuffer(pendingText, segments);

                int segmentsSize = segments.size();
                int segmentIdx = 0;
                while (segmentIdx < segmentsSize) {
                    Object segmentObj = segments.get(segmentIdx);
                    segmentIdx += 1;
                    ParsedBlock segment = (ParsedBlock) segmentObj;
                    TableModel tableModel = segment.table;
                    if (tableModel != null) {
                        // The table key is the TableModel's string form, so reuse of a table
                        // depends on what that string contains.
                        items.add(
                                new RenderItem(
                                        new StringBuilder()
                                                .append("table:")
                                                .append(tableModel)
                                                .toString(),
                                        null,
                                        null,
                                        segment.table,
                                        null,
                                        22
                                )
                        );
                    } else {
                        String segmentText = segment.text;
                        // Paragraphs are split where a line break, an optional run of spaces or
                        // tabs and another line break meet; blank pieces are dropped, so "a", a
                        // line of one space, then "b" yields the text items "a" and "b".
                        Regex splitter = new Regex("\\n[ \\t]*\\n");
                        Iterable splits = splitter.split(0, segmentText);
                        ArrayList nonBlank = new ArrayList();

                        for (Object token : splits) {
                            Object tokenCopy = token;
                            Object stringCopy = (String) tokenCopy;
                            if (!StringUtils.isBlank((String) stringCopy)) {
                                nonBlank.add(tokenCopy);
                            }
                        }

                        int tokensSize = nonBlank.size();
                        int tokenIdx = 0;
                        while (tokenIdx < tokensSize) {
                            Object token = nonBlank.get(tokenIdx);
                            tokenIdx += 1;
                            Object blockStringC = (String) token;
                            String displayText = (String) blockStringC;
                            items.add(
                                    new RenderItem(
                                            new StringBuilder()
                                                    .append("text:")
                                                    .append(displayText)
                                                    .toString(),
                                            displayText,
                                            null,
                                            null,
                                            null,
                                            28
                                    )
                            );
                        }
                    }
                }

                // Media items keep their JSONObject, and the key is its string form, so a changed
                // object gets a new view.
                if (allowMedia) {
                    List items2 = imageSection.media;
                    Iterator mediaIter = items2.iterator();
                    while (mediaIter.hasNext()) {
                        Object mediaObj = mediaIter.next();
                        JSONObject mediaCopy = (JSONObject) mediaObj;
                        items.add(
                                new RenderItem(
                                        new StringBuilder()
                                                .append("media:")
                                                .append(mediaCopy)
                                                .toString(),
                                        null,
                                        null,
                                        null,
                                        mediaCopy,
                                        14
                                )
                        );
                    }
                }
            }
        }

        // The builder is frozen once filling is done; an empty result is swapped for the shared
        // BlockListBuilder.EMPTY.
        items.checkMutable();
        items.frozen = true;

        BlockListBuilder rendered;
        if (items.length > 0) {
            rendered = items;
        } else {
            rendered = BlockListBuilder.EMPTY;
        }

        ArrayList renderedItems = new ArrayList(CollectionUtils.sizeOrDefault(rendered));
        ListIterator itemIterator = rendered.listIterator(0);
        while (itemIterator.hasNext()) {
            RenderItem item1 = (RenderItem) itemIterator.next();
            // An item whose key was rendered last time reuses that RenderedItem and its spans;
            // only new keys are rendered here.
            RenderedItem item2 = (RenderedItem) renderedByKey.get(item1.key);
            if (item2 == null) {
                String langItem = item1.language;
                TableModel table = item1.table;
                SpannableStringBuilder rendered1 = null;
                // Only plain text gets spans up front; code, tables and media keep a null here,
                // and links in the rendered text are bound to ViewFactory.open for this activity.
                if (langItem == null && table == null && item1.media == null) {
                    rendered1 = ChatUtilsKt.renderMarkdown(
                            item1.text,
                            new MainActivityStringAction(
                                    activity,
                                    ViewFactory.class,
                                    "open",
                                    "open(Lpro/fennovio/MainActivity;Ljava/lang/String;)V",
                                    1,
                                    1
                            )
                    );
                }
                ArrayList tableText = null;
                // Table cells are rendered in advance into rows of CharSequence kept as
                // RenderedItem.cells, so a cached table need not render its cells again.
                if (table != null) {
                    Iterable items2 = table.rows;
                    tableText = new ArrayList(CollectionUtils.sizeOrDefault(table.rows));
                    Iterator outerIterator = items2.iterator();

                    while (outerIterator.hasNext()) {
                        Object outerItem = outerIterator.next();
                        Iterable items4 = (List) outerItem;
                        ArrayList items5 = new ArrayList(CollectionUtils.sizeOrDefault(items4));
                        Iterator innerIterator = items4.iterator();
                        while (innerIterator.hasNext()) {
                            Object innerItem = innerIterator.next();
                            CharSequence rendered2 = ChatUtilsKt.renderMarkdown(
                                    (String) innerItem,
                                    new MainActivityStringAction(
                                            activity,
                                            ViewFactory.class,
                                            "open",
                                            "open(Lpro/fennovio/MainActivity;Ljava/lang/String;)V",
                                            1,
                                            2
                                    )
                            );
                            items5.add(rendered2);
                        }
                        tableText.add(items5);
                    }
                }
                item2 = new RenderedItem(item1, rendered1, tableText);
            }
            renderedItems.add(item2);
        }

        // Keep the views of the leading items that are unchanged
        int addIndex = 0;
        // Counts the leading items with equal keys; with old keys [A, B, C] and new keys [A, B, D,
        // E] this stops at 2, so children 0 and 1 stay, child 2 is removed and views for D and E
        // are added.
        while (addIndex < this.renderedItems.size() && addIndex < renderedItems.size() && ((RenderItem) this.renderedItems.get(addIndex)).key.equals(((RenderedItem) renderedItems.get(addIndex)).item.key)) {
            addIndex++;
        }

        // Every child from the first differing item on is removed even if a later key matches,
        // because views are only appended and must stay in item order.
        if (addIndex < this.getChildCount()) {
            this.removeViews(addIndex, this.getChildCount() - addIndex);
        }

        // Only items past the kept prefix get new views, each appended as exactly one child.
        Iterable newItems = ListUtils.drop(renderedItems, addIndex);
        Iterator iterator = newItems.iterator();
        while (iterator.hasNext()) {
            Object item = iterator.next();
            RenderedItem renderedItem = (RenderedItem) item;
            RenderItem renderItem = renderedItem.item;
            String language = renderItem.language;
            Object viewToAdd;

            if (language != null) {
                viewToAdd = ChatLayouts.buildCodeBlock(activity, renderItem.text, language);
            } else {
                TableModel table = renderItem.table;
                if (table != null) {
                    MainActivity activity1 = activity;
                    List cellsOrNull = renderedItem.cells;
                    activity1.getClass();
                    List alignments = table.alignments;
                    // The column count comes from the divider cells, which equal the header's cell
                    // count, and every row was normalized to that width.
                    int columnCount = alignments.size();
                    ArrayList rowsForWidth = new ArrayList();
                    // The container is drawn in the segment color with a 1-unit padding, and each
                    // cell gets a 1-unit end margin and each row a 1-unit bottom margin, so that
                    // color shows between cells.
                    LinearLayout tableContainer = ViewFactory.createVerticalLayout(activity1);
                    ThemeColors defaults = activity1.defaults;
                    int segmentColor = defaults.segment;
                    Drawable background = ViewFactory.createDefaultRoundedBackground(
                            activity1, segmentColor, 6, 4);
                    tableContainer.setBackground(background);
                    int paddingDp = ViewFactory.dp(activity1, 1);
                    int paddingDp2 = ViewFactory.dp(activity1, 1);
                    int paddingDp3 = ViewFactory.dp(activity1, 1);
                    int paddingDp4 = ViewFactory.dp(activity1, 1);
                    tableContainer.setPadding(paddingDp, paddingDp2, paddingDp3, paddingDp4);
                    // Widest measured cell per column across all rows, header included.
                    int[] columnWidths = new int[columnCount];
                    Iterable rows = table.rows;
                    Iterator rowsIter = rows.iterator();
                    int rowIndex = 0;
                    while (rowsIter.hasNext()) {
                        Object rowCells = rowsIter.next();
                        Iterable rowCellList = (List) rowCells;
                        int rowIndexConst = rowIndex;
                        int nextRowIndex = rowIndex + 1;
                        // Stops the row counter from wrapping past the int range; the column
                        // counter below is checked the same way.
                        if (rowIndexConst < 0) {
                            ChatUtilsKt.throwIndexOverflow();
                            throw null;
                        }
                        ArrayList rowViews = new ArrayList(CollectionUtils.sizeOrDefault(rowCellList));
                        Iterator cellIter = rowCellList.iterator();
                        int colIndex = 0;
                        while (cellIter.hasNext()) {
                            Object cellValue = cellIter.next();
                            int colIndexConst = colIndex;
                            colIndex += 1;
                            if (colIndexConst < 0) {
                                ChatUtilsKt.throwIndexOverflow();
                                throw null;
                            }
                            String cellText = (String) cellValue;
                            int fontSizeValue = 14;
                            TextView cellView = ViewFactory.createLabelText(
                                    activity1, "", (float)fontSizeValue * activity1.getSession().getChatFontScale()
                            );
                            List rowReplacements;
                            CharSequence replacement;
                            // Uses the cell rendered in advance for this row and column; if cells
                            // is null or lacks that index, the cell text is rendered here instead.
                            if (cellsOrNull == null
                                    || (rowReplacements = (List) ListUtils.getOrNull(cellsOrNull, rowIndex)) == null
                                    || (replacement = (CharSequence) ListUtils.getOrNull(rowReplacements, colIndexConst)) == null) {
                                CharSequence fallback = ChatUtilsKt.renderMarkdown(
                                        cellText,
                                        new MainActivityStringAction(
                                                activity1,
                                                ViewFactory.class,
                                                "open",
                                                "open(Lpro/fennovio/MainActivity;Ljava/lang/String;)V",
                                                1,
                                                0
                                        )
                                );
                                replacement = fallback;
                            }
                            cellView.setText(replacement);
                            cellView.setTextIsSelectable(true);
                            MovementMethod movementMethod = LinkMovementMethod.getInstance();
                            cellView.setMovementMethod(movementMethod);
                            cellView.setHorizontallyScrolling(false);
                            // The header row is bold (style 1 is Typeface.BOLD) and uses the
                            // header color; other rows use the card color.
                            if (rowIndex == 0) {
                                Typeface typeface = cellView.getTypeface();
                                cellView.setTypeface(typeface, 1);
                            }
                            int backgroundColor;
                            if (rowIndex == 0) {
                                backgroundColor = activity1.defaults.header;
                            } else {
                                backgroundColor = activity1.defaults.card;
                            }
                            cellView.setBackgroundColor(backgroundColor);
                            int alignment = ((Number) alignments.get(colIndexConst)).intValue();
                            int gravity;
                            // Maps alignment codes to Gravity values: 17 is CENTER, 8388629 is END
                            // with CENTER_VERTICAL and 8388627 is START with CENTER_VERTICAL.
                            if (alignment == 1) {
                                gravity = 17;
                            } else if (alignment == 2) {
                                gravity = 8388629;
                            } else {
                                gravity = 8388627;
                            }
                            cellView.setGravity(gravity);
                            cellView.setPadding(ViewFactory.dp(activity1, 8), ViewFactory.dp(activity1, 8),
                                    ViewFactory.dp(activity1, 8), ViewFactory.dp(activity1, 8));
                            CharSequence cellTextValue = cellView.getText();
                            cellTextValue.getClass();
                            // Measures each line of the shown text with the cell's paint and keeps
                            // the widest; with lines of 40 and 90 px the width is 90, and a text
                            // with no lines counts as 0.
                            Iterable textLines = StringUtils.lines((CharSequence) cellTextValue);
                            Integer maxWidthInt = null;
                            Iterator lineIter = textLines.iterator();
                            if (lineIter.hasNext()) {
                                Object first = lineIter.next();
                                TextPaint paint = cellView.getPaint();
                                float measuredFirst = paint.measureText((String) first);
                                int firstWidth = (int) measuredFirst;
                                maxWidthInt = Integer.valueOf(firstWidth);
                                while (lineIter.hasNext()) {
                                    Object lineValue = lineIter.next();
                                    TextPaint paint2 = cellView.getPaint();
                                    float measuredValue = paint2.measureText((String) lineValue);
                                    int lineWidth = (int) measuredValue;
                                    Integer lineWidthInt = Integer.valueOf(lineWidth);
                                    int compareResult = maxWidthInt.compareTo(lineWidthInt);
                                    if (compareResult < 0) {
                                        maxWidthInt = lineWidthInt;
                                    }
                                }
                            }
                            int textWidth = maxWidthInt != null ? maxWidthInt.intValue() : 0;
                            int currentWidth = columnWidths[colIndexConst];
                            // Adds the cell's horizontal padding (8 on each side, dp 16) and caps
                            // at dp 260; if dp(16) is 32 and dp(260) is 520, a 600 px line gives
                            // 520 and a 90 px line gives 122, and the column keeps the larger of
                            // this and its earlier width.
                            int paddedWidth = textWidth + ViewFactory.dp(activity1, 16);
                            int maxAllowedWidth = ViewFactory.dp(activity1, 260);
                            if (paddedWidth > maxAllowedWidth) {
                                paddedWidth = maxAllowedWidth;
                            }
                            int resolvedWidth = Math.max(currentWidth, paddedWidth);
                            columnWidths[colIndexConst] = resolvedWidth;
                            rowViews.add(cellView);
                        }
                        // columnWidths is not applied to the cells here; it, rowsForWidth and the
                        // container are handed to ScrollableTable.
                        rowsForWidth.add(rowViews);
                        ViewGroup rowLayout = ViewFactory.createHorizontalRow(activity1);
                        Iterator rowViewIter = rowViews.iterator();
                        while (rowViewIter.hasNext()) {
                            TextView rowView = (TextView) rowViewIter.next();
                            LinearLayout.LayoutParams rowViewParams = new LinearLayout.LayoutParams(-2, -1);
                            int marginEnd = ViewFactory.dp(activity1, 1);
                            rowViewParams.setMarginEnd(marginEnd);
                            rowLayout.addView(rowView, rowViewParams);
                        }
                        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(-1, -2);
                        int bottomMargin = ViewFactory.dp(activity1, 1);
                        rowParams.bottomMargin = bottomMargin;
                        tableContainer.addView(rowLayout, rowParams);
                        rowIndex = nextRowIndex;
                    }
                    // The container is added wrapping its content in both directions, inside a
                    // scrolling holder that takes the full width of this view.
                    ScrollableTable scroll = new ScrollableTable(
                            activity1,
                            columnCount,
                            columnWidths,
                            rowsForWidth,
                            tableContainer
                    );
                    LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(-1, -2);
                    scroll.setLayoutParams(scrollParams);
                    scroll.setFillViewport(true);
                    FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(-2, -2);
                    scroll.addView(tableContainer, contentParams);
                    viewToAdd = scroll;
                } else {
                    JSONObject media = renderItem.media;
                    if (media != null) {
                        viewToAdd = ChatLayouts.buildMediaItem(media, activity);
                    } else {
                        // Paragraphs use 16 scaled by the session's chat font scale, against 14
                        // for table cells, and show the spans from the cached or newly built
                        // RenderedItem.
                        float fontSize = 16.0f * activity.getSession().getChatFontScale();
                        TextView textView = ViewFactory.createLabelText(activity, "", fontSize);
                        textView.setText(renderedItem.text);
                        textView.setTextIsSelectable(true);
                        MovementMethod moveMethod = LinkMovementMethod.getInstance();
                        textView.setMovementMethod(moveMethod);
                        viewToAdd = textView;
                    }
                }
            }
            addView((View) viewToAdd);
        }

        // Keeps the RenderItems, not the views, for the next call's key comparison.
        ArrayList keyList = new ArrayList(CollectionUtils.sizeOrDefault(renderedItems));
        for (RenderedItem item2 : (Iterable<RenderedItem>) renderedItems) {
            Object itemValue = item2.item;
            keyList.add(itemValue);
        }
        this.renderedItems = keyList;

        // Build map using LinkedHashMap
        int capacity = MapUtils.mapCapacity(CollectionUtils.sizeOrDefault(renderedItems));
        int mapCapacity = 16;
        if (capacity >= 16) {
            mapCapacity = capacity;
        }
        LinkedHashMap map = new LinkedHashMap(mapCapacity);
        for (RenderedItem rendered2 : (Iterable<RenderedItem>) renderedItems) {
            RenderItem renderItem = rendered2.item;
            String key = renderItem.key;
            map.put(key, rendered2);
        }
        this.renderedByKey = map;
    }
}
