package unnamed;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Builds per-position status tables for the old and new lists from the matched diagonals.
 */
public final class DiffResultBuilder {
    public final MappedCollection diffInput;
    public final int oldSize;
    public final int newSize;
    public final int[] newItemStatuses;

    public DiffResultBuilder(MappedCollection mappedCollection, ArrayList diagonals, int[] iArr, int[] iArr2) {
        this.diffInput = mappedCollection;
        List list = (List) mappedCollection.oldList;
        this.oldSize = list.size();
        List list2 = (ArrayList) mappedCollection.newList;
        this.newSize = list2.size();
        this.newItemStatuses = iArr2;
        // Both tables are reset first, so zero marks a position with no match.
        Arrays.fill(iArr, 0);
        Arrays.fill(iArr2, 0);
        DiagonalSegment diagonalSegment = diagonals.isEmpty() ? null : (DiagonalSegment) diagonals.get(0);
        // Sentinel diagonals at the start and at the end bound the walk. The start one is added
        // only if it is missing.
        if (diagonalSegment == null || diagonalSegment.x != 0 || diagonalSegment.y != 0) {
            diagonals.add(0, new DiagonalSegment(0, 0, 0));
        }
        diagonals.add(new DiagonalSegment(this.oldSize, this.newSize, 0));
        Iterator it = diagonals.iterator();
        while (it.hasNext()) {
            DiagonalSegment diagonalSegment2 = (DiagonalSegment) it.next();
            for (int i = 0; i < diagonalSegment2.size; i++) {
                int i2 = diagonalSegment2.x + i;
                int i3 = diagonalSegment2.y + i;
                // Each entry packs the matching position with a flag: 1 unchanged, 2 changed revision.
                int i4 = ChatUtilsKt.areEqual(((ChatRow) list.get(i2)).revision, ((ChatRow) list2.get(i3)).revision) ? 1 : 2;
                // Example: old index 5 matched to new index 7 with a changed revision stores (7 <<
                // 4) | 2 = 114 in the old table and (5 << 4) | 2 = 82 in the new one.
                iArr[i2] = (i3 << 4) | i4;
                iArr2[i3] = (i2 << 4) | i4;
            }
        }
    }

    /**
     * Removes the first record at position i with the given removal flag. Each record after it
     * shifts currentPosition down by one for removals, or up by one otherwise. Returns null, and
     * shifts nothing, when no record matches.
     */
    public static DiffRecord takeMatchingEntry(ArrayDeque arrayDeque, int i, boolean z) {
        DiffRecord diffRecordNext;
        Iterator it = arrayDeque.iterator();
        while (true) {
            if (!it.hasNext()) {
                diffRecordNext = null;
                break;
            }
            diffRecordNext = (DiffRecord) it.next();
            if (diffRecordNext.position == i && diffRecordNext.removal == z) {
                it.remove();
                break;
            }
        }
        while (it.hasNext()) {
            DiffRecord diffRecord = (DiffRecord) it.next();
            if (z) {
                diffRecord.currentPosition--;
            } else {
                diffRecord.currentPosition++;
            }
        }
        return diffRecordNext;
    }
}
