/*
 * Runs one of several chat-screen actions on a MainActivity, chosen by an integer mode and fed by
 * a JSON argument object. Most modes send one GraphQL mutation through the activity's ApiClient;
 * the others only drive the UI (sharing, dialogs, opening threads or media). Modes 0, 1, 4 and 14
 * catch their own failures and return them wrapped in a ResultHelper; every other mode lets the
 * exception escape. Deleting a chat is chained: mode 7 opens a confirmation dialog holding a
 * mode-8 task, and mode 8 runs a mode-6 task in the background with a MenuListener.
 */
package unnamed;

import android.widget.TextView;

import org.json.JSONObject;

import pro.fennovio.MainActivity;

public final class MutationTask implements Task {
   public final JSONObject args;
   public final MainActivity activity;
   public final int mode;

   /**
    * Creates a task with any mode; modes 0 to 14 have their own branch, and every other value runs
    * the tool-result branch.
    */
   public MutationTask(MainActivity activity, JSONObject args, int mode) {
      this.mode = mode;
      this.activity = activity;
      this.args = args;
   }

   /**
    * Fixes the mode at 7, the new-chat reset or delete-confirmation action, so callers only pass
    * the argument object.
    */
   public MutationTask(JSONObject args, MainActivity activity) {
      this.mode = 7;
      this.args = args;
      this.activity = activity;
   }

