/*
 * Handles the outcome of an expenses page request for a dialog, and only while that dialog is
 * still showing. On success it merges the returned items into the shared ordered map, replacing it
 * unless appending, stores the next cursor and rebuilds one row per expense. On failure it stores
 * an error message and leaves the items unchanged. Both paths then re-render the footer from the
 * shared refs, so the caller that built this callback sees every change.
 */
package unnamed;

import android.app.Dialog;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

import pro.fennovio.MainActivity;

public final class ExpensesLoadCallback implements Function1 {
   public final Dialog dialog;
   public final BooleanRef loadingFlag;
   public final boolean append;
   public final ScrollView scrollView;
   /**
    * Expenses keyed by id in insertion order; a repeated id replaces the value but keeps its first
    * position.
    */
   public final LinkedHashMap items;
   public final LinkedHashSet selectedKeys;
   /**
    * Holds the next page cursor, or null when the response has none.
    */
   public final ObjectRef cursorHolder;
   public final BooleanRef hasMoreFlag;
   public final LinearLayout itemContainer;
   public final MainActivity activity;
   public final ObjectRef errorHolder;
   public final LinearLayout footerLayout;
   public final Button loadMoreButton;
   public final ObjectRef stateHolder;
   public final BooleanRef refreshFlag;

   public ExpensesLoadCallback(final Dialog dialog, final BooleanRef loadingFlag, final boolean append, final ScrollView scrollView, final LinkedHashMap items, final LinkedHashSet selectedKeys, final ObjectRef cursorHolder, final BooleanRef hasMoreFlag, final LinearLayout itemContainer, final MainActivity activity, final ObjectRef errorHolder, final LinearLayout footerLayout, final Button loadMoreButton, final ObjectRef stateHolder, final BooleanRef refreshFlag) {
      this.dialog = dialog;
      this.loadingFlag = loadingFlag;
      this.append = append;
      this.scrollView = scrollView;
      this.items = items;
      this.selectedKeys = selectedKeys;
      this.cursorHolder = cursorHolder;
      this.hasMoreFlag = hasMoreFlag;
      this.itemContainer = itemContainer;
      this.activity = activity;
      this.errorHolder = errorHolder;
      this.footerLayout = footerLayout;
      this.loadMoreButton = loadMoreButton;
      this.stateHolder = stateHolder;
      this.refreshFlag = refreshFlag;
   }

   @Override
   public final Object invoke(final Object result) {
      ResultHelper outcome = (ResultHelper)result;
      // After dismissal the result is dropped and nothing is touched, including the loading flag.
      if (this.dialog.isShowing()) {
         BooleanRef loadingFlag = this.loadingFlag;
         loadingFlag.value = false;
         Object value = outcome.value;
         // A null failure means the success value is the response JSONObject.
         Throwable error = ResultHelper.exceptionOrNull(value);
         LinkedHashMap items = this.items;
         ObjectRef cursorHolder = this.cursorHolder;
         BooleanRef hasMoreFlag = this.hasMoreFlag;
         MainActivity activity = this.activity;
         ObjectRef errorHolder = this.errorHolder;
         if (error == null) {
            JSONObject response = (JSONObject)value;
            boolean append = this.append;
            ScrollView scrollView = this.scrollView;
            // keep the current scroll position only when appending a page
            int scrollY = append ? scrollView.getScrollY() : 0;
            Set selectedKeys = this.selectedKeys;
            // A full reload drops old items and selection so ids that are no longer listed cannot
            // stay selected.
            if (!append) {
               items.clear();
               selectedKeys.clear();
            }

            for (JSONObject item : (List<JSONObject>)ChatUi.getObjectList(response, "items")) {
               // Items without an id all map to the empty key, so only the last of them is kept.
               items.put(ChatUi.optStringOrDefault(item, "id", ""), item);
            }

            String nextCursor = ChatUi.optStringOrDefault(response, "nextCursor", "");
            // A missing or empty nextCursor becomes null.
            cursorHolder.value = StringUtils.isNullOrEmpty(nextCursor) ? null : nextCursor;
            hasMoreFlag.value = true;
            LinearLayout container = this.itemContainer;
            // The whole list is rebuilt from the map, not just the new page.
            container.removeAllViews();

            for (Map.Entry entry : (Set<Map.Entry>)items.entrySet()) {
               String key = (String)entry.getKey();
               JSONObject expense = (JSONObject)entry.getValue();
               String title;
               // Example: threadTitle null with threadId "t1" gives the deleted-chat label; with
               // no threadId either, it gives the no-chat label.
               if (!expense.isNull("threadTitle")) {
                  title = ChatUi.optStringOrDefault(expense, "threadTitle", "");
               } else if (!StringUtils.isNullOrEmpty(ChatUi.optStringOrDefault(expense, "threadId", ""))) {
                  title = "Чат удалён";
               } else {
                  title = "Без чата";
               }

               LinearLayout row = ViewFactory.createVerticalLayout(activity);
               row.setPadding(0, ViewFactory.dp(activity, 5), 0, ViewFactory.dp(activity, 5));
               // The header joins title, kind label and formatted start time with " · ".
               TextView header = ViewFactory.createLabelText(activity, title + " · " + ViewFactory.getUsageKindLabel(ChatUi.optStringOrDefault(expense, "kind", "")) + " · " + ChatUi.formatDateTime(ChatUi.optStringOrDefault(expense, "startedAt", "")), 13.0F);
               header.setPadding(0, 0, 0, ViewFactory.dp(activity, 3));
               row.addView(header);
               // The checked state comes from the shared selection, and the action receives that
               // set and this key.
               row.addView(new ExpenseRowView(activity, activity.defaults, expense, "", selectedKeys.contains(key), new CallbackAction(selectedKeys, key, 2)));
               container.addView(row);
            }

            // Queued with post so it runs after this callback has added the new rows; on a reload
            // scrollY is 0.
            scrollView.post(new UiAction(scrollView, scrollY, 7));
         } else {
            String message = error.getMessage();
            // A null message falls back to the generic load-failure text.
            errorHolder.value = message == null ? "Не удалось загрузить расходы" : message;
         }

         // Runs on both paths so the footer reflects the new loading, cursor and error state.
         ViewFactory.renderLoadState(this.footerLayout, this.loadMoreButton, loadingFlag, activity, hasMoreFlag, errorHolder, items, cursorHolder, this.stateHolder, this.refreshFlag);
      }

      return Unit.INSTANCE;
   }
}
