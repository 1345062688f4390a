/*
 * Removes a leading "|" margin, together with any whitespace before it, from each line of text. It
 * drops a first or last line that is blank and joins the remaining lines with "\n".
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class StringMargins extends ChatLayouts {

    public static String stripMarginPrefix(String text) {
        String marginPrefix = "|";

        if (StringUtils.isBlank(marginPrefix)) {
            KeyedTask.throwArgumentMessage("marginPrefix must be non-blank string.");
            return null;
        }

        List lines = StringUtils.lines(text);
        int length = text.length();
        int lastIndex = lines.size() - 1;
        ArrayList kept = new ArrayList();
        int index = 0;
        Iterator iterator = lines.iterator();

        while (iterator.hasNext()) {
            Object item = iterator.next();
            int nextIndex = index + 1;
            // index turns negative only after int overflow, which would take more than
            // Integer.MAX_VALUE lines.
            if (index < 0) {
                ChatUtilsKt.throwIndexOverflow();
                throw null;
            }

            String line = (String) item;
            // A line is dropped only when it is first or last and also blank, so blank lines in
            // the middle survive as empty or unchanged lines.
            if ((index != 0 && index != lastIndex) || !StringUtils.isBlank(line)) {
                int lineLength = line.length();
                int firstNonSpace = 0;

                while (true) {
                    if (firstNonSpace >= lineLength) {
                        firstNonSpace = -1;
                        break;
                    }

                    // Scans for the first non-whitespace character. A line of only whitespace ends
                    // the scan at -1 and is kept as it is.
                    if (!ChatLayouts.isSpaceOrWhitespace(line.charAt(firstNonSpace))) {
                        break;
                    }

                    ++firstNonSpace;
                }

                String stripped = null;
                // For example, "  |foo" has its first non-space at 2, the prefix matches there,
                // and the line becomes "foo". "  foo" has no prefix and keeps its indent.
                if (firstNonSpace != -1 && StringUtils.regionStartsWith(line, marginPrefix, firstNonSpace, false)) {
                    stripped = line.substring(marginPrefix.length() + firstNonSpace);
                }

                if (stripped != null) {
                    line = stripped;
                }
            } else {
                line = null;
            }

            if (line != null) {
                kept.add(line);
            }

            index = nextIndex;
        }

        // The input length serves only as the builder's starting capacity.
        StringBuilder builder = new StringBuilder(length);
        ListUtils.joinTo(kept, builder, "\n", "", "", "...", null);
        return builder.toString();
    }
}
