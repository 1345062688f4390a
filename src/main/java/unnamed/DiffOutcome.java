package unnamed;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Builds per-position status tables for the old and new lists from the matched diagonals.
 */
public final class DiffOutcome {
    public final DualAction diffInput;
    public final int oldSize;
    public final int newSize;
    /**
     * Only the new table is kept. The old one is filled here and left with the caller.
     */
    public final int[] newItemStatuses;

    /**
     * The status arrays must be at least oldSize and newSize long. The diagonals list is changed
     * in place: the end sentinel is always appended.
     */
    public DiffOutcome(DualAction mappedCollection, ArrayList diagonals, int[] iArr, int[] iArr2) {
        this.diffInput = mappedCollection;
        List list = (List) mappedCollection.oldList;
        this.oldSize = list.size();
        List list2 = (ArrayList) mappedCollection.newList;
        this.newSize = list2.size();
        this.newItemStatuses = iArr2;
        // Both tables are reset first, so zero marks a position with no match.
        Arrays.fill(iArr, 0);
        Arrays.fill(iArr2, 0);
        DiffDiagonal diagonalSegment = diagonals.isEmpty() ? null : (DiffDiagonal) diagonals.get(0);
        // Sentinel diagonals at the start and at the end bound the walk. The start one is added
        // only if it is missing.
        if (diagonalSegment == null || diagonalSegment.x != 0 || diagonalSegment.y != 0) {
            diagonals.add(0, new DiffDiagonal(0, 0, 0));
        }
        diagonals.add(new DiffDiagonal(this.oldSize, this.newSize, 0));
        Iterator it = diagonals.iterator();
        while (it.hasNext()) {
            DiffDiagonal diagonalSegment2 = (DiffDiagonal) it.next();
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
        // Runs after every diagonal is recorded, since findMoves reads zero as unmatched.
        findMoves(iArr, iArr2);
    }

    /**
     * Pairs each old row left without a match with the first unmatched new row of the same key, so
     * the row moves instead of being removed and inserted. The pair is flagged 8 when the revision
     * is the same and 4 when it changed; for example old 1 moved to new 3 with a new revision
     * stores (3 << 4) | 4 = 52 in the old table.
     */
    public void findMoves(int[] oldStatuses, int[] newStatuses) {
        List oldList = (List) this.diffInput.oldList;
        List newList = (List) this.diffInput.newList;
        // Old rows are tried in order, so the earliest unmatched old row claims a new row first. A
        // claimed new row is nonzero and is never paired again. Costs up to old times new calls to
        // itemsMatch.
        for (int x = 0; x < this.oldSize; x++) {
            if (oldStatuses[x] != 0) {
                continue;
            }
            for (int y = 0; y < this.newSize; y++) {
                if (newStatuses[y] == 0 && this.diffInput.itemsMatch(x, y)) {
                    int flag = ChatUtilsKt.areEqual(((ChatRow) oldList.get(x)).revision, ((ChatRow) newList.get(y)).revision) ? 8 : 4;
                    oldStatuses[x] = (y << 4) | flag;
                    newStatuses[y] = (x << 4) | flag;
                    break;
                }
            }
        }
    }

    /**
     * Removes the first record at position i with the given removal flag. Each record after it
     * shifts currentPosition down by one for removals, or up by one otherwise. Returns null, and
     * shifts nothing, when no record matches.
     */
    public static PostponedMove findPostponedUpdate(ArrayDeque arrayDeque, int i, boolean z) {
        PostponedMove diffRecordNext;
        Iterator it = arrayDeque.iterator();
        while (true) {
            if (!it.hasNext()) {
                diffRecordNext = null;
                break;
            }
            diffRecordNext = (PostponedMove) it.next();
            // Both position and removal must match. The first such record in deque order is the
            // one taken.
            if (diffRecordNext.position == i && diffRecordNext.removal == z) {
                it.remove();
                break;
            }
        }
        while (it.hasNext()) {
            PostponedMove diffRecord = (PostponedMove) it.next();
            if (z) {
                diffRecord.currentPos--;
            } else {
                diffRecord.currentPos++;
            }
        }
        return diffRecordNext;
    }
}
