/*
 * Callback for one chat JSON object whose behaviour is picked by kind. Kind 0 takes a JSON result
 * and refreshes the sidebar and user. Kind 1 starts background work with a member list. Kind 2
 * stores a token and copies a share link. Kind 3 maps a menu index to a dialog or a background
 * action. Background work always goes through activity.runInBackground with a task and a follow-up
 * callback.
 */
package unnamed;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import pro.fennovio.MainActivity;

public final class MenuListener implements Function1 {
    public final int kind;
    public final JSONObject chat;
    public final MainActivity activity;

    /**
     * kind 0, 1 or 2 selects the first three branches; any other value falls into the menu-index
     * branch.
     */
    public MenuListener(MainActivity activity, JSONObject chat, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.chat = chat;
    }

    /**
     * Always uses kind 3, the menu-index branch.
     */
    public MenuListener(JSONObject chat, MainActivity activity) {
        this.kind = 3;
        this.chat = chat;
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object obj) {
        int i = this.kind;
        Unit unit = Unit.INSTANCE;
        JSONObject chat = this.chat;
        String empty = "";
        MainActivity activity = this.activity;
        switch (i) {
            case 0: {
                ((JSONObject) obj).getClass();
                // Clears the open thread only when its id equals this chat's id, before the
                // sidebar is rebuilt.
                JSONObject current = activity.currentThread;
                if (ChatUtilsKt.areEqual(current != null ? ChatUi.optStringOrDefault(current, "id", "") : null, ChatUi.optStringOrDefault(chat, "id", ""))) {
                    activity.currentThread = null;
                }
                ChatLayouts.buildChatSidebar(activity);
                activity.loadUser();
                return unit;
            }
            case 1: {
                // obj is the member list, and the task and the follow-up both receive the same
                // list and chat.
                List mems = (List) obj;
                mems.getClass();
                ChatSource task = new ChatSource(activity, chat, mems, 5);
                DialogUpdater updater = new DialogUpdater(activity, chat, mems, 4);
                activity.runInBackground(true, task, updater);
                return unit;
            }
            case 2: {
                // obj is the token. It is kept on the activity so that the revoke form at menu
                // index 4 can prefill it.
                String token = (String) obj;
                activity.recordingName = token;
                String link = "https://chat.example/share/" + ChatUi.optStringOrDefault(chat, "id", "");
                // The token is URL-encoded before it is appended as the query parameter.
                ViewFactory.copyToClipboard(activity, link + "?token=" + Uri.encode(token));
                return unit;
            }
            default: {
                // obj is the chosen menu index. Indices 0 to 7 map to actions, and any other value
                // does nothing.
                int intValue = ((Integer) obj).intValue();
                String chatId = ChatUi.optStringOrDefault(chat, "id", "");
                MainActivity activity2 = this.activity;
                switch (intValue) {
                    case 0:
                        // Prefills the rename form with the chat's current title, or with an empty
                        // string.
                        ViewFactory.showFormDialog(activity2, "Название чата", ChatUtilsKt.listOfOne("Название"), ChatUtilsKt.listOfOne(ChatUi.optStringOrDefault(chat, "title", "")), null, new ActionCallback(activity2, chatId, 11), 24);
                        break;
                    case 1: {
                        ChatTask chatTask = new ChatTask(activity2, chatId, chat, 6);
                        ViewBuilderAction builderAction = new ViewBuilderAction(activity2, 11);
                        activity2.runInBackground(true, chatTask, builderAction);
                        break;
                    }
                    case 2: {
                        // Option 0 is the fixed no-project entry, and option k is the name of
                        // project k-1 in activity.projects order.
                        List options = ChatUtilsKt.listOfOne("Без проекта");
                        Iterable projects = activity2.projects;
                        ArrayList names = new ArrayList(CollectionUtils.sizeOrDefault(projects));
                        for (JSONObject project : (Iterable<JSONObject>) projects) {
                            names.add(ChatUi.optStringOrDefault(project, "name", ""));
                        }
                        ViewFactory.showSingleChoiceDialog(activity2, "Проект", ListUtils.plus(options, names), new ActionCallback(activity2, chatId, 12));
                        break;
                    }
                    case 3: {
                        AddAction addAction = new AddAction(activity2, chatId, 24);
                        ActionCallback callback = new ActionCallback(activity2, chatId, 13);
                        activity2.runInBackground(true, addAction, callback);
                        break;
                    }
                    case 4: {
                        List labels = ChatUtilsKt.listOfOne("Токен ссылки");
                        // Prefills the form with the token saved by a kind 2 listener, or with an
                        // empty string when none was saved.
                        String savedToken = activity2.recordingName;
                        ViewFactory.showFormDialog(activity2, "Отозвать ссылку", labels, ChatUtilsKt.listOfOne(savedToken != null ? savedToken : empty), null, new ActionCallback(activity2, chatId, 14), 24);
                        break;
                    }
                    // Indices 5 and 7 ask for confirmation before their AddAction runs.
                    case 5:
                        ViewFactory.showConfirmDialog(activity2, "Сжать контекст чата?", new AddAction(activity2, chatId, 25));
                        break;
                    case 6: {
                        // Builds a pin order with this chat first, then every other pinned chat's
                        // id in list order; skipping this chat avoids a duplicate. For example,
                        // chats A pinned, B and C pinned with chatId B give [B, A, C].
                        List first = ChatUtilsKt.listOfOne(chatId);
                        Iterable chats = activity2.chats;
                        ArrayList pinned = new ArrayList();
                        for (Object item : chats) {
                            JSONObject object = (JSONObject) item;
                            if (object.optBoolean("pinned") && !ChatUi.optStringOrDefault(object, "id", "").equals(chatId)) {
                                pinned.add(item);
                            }
                        }
                        ArrayList pinnedIds = new ArrayList(CollectionUtils.sizeOrDefault(pinned));
                        int size = pinned.size();
                        int index = 0;
                        while (index < size) {
                            Object next = pinned.get(index);
                            index++;
                            pinnedIds.add(ChatUi.optStringOrDefault((JSONObject) next, "id", ""));
                        }
                        ArrayList pinnedOrder = ListUtils.plus(first, pinnedIds);
                        activity2.runInBackground(true, new ActivityTask2(activity2, pinnedOrder, 12), new ViewBuilderAction(activity2, 6));
                        break;
                    }
                    case 7:
                        ViewFactory.showConfirmDialog(activity2, "Удалить чат?", new AddAction(activity2, chatId, 23));
                        break;
                    default:
                        break;
                }
                return unit;
            }
        }
    }

}
