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
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The recycler list laid out, scrolled and updated in a 400x1000 px window. */
@RunWith(RobolectricTestRunner.class)
public class RecyclerListTest {
    /** Rows of 100 px showing their text. */
    static final class TextAdapter extends AdapterBase {
        final List<String> items = new ArrayList<>();
        int created;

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
            return items.get(position).hashCode();
        }

        @Override
        public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            created++;
            TextView view = new TextView(parent.getContext());
            view.setLayoutParams(new BaseLayoutParams(-1, 100));
            return new ItemHolder(view);
        }

        @Override
        public void onBindViewHolder(ItemHolder holder, int position) {
            ((TextView) holder.view).setText(items.get(position));
        }
    }

    private FrameLayout host;
    private Connection list;
    private LinearLayoutManager layout;
    private TextAdapter adapter;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        host = new FrameLayout(activity);
        list = new Connection(activity);
        layout = new LinearLayoutManager();
        list.setLayoutManager(layout);
        list.setItemAnimator(null);
        adapter = new TextAdapter(50);
        list.setAdapter(adapter);
        host.addView(list, new FrameLayout.LayoutParams(400, 1000));
        activity.setContentView(host);
        idle(0);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> shown() {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < layout.getChildCount(); i++) {
            texts.add(((TextView) layout.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    /** Starts a smooth scroll the way MessageNavigatorView.smoothScrollTo does. */
    private void smoothScrollTo(int position, boolean toEnd) {
        MessageSmoothScroller scroller = new MessageSmoothScroller(toEnd, host, host.getContext());
        scroller.a = position;
        layout.e = scroller;
        list.c0.g.removeCallbacks(list.c0);
        list.c0.c.abortAnimation();
        scroller.b = list;
        scroller.c = layout;
        list.f0.a = position;
        scroller.e = true;
        scroller.d = true;
        scroller.f = list.adapterHelper.q(position);
        scroller.b.c0.b();
        scroller.h = true;
    }

    @Test
    public void showsTheFirstItemsAndSmoothScrollsToTheLastAndBack() {
        assertEquals(10, layout.getChildCount());
        assertEquals("m0", shown().get(0));
        assertEquals(0, layout.getChildAt(0).getTop());
        assertEquals("m9", shown().get(9));
        assertTrue(list.canScrollVertically(1));
        assertTrue(!list.canScrollVertically(-1));

        smoothScrollTo(49, true);
        idle(20_000);
        View last = layout.q(49);
        assertNotNull(last);
        assertEquals(1000, last.getBottom());
        assertEquals("m40", ((TextView) layout.F0(0, layout.getChildCount(), true)).getText().toString());
        assertNull(layout.e);
        assertEquals(0, list.scrollState);
        // Scrolling through 50 rows reused views instead of making one per row.
        assertTrue("views created: " + adapter.created, adapter.created < 16);

        smoothScrollTo(0, false);
        idle(20_000);
        assertEquals("m0", shown().get(0));
        assertEquals(0, layout.getChildAt(0).getTop());
    }

    @Test
    public void pendingScrollPositionShowsTheLastItemAtTheBottom() {
        // As ChatUi restores a saved position: the last item can't sit at the top, so the list
        // stops with it at the bottom.
        layout.mPendingScrollPosition = 49;
        layout.mPendingScrollPositionOffset = 0;
        layout.requestLayout();
        idle(0);
        assertEquals("m40", shown().get(0));
        assertEquals(0, layout.getChildAt(0).getTop());
        assertEquals(1000, layout.q(49).getBottom());
        assertTrue(!list.canScrollVertically(1));
    }

    @Test
    public void insertedRemovedMovedAndChangedItemsReachTheChildren() {
        adapter.items.add(3, "new0");
        adapter.items.add(4, "new1");
        adapter.notifyItemRangeInserted(3, 2);
        idle(100);
        assertEquals(List.of("m0", "m1", "m2", "new0", "new1", "m3", "m4", "m5", "m6", "m7"), shown());

        adapter.items.remove(1);
        adapter.items.remove(1);
        adapter.notifyItemRangeRemoved(1, 2);
        idle(100);
        assertEquals(List.of("m0", "new0", "new1", "m3", "m4", "m5", "m6", "m7", "m8", "m9"), shown());

        adapter.items.add(5, adapter.items.remove(2));
        adapter.notifyItemMoved(2, 5);
        adapter.items.set(1, "changed");
        adapter.notifyItemRangeChanged(1, 1, "content");
        idle(100);
        assertEquals(List.of("m0", "changed", "m3", "m4", "m5", "new1", "m6", "m7", "m8", "m9"), shown());
    }

    @Test
    public void stableIdsKeepEachItemsViewThroughAFullChange() {
        adapter.hasStableIds = true;
        list.setAdapter(adapter);
        idle(0);
        View first = layout.q(0);
        View third = layout.q(2);
        adapter.items.add(0, adapter.items.remove(2));
        adapter.notifyDataSetChanged();
        idle(100);
        assertEquals("m2", shown().get(0));
        assertSame(third, layout.q(0));
        assertSame(first, layout.q(1));
    }

    @Test
    public void animatorFadesInsertionsInAndKeepsRemovedViewsUntilTheyFadeOut() {
        AnimationHost animator = new AnimationHost();
        list.setItemAnimator(animator);
        View removed = layout.q(1);
        adapter.items.remove(1);
        adapter.notifyItemRangeRemoved(1, 1);
        // The update is laid out as the next frame would do it (DeferredLayoutRunner kind 0).
        list.performLayout();
        // The removed row stays, hidden from the layout, while it fades; the rows below slide up
        // from their old places and m10 fades in at the bottom.
        assertSame(list, removed.getParent());
        assertEquals(10, layout.getChildCount());
        assertEquals(11, list.getChildCount());
        assertEquals(100, layout.q(1).getTop());
        assertEquals(100.0f, layout.q(1).getTranslationY(), 0.0f);
        assertEquals(0.0f, layout.q(9).getAlpha(), 0.0f);
        assertTrue(animator.isRunning());
        idle(2_000);
        assertNull(removed.getParent());
        assertEquals(10, list.getChildCount());
        assertEquals(0.0f, layout.q(1).getTranslationY(), 0.0f);
        assertEquals(1.0f, layout.q(9).getAlpha(), 0.0f);
        assertTrue(!animator.isRunning());
    }
}