   @Override
   public final Object invoke() {
      // Every throwable from any branch, checked ones included, reaches the outer catch and is
      // rethrown unchanged.
      try {
         // UI-only branches return this unit value because they produce no data.
         Unit done = Unit.INSTANCE;
         final JSONObject arg = this.args;
         MainActivity activity = this.activity;
         switch (this.mode) {
            // Any failure is stored as a ResultFailure, so the caller gets a ResultHelper with
            // either the response or the error and never an exception; a missing "id" is sent as
            // an empty string.
            case 0: {
               Object res;
               try {
                  ApiClient api = activity.getApi();
                  String id = ChatUi.optStringOrDefault(arg, "id", "");
                  res = ApiClient.queryGraphql(api,
                     "mutation RevokeMyApiKey($id: ID!) {\n    revokeMyApiKey(id: $id)\n  }",
                     ChatUi.buildJsonObject(new GraphQlVariable("id", id)),
                     false, null, 28
                     );
               } catch (Throwable e) {
                  res = new ResultFailure(e);
               }

               return new ResultHelper(res);
            }
            // Same shape as mode 0, but the "id" field of the arguments is sent as the variable
            // "sessionId".
            case 1: {
               Object res;
               try {
                  ApiClient api = activity.getApi();
                  String sessionId = ChatUi.optStringOrDefault(arg, "id", "");
                  res = ApiClient.queryGraphql(api,
                     "mutation RevokeAuthSession($sessionId: String!) {\n  revokeAuthSession(sessionId: $sessionId)\n}",
                     ChatUi.buildJsonObject(new GraphQlVariable("sessionId", sessionId)),
                     false, null, 28
                  );
               } catch (Throwable e) {
                  res = new ResultFailure(e);
               }

               return new ResultHelper(res);
            }
            // Returns only the nested "unlinkSocialAccount" object from the response; an error or
            // a missing key propagates as an exception.
            case 2: {
               GraphQlVariable[] variables = new GraphQlVariable[1];
               ApiClient api = activity.getApi();
               String provider = ChatUi.optStringOrDefault(arg, "provider", "");
               variables[0] = new GraphQlVariable("provider", provider);
               return ApiClient.queryGraphql(api,
                  "mutation($provider: String!) { unlinkSocialAccount(provider: $provider) { accessToken refreshToken user { email displayName } } }",
                  ChatUi.buildJsonObject(variables),
                  false, null, 28)
                  .getJSONObject("unlinkSocialAccount");
            }
            // Returns the whole response object rather than one field of it, and uses call flags
            // that differ from most other modes.
            case 3: {
               GraphQlVariable[] variables = new GraphQlVariable[1];
               ApiClient api = activity.getApi();
               String secret = ChatUi.optStringOrDefault(arg, "secret", "");
               variables[0] = new GraphQlVariable("secret", secret);
               return ApiClient.queryGraphql(api,
                  "mutation($secret: String!) { cancelSocialLogin(secret: $secret) }",
                  ChatUi.buildJsonObject(variables),
                  true, null, 24);
            }
            // The tariff id is nested one level down, so the variables are shaped like {"input":
            // {"tariffId": id}}, which matches the ChangeMyTariffGqlInput argument.
            case 4: {
               Object res;
               try {
                  ApiClient api = activity.getApi();
                  GraphQlVariable[] variables = new GraphQlVariable[1];
                  GraphQlVariable[] inputVariables = new GraphQlVariable[1];
                  String tariffId = ChatUi.optStringOrDefault(arg, "id", "");
                  inputVariables[0] = new GraphQlVariable("tariffId", tariffId);
                  JSONObject input = ChatUi.buildJsonObject(inputVariables);
                  variables[0] = new GraphQlVariable("input", input);
                  res = ApiClient.queryGraphql(api,
                     "mutation ChangeMyTariff($input: ChangeMyTariffGqlInput!) {\n    changeMyTariff(input: $input) {\n      emailVerified\n      role\n      pointsAllowance\n      pointsSpent\n      tariff {\n        id\n        displayName\n        pointsAllowance\n        persistent\n        default\n        order\n        duration\n        type\n      }\n      tariffInfo {\n        startedAt\n        willExpireAt\n        pointsAllowance\n        pointsSpent\n      }\n      chatSystemContext\n    }\n  }",
                     ChatUi.buildJsonObject(variables),
                     false, null, 28
                     )
                     .getJSONObject("changeMyTariff");
               } catch (Throwable e) {
                  res = new ResultFailure(e);
               }

               return new ResultHelper(res);
            }
            // Passes the "code" field to the platform share helper; an absent code is shared as an
            // empty string.
            case 5:
               ChatUtilsKt.shareText(activity, ChatUi.optStringOrDefault(arg, "code", ""));
               return done;
            // Deletes a thread and returns the raw response; mode 8 runs this branch off the UI
            // thread.
            case 6: {
               ApiClient api = activity.getApi();
               GraphQlVariable[] variables = new GraphQlVariable[1];
               String id = ChatUi.optStringOrDefault(arg, "id", "");
               variables[0] = new GraphQlVariable("id", id);
               return ApiClient.queryGraphql(api,
                  "mutation DeleteChatThread($id: String!) {\n    deleteChatThread(id: $id)\n  }",
                  ChatUi.buildJsonObject(variables),
                  false, null, 28
               );
            }
            // A null argument resets the new-chat state: the "new" draft is saved as empty, the
            // input field is cleared if it exists, and the sidebar is rebuilt. A non-null argument
            // asks for confirmation first.
            case 7:
               if (arg == null) {
                  activity.getSession().saveDraft("new", "");
                  TextView inputField = activity.inputField;
                  if (inputField != null) {
                     inputField.setText("");
                  }

                  ChatLayouts.buildChatSidebar(activity);
               } else {
                  // The dialog text asks "Delete chat?"; confirming runs a mode-8 task with the
                  // same arguments.
                  ViewFactory.showConfirmDialog(activity, "Удалить чат?", new MutationTask(activity, arg, 8));
               }

               return done;
            // Runs the mode-6 delete in the background and gives its outcome to a MenuListener
            // built from the same arguments.
            case 8: {
               MutationTask deleteTask = new MutationTask(activity, arg, 6);
               MenuListener listener = new MenuListener(activity, arg, 0);
               activity.runInBackground(true, deleteTask, listener);
               return done;
            }
            // Returns the share link as a string; org.json's getString throws if the key is
            // absent, and the outer catch rethrows that.
            case 9: {
               ApiClient api = activity.getApi();
               GraphQlVariable[] variables = new GraphQlVariable[1];
               String threadId = ChatUi.optStringOrDefault(arg, "id", "");
               variables[0] = new GraphQlVariable("threadId", threadId);
               return ApiClient.queryGraphql(api,
                     "mutation CreateChatShareLink($threadId: String!) {\n    createChatShareLink(threadId: $threadId)\n  }",
                     ChatUi.buildJsonObject(variables),
                     false, null, 28
                  )
                  .getString("createChatShareLink");
            }
            // Opens the thread whose "id" is given; a missing id is passed as an empty string.
            case 10:
               activity.openThread(ChatUi.optStringOrDefault(arg, "id", ""));
               return done;
            // Shows the project menu titled with the project name. Its options, in order, are
            // rename, project memory, delete project but keep chats, and delete project with its
            // chats. MoveAction receives the choice together with the project id.
            case 11: {
               String id = ChatUi.optStringOrDefault(arg, "id", "");
               ViewFactory.showSingleChoiceDialog(
                  activity,
                  ChatUi.optStringOrDefault(arg, "name", ""),
                  ChatUtilsKt.listOfAll(
                     new String[]{
                        "Переименовать",
                        "Память проекта",
                        "Удалить проект, сохранить чаты",
                        "Удалить проект с чатами"
                     }
                  ),
                  new MoveAction(activity, arg, id)
               );
               return done;
            }
            // Opens the media viewer for the given url and type, with an empty string as the last
            // argument.
            case 12:
               ChatUtilsKt.openMediaActivity(
                  activity,
                  ChatUi.optStringOrDefault(arg, "url", ""),
                  ChatUi.optStringOrDefault(arg, "type", ""),
                  ""
               );
               return done;
            case 13:
               ViewFactory.handleDeepLink(
                       activity,
                       ChatUi.optStringOrDefault(arg, "url", "")
               );
               return done;
            // The whole argument object is passed on as the "input" variable, so the caller must
            // give it the fields ResetPasswordGqlInput expects.
            case 14: {
               Object res;
               try {
                  res = ApiClient.queryGraphql(activity.getApi(),
                     "mutation ResetPassword($input: ResetPasswordGqlInput!) {\n  resetPassword(input: $input) {\n    accessToken\n    refreshToken\n    user { email displayName }\n  }\n}",
                     ChatUi.buildJsonObject(new GraphQlVariable("input", arg)),
                     true, null, 24
                     )
                     .getJSONObject("resetPassword");
               } catch (Throwable e) {
                  res = new ResultFailure(e);
               }

               return new ResultHelper(res);
            }
            // Any mode not listed above, for example 15, answers a tool execution with the fixed
            // text saying the tool is not available on Android.
            default: {
               ApiClient api = activity.getApi();
               GraphQlVariable[] variables = new GraphQlVariable[1];
               GraphQlVariable[] inputVariables = new GraphQlVariable[2];
               String executionId = ChatUi.optStringOrDefault(arg, "executionId", "");
               inputVariables[0] = new GraphQlVariable("executionId", executionId);
               inputVariables[1] = new GraphQlVariable("result", "This tool is not available on Android.");
               JSONObject inputObj = ChatUi.buildJsonObject(inputVariables);
               variables[0] = new GraphQlVariable("input", inputObj);
               return ApiClient.queryGraphql(api,
                  "mutation SubmitToolResult($input: SubmitToolResultGqlInput!) {\n    submitToolResult(input: $input)\n  }",
                  ChatUi.buildJsonObject(variables),
                  false, null, 28
               );
            }
         }
      } catch (Throwable thrown) {
         // Written as a throw so every path visibly ends here; sneakyThrow never returns normally.
         throw sneakyThrow(thrown);
      }
   }

   // Rethrows any throwable, checked ones included, without declaring it
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
