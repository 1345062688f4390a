package unnamed;

import pro.fennovio.MainActivity;

/**
 * Memory edits, by kind. Kind 0 is the Изменить button of a project memory: a form prefilled with
 * the memory whose text replaces the entry at index (ResultAction kind 0). Kind 1 runs one of the
 * user's own memory mutations in the background, with index and content as its variables; its
 * result is a ResultHelper holding the data or the failure.
 */
public final class RenameAction implements Task {
    public final int kind;
    public final MainActivity activity;
    public final String text;
    public final String key;
    public final int index;

    /**
     * Kind 0: text is the memory as shown, key the project id.
     */
    public RenameAction(MainActivity activity, String text, String key, int index) {
        this.kind = 0;
        this.activity = activity;
        this.text = text;
        this.key = key;
        this.index = index;
    }

    /**
     * Kind 1: key is the mutation and text its content.
     */
    public RenameAction(MainActivity activity, String key, int index, String text) {
        this.kind = 1;
        this.activity = activity;
        this.key = key;
        this.index = index;
        this.text = text;
    }

    @Override
    public final Object invoke() {
        MainActivity activity = this.activity;
        // The constructor picks the kind by where the int comes: before the last String means kind
        // 0, before the first means kind 1. Swapping the argument order silently switches kinds.
        switch (this.kind) {
            case 0:
                // The index is the entry's place when the page was built, as for Удалить.
                ViewFactory.showFormDialog(activity, "Изменить запись", ChatUtilsKt.listOfOne("Текст"), ChatUtilsKt.listOfOne(this.text), null, new ResultAction(activity, this.key, this.index), 24);
                return Unit.INSTANCE;
            default:
                // Every memory mutation declares the variables it needs; unused ones are ignored.
                // A failure comes back as the result, so the editor can take its controls back.
                Object result;
                try {
                    result = ApiClient.queryGraphql(activity.getApi(), this.key, ChatUi.buildJsonObject(new GraphQlVariable("index", this.index), new GraphQlVariable("content", this.text)), false, null, 28);
                } catch (Throwable thrown) {
                    // Any throwable, errors included, becomes the result, so kind 1 never throws
                    // out of invoke.
                    result = new ResultFailure(thrown);
                }
                return new ResultHelper(result);
        }
    }
}
