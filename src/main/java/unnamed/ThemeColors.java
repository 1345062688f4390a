/*
 * Palette of thirteen packed ARGB color ints for UI surfaces, text, input fields and chat bubbles,
 * with two shared presets, LIGHT and DARK, built once in the static initializer. Each preset is
 * made from #RRGGBB strings through Color.parseColor, which sets alpha to 0xFF. The class is
 * immutable and behaves as a value: equals, hashCode and toString all use every field in
 * declaration order, so a palette built elsewhere from the same colors equals its preset.
 */
package unnamed;

import android.graphics.Color;

public final class ThemeColors {

    public final int canvas;

    public final int card;

    public final int sidebar;

    public final int header;

    public final int text;

    public final int muted;

    public final int placeholder;

    public final int border;

    public final int accent;

    public final int input;

    public final int inputBorder;

    public final int segment;

    public final int userBubble;

    /**
     * LIGHT and DARK are assigned in the static block below, so they are ready before any outside
     * code can read them.
     */
    public static final ThemeColors LIGHT;

    public static final ThemeColors DARK;

    static {
        // The arguments are positional and follow the field order from canvas through userBubble.
        // In the light palette, header repeats canvas and segment repeats border.
        ThemeColors light = new ThemeColors(
                Color.parseColor("#f6f7f9"),
                Color.parseColor("#ffffff"),
                Color.parseColor("#f3f4f6"),
                Color.parseColor("#f6f7f9"),
                Color.parseColor("#111827"),
                Color.parseColor("#6b7280"),
                Color.parseColor("#9ca3af"),
                Color.parseColor("#e5e7eb"),
                Color.parseColor("#2563eb"),
                Color.parseColor("#f9fafb"),
                Color.parseColor("#d1d5db"),
                Color.parseColor("#e5e7eb"),
                Color.parseColor("#f3f4f6")
        );
        LIGHT = light;

        // In the dark palette, header repeats sidebar, input repeats canvas, and segment repeats
        // border.
        DARK = new ThemeColors(
                Color.parseColor("#0f1419"),
                Color.parseColor("#1a2332"),
                Color.parseColor("#151c28"),
                Color.parseColor("#151c28"),
                Color.parseColor("#f1f5f9"),
                Color.parseColor("#94a3b8"),
                Color.parseColor("#64748b"),
                Color.parseColor("#334155"),
                Color.parseColor("#3b82f6"),
                Color.parseColor("#0f1419"),
                Color.parseColor("#475569"),
                Color.parseColor("#334155"),
                Color.parseColor("#243044")
        );
    }

    /**
     * All thirteen parameters are ints, so the compiler cannot catch a swapped pair; the order of
     * arguments alone decides which color lands in which field.
     */
    public ThemeColors(int canvas, int card, int sidebar, int header, int text, int muted,
                       int placeholder, int border, int accent, int input, int inputBorder,
                       int segment, int userBubble) {
        this.canvas = canvas;
        this.card = card;
        this.sidebar = sidebar;
        this.header = header;
        this.text = text;
        this.muted = muted;
        this.placeholder = placeholder;
        this.border = border;
        this.accent = accent;
        this.input = input;
        this.inputBorder = inputBorder;
        this.segment = segment;
        this.userBubble = userBubble;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof ThemeColors)) return false;
        ThemeColors theme = (ThemeColors) other;
        // Two palettes are equal only when all thirteen colors match; any single difference makes
        // them unequal.
        return canvas == theme.canvas
                && card == theme.card
                && sidebar == theme.sidebar
                && header == theme.header
                && text == theme.text
                && muted == theme.muted
                && placeholder == theme.placeholder
                && border == theme.border
                && accent == theme.accent
                && input == theme.input
                && inputBorder == theme.inputBorder
                && segment == theme.segment
                && userBubble == theme.userBubble;
    }

    @Override
    public final int hashCode() {
        // Integer.hashCode returns the value itself, so this is the usual multiply-by-31 fold, and
        // int overflow simply wraps. For example, canvas 1 and card 2 give 31*1+2 = 33 after the
        // second step.
        int result = Integer.hashCode(canvas);
        result = 31 * result + Integer.hashCode(card);
        result = 31 * result + Integer.hashCode(sidebar);
        result = 31 * result + Integer.hashCode(header);
        result = 31 * result + Integer.hashCode(text);
        result = 31 * result + Integer.hashCode(muted);
        result = 31 * result + Integer.hashCode(placeholder);
        result = 31 * result + Integer.hashCode(border);
        result = 31 * result + Integer.hashCode(accent);
        result = 31 * result + Integer.hashCode(input);
        result = 31 * result + Integer.hashCode(inputBorder);
        result = 31 * result + Integer.hashCode(segment);
        return 31 * result + Integer.hashCode(userBubble);
    }

    @Override
    public final String toString() {
        // The colors print as signed decimal ints rather than hex; opaque white (#ffffff, ARGB
        // 0xFFFFFFFF) prints as -1.
        return "MobileTheme(canvas=" + canvas
                + ", card=" + card
                + ", sidebar=" + sidebar
                + ", header=" + header
                + ", text=" + text
                + ", muted=" + muted
                + ", placeholder=" + placeholder
                + ", border=" + border
                + ", accent=" + accent
                + ", input=" + input
                + ", inputBorder=" + inputBorder
                + ", segment=" + segment
                + ", userBubble=" + userBubble
                + ")";
    }
}
