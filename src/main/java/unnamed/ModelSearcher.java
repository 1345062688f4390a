package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Finds the catalog's models for the model picker's query and category.
 */
public final class ModelSearcher {
    public final ModelCatalog catalog;

    public ModelSearcher(ModelCatalog catalog) {
        this.catalog = catalog;
    }

    /**
     * The models of the category that contain every word of the query in their name, id,
     * provider or description, best first: a word found in the name counts 2, elsewhere 1. An
     * empty query keeps the catalog order.
     */
    public final List search(String query, String category) {
        ModelCatalog catalog = this.catalog;
        // Trimmed, normalized and split on spaces: "mini  fast" gives "mini", "", "fast".
        List words = StringUtils.split(catalog.normalize(StringUtils.trim(query).toString()), new char[]{' '});
        ArrayList candidates = new ArrayList();
        int position = 0;
        for (Object item : catalog.items) {
            JSONObject model = (JSONObject) item;
            // Counted for every model, skipped ones too, so index is the model's place in the
            // whole catalog.
            int index = position++;
            if (!catalog.inCategory(model, category)) {
                continue;
            }
            String name = catalog.normalize(ViewFactory.getChatTitle(model));
            String text = catalog.normalize(ChatUi.optStringOrDefault(model, "modelId", "") + " " + ChatUi.optStringOrDefault(model, "providerName", "") + " " + ChatUi.optStringOrDefault(model, "description", ""));
            int score = 0;
            boolean matches = true;
            boolean preferred = false;
            for (Object piece : words) {
                String word = (String) piece;
                // Blank pieces come from repeated spaces and match everything.
                if (word.length() == 0) {
                    continue;
                }
                if (name.contains(word)) {
                    // For "mini fast", mini in the name and fast in the description score 2 + 1 =
                    // 3.
                    score += 2;
                } else if (text.contains(word)) {
                    score += 1;
                } else {
                    // One missing word rules the model out; its score no longer matters.
                    matches = false;
                    break;
                }
                // Set when wordStartsWith holds for any found word of the query.
                preferred = preferred || catalog.wordStartsWith(name, word);
            }
            // Non-matching models still get a candidate, with a null target.
            candidates.add(new RankedCandidate(matches ? model : null, preferred, score, index));
        }
        ArrayList result = new ArrayList();
        for (Object item : ListUtils.sortedWith(candidates, new SortComparator(6))) {
            RankedCandidate candidate = (RankedCandidate) item;
            // Non-matching models sort last and are left out.
            if (candidate.target != null) {
                result.add(candidate.target);
            }
        }
        return result;
    }
}
