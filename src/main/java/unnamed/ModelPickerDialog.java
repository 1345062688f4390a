package unnamed;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import pro.fennovio.MainActivity;

/**
 * The model picker: a search field, category chips and the matching models, with Авто on top. A
 * picked model's id (or "auto") goes to onSelect after the dialog closes.
 */
public final class ModelPickerDialog extends Dialog implements View.OnClickListener {
    public final MainActivity activity;
    public final ThemeColors theme;
    public final String currentModel;
    public final Function1 onSelect;
    public final ModelCatalog catalog;
    public final LinearLayout chipRow;
    public final LinearLayout list;
    public final EditText input;
    public View clearButton;
    /** The search text, kept by the input's watcher (InputWatcher kind 2). */
    public String query;
    /** A modelNames key; "all" shows every model. */
    public String category;

    public ModelPickerDialog(MainActivity activity, ThemeColors theme, List models, String currentModel, Function1 onSelect) {
        super(activity);
        this.activity = activity;
        this.theme = theme;
        this.currentModel = currentModel;
        this.onSelect = onSelect;
        this.query = "";
        this.category = "all";
        // The catalog keeps the server's order field, ties broken by name.
        this.catalog = new ModelCatalog(ListUtils.sortedWith(models, new TieBreakComparator(new SortComparator(2), 0)));
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = ViewFactory.createVerticalLayout(activity);
        int padding = ViewFactory.dp(activity, 16);
        root.setPadding(padding, padding, padding, padding);
        root.setBackground(ViewFactory.createRoundedBackground(activity, theme.card, 16, theme.border));
        TextView title = ViewFactory.createLabelText(activity, "Модель", 18.0f);
        root.addView(title);
        LinearLayout searchRow = ViewFactory.createHorizontalRow(activity);
        this.input = ViewFactory.createTextInputWithDefaults(6, "Поиск модели", null, activity, false);
        this.input.setSingleLine(true);
        this.input.setContentDescription("Поиск модели");
        searchRow.addView(this.input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
        // setOnClickListener follows, so the clear button's clicks land in onClick.
        Button clear = ViewFactory.createIconButton(activity, "close", "Очистить поиск", new KeyedTask(0));
        clear.setOnClickListener(this);
        // Hidden while the query is empty; the watcher shows it as soon as there is text.
        clear.setVisibility(View.GONE);
        this.clearButton = clear;
        searchRow.addView(clear);
        root.addView(searchRow);
        this.chipRow = ViewFactory.createHorizontalRow(activity);
        HorizontalScrollView chipScroll = new HorizontalScrollView(activity);
        chipScroll.setHorizontalScrollBarEnabled(false);
        chipScroll.addView(this.chipRow);
        root.addView(chipScroll);
        this.list = ViewFactory.createVerticalLayout(activity);
        ScrollView scroll = new ScrollView(activity);
        scroll.addView(this.list);
        // Zero height with weight 1 gives the list whatever is left below the title, search and
        // chips, and lets it scroll.
        root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
        this.input.addTextChangedListener(new InputWatcher(2, this));
        setContentView(root);
        Window window = getWindow();
        if (window != null) {
            // Only the rounded panel shows.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Filled once before showing, with an empty query and "all".
        refresh();
    }

    @Override
    public final void show() {
        super.show();
        Window window = getWindow();
        if (window != null) {
            // As wide as the screen allows; the window's size applies once it is shown.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Rebuilds the chips and the rows for the current query and category.
     */
    public final void refresh() {
        MainActivity activity = this.activity;
        ThemeColors theme = this.theme;
        this.chipRow.removeAllViews();
        // A chip per category that has models; "all" is always there.
        for (Object entry : this.catalog.modelNames.entrySet()) {
            String key = (String) ((Map.Entry) entry).getKey();
            // Searching the category with an empty query lists all its models, so a category with
            // none gets no chip.
            if (!key.equals("all") && this.catalog.searcher.search("", key).isEmpty()) {
                continue;
            }
            Button chip = ViewFactory.createButton(activity, (String) ((Map.Entry) entry).getValue(), new KeyedTask(0));
            // The tag is the category key; onClick tells chips from model rows by the tag being a
            // String.
            chip.setTag(key);
            chip.setOnClickListener(this);
            chip.setTextSize(13.0f);
            chip.setSelected(key.equals(this.category));
            chip.setTextColor(chip.isSelected() ? theme.accent : theme.muted);
            if (chip.isSelected()) {
                chip.setBackground(ViewFactory.createDefaultRoundedBackground(activity, theme.segment, 16, 4));
            }
            this.chipRow.addView(chip);
        }
        LinearLayout list = this.list;
        list.removeAllViews();
        // Авто is offered only with no query in "all", so it never mixes with search results.
        if (this.query.length() == 0 && this.category.equals("all")) {
            // Авто's row has no tag and its own listener, so its clicks never reach onClick.
            list.addView(row("Авто", "Модель подбирается под запрос", ChatUtilsKt.areEqual(this.currentModel, "auto"), new ClickListener(2, this)));
        }
        List models = this.catalog.searcher.search(this.query, this.category);
        for (Object item : models) {
            JSONObject model = (JSONObject) item;
            // A model without an id compares as "", so it is not current unless currentModel is
            // "".
            View row = row(ViewFactory.getChatTitle(model), ChatUi.optStringOrDefault(model, "description", ""), ChatUi.optStringOrDefault(model, "id", "").equals(this.currentModel), this);
            // onClick reads the picked id from this tag.
            row.setTag(model);
            list.addView(row);
        }
        // Only the model list counts: with no models the note shows even below Авто.
        if (models.isEmpty()) {
            TextView empty = ViewFactory.createLabelText(activity, "Ничего не найдено", 14.0f);
            empty.setTextColor(theme.muted);
            list.addView(empty);
        }
    }

    /**
     * One row: the name, the description below it, and the current model in the accent colour.
     */
    public final View row(String name, String description, boolean current, View.OnClickListener listener) {
        MainActivity activity = this.activity;
        LinearLayout row = ViewFactory.createVerticalLayout(activity);
        row.setClickable(true);
        row.setFocusable(true);
        row.setSelected(current);
        row.setContentDescription(name);
        row.setPadding(ViewFactory.dp(activity, 8), ViewFactory.dp(activity, 4), ViewFactory.dp(activity, 8), ViewFactory.dp(activity, 4));
        if (current) {
            row.setBackground(ViewFactory.createDefaultRoundedBackground(activity, this.theme.segment, 10, 4));
        }
        TextView title = ViewFactory.createLabelText(activity, name, 15.0f);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setTextColor(current ? this.theme.accent : this.theme.text);
        row.addView(title);
        // Blank descriptions add no second line.
        if (!StringUtils.isBlank(description)) {
            TextView details = ViewFactory.createLabelText(activity, description, 12.0f);
            details.setTextColor(this.theme.muted);
            details.setMaxLines(2);
            details.setEllipsize(TextUtils.TruncateAt.END);
            row.addView(details);
        }
        row.setOnClickListener(listener);
        return row;
    }

    @Override
    public final void onClick(View view) {
        Object tag = view.getTag();
        // The clear button is tested first, as it carries no tag.
        if (view == this.clearButton) {
            // The watcher then empties the query and refreshes.
            this.input.setText("");
        } else if (tag instanceof String) {
            this.category = (String) tag;
            refresh();
        } else {
            // The dialog is closed before the pick is reported, as for Авто.
            dismiss();
            // A model without an id is reported as "".
            this.onSelect.invoke(ChatUi.optStringOrDefault((JSONObject) tag, "id", ""));
        }
    }
}
