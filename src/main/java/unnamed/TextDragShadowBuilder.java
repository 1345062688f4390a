/*
 * Draws the drag shadow for a text item. The shadow is a rounded themed background, a "text" icon
 * at the left, and the label cut with an ellipsis to fit. The constructor measures the label once
 * and fixes the paint, drawables and size. onProvideShadowMetrics reports that size, and
 * onDrawShadow paints into it with the same dp offsets.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;

import pro.fennovio.MainActivity;

public final class TextDragShadowBuilder extends View.DragShadowBuilder {
    public final GradientDrawable background;
    public final int width;
    public final int height;
    public final TextPaint paint;
    public final IconDrawable icon;
    public final MainActivity activity;
    public final String label;

    public TextDragShadowBuilder(MainActivity activity, String label, Button view) {
        super(view);
        this.activity = activity;
        this.label = label;
        TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        paint.setColor(activity.textColor);
        Resources resources = activity.getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        // The text is 14sp: scaledDensity includes the user's font scale, so the shadow text
        // scales the way normal text does.
        paint.setTextSize(14.0F * displayMetrics.scaledDensity);
        this.paint = paint;
        int maxWidth = UiFactory.dp(activity, 280);
        int minWidth = UiFactory.dp(activity, 120);
        int labelWidth = (int) paint.measureText(label);
        int desiredWidth = labelWidth + UiFactory.dp(activity, 52);
        // The width is the label plus 52dp for the icon and padding, kept between 120dp and 280dp.
        // For example, if dp doubles its argument, a 100px label wants 100+104=204px, which is
        // below the 240px minimum, so the width becomes 240.
        this.width = Math.min(maxWidth, Math.max(minWidth, desiredWidth));
        this.height = UiFactory.dp(activity, 44);
        ThemeColors theme = activity.defaults;
        this.background = UiFactory.createRoundedBackground(activity, theme.card, 10, theme.accent);
        this.icon = new IconDrawable("text", activity.defaults.accent, UiFactory.dp(activity, 18));
    }

    @Override
    public final void onDrawShadow(Canvas canvas) {
        GradientDrawable background = this.background;
        int width = this.width;
        int height = this.height;
        background.setBounds(0, 0, width, height);
        background.draw(canvas);

        int iconLeft = UiFactory.dp(this.activity, 12);
        // The 18dp icon is centred vertically: the top and bottom are half the spare height in
        // from each edge. Horizontally it spans 12dp to 30dp, which also makes it 18dp wide.
        int iconTop = (height - UiFactory.dp(this.activity, 18)) / 2;
        int iconRight = UiFactory.dp(this.activity, 30);
        int iconBottom = (UiFactory.dp(this.activity, 18) + height) / 2;
        IconDrawable icon = this.icon;
        icon.setBounds(iconLeft, iconTop, iconRight, iconBottom);
        icon.draw(canvas);

        // The label starts at 38dp and may use the width minus 50dp, which leaves 12dp of right
        // margin to match the left inset.
        int maxLabelWidth = width - UiFactory.dp(this.activity, 50);
        String labelText = this.label;
        TextPaint textPaint = this.paint;
        TextUtils.TruncateAt truncateAt = TextUtils.TruncateAt.END;
        CharSequence ellipsizedText = TextUtils.ellipsize(labelText, textPaint, maxLabelWidth, truncateAt);
        // ascent is negative, so subtracting half of (descent+ascent) moves the baseline down
        // until the middle of the glyphs lies at half the height.
        canvas.drawText(ellipsizedText.toString(), UiFactory.dp(this.activity, 38), (height / 2.0f) - ((textPaint.descent() + textPaint.ascent()) / 2.0f), textPaint);
    }

    @Override
    public final void onProvideShadowMetrics(Point outSize, Point touchPoint) {
        int width = this.width;
        int height = this.height;
        outSize.set(width, height);
        // The touch point is centred horizontally and 2dp above the bottom edge, so the shadow
        // sits just above the finger.
        touchPoint.set(width / 2, height - UiFactory.dp(this.activity, 2));
    }
}
