/*
 * Task that performs one SearchPanel action picked by kind: 0 clears the search input, 1 searches
 * with a flag that is true only when results already exist, and any other value searches with
 * true.
 */
package unnamed;

public final class ViewUpdateTask implements Task {
    public final int kind;
    public final SearchPanel panel;

    public ViewUpdateTask(SearchPanel searchPanel, int kind) {
        this.kind = kind;
        this.panel = searchPanel;
    }

    @Override
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        SearchPanel searchPanel = this.panel;
        switch (this.kind) {
            case 0:
                searchPanel.searchInput.setText("");
                break;
            case 1:
                searchPanel.search(!searchPanel.searchResults.isEmpty());
                break;
            default:
                searchPanel.search(true);
                break;
        }
        return unit;
    }
}
