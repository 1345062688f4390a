/*
 * Callback for chat and project results, picked by which constructor set kind. Kind 0 marks a chat
 * completed and reloads the open thread if it is that chat. Kind 1 applies a move into a project
 * and reports it in a toast. Kind 2 maps a project-menu index to rename, a memories query or
 * delete.
 */
package unnamed;

import java.util.Iterator;

import org.json.JSONObject;

import pro.fennovio.MainActivity;

public final class MoveAction implements Function1 {
    public final int kind;
    public final JSONObject chat;
    public final MainActivity activity;
    public final String chatId;

    /**
     * kind 1. Here chatId holds the target project id, which may be null.
     */
    public MoveAction(MainActivity activity, String chatId, JSONObject chat) {
        this.kind = 1;
        this.activity = activity;
        this.chatId = chatId;
        this.chat = chat;
    }

    /**
     * kind 0. chatId is compared with the open thread's id.
     */
    public MoveAction(JSONObject chat, MainActivity activity, String chatId) {
        this.kind = 0;
        this.chat = chat;
        this.activity = activity;
        this.chatId = chatId;
    }

    /**
     * kind 2. obj is a menu index, and chatId is passed on as the project id.
     */
    public MoveAction(MainActivity activity, JSONObject chat, String chatId) {
        this.kind = 2;
        this.activity = activity;
        this.chat = chat;
        this.chatId = chatId;
    }

    @Override
    public final Object invoke(Object obj) {
        try {
            int i = this.kind;
            Unit unit = Unit.INSTANCE;
            JSONObject chat = this.chat;
            String chatId = this.chatId;
            MainActivity activity = this.activity;
            switch (i) {
                case 0: {
                    ((JSONObject) obj).getClass();
                    // The chat JSON is changed in place, so every holder of the same object sees
                    // both flags.
                    chat.put("completed", true).put("submitting", false);
                    JSONObject current = activity.currentThread;
                    if (ChatUtilsKt.areEqual(current != null ? ChatUi.optStringOrDefault(current, "id", "") : null, chatId)) {
                        activity.reloadThread();
                    }
                    return unit;
                }
                case 1: {
                    ((JSONObject) obj).getClass();
                    // A null id is removed under the "__default__" key instead.
                    activity.collapsedProjects.remove(chatId == null ? "__default__" : chatId);
                    activity.projectId = chatId;
                    // This is a linear search for the first project whose id equals the target. If
                    // none matches, for example with a null target, the toast uses a fixed default
                    // label.
                    Object match = null;
                    Iterator it = activity.projects.iterator();
                    while (it.hasNext()) {
                        Object next = it.next();
                        if (ChatUi.optStringOrDefault((JSONObject) next, "id", "").equals(chatId)) {
                            match = next;
                            break;
                        }
                    }
                    JSONObject project = (JSONObject) match;
                    String projectName = project != null ? ChatUi.optStringOrDefault(project, "name", "") : "По умолчанию";
                    StringBuilder sb = new StringBuilder("Чат «");
                    sb.append(ChatUi.optStringOrDefault(chat, "title", ""));
                    sb.append("» перемещён в «");
                    sb.append(projectName);
                    sb.append("»");
                    ViewFactory.showToast(activity, sb.toString());
                    activity.loadUser();
                    return unit;
                }
                default: {
                    int intValue = ((Integer) obj).intValue();
                    MainActivity activity2 = this.activity;
                    if (intValue == 0) {
                        // Index 0 opens a rename form prefilled from the JSON's "name" field.
                        ViewFactory.showFormDialog(activity2, "Название", ChatUtilsKt.listOfOne("Название"), ChatUtilsKt.listOfOne(ChatUi.optStringOrDefault(chat, "name", "")), null, new ActionCallback(activity2, chatId, 8), 24);
                    } else if (intValue == 1) {
                        activity2.getClass();
                        // Index 1 runs the ProjectMemories GraphQL query in the background, with
                        // this id as $projectId.
                        activity2.runInBackground(true, new SharedChatQuery(activity2, "query ProjectMemories($projectId: String!) {\n    projectMemories(projectId: $projectId)\n  }", chatId, 2), new ActionCallback(activity2, chatId, 9));
                    } else {
                        // Any other index asks to delete. Only index 3 adds a suffix to the
                        // question, and the index itself goes to DeleteAction.
                        String suffix = intValue == 3 ? " вместе с чатами" : "";
                        StringBuilder sb2 = new StringBuilder("Удалить проект");
                        sb2.append(suffix);
                        sb2.append("?");
                        ViewFactory.showConfirmDialog(activity2, sb2.toString(), new DeleteAction(activity2, chatId, intValue, 2));
                    }
                    return unit;
                }
            }
        } catch (Throwable thrown) {
            // JSONObject.put declares the checked JSONException; sneakyThrow rethrows it, like any
            // other throwable, without wrapping.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
