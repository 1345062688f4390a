package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import pro.fennovio.AppHarness;
import pro.fennovio.MainActivity;
import stubs.AndroidKeyStoreStub;

/**
 * The chat page's message list scrolled as the app scrolls it; the bare recycler list restored,
 * updated and animated in a 400x1000 px window.
 */
@RunWith(RobolectricTestRunner.class)
public class RecyclerListTest {
    /** Rows of 100 px showing their text. */
    static final class TextAdapter extends AdapterBase {
        final List<String> items = new ArrayList<>();

        TextAdapter(int count) {
            for (int i = 0; i < count; i++) {
                items.add("m" + i);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public long getItemId(int position) {
            // Ids come from the text, so a row keeps its id when rows above it are removed.
            return items.get(position).hashCode();
        }

        @Override
        public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView view = new TextView(parent.getContext());
            // Full width (-1) and 100 px high, so the 1000 px list shows exactly ten rows.
            view.setLayoutParams(new BaseLayoutParams(-1, 100));
            return new ItemHolder(view);
        }

        @Override
        public void onBindViewHolder(ItemHolder holder, int position) {
            ((TextView) holder.view).setText(items.get(position));
        }
    }

    private FrameLayout host;
    private RecyclerView list;
    private LinearLayoutManager layout;
    private TextAdapter adapter;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        host = new FrameLayout(activity);
        list = new RecyclerView(activity);
        layout = new LinearLayoutManager();
        list.setLayoutManager(layout);
        // Without an animator, each layout puts rows in their final places at once. The animator
        // test sets its own.
        list.setItemAnimator(null);
        adapter = new TextAdapter(50);
        list.setAdapter(adapter);
        host.addView(list, new FrameLayout.LayoutParams(400, 1000));
        activity.setContentView(host);
        idle(0);
    }

    /**
     * Moves the fake clock on by millis, then runs what is due, so smooth scrolls and fades posted
     * for later can finish.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> shown() {
        List<String> texts = new ArrayList<>();
        // Only the layout's children are counted, so a removed row that is still fading out is
        // left out.
        for (int i = 0; i < layout.getChildCount(); i++) {
            texts.add(((TextView) layout.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void aChatShowsItsFirstMessagesAndTheDownButtonScrollsToTheNextQuestionAndToTheEnd() throws Exception {
        AndroidKeyStoreStub.register();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        JSONArray messages = new JSONArray();
        for (int i = 0; i < 25; i++) {
            messages.put(new JSONObject().put("role", "user").put("content", "Вопрос " + i));
            messages.put(new JSONObject().put("role", "assistant").put("id", "a" + i).put("content", "Ответ " + i));
        }
        activity.currentThread = new JSONObject().put("id", "t1").put("title", "Чат").put("messages", messages);
        ChatUtilsKt.openNewChat(activity);
        idle(0);
        MessageNavigatorView navigator = activity.messageNavigator;
        LinearLayoutManager rows = navigator.layoutManager;
        RecyclerView recycler = navigator.recycler;
        // 24 questions and answers, then the last exchange as one row.
        assertEquals(49, navigator.adapter.items.size());
        // Each view the list shows is added to it at least once.
        Set<View> views = Collections.newSetFromMap(new IdentityHashMap<>());
        for (int i = 0; i < rows.getChildCount(); i++) {
            views.add(rows.getChildAt(i));
        }
        recycler.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                views.add(child);
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
        // The chat opens at its start: row 0 sits right under the top padding.
        assertEquals(recycler.getPaddingTop(), rows.findViewByPosition(0).getTop());
        assertNotNull(AppHarness.find(rows.findViewByPosition(0), "Вопрос 0"));
        assertNotNull(AppHarness.find(rows.findViewByPosition(1), "Ответ 0"));
        assertTrue(recycler.canScrollVertically(1));
        assertTrue(!recycler.canScrollVertically(-1));

        // A tap goes to the next question, a long press to the end of the chat (up: to its start).
        navigator.downButton.performClick();
        // 20 s of clock is enough for the smooth scroll to end.
        idle(20_000);
        // The first fully visible row is row 2, the second question.
        assertEquals(2, ListLayoutManager.getPosition(rows.findOneVisibleChild(0, rows.getChildCount(), true)));
        assertEquals(recycler.getPaddingTop(), rows.findViewByPosition(2).getTop());
        navigator.downButton.performLongClick();
        idle(20_000);
        View last = rows.findViewByPosition(48);
        // Row 48 ends right at the inner bottom edge, so the list is at its end.
        assertEquals(recycler.getHeight() - recycler.getPaddingBottom(), last.getBottom());
        assertNotNull(AppHarness.find(last, "Ответ 24"));
        assertTrue(!recycler.canScrollVertically(1));
        // No scroller is left and the state is 0 (idle), so the long-press scroll has fully
        // stopped.
        assertNull(rows.smoothScroller);
        assertEquals(0, recycler.scrollState);
        // Scrolling through 49 rows reused views instead of making one per row.
        assertTrue("views made: " + views.size(), views.size() < 16);
        navigator.upButton.performLongClick();
        idle(20_000);
        assertEquals(recycler.getPaddingTop(), rows.findViewByPosition(0).getTop());
        assertNotNull(AppHarness.find(rows.findViewByPosition(0), "Вопрос 0"));
    }

    @Test
    public void pendingScrollPositionShowsTheLastItemAtTheBottom() {
        // As ChatUi restores a saved position: the last item can't sit at the top, so the list
        // stops with it at the bottom.
        layout.mPendingScrollPosition = 49;
        layout.mPendingScrollPositionOffset = 0;
        layout.requestLayout();
        idle(0);
        // 50 rows of 100 px in 1000 px: m40 to m49 fill the list, with m40 at 0 and m49 ending at
        // 1000.
        assertEquals("m40", shown().get(0));
        assertEquals(0, layout.getChildAt(0).getTop());
        assertEquals(1000, layout.findViewByPosition(49).getBottom());
        assertTrue(!list.canScrollVertically(1));
    }

    @Test
    public void animatorFadesInsertionsInAndKeepsRemovedViewsUntilTheyFadeOut() {
        AnimationHost animator = new AnimationHost();
        list.setItemAnimator(animator);
        // The view that showed m1 before it was removed.
        View removed = layout.findViewByPosition(1);
        adapter.items.remove(1);
        adapter.notifyItemRangeRemoved(1, 1);
        // The update is laid out as the next frame would do it (DeferredLayoutRunner kind 0).
        list.performLayout();
        // The removed row stays, hidden from the layout, while it fades; the rows below slide up
        // from their old places and m10 fades in at the bottom.
        assertSame(list, removed.getParent());
        // The layout sees ten rows, m0 and m2 to m10. The list also holds the fading m1.
        assertEquals(10, layout.getChildCount());
        assertEquals(11, list.getChildCount());
        assertEquals(100, layout.findViewByPosition(1).getTop());
        // m2 is laid out at 100 but drawn 100 px lower, at its old top of 200.
        assertEquals(100.0f, layout.findViewByPosition(1).getTranslationY(), 0.0f);
        // Position 9 is m10, new on screen, so it starts fully transparent.
        assertEquals(0.0f, layout.findViewByPosition(9).getAlpha(), 0.0f);
        idle(2_000);
        assertNull(removed.getParent());
        assertEquals(10, list.getChildCount());
        assertEquals(0.0f, layout.findViewByPosition(1).getTranslationY(), 0.0f);
        assertEquals(1.0f, layout.findViewByPosition(9).getAlpha(), 0.0f);
    }
}
