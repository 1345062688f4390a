package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The diff's status tables: matches, changes, moves, and what is left removed or inserted. */
public class DiffOutcomeTest {
    private static List<ChatRow> rows(String... keysAndRevisions) {
        List<ChatRow> rows = new ArrayList<>();
        for (String item : keysAndRevisions) {
            String[] parts = item.split(":");
            rows.add(new ChatRow(parts[0], parts[1], false, null, null));
        }
        return rows;
    }

    @Test
    public void matchesMovesChangesInsertsAndRemovals() {
        // old a b c d x, new a c d b e: a, c and d stay on diagonals (c with a new revision), b
        // moves down, x goes and e comes.
        List<ChatRow> oldRows = rows("a:1", "b:1", "c:1", "d:1", "x:1");
        ArrayList<ChatRow> newRows = new ArrayList<>(rows("a:1", "c:2", "d:1", "b:1", "e:1"));
        ArrayList<DiffDiagonal> diagonals = new ArrayList<>(Arrays.asList(new DiffDiagonal(0, 0, 1), new DiffDiagonal(2, 1, 2)));
        int[] oldStatuses = new int[5];
        int[] newStatuses = new int[5];
        DiffOutcome outcome = new DiffOutcome(new DualAction(oldRows, newRows, 1), diagonals, oldStatuses, newStatuses);

        assertEquals(5, outcome.oldSize);
        assertEquals(5, outcome.newSize);
        assertEquals((0 << 4) | 1, oldStatuses[0]);
        assertEquals((3 << 4) | 8, oldStatuses[1]);
        assertEquals((1 << 4) | 2, oldStatuses[2]);
        assertEquals((2 << 4) | 1, oldStatuses[3]);
        assertEquals(0, oldStatuses[4]);
        assertEquals((2 << 4) | 2, newStatuses[1]);
        assertEquals((1 << 4) | 8, newStatuses[3]);
        assertEquals(0, newStatuses[4]);
    }

    @Test
    public void aMovedRowWithANewRevisionIsFlaggedChanged() {
        List<ChatRow> oldRows = rows("a:1", "b:1");
        ArrayList<ChatRow> newRows = new ArrayList<>(rows("b:2", "a:1"));
        int[] oldStatuses = new int[2];
        int[] newStatuses = new int[2];
        new DiffOutcome(new DualAction(oldRows, newRows, 1), new ArrayList<>(List.of(new DiffDiagonal(0, 1, 1))), oldStatuses, newStatuses);
        assertEquals((0 << 4) | 4, oldStatuses[1]);
        assertEquals((1 << 4) | 4, newStatuses[0]);
    }

    @Test
    public void findPostponedUpdateTakesTheMatchAndShiftsTheRecordsAfterIt() {
        ArrayDeque<PostponedMove> postponed = new ArrayDeque<>();
        PostponedMove insert = new PostponedMove(3, 1, false);
        PostponedMove removal = new PostponedMove(5, 2, true);
        PostponedMove later = new PostponedMove(7, 4, false);
        postponed.add(insert);
        postponed.add(removal);
        postponed.add(later);
        assertNull(DiffOutcome.findPostponedUpdate(postponed, 3, true));
        assertNotNull(DiffOutcome.findPostponedUpdate(postponed, 5, true));
        assertEquals(3, later.currentPos);
        assertEquals(1, insert.currentPos);
        assertEquals(2, postponed.size());
    }
}
