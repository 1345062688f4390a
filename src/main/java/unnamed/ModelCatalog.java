/*
 * Builds locale-aware helpers for the list it is given: a Russian-locale collator, an ordered map
 * from category key to Russian display label, two regexes, and a ModelSearcher that holds this
 * catalog. inCategory decides category membership from a model's JSON fields. wordStartsWith
 * matches a query word against the start of each word of a name.
 */
package unnamed;

import java.text.Collator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ModelCatalog {
    public final Regex digitSplitter;
    public final Locale locale;
    public final Regex separatorSplitter;
    public final ModelSearcher searcher;
    public final Collator collator;
    public final LinkedHashMap modelNames;

    public final List items;

    public ModelCatalog(List fnEnabled) {
        items = fnEnabled;
        // The Russian locale drives both lowercasing in normalize and the collator's comparison
        // rules.
        locale = Locale.forLanguageTag("ru");

        Locale loc = locale;
        Collator instance = Collator.getInstance(loc);
        // Strength 0 is Collator.PRIMARY, so only base letters count when comparing.
        instance.setStrength(0);
        collator = instance;

        // Each pair is a category key and its Russian label, for example "code" and "Код". The
        // loop copies all 8 into a LinkedHashMap, which keeps this order.
        GraphQlVariable[] categories =
                {new GraphQlVariable("all", "Все модели"),
                        new GraphQlVariable("text", "Текст"),
                        new GraphQlVariable("code", "Код"),
                        new GraphQlVariable("image", "Изображения"),
                        new GraphQlVariable("modalities", "Изображения (modalities)"),
                        new GraphQlVariable("video", "Видео"),
                        new GraphQlVariable("music", "Музыка"),
                        new GraphQlVariable("stt", "Распознавание речи")};

        LinkedHashMap<String, String> names = new LinkedHashMap<>(MapUtils.mapCapacity(8));

        for (int i1 = 0; i1 < 8; ++i1) {
            GraphQlVariable category = categories[i1];
            names.put((String) category.first, (String) category.second);
        }

        modelNames = names;
        // The pattern matches maximal runs of digits or of non-digits, so "gpt4o" yields the runs
        // gpt, 4 and o.
        digitSplitter = new Regex("[0-9]+|[^0-9]+");
        separatorSplitter = new Regex("[0-9-]");
        // Created last, once every other field of this catalog has been assigned, because it
        // receives this.
        searcher = new ModelSearcher(this);
    }

    public final String normalize(String text) {
        Locale loc = locale;

        // Uses the Russian locale rather than the device default, so results don't depend on
        // device settings.
        String lower = text.toLowerCase(loc);

        return lower;
    }

    /**
     * Whether a model belongs to one of the modelNames categories: "all" takes every model,
     * "modalities" those that output images, "stt" speech recognition, any other key the models of
     * that category.
     */
    public final boolean inCategory(JSONObject model, String category) {
        switch (category) {
            case "all":
                return true;
            case "modalities": {
                // A model without outputModalities gives null here and falls through to false.
                JSONArray outputs = model.optJSONArray("outputModalities");
                for (int i = 0; outputs != null && i < outputs.length(); i++) {
                    if (outputs.optString(i).equals("image")) {
                        return true;
                    }
                }
                return false;
            }
            case "stt":
                return model.optBoolean("isDefaultSTT") || ChatUi.optStringOrDefault(model, "category", "").equals("stt");
            default:
                // A model with no category field never equals a named category key.
                return ChatUi.optStringOrDefault(model, "category", "").equals(category);
        }
    }

    /**
     * Whether some word of the name starts with the query word. Names split at digits and hyphens
     * ("gpt-4o-mini" gives gpt, o, mini), and the collator ignores case and accents (е and ё
     * match).
     */
    public final boolean wordStartsWith(String name, String word) {
        // Spaces become hyphens so they split as well; for example "Claude 3 Opus" gives pieces
        // that include Claude and Opus, and the word "op" matches Opus.
        for (Object piece : separatorSplitter.split(0, name.replace(' ', '-'))) {
            String part = (String) piece;
            // The length check keeps substring in range, and only the first word.length()
            // characters of each piece are compared.
            if (part.length() >= word.length() && collator.compare(part.substring(0, word.length()), word) == 0) {
                return true;
            }
        }
        return false;
    }
}
