/*
 * Builds a collapsible summary of what a request cost, from a JSON summary object. The header
 * holds an optional trimmed title and a flat toggle button showing total points and duration. An
 * optional status line follows the header. Below sits a details container with one block per entry
 * of the "operations" array: kind, points and duration, then model/provider/status info, token
 * counts and an estimate marker. refreshToggle keeps the button's text, accessibility state and
 * the details' visibility in line with the expanded field.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

public final class ExpenseRowView extends LinearLayout {

    public final ThemeColors style;
    public final int accentColor;
    public final LinearLayout detailsContainer;
    public final Button toggleButton;
    public final LinearLayout headerRow;

    public final JSONObject summary;
    public boolean expanded;
    public final Function1 mapper;
    public final NumberFormat pointsFormat;
    public final NumberFormat durationFormat;

    public ExpenseRowView(Context ctx, ThemeColors style, JSONObject summary, String assistantTitle,
                          boolean initialExpanded, Function1 mapper) {
        super(ctx);
        this.style = style;
        this.summary = summary;
        this.mapper = mapper;
        // Points use the Russian locale with exactly two decimals, rounded half-up, so 3.456
        // becomes "3,46" and 0 becomes "0,00".
        NumberFormat pf = NumberFormat.getNumberInstance(Locale.forLanguageTag("ru"));
        pf.setMinimumFractionDigits(2);
        pf.setMaximumFractionDigits(2);
        pf.setRoundingMode(RoundingMode.HALF_UP);
        this.pointsFormat = pf;
        // Durations keep at most one decimal and have no minimum, so 1.5 s formats as "1,5" and
        // 2.0 s as "2".
        NumberFormat df = NumberFormat.getNumberInstance(Locale.forLanguageTag("ru"));
        df.setMaximumFractionDigits(1);
        df.setRoundingMode(RoundingMode.HALF_UP);
        this.durationFormat = df;
        this.expanded = initialExpanded;
        // The style's placeholder color is the single accent used for the toggle text, every label
        // from createLabel and the divider.
        this.accentColor = style.placeholder;
        {
            // The details row is horizontal: a 1dp divider, then the operations column, which
            // takes the rest of the width.
            LinearLayout details = new LinearLayout(ctx);
            details.setOrientation(LinearLayout.HORIZONTAL);
            this.detailsContainer = details;
        }

        this.toggleButton = new Button(ctx);

        LinearLayout header = new LinearLayout(ctx);
        header.setOrientation(LinearLayout.HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        this.headerRow = header;
        LinearLayout outer = this;
        outer.setOrientation(LinearLayout.VERTICAL);
        // The title is added only when it is non-blank, and it is trimmed first.
        if (!StringUtils.isBlank(assistantTitle)) {
            String trimmed = StringUtils.trim(assistantTitle).toString();
            TextView titleText = ExpenseRowView.createLabel(this, trimmed, 6);
            titleText.setMaxLines(2);
            int screenWidth = titleText.getResources().getDisplayMetrics().widthPixels;
            // The title width is the screen width minus 200dp, but never below 80dp. For example,
            // a 250px-wide screen at density 1 gives 50px, which is raised to 80px.
            int maxWidth = screenWidth - dpToPx(200);
            titleText.setMaxWidth(maxWidth < dpToPx(80) ? dpToPx(80) : maxWidth);
            ViewGroup.MarginLayoutParams titleParams = new LinearLayout.LayoutParams(-2, -2);
            titleParams.setMarginEnd(dpToPx(8));
            header.addView(titleText, titleParams);
        }
        // Removing caps, the state animator, elevation and the background makes the button read as
        // inline accent text with a small zap icon.
        this.toggleButton.setAllCaps(false);
        this.toggleButton.setStateListAnimator(null);
        this.toggleButton.setElevation(0.0f);
        this.toggleButton.setBackground(null);
        this.toggleButton.setTextSize(11.0f);
        this.toggleButton.setTextColor(this.accentColor);
        this.toggleButton.setMinWidth(0);
        this.toggleButton.setMinimumWidth(0);
        this.toggleButton.setMinHeight(dpToPx(32));
        this.toggleButton.setMinimumHeight(dpToPx(32));
        this.toggleButton.setPadding(dpToPx(2), dpToPx(4), dpToPx(2), dpToPx(4));
        this.toggleButton.setCompoundDrawablesWithIntrinsicBounds(
                new IconDrawable("zap", style.accent, dpToPx(11)), null, null, null);
        this.toggleButton.setCompoundDrawablePadding(dpToPx(3));
        this.toggleButton.setOnClickListener(new ClickListener(3, this));
        header.addView(this.toggleButton);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the header spans the full width at its
        // natural height.
        outer.addView(header, new LayoutParams(-1, -2));
        // The status line appears only for the running, cancelled and failed statuses; any other
        // status yields a blank label and is skipped.
        String status = ExpenseRowView.statusLabel(summary);
        if (!StringUtils.isBlank(status)) {
            outer.addView(ExpenseRowView.createLabel(this, status, 6));
        }
        View divider = new View(ctx);
        divider.setBackgroundColor(this.accentColor);
        this.detailsContainer.addView(divider, new LayoutParams(dpToPx(1), -1));
        LinearLayout operationsCol = new LinearLayout(ctx);
        operationsCol.setOrientation(LinearLayout.VERTICAL);
        operationsCol.setPadding(dpToPx(10), 0, 0, dpToPx(4));
        // Width 0 with weight 1 lets the operations column fill everything to the right of the 1dp
        // divider.
        this.detailsContainer.addView(operationsCol, new LayoutParams(0, -2, 1.0f));
        for (JSONObject operation : ChatUi.getObjectList(this.summary, "operations")) {
            String kind = ViewFactory.getUsageKindLabel(ChatUi.optStringOrDefault(operation, "kind", ""));
            LinearLayout opLine = new LinearLayout(ctx);
            opLine.setOrientation(LinearLayout.HORIZONTAL);
            opLine.setGravity(Gravity.CENTER_VERTICAL);
            // The content description spells out the whole line (kind, points and duration) so a
            // screen reader announces it as one item.
            opLine.setContentDescription(kind + ": " + formatPoints(operation) + " балла, " + formatDuration(operation));
            opLine.addView(createTextView(kind + " ·", 12.0f, this.style.text));
            String points = formatPoints(operation);
            TextView costLabel = ExpenseRowView.createLabel(this, points, 4);
            costLabel.setCompoundDrawablesWithIntrinsicBounds(
                    new IconDrawable("zap", this.style.accent, dpToPx(12)), null, null, null);
            costLabel.setCompoundDrawablePadding(dpToPx(3));
            opLine.addView(costLabel);
            opLine.addView(createTextView("· " + formatDuration(operation), 12.0f, this.style.text));
            operationsCol.addView(opLine);
            // The info line joins model, provider and status label with " · " and drops blank
            // parts. For example, model "m", an empty provider and a running status give "m ·
            // Выполняется".
            String info = joinNonBlank(" · ", ChatUtilsKt.listOfAll(
                    ChatUi.optStringOrDefault(operation, "model", ""),
                    ChatUi.optStringOrDefault(operation, "provider", ""),
                    statusLabel(operation)));
            if (!StringUtils.isBlank(info)) {
                TextView infoText = ExpenseRowView.createLabel(this, info, 6);
                infoText.setTextIsSelectable(true);
                operationsCol.addView(infoText);
            }
            // The token line is shown when either count is present, with a dash for the missing
            // one. For example, promptTokens 120 and no completionTokens give "вход 120 · выход
            // —".
            if (!operation.isNull("promptTokens") || !operation.isNull("completionTokens")) {
                Object input = operation.isNull("promptTokens") ? "—" : operation.opt("promptTokens");
                Object output = operation.isNull("completionTokens") ? "—" : operation.opt("completionTokens");
                operationsCol.addView(ExpenseRowView.createLabel(this, "Токены: вход " + input + " · выход " + output, 6));
            }
            // optBoolean returns false when "estimated" is absent, so the marker appears only when
            // the flag is explicitly true.
            if (operation.optBoolean("estimated")) {
                operationsCol.addView(ExpenseRowView.createLabel(this, "Оценочный расход токенов", 6));
            }
            // A 6dp-high spacer separates consecutive operations.
            operationsCol.addView(new View(ctx), new LayoutParams(1, dpToPx(6)));
        }
        // When the operations list is empty, a placeholder label stands in for it, so the expanded
        // area is never blank.
        if (ChatUi.getObjectList(this.summary, "operations").isEmpty()) {
            operationsCol.addView(ExpenseRowView.createLabel(this, "Списаний нет", 4));
        }
        // The details are attached last. refreshToggle then applies the initial label and
        // visibility, which needs both toggleButton and detailsContainer to exist.
        addView(this.detailsContainer);
        refreshToggle();
    }

    /**
     * Maps the "status" field to a display label; a missing field or any unknown value gives an
     * empty string.
     */
    public static String statusLabel(JSONObject operation) {
        String status = ChatUi.optStringOrDefault(operation, "status", "");
        return switch (status) {
            case "running" -> "Выполняется";
            case "cancelled" -> "Остановлено";
            case "failed" -> "Ошибка";
            default -> "";
        };
    }

    // Bit 2 of flags selects the smaller 11sp text, otherwise 12sp; always in the accent color.
    public static TextView createLabel(ExpenseRowView view, String text, int flags) {
        return view.createTextView(text, (flags & 2) != 0 ? 11.0f : 12.0f, view.accentColor);
    }

    /**
     * The conversion truncates toward zero: 3dp at density 2.625 is 7.875, which becomes 7px.
     */
    public final int dpToPx(int dp) {
        return (int) (dp * this.getResources().getDisplayMetrics().density);
    }

    /**
     * A missing "durationMs" counts as 0 and gives "0 с"; 12345 ms becomes 12.345 s and formats as
     * "12,3 с".
     */
    public final String formatDuration(JSONObject operation) {
        double seconds = operation.optDouble("durationMs", 0.0) / 1000.0;
        return this.durationFormat.format(seconds) + " с";
    }

    /**
     * A missing "points" counts as 0 and formats as "0,00".
     */
    public final String formatPoints(JSONObject operation) {
        double value = operation.optDouble("points", 0.0);
        return this.pointsFormat.format(value);
    }

    public final TextView createTextView(String text, float textSize, int color) {
        TextView textView = new TextView(getContext());
        textView.setText(text);
        textView.setTextSize(textSize);
        textView.setTextColor(color);
        // The padding is 2dp top and bottom and 4dp at the end, so adjacent text views in a row
        // don't touch.
        textView.setPadding(0, dpToPx(2), dpToPx(4), dpToPx(2));
        return textView;
    }

    public final void refreshToggle() {
        JSONObject summary = this.summary;
        // The summary's own "points" and "durationMs" drive the label. For example, 1.5 points and
        // 2500 ms collapsed give "1,50 · 2,5 с ⌄".
        String label = formatPoints(summary) + " · " + formatDuration(summary) + " " + (this.expanded ? "⌃" : "⌄");
        Button button = this.toggleButton;
        button.setText(label);
        button.setContentDescription("Стоимость и время запроса: " + formatPoints(summary) + " балла, " + formatDuration(summary));
        button.setSelected(this.expanded);
        // State descriptions exist only from API 30; older devices rely on the selected state and
        // the arrow in the text.
        if (Build.VERSION.SDK_INT >= 30) {
            button.setStateDescription(this.expanded ? "Развернуто" : "Свернуто");
        }
        // 0 is View.VISIBLE and 8 is View.GONE, so collapsed details take no layout space.
        int visibility = this.expanded ? 0 : 8;
        this.detailsContainer.setVisibility(visibility);
    }

    /**
     * Collects only the non-blank values before joining, so no separator is ever doubled or left
     * dangling.
     */
    private static String joinNonBlank(String separator, Iterable<String> values) {
        ArrayList<String> result = new ArrayList<String>();
        for (String value : values) {
            if (StringUtils.isBlank(value)) continue;
            result.add(value);
        }
        return ListUtils.joinToString(result, separator, null, 62);
    }

}
