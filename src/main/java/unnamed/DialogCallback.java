/*
 * Function1 callback in the chat activity whose kind selects one of four handlers, with view, data
 * and extra holding different objects for each kind. Kinds 0 and 3 (the default branch) receive a
 * ResultHelper from a background load and act only while their container is still attached to a
 * window. Kind 1 takes the result of a request made from an AlertDialog and stores it as the
 * activity profile. Kind 2 takes an integer menu choice and exports a conversation. Every branch
 * returns Unit.INSTANCE, and any throwable, including checked JSON exceptions, leaves through
 * rethrow unchanged.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import pro.fennovio.MainActivity;

public final class DialogCallback implements Function1 {
   public final int kind;
   public final Object view;
   public final MainActivity activity;
   public final Object data;
   public final Object extra;

   /**
    * Kind 3: the loader is kept in extra so that a retry button can run it again with the same
    * onLoaded callback.
    */
   public DialogCallback(Task loader, Function1 onLoaded, LinearLayout container, MainActivity activity) {
      this.kind = 3;
      this.view = container;
      this.data = onLoaded;
      this.activity = activity;
      this.extra = loader;
   }

   /**
    * Kind 0: list is handed to ChatLayouts.attachLoader on success, and trigger is re-enabled on
    * failure.
    */
   public DialogCallback(LinearLayout container, MainActivity activity, LinearLayout list, View trigger) {
      this.kind = 0;
      this.view = container;
      this.activity = activity;
      this.data = list;
      this.extra = trigger;
   }

   /**
    * General form: the caller picks the kind, and the casts in invoke decide what view, data and
    * extra must hold.
    */
   public DialogCallback(MainActivity activity, Object view, Object data, List extra, int kind) {
      this.kind = kind;
      this.activity = activity;
      this.view = view;
      this.data = data;
      this.extra = extra;
   }

   @Override
   public final Object invoke(Object value) {
      try {
         switch (this.kind) {
            case 0: {
               View container = (LinearLayout)this.view;
               MainActivity activity = this.activity;
               LinearLayout list = (LinearLayout)this.data;
               View trigger = (View)this.extra;
               ResultHelper outcome = (ResultHelper)value;
               Unit unit = Unit.INSTANCE;
               // A result that arrives after the container has left the window is ignored, so
               // detached views are not touched.
               if (container.isAttachedToWindow()) {
                  Object result = outcome.value;
                  Throwable error = ResultHelper.exceptionOrNull(result);
                  if (error == null) {
                     JSONObject response = (JSONObject)result;
                     ChatLayouts.attachLoader(list, activity);
                  } else {
                     // On failure the trigger becomes clickable again, and a toast shows the error
                     // message, or fixed fallback text when the message is null.
                     trigger.setEnabled(true);
                     String message = error.getMessage();
                     ViewFactory.showToast(activity, message == null
                           ? "\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u0443\u0434\u0430\u043b\u0438\u0442\u044c \u043a\u043b\u044e\u0447"
                           : message);
                  }
               }

               return unit;
            }
            case 1: {
               MainActivity activity = this.activity;
               AlertDialog dialog = (AlertDialog)this.view;
               TextView errorText = (TextView)this.data;
               ArrayList buttons = (ArrayList)this.extra;
               Object result = ((ResultHelper)value).value;
               Throwable error = ResultHelper.exceptionOrNull(result);
               if (error == null) {
                  // On success the result replaces activity.profile and the dialog closes. The
                  // settings screen is rebuilt only when it is the current page.
                  activity.profile = (JSONObject)result;
                  dialog.dismiss();
                  if (ChatUtilsKt.areEqual(activity.page, "settings")) {
                     ChatUi.openSettings(activity);
                  }
               } else {
                  String message = error.getMessage();
                  // On failure the dialog stays open. The error text shows the message or a
                  // fallback, and the buttons are restored below.
                  errorText.setText(message == null
                        ? "\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u0441\u043c\u0435\u043d\u0438\u0442\u044c \u0442\u0430\u0440\u0438\u0444"
                        : message);
                  int size = buttons.size();
                  int i = 0;
                  while (i < size) {
                     Object item = buttons.get(i);
                     i++;
                     View button = (Button)item;
                     // Only buttons tagged as selectable become clickable again.
                     button.setEnabled(ChatUtilsKt.areEqual(button.getTag(), Boolean.TRUE));
                  }

                  // Cancelling and the negative button are enabled again so the dialog can be
                  // closed after the error.
                  dialog.setCancelable(true);
                  dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(true);
               }

               return Unit.INSTANCE;
            }
            case 2: {
               MainActivity activity = this.activity;
               JSONObject conversation = (JSONObject)this.view;
               String title = (String)this.data;
               Iterable messages = (List)this.extra;
               // Choice 0 copies a share link, 1 shares Markdown, and 2 shares a JSON array of
               // from/value pairs. Any other choice does nothing.
               int choice = (Integer)value;
               if (choice != 0) {
                  if (choice != 1) {
                     if (choice == 2) {
                        JSONArray array = new JSONArray();
                        for (JSONObject message : (Iterable<JSONObject>)messages) {
                           String role = ChatUi.optStringOrDefault(message, "role", "");
                           // user becomes human and assistant becomes gpt; any other role is
                           // written as is, so system stays system.
                           String from = role.equals("user") ? "human"
                                 : role.equals("assistant") ? "gpt" : ChatUi.optStringOrDefault(message, "role", "");
                           GraphQlVariable[] pairs = new GraphQlVariable[2];
                           pairs[0] = new GraphQlVariable("from", from);
                           String content = ChatUi.optStringOrDefault(message, "content", "");
                           pairs[1] = new GraphQlVariable("value", content);
                           array.put(ChatUi.buildJsonObject(pairs));
                        }

                        // Pretty-printed with an indent of 2 spaces per level.
                        String json = array.toString(2);
                        ChatUtilsKt.shareText(activity, json);
                     }
                  } else {
                     StringBuilder builder = new StringBuilder();
                     // The Markdown starts with the title as a level-one heading, followed by one
                     // paragraph per message with a bold role label.
                     builder.append("# " + title + "\n\n");
                     for (JSONObject message : (Iterable<JSONObject>)messages) {
                        String role = ChatUi.optStringOrDefault(message, "role", "");
                        String label;
                        switch (role) {
                           case "system":
                              label = "\u0421\u0438\u0441\u0442\u0435\u043c\u0430";
                              break;
                           case "user":
                              label = "\u041f\u043e\u043b\u044c\u0437\u043e\u0432\u0430\u0442\u0435\u043b\u044c";
                              break;
                           case "assistant":
                              label = "\u0410\u0441\u0441\u0438\u0441\u0442\u0435\u043d\u0442";
                              break;
                           default:
                              // Any role other than system, user or assistant gets this fourth
                              // label.
                              label = "\u0418\u043d\u0441\u0442\u0440\u0443\u043c\u0435\u043d\u0442";
                        }

                        builder.append("**" + label + "**: " + ChatUi.optStringOrDefault(message, "content", "") + "\n\n");
                        // Reasoning text is added as a quoted line only when it is not blank.
                        if (!StringUtils.isBlank(ChatUi.optStringOrDefault(message, "reasoningContent", ""))) {
                           builder.append("> *\u0420\u0430\u0441\u0441\u0443\u0436\u0434\u0435\u043d\u0438\u0435:* "
                                 + ChatUi.optStringOrDefault(message, "reasoningContent", "") + "\n\n");
                        }
                     }

                     ChatUtilsKt.shareText(activity, builder.toString());
                  }
               } else {
                  // Choice 0 runs a MutationTask in the background with a MenuListener; kind codes
                  // 9 and 2 select the behaviour inside those classes.
                  MutationTask action = new MutationTask(activity, conversation, 9);
                  MenuListener task = new MenuListener(activity, conversation, 2);
                  activity.runInBackground(true, action, task);
               }

               return Unit.INSTANCE;
            }
            default: {
               LinearLayout container = (LinearLayout)this.view;
               Function1 onLoaded = (Function1)this.data;
               MainActivity activity = this.activity;
               Task loader = (Task)this.extra;
               ResultHelper outcome = (ResultHelper)value;
               Unit unit = Unit.INSTANCE;
               if (container.isAttachedToWindow()) {
                  Object result = outcome.value;
                  Throwable error = ResultHelper.exceptionOrNull(result);
                  if (error == null) {
                     // On success the raw result is passed to onLoaded.
                     onLoaded.invoke(result);
                  } else {
                     // On failure the container content is replaced with an error label (message
                     // or fallback, size 13) and a retry button. Its TaskRunnable carries the same
                     // loader, onLoaded, container and activity.
                     container.removeAllViews();
                     String message = error.getMessage();
                     container.addView(ViewFactory.createLabelText(activity,
                           message == null
                           ? "\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u0437\u0430\u0433\u0440\u0443\u0437\u0438\u0442\u044c \u0434\u0430\u043d\u043d\u044b\u0435"
                           : message, 13.0F));
                     container.addView(ViewFactory.createButton(activity, "\u041f\u043e\u0432\u0442\u043e\u0440\u0438\u0442\u044c",
                           new TaskRunnable(loader, onLoaded, container, activity)));
                  }
               }

               return unit;
            }
         }
      } catch (Throwable thrown) {
         // rethrow lets invoke pass on any throwable without declaring it; the RuntimeException
         // return type only lets this line be a throw statement.
         throw rethrow(thrown);
      }
   }

   // Rethrows checked exceptions (such as JSONException) unchanged.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      // The cast to T is erased at runtime, so the original throwable object propagates whatever
      // its type.
      throw (T)thrown;
   }
}
