/*
 * Dispatches a finished asynchronous result to one of fifteen follow-up branches on MainActivity,
 * picked by kind, for the chat or project identified by chatId. Several branches only touch the
 * screen when chatId is still the open thread. Others chain a further step through
 * activity.runInBackground with a handler or another ActionCallback, as kind 7 does with kind 9 to
 * draw the project memory list. The result's type differs per branch, so whoever builds an
 * instance must pair kind with the value that branch casts to.
 */
package unnamed;

import android.net.Uri;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import pro.fennovio.MainActivity;

/**
 * Kind selects the branch, while activity and chatId are the targets the branches read.
 */
public final class ActionCallback implements Function1 {
   public final int kind;
   public final MainActivity activity;
   public final String chatId;

   public ActionCallback(MainActivity activity, String chatId, int kind) {
      this.kind = kind;
      this.activity = activity;
      this.chatId = chatId;
   }

   @Override
   public final Object invoke(Object result) {
      try {
         int kind = this.kind;
         String chatId = this.chatId;
         MainActivity activity = this.activity;
         // Every branch returns this same Unit value, so the effect of a call shows only through
         // its changes to the activity.
         Unit handled = Unit.INSTANCE;
         switch(kind) {
            case 0: {
               // The upload result is a pair: first is the file appended to history, and second is
               // stored against that file in threadTitles.
               GraphQlVariable upload = (GraphQlVariable) result;
               Object uploadedFile = upload.first;
               JSONObject currentThread = activity.currentThread;
               // Acts only when the open thread's id equals chatId, so a result for another chat
               // leaves the visible one untouched.
               if (ChatUtilsKt.areEqual(currentThread != null ? ChatUi.optStringOrDefault(currentThread, "id", "") : null, chatId)) {
                  ArrayList chatFiles = activity.history;
                  chatFiles.add(uploadedFile);
                  activity.threadTitles.put(uploadedFile, upload.second);
                  ChatUtilsKt.refreshComposer(activity);
               }

               // The toast is shown whether or not the uploaded chat is still open.
               UiFactory.showToast(activity, "Файл загружен");
               return handled;
            }
            case 1: {
               List items = (List) result;
               // The result list goes to SyncTask mode 0; cases 8, 11 and default do the same with
               // modes 1, 3 and 2 and different follow-up handlers.
               SyncTask task = new SyncTask(0, chatId, items, activity);
               CallbackHandler handler = new CallbackHandler(activity, 12);
               activity.runInBackground(true, task, handler);
               return handled;
            }
            case 2: {
               JSONObject thread = (JSONObject) result;
               JSONObject currentThread = activity.currentThread;
               if (ChatUtilsKt.areEqual(currentThread != null ? ChatUi.optStringOrDefault(currentThread, "id", "") : null, chatId)) {
                  activity.currentThread = thread;
                  // Messages are redrawn only on the chat page; elsewhere only the stored thread
                  // changes.
                  if (ChatUtilsKt.areEqual(activity.page, "chat")) {
                     ChatUi.renderChatMessages(activity, true);
                  }
               }

               return handled;
            }
            case 3: {
               JSONObject thread = (JSONObject) result;
               // When the email verification screen is shown instead (true), the thread is not
               // opened at all.
               if (!UiFactory.showEmailVerification(activity)) {
                  activity.currentThread = thread;
                  activity.model = ChatUi.optStringOrDefault(thread, "chatModel", "auto");
                  // History and threadTitles are cleared so attachments from the previously open
                  // chat do not carry over.
                  activity.history.clear();
                  activity.threadTitles.clear();
                  // Any in-progress answer and reasoning text kept per chat id are restored, or
                  // reset to empty strings when nothing is stored.
                  String pendingText = (String) activity.pendingRequests.get(chatId);
                  activity.liveAnswer = pendingText == null ? "" : pendingText;
                  String streamingText = (String) activity.streamingTexts.get(chatId);
                  activity.reasoningText = streamingText != null ? streamingText : "";
                  ChatUtilsKt.openNewChat(activity);
               }

               return handled;
            }
            case 4:
               // The result is a Boolean flag: true marks chatId as pending, and false removes it.
               if ((Boolean) result) {
                  activity.pendingThreads.add(chatId);
               } else {
                  activity.pendingThreads.remove(chatId);
               }

               return handled;
            case 5: {
               JSONObject currentThread = activity.currentThread;
               if (ChatUtilsKt.areEqual(currentThread != null ? ChatUi.optStringOrDefault(currentThread, "id", "") : null, chatId)) {
                  // The thread reloads only if it is the open one, but the user is reloaded in
                  // every case.
                  activity.reloadThread();
               }

               activity.loadUser();
               return handled;
            }
            case 6: {
               List values = (List) result;
               // Only the first list element is used, as the text of the memory to add.
               String memoryText = (String) values.get(0);
               UiFactory.runProjectMemoryMutationWithDefaults(this.activity, this.chatId, "add", 0, memoryText, 4);
               return handled;
            }
            case 7:
               // Fetches the memories with chatId as projectId, then renders them through kind 9
               // of this same class.
               activity.runInBackground(true,
                       new SharedChatQuery(activity, "query ProjectMemories($projectId: String!) {\n    projectMemories(projectId: $projectId)\n  }", chatId, 2),
                       new ActionCallback(activity, chatId, 9));
               return handled;
            case 8: {
               List items = (List) result;
               SyncTask task = new SyncTask(1, chatId, items, activity);
               CallbackHandler handler = new CallbackHandler(activity, 17);
               activity.runInBackground(true, task, handler);
               return handled;
            }
            case 9: {
               JSONObject response = (JSONObject) result;
               activity.page = "memories";
               UiFactory.showScreen("Память проекта", activity, true);
               ViewGroup container = UiFactory.createScrollableColumn(activity);
               JSONArray memories = response.optJSONArray("projectMemories");
               // A missing projectMemories array is treated as an empty one.
               if (memories == null) {
                  memories = new JSONArray();
               }

               // An empty list gets one muted placeholder label; the loop then adds nothing,
               // leaving only the add button.
               if (memories.length() == 0) {
                  TextView emptyText = UiFactory.createLabelText(activity, "Нет записей", 16.0F);
                  emptyText.setTextColor(activity.defaults.muted);
                  container.addView(emptyText);
               }

               int count = memories.length();

               for(int i = 0; i < count; ++i) {
                  String memory = memories.getString(i);
                  container.addView(UiFactory.createLabelText(activity, memory, 16.0F));
                  ViewGroup memoryRow = UiFactory.createHorizontalRow(activity);
                  // The edit and delete actions capture the index i, so they refer to the memory's
                  // position in this fetched array.
                  memoryRow.addView(UiFactory.createButton(activity, "Изменить", new RenameAction(activity, memory, chatId, i)));
                  memoryRow.addView(UiFactory.createButton(activity, "Удалить", new DeleteAction(activity, chatId, i, 0)));
                  container.addView(memoryRow);
               }

               container.addView(UiFactory.createButton(activity, "Добавить", new AddAction(activity, chatId, 16)));
               return handled;
            }
            case 10: {
               JSONObject currentThread = activity.currentThread;
               if (ChatUtilsKt.areEqual(currentThread != null ? ChatUi.optStringOrDefault(currentThread, "id", "") : null, chatId)) {
                  // The open thread is cleared only when it is the one this result concerns; the
                  // sidebar and user are rebuilt either way.
                  activity.currentThread = null;
               }

               ChatLayouts.buildChatSidebar(activity);
               activity.loadUser();
               return handled;
            }
            case 11: {
               List items = (List) result;
               SyncTask task = new SyncTask(3, chatId, items, activity);
               ViewBuilderAction action = new ViewBuilderAction(activity, 10);
               activity.runInBackground(true, task, action);
               return handled;
            }
            case 12: {
               // The result is an index handed to DeleteAction mode 4, with ViewBuilderAction 8 as
               // its follow-up.
               int index = (Integer) result;
               DeleteAction deleteAction = new DeleteAction(activity, chatId, index, 4);
               ViewBuilderAction action = new ViewBuilderAction(activity, 8);
               activity.runInBackground(true, deleteAction, action);
               return handled;
            }
            case 13:
               // The result string is also stored in recordingName, then URL-encoded as the token
               // parameter of the share link for chatId.
               ChatUtilsKt.shareText(activity, "https://app.example/share/" + chatId + "?token=" + Uri.encode(activity.recordingName = (String) result));
               return handled;
            default: {
               // Any kind outside 0 to 13 lands here and runs SyncTask mode 2.
               List items = (List) result;
               SyncTask task = new SyncTask(2, chatId, items, activity);
               ViewBuilderAction action = new ViewBuilderAction(activity, 9);
               activity.runInBackground(true, task, action);
               return handled;
            }
         }
      } catch (Throwable thrown) {
         // Checked exceptions such as JSONException from getString reach the caller unchanged,
         // because invoke cannot declare them.
         throw sneakyThrow(thrown);
      }
   }

   // Rethrows checked exceptions without declaring them.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
