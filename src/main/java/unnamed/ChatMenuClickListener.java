/*
 * Opens the popup menu for one chat when its button is tapped. The menu is anchored to that button
 * and titled with the chat's title, or an empty string when the title is missing. Choices go to a
 * MenuListener built for the same chat and activity.
 */
package unnamed;

import android.view.View;
import android.widget.Button;

import java.util.ArrayList;

import org.json.JSONObject;

import pro.fennovio.MainActivity;

public final class ChatMenuClickListener implements View.OnClickListener {
   public final MainActivity activity;
   public final JSONObject chat;
   public final Button button;

   public ChatMenuClickListener(Button button, JSONObject chat, MainActivity activity) {
      this.activity = activity;
      this.chat = chat;
      this.button = button;
   }

   @Override
   public final void onClick(View view) {
      MainActivity activity = this.activity;
      JSONObject chat = this.chat;
      // The pin label flips with the chat's pinned flag. The list holds eight entries before
      // filtering, so an unpinned chat sees seven and a pinned chat sees eight.
      Iterable menuItems = ChatUtilsKt.listOfAll(new MenuItem[]{new MenuItem(3, 120, "Поделиться", "share", false), new MenuItem(1, 120, chat.optBoolean("pinned") ? "Открепить" : "Закрепить", "pin", false), new MenuItem(0, 120, "Переименовать", "edit", false), new MenuItem(2, 120, "Переместить в проект", "folder", false), new MenuItem(4, 120, "Отозвать ссылку", "close", false), new MenuItem(5, 120, "Сжать контекст", "collapseGroups", false), new MenuItem(6, 120, "Выше в закреплённых", "send", false), new MenuItem(7, 112, "Удалить", "trash", false)});
      ArrayList visibleItems = new ArrayList<>();

      for (Object element : menuItems) {
         // The "move up among pinned" item only applies to pinned chats
         if (((MenuItem) element).id == 6 && !chat.optBoolean("pinned")) {
            continue;
         }
         visibleItems.add(element);
      }

      String title = ChatUi.optStringOrDefault(chat, "title", "");
      MenuListener listener = new MenuListener(chat, activity);
      ChatUtilsKt.showPopupMenu(activity, this.button, title, visibleItems, listener);
   }
}
