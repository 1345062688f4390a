/*
 * Draws small line icons by name onto a Canvas, using one shared Paint configured for round-capped
 * strokes. Every shape is written in a 24×24 coordinate grid. draw maps that grid onto the current
 * bounds, picks the shape by matching iconName in a switch, then restores the canvas. setAlpha and
 * setColorFilter change the same Paint that draw uses, so they affect every later draw. The
 * intrinsic width and height both report the size given to the constructor.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * Stroke-style icons drawn with Canvas paths.
 * No external assets required.
 */
public final class IconDrawable extends Drawable {
    /**
     * Chooses the shape in draw by exact, case-sensitive string match. It must not be null,
     * because a Java switch on a null String throws NullPointerException.
     */
    public final String iconName;
    /**
     * Used only as the intrinsic width and height. The drawn size always follows getBounds(), not
     * this value.
     */
    public final int size;
    /**
     * One Paint shared by every draw call and by setAlpha and setColorFilter. Any style change
     * made while drawing must be undone before draw returns, or later icons inherit it.
     */
    public final Paint paint;

    /**
     * The color goes straight onto the Paint. The other stroke settings are fixed here and are not
     * exposed for change afterwards.
     */
    public IconDrawable(String iconName, int color, int size) {
        this.iconName = iconName;
        this.size = size;

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        // The width is in grid units, not pixels, because draw scales the canvas before stroking.
        // For example, 48×48 bounds scale by 2, so the stroke appears about 3.6 px wide.
        paint.setStrokeWidth(1.8f);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    /**
     * Every shape is drawn between save and restore, so the translate and scale never leak into
     * the caller's canvas state.
     */
    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        canvas.translate(getBounds().left, getBounds().top);
        // Maps grid units to bounds pixels per axis. With 96×48 bounds, x scales by 4 and y by 2,
        // so non-square bounds stretch the icon and its strokes. Empty bounds give a scale of 0,
        // and nothing shows.
        canvas.scale(getBounds().width() / 24f, getBounds().height() / 24f);

        switch (iconName) {
            case "back":
                // The shaft and both arrowhead strokes share the point (5,12), and the round caps
                // hide the joins.
                canvas.drawLine(19, 12, 5, 12, paint);
                canvas.drawLine(5, 12, 12, 5, paint);
                canvas.drawLine(5, 12, 12, 19, paint);
                break;
            case "send":
                canvas.drawLine(12, 19, 12, 5, paint);
                canvas.drawLine(5, 12, 12, 5, paint);
                canvas.drawLine(12, 5, 19, 12, paint);
                break;
            case "mic":
                // The arc runs from 0° through 90° to 180°. Android angles turn clockwise with y
                // pointing down, so this draws the lower half of the 5..19 oval as a cradle under
                // the capsule.
                canvas.drawRoundRect(9, 2, 15, 15, 3, 3, paint);
                canvas.drawArc(5, 6, 19, 19, 0, 180, false, paint);
                canvas.drawLine(12, 19, 12, 22, paint);
                canvas.drawLine(8, 22, 16, 22, paint);
                break;
            case "stop":
                canvas.drawRoundRect(6, 6, 18, 18, 1, 1, paint);
                break;
            case "plus":
                canvas.drawLine(12, 5, 12, 19, paint);
                canvas.drawLine(5, 12, 19, 12, paint);
                break;
            case "info":
                canvas.drawCircle(12, 12, 9, paint);
                canvas.drawLine(12, 11, 12, 17, paint);
                // A 0.2-unit line with round caps renders as a dot about one stroke width across.
                canvas.drawLine(12, 7, 12, 7.2f, paint);
                break;
            case "eye":
            // Both names share the eye outline. The diagonal slash is added only for the "eye-off"
            // name.
            case "eye-off": {
                Path p = new Path();
                p.moveTo(2, 12);
                // Two cubics from (2,12) to (22,12), bulging up and then down, form the upper and
                // lower lids.
                p.cubicTo(7, 3, 17, 3, 22, 12);
                p.cubicTo(17, 21, 7, 21, 2, 12);
                p.close();
                canvas.drawPath(p, paint);
                canvas.drawCircle(12, 12, 3, paint);
                if (iconName.equals("eye-off")) {
                    canvas.drawLine(3, 3, 21, 21, paint);
                }
                break;
            }
            case "chevron":
                canvas.drawLine(9, 5, 16, 12, paint);
                canvas.drawLine(16, 12, 9, 19, paint);
                break;
            case "down":
                canvas.drawLine(5, 9, 12, 16, paint);
                canvas.drawLine(12, 16, 19, 9, paint);
                break;
            case "up":
                canvas.drawLine(5, 15, 12, 8, paint);
                canvas.drawLine(12, 8, 19, 15, paint);
                break;
            case "more": {
                // The dots need FILL, but the Paint is shared. STROKE is set back right after the
                // loop so the next icon, or the next draw call, is stroked again.
                paint.setStyle(Paint.Style.FILL);
                // Draws a small filled circle at x=12 for each y value taken from 5, 12 and 19.
                for (float cy : ChatUtilsKt.listOfAll(5f, 12f, 19f)) {
                    canvas.drawCircle(12, cy, 1.5f, paint);
                }
                paint.setStyle(Paint.Style.STROKE);
                break;
            }
            case "copy":
                canvas.drawRoundRect(8, 8, 21, 21, 2, 2, paint);
                // The two open strokes sketch the back sheet's top and left edges behind the
                // rounded front sheet.
                canvas.drawLine(16, 3, 5, 3, paint);
                canvas.drawLine(3, 5, 3, 16, paint);
                break;
            case "share":
                canvas.drawCircle(18, 5, 3, paint);
                canvas.drawCircle(6, 12, 3, paint);
                canvas.drawCircle(18, 19, 3, paint);
                canvas.drawLine(9, 10, 15, 6, paint);
                canvas.drawLine(9, 14, 15, 18, paint);
                break;
            case "paperclip": {
                Path p = new Path();
                p.moveTo(21, 11);
                p.lineTo(12, 20);
                // Control points such as (-3,17), (5,27) and (18,-2) lie outside the 0..24 grid to
                // pull the clip's ends into rounded turns.
                p.cubicTo(5, 27, -3, 17, 4, 11);
                p.lineTo(13, 2);
                p.cubicTo(18, -2, 24, 5, 19, 9);
                p.lineTo(10, 18);
                p.cubicTo(7, 21, 4, 17, 7, 15);
                p.lineTo(15, 7);
                canvas.drawPath(p, paint);
                break;
            }
            case "pin":
                canvas.drawLine(9, 3, 15, 3, paint);
                canvas.drawLine(10, 3, 10, 10, paint);
                canvas.drawLine(14, 3, 14, 10, paint);
                canvas.drawLine(10, 10, 6, 14, paint);
                canvas.drawLine(14, 10, 18, 14, paint);
                canvas.drawLine(6, 14, 18, 14, paint);
                canvas.drawLine(12, 14, 12, 22, paint);
                break;
            case "collapseGroups":
                canvas.drawLine(7, 20, 12, 15, paint);
                canvas.drawLine(12, 15, 17, 20, paint);
                canvas.drawLine(7, 4, 12, 9, paint);
                canvas.drawLine(12, 9, 17, 4, paint);
                break;
            case "expandGroups":
                canvas.drawLine(7, 15, 12, 20, paint);
                canvas.drawLine(12, 20, 17, 15, paint);
                canvas.drawLine(7, 9, 12, 4, paint);
                canvas.drawLine(12, 4, 17, 9, paint);
                break;
            case "retry":
                // The arc starts at 45° and sweeps 290°, ending at 335°. That leaves a 70° gap
                // around the 3 o'clock side, where the two lines form the arrowhead corner at
                // (20,9).
                canvas.drawArc(4, 4, 20, 20, 45, 290, false, paint);
                canvas.drawLine(20, 3, 20, 9, paint);
                canvas.drawLine(14, 9, 20, 9, paint);
                break;
            case "check":
                canvas.drawLine(5, 12, 10, 17, paint);
                canvas.drawLine(10, 17, 19, 7, paint);
                break;
            case "close":
                canvas.drawLine(6, 6, 18, 18, paint);
                canvas.drawLine(6, 18, 18, 6, paint);
                break;
            case "image":
                canvas.drawRoundRect(3, 3, 21, 21, 2, 2, paint);
                canvas.drawCircle(8, 8, 2, paint);
                canvas.drawLine(3, 18, 10, 12, paint);
                canvas.drawLine(10, 12, 14, 16, paint);
                canvas.drawLine(14, 16, 18, 12, paint);
                canvas.drawLine(18, 12, 21, 15, paint);
                break;
            case "edit":
                canvas.drawLine(4, 20, 9, 19, paint);
                canvas.drawLine(9, 19, 21, 7, paint);
                canvas.drawLine(21, 7, 17, 3, paint);
                canvas.drawLine(17, 3, 5, 15, paint);
                canvas.drawLine(5, 15, 4, 20, paint);
                canvas.drawLine(13, 7, 17, 11, paint);
                break;
            case "file":
                canvas.drawRoundRect(5, 3, 19, 21, 2, 2, paint);
                canvas.drawLine(8, 10, 16, 10, paint);
                canvas.drawLine(8, 14, 16, 14, paint);
                break;
            case "web":
                canvas.drawCircle(12, 12, 9, paint);
                // The narrow vertical oval inside the circle draws the meridian, and the
                // horizontal line draws the equator.
                canvas.drawOval(8, 3, 16, 21, paint);
                canvas.drawLine(3, 12, 21, 12, paint);
                break;
            case "trash":
                canvas.drawLine(3, 6, 21, 6, paint);
                canvas.drawLine(9, 3, 15, 3, paint);
                canvas.drawLine(5, 6, 6, 21, paint);
                canvas.drawLine(6, 21, 18, 21, paint);
                canvas.drawLine(18, 21, 19, 6, paint);
                canvas.drawLine(10, 10, 10, 17, paint);
                canvas.drawLine(14, 10, 14, 17, paint);
                break;
            case "music":
                canvas.drawLine(9, 18, 9, 5, paint);
                canvas.drawLine(9, 5, 21, 3, paint);
                canvas.drawLine(21, 3, 21, 16, paint);
                // The two ovals are the note heads, at the bottoms of the left stem (x=9) and the
                // right stem (x=21).
                canvas.drawOval(3, 16, 9, 22, paint);
                canvas.drawOval(15, 14, 21, 20, paint);
                break;
            case "video":
                canvas.drawRoundRect(2, 5, 16, 19, 2, 2, paint);
                canvas.drawLine(16, 10, 22, 6, paint);
                canvas.drawLine(22, 6, 22, 18, paint);
                canvas.drawLine(22, 18, 16, 14, paint);
                break;
            case "link":
                // Each arc sweeps 270°, and their start angles differ by 180°, so the two open
                // rings face each other. The diagonal line bridges them.
                canvas.drawArc(3, 9, 14, 20, 45, 270, false, paint);
                canvas.drawArc(10, 4, 21, 15, 225, 270, false, paint);
                canvas.drawLine(8, 16, 16, 8, paint);
                break;
            case "mail":
                canvas.drawRoundRect(3, 5, 21, 19, 3, 3, paint);
                canvas.drawLine(3, 7, 12, 13, paint);
                canvas.drawLine(12, 13, 21, 7, paint);
                break;
            case "zap": {
                // lightning bolt
                Path p = new Path();
                // A closed six-point outline. close() joins (13,10) back to the start at (13,2).
                p.moveTo(13, 2);
                p.lineTo(3, 14);
                p.lineTo(11, 14);
                p.lineTo(10, 22);
                p.lineTo(21, 10);
                p.lineTo(13, 10);
                p.close();
                canvas.drawPath(p, paint);
                break;
            }
            case "sun":
                canvas.drawCircle(12, 12, 4, paint);
                for (int i = 0; i < 8; i++) {
                    // Eight rays are spaced π/4 apart, each running from radius 7 to radius 10.
                    // For i=2, a=π/2, giving a ray from (12,19) to (12,22) below the disk of
                    // radius 4.
                    double a = (i * Math.PI / 4);
                    canvas.drawLine(12 + (float) (7 * Math.cos(a)), 12 + (float) (7 * Math.sin(a)),
                            12 + (float) (10 * Math.cos(a)), 12 + (float) (10 * Math.sin(a)), paint);
                }
                break;
            case "moon": {
                Path p = new Path();
                p.addCircle(12, 12, 9, Path.Direction.CW);
                Path cut = new Path();
                cut.addCircle(17, 7, 9, Path.Direction.CW);
                // Subtracting the circle centered at (17,7) from the one at (12,12) leaves a
                // crescent, which is stroked as a single outline.
                p.op(cut, Path.Op.DIFFERENCE);
                canvas.drawPath(p, paint);
                break;
            }
            case "auto": {
                // 4-point sparkle
                canvas.drawLine(12, 2, 15, 9, paint);
                canvas.drawLine(15, 9, 22, 12, paint);
                canvas.drawLine(22, 12, 15, 15, paint);
                canvas.drawLine(15, 15, 12, 22, paint);
                canvas.drawLine(12, 22, 9, 15, paint);
                canvas.drawLine(9, 15, 2, 12, paint);
                canvas.drawLine(2, 12, 9, 9, paint);
                canvas.drawLine(9, 9, 12, 2, paint);
                break;
            }
            case "android": {
                // Body dome
                canvas.drawArc(5, 5, 19, 17, 180, 180, false, paint);
                // Body box
                canvas.drawLine(5, 11, 19, 11, paint);
                canvas.drawRoundRect(5, 11, 19, 19, 1, 1, paint);
                // Eyes (dots)
                canvas.drawLine(9, 8, 9.1f, 8, paint);
                canvas.drawLine(15, 8, 15.1f, 8, paint);
                // Antennae
                canvas.drawLine(7, 6, 5, 3, paint);
                canvas.drawLine(17, 6, 19, 3, paint);
                // Arms
                canvas.drawLine(2, 12, 2, 17, paint);
                canvas.drawLine(22, 12, 22, 17, paint);
                // Legs
                canvas.drawLine(8, 19, 8, 22, paint);
                canvas.drawLine(16, 19, 16, 22, paint);
                break;
            }
            case "folder": {
                Path p = new Path();
                p.moveTo(3, 20);
                p.lineTo(21, 20);
                p.lineTo(21, 6);
                p.lineTo(11, 6);
                p.lineTo(9, 3);
                p.lineTo(3, 3);
                p.close();
                canvas.drawPath(p, paint);
                break;
            }
            case "settings": {
                // The outer ring has radius 8, the same radius where the eight teeth start, so
                // each tooth sticks out 2 units from the ring.
                canvas.drawCircle(12, 12, 4, paint);
                canvas.drawCircle(12, 12, 8, paint);
                for (int i = 0; i < 8; i++) {
                    double a = (i * Math.PI / 4);
                    // Uses the same angle step as "sun": i=0 gives a tooth from (20,12) to
                    // (22,12).
                    canvas.drawLine(12 + (float) (8 * Math.cos(a)), 12 + (float) (8 * Math.sin(a)),
                            12 + (float) (10 * Math.cos(a)), 12 + (float) (10 * Math.sin(a)), paint);
                }
                break;
            }
            case "monitor":
                canvas.drawRoundRect(3, 3, 21, 17, 2, 2, paint);
                canvas.drawLine(12, 17, 12, 21, paint);
                canvas.drawLine(8, 21, 16, 21, paint);
                break;
            case "maximize":
                canvas.drawLine(9, 3, 3, 3, paint);
                canvas.drawLine(3, 3, 3, 9, paint);
                canvas.drawLine(15, 3, 21, 3, paint);
                canvas.drawLine(21, 3, 21, 9, paint);
                canvas.drawLine(3, 15, 3, 21, paint);
                canvas.drawLine(3, 21, 9, 21, paint);
                canvas.drawLine(15, 21, 21, 21, paint);
                canvas.drawLine(21, 21, 21, 15, paint);
                break;
            case "logout":
                canvas.drawLine(9, 3, 3, 3, paint);
                canvas.drawLine(3, 3, 3, 21, paint);
                canvas.drawLine(3, 21, 9, 21, paint);
                canvas.drawLine(9, 12, 21, 12, paint);
                canvas.drawLine(16, 7, 21, 12, paint);
                canvas.drawLine(21, 12, 16, 17, paint);
                break;
            case "stt":
                // Same strokes as "mic".
                canvas.drawRoundRect(9, 2, 15, 15, 3, 3, paint);
                canvas.drawArc(5, 6, 19, 19, 0, 180, false, paint);
                canvas.drawLine(12, 19, 12, 22, paint);
                canvas.drawLine(8, 22, 16, 22, paint);
                break;
            // Falls through, so "modalities" draws the same bubble as "text".
            case "modalities":
            case "text": // speech bubble
                canvas.drawRoundRect(3, 3, 21, 18, 3, 3, paint);
                // The tail leaves the bubble's bottom edge at y=18 and returns to it at x=12.
                canvas.drawLine(7, 18, 7, 22, paint);
                canvas.drawLine(7, 22, 12, 18, paint);
                break;
            case "type": // "T" glyph
                canvas.drawLine(4, 5, 20, 5, paint);
                canvas.drawLine(12, 5, 12, 20, paint);
                canvas.drawLine(8, 20, 16, 20, paint);
                break;
            case "search":
                // The lens is centered at (10,10) with radius 6. The handle starts at (15,15),
                // close to the lens rim on the diagonal.
                canvas.drawCircle(10, 10, 6, paint);
                canvas.drawLine(15, 15, 21, 21, paint);
                break;
            case "code":
                canvas.drawLine(8, 6, 2, 12, paint);
                canvas.drawLine(2, 12, 8, 18, paint);
                canvas.drawLine(16, 6, 22, 12, paint);
                canvas.drawLine(22, 12, 16, 18, paint);
                // The slash runs from (14,3) to (10,21), between the two angle brackets.
                canvas.drawLine(14, 3, 10, 21, paint);
                break;
            case "download":
                // The shaft ends at (12,15), where the two arrowhead strokes meet. The last three
                // lines form the open tray below.
                canvas.drawLine(12, 3, 12, 15, paint);
                canvas.drawLine(7, 10, 12, 15, paint);
                canvas.drawLine(12, 15, 17, 10, paint);
                canvas.drawLine(4, 16, 4, 21, paint);
                canvas.drawLine(4, 21, 20, 21, paint);
                canvas.drawLine(20, 21, 20, 16, paint);
                break;
            case "telegram": {
                // paper-plane with fold
                Path p = new Path();
                // close() returns from (7,12) to (3,10), completing the plane's outline. The two
                // extra lines draw fold creases to the shared point (17,7).
                p.moveTo(3, 10);
                p.lineTo(21, 3);
                p.lineTo(17, 21);
                p.lineTo(10, 15);
                p.lineTo(7, 18);
                p.lineTo(7, 12);
                p.close();
                canvas.drawPath(p, paint);
                canvas.drawLine(7, 12, 17, 7, paint);
                canvas.drawLine(10, 15, 17, 7, paint);
                break;
            }
            // Unrecognized names leave the canvas untouched. The intrinsic size is still reported,
            // so such a drawable takes up space but shows nothing.
            default:
                // unknown names draw nothing
                break;
        }
        // Balances the save() at the top of draw and drops the translate and scale.
        canvas.restore();
    }

    @Override
    public void setAlpha(int i) {
        // Changes the alpha of the shared Paint, so the new alpha applies to every later draw of
        // this icon.
        paint.setAlpha(i);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // The filter stays on the shared Paint and applies to every later stroke until it is
        // replaced.
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Strokes cover only part of the bounds, so the uncovered pixels stay transparent.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        // Width and height both return size, so the intrinsic shape is square, matching the 24×24
        // grid.
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }
}
