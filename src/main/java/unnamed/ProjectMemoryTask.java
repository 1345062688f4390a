package unnamed;

import org.json.JSONObject;

import pro.fennovio.MainActivity;

/**
 * A Task whose kind fixes how first, second and third are cast.
 */
public final class ProjectMemoryTask implements Task {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;

    public ProjectMemoryTask(Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final Object invoke() {
        // Any kind other than 2 takes the default branch and its casts, so first must then be a
        // MainActivity.
        switch (this.kind) {
            case 2: {
                // The chat header title: opens the rename form, prefilled with the shown title.
                JSONObject chat = (JSONObject) this.first;
                MainActivity activity = (MainActivity) this.second;
                String title = (String) this.third;
                ViewFactory.showFormDialog(activity, "Название чата", ChatUtilsKt.listOfOne("Название"), ChatUtilsKt.listOfOne(title), null, new ActionCallback(activity, ChatUi.optStringOrDefault(chat, "id", ""), 11), 24);
                return Unit.INSTANCE;
            }
            default: {
                // Kind 5: sends the project-memory mutation built by runProjectMemoryMutation.
                MainActivity activity = (MainActivity) this.first;
                // The query's result becomes the task's value, while kind 2 always returns Unit.
                return ApiClient.queryGraphql(activity.getApi(), (String) this.second, (JSONObject) this.third, false, null, 28);
            }
        }
    }
}
