/*
 * Shows a vertical stack with one ContentHostLayout per ChatRow key, held in rowViews and reused
 * across setItems calls, so a row whose key stays keeps its view. setItems drops hosts whose keys
 * are gone, pushes each row into its host with setContent, and moves or inserts hosts so the child
 * order matches the list. onMeasure sets the minimum height from itemsSource before the normal
 * measure.
 */
package unnamed;

import android.view.ViewParent;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import pro.fennovio.MainActivity;

public final class ChoiceListView extends LinearLayout {
    public final MainActivity activity;
    /**
     * Maps each row key to its ContentHostLayout in insertion order; after setItems its entries
     * match this view's children.
     */
    public final LinkedHashMap rowViews;
    public final ViewSupplier itemsSource;

    public ChoiceListView(MainActivity activity, ViewSupplier status) {
        super(activity);
        activity.getClass();
        this.activity = activity;
        this.itemsSource = status;
        this.rowViews = new LinkedHashMap();
        setOrientation(LinearLayout.VERTICAL);
        setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
    }

    // Drops views of rows that are gone, then reuses or creates one view per row in list order.
    public final void setItems(List chatRows) {
        ArrayList arrayList = new ArrayList(CollectionUtils.sizeOrDefault(chatRows));
        for (Object next : chatRows) {
            arrayList.add(((ChatRow) next).key);
        }
        // Set of the incoming keys, used for the membership test against the existing views.
        Set set = ListUtils.toSet(arrayList);
        LinkedHashMap map = this.rowViews;
        Iterable<String> asList = map.keySet();
        asList.getClass();
        // Stale keys are collected first and removed in a second pass, since removing from the map
        // while iterating its keySet would throw ConcurrentModificationException.
        ArrayList arrayList2 = new ArrayList();
        for (String key : asList) {
            if (!set.contains(key)) {
                arrayList2.add(key);
            }
        }
        Iterator iterator = arrayList2.iterator();
        while (iterator.hasNext()) {
            ContentHostLayout remove = (ContentHostLayout) map.remove(iterator.next());
            if (remove != null) {
                removeView(remove);
            }
        }
        int i = 0;
        for (Object next2 : chatRows) {
            int i2 = i + 1;
            // i turns negative only after int overflow, which throwIndexOverflow reports.
            if (i < 0) {
                ChatUtilsKt.throwIndexOverflow();
                throw null;
            }
            ChatRow chatRow = (ChatRow) next2;
            String key = chatRow.key;
            Object setContent = map.get(key);
            if (setContent == null) {
                setContent = new ContentHostLayout(this.activity);
                map.put(key, setContent);
            }
            ContentHostLayout hostLayout = (ContentHostLayout) setContent;
            hostLayout.setContent(chatRow);
            // When index i holds a different view, the host is detached from any LinearLayout
            // parent, this one included, and re-added at i. Example: rows [A, B] then [B, A]: at
            // i=0 B is moved from index 1 to 0, and at i=1 A is already in place.
            if (getChildAt(i) != hostLayout) {
                ViewParent parent = hostLayout.getParent();
                if (!(parent instanceof LinearLayout)) {
                    parent = null;
                }
                LinearLayout linearLayout = (LinearLayout) parent;
                if (linearLayout != null) {
                    linearLayout.removeView(hostLayout);
                }
                addView(hostLayout, i, new LinearLayout.LayoutParams(-1, -2));
            }
            i = i2;
        }
    }

    public final int getContentHeight() {
        int childCount = getChildCount();
        int i = 0;
        // Sums the measured heights of every child, so the result is only meaningful after a
        // measure pass.
        Iterator it = ChatUtilsKt.until(0, childCount).iterator();
        while (it.hasNext()) {
            i += getChildAt(((StepIterator) it).nextInt()).getMeasuredHeight();
        }
        return i;
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A negative value from itemsSource is clamped to 0 before it is used as the minimum
        // height.
        int intValue = ((Number) this.itemsSource.invoke()).intValue();
        if (intValue < 0) {
            intValue = 0;
        }
        setMinimumHeight(intValue);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
