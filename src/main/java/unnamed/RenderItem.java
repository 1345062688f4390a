package unnamed;

import org.json.JSONObject;

/**
 * One piece of a rendered markdown text: a code block (language set), a table, a media item or a
 * text paragraph. key names the piece by its content, so an unchanged piece keeps its view.
 */
public final class RenderItem {
    public final String key;
    public final String text;
    public final String language;
    public final TableModel table;
    public final JSONObject media;

    // Bits of mask mark the arguments not given, which are then null: 2 text, 4 language, 8
    // table, 16 media.
    public RenderItem(String key, String text, String language, TableModel table, JSONObject media, int mask) {
        // key is never masked, and bit 1 is not read. A mask of 6 makes text and language null
        // whatever was passed.
        this.key = key;
        this.text = (mask & 2) != 0 ? null : text;
        this.language = (mask & 4) != 0 ? null : language;
        this.table = (mask & 8) != 0 ? null : table;
        this.media = (mask & 16) != 0 ? null : media;
    }
}
