/*
 * Implements a delete or move flow as a Task whose step is chosen by action, returning Unit for
 * the UI steps and the GraphQL result for the network steps. Action 0 shows a confirmation dialog
 * whose confirm task is the same item with action 1, which removes the entry through a
 * project-memory mutation. Action 2 runs action 3 in the background with a CallbackHandler, and
 * action 3 sends the DeleteProject mutation. Any other action sends MoveThreadToProject.
 */
package unnamed;

import org.json.JSONObject;

import pro.fennovio.MainActivity;

public final class DeleteAction implements Task {

    public final int action;
    public final MainActivity activity;
    public final String itemId;
    /**
     * Its meaning depends on action: the list position for the memory removal, a marker compared
     * with 3 for deleting threads, or a one-based project index for a move.
     */
    public final int position;

    public DeleteAction(MainActivity mainActivity, String id, int position, int action) {
        this.action = action;
        this.activity = mainActivity;
        this.itemId = id;
        this.position = position;
    }

    @Override
    public final Object invoke() {
        String projectId;
        switch (action) {
            case 0:
                ViewFactory.showConfirmDialog(activity, "\u0423\u0434\u0430\u043b\u0438\u0442\u044c \u0437\u0430\u043f\u0438\u0441\u044c?", new DeleteAction(activity, itemId, position, 1));
                return Unit.INSTANCE;
            case 1:
                ViewFactory.runProjectMemoryMutationWithDefaults(activity, itemId, "remove", position, null, 8);
                return Unit.INSTANCE;
            case 2:
                DeleteAction deleteAction = new DeleteAction(activity, itemId, position, 3);
                CallbackHandler callbackHandler = new CallbackHandler(activity, 16);
                activity.runInBackground(true, deleteAction, callbackHandler);
                return Unit.INSTANCE;
            case 3:
                // Only position 3 deletes the project's threads as well; any other position sends
                // deleteThreads false.
                if (position == 3) {
                    return ApiClient.queryGraphql(activity.getApi(),
                        "mutation DeleteProject($id: String!, $deleteThreads: Boolean!) {\n    deleteProject(id: $id, deleteThreads: $deleteThreads)\n  }",
                        ChatUi.buildJsonObject(new GraphQlVariable("id", itemId), new GraphQlVariable("deleteThreads", true)), false, null, 28
                    );
                }
                return ApiClient.queryGraphql(activity.getApi(),
                    "mutation DeleteProject($id: String!, $deleteThreads: Boolean!) {\n    deleteProject(id: $id, deleteThreads: $deleteThreads)\n  }",
                    ChatUi.buildJsonObject(new GraphQlVariable("id", itemId), new GraphQlVariable("deleteThreads", false)), false, null, 28
                );
            default:
                ApiClient client = activity.getApi();
                GraphQlVariable idVar = new GraphQlVariable("threadId", itemId);

                // position is one-based here, so position 2 reads element 1; when getOrNull yields
                // null, projectId is sent as null, and a project with no id sends an empty string.
                JSONObject projectObj = (JSONObject) ListUtils.getOrNull(activity.projects, position - 1);
                if (projectObj != null) {
                    projectId = ChatUi.optStringOrDefault(projectObj, "id", "");
                } else {
                    projectId = null;
                }

                return ApiClient.queryGraphql(client,
                        "mutation MoveThreadToProject($threadId: String!, $projectId: String) {\n    moveThreadToProject(threadId: $threadId, projectId: $projectId)\n  }",
                        ChatUi.buildJsonObject(idVar, new GraphQlVariable("projectId", projectId)), false, null, 28
                );
        }
    }
}
