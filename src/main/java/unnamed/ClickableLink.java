/*
 * Span that passes its url to a callback when tapped, and that draws certain suggestion links in a
 * fixed colour.
 */
package unnamed;

import android.graphics.Color;
import android.net.Uri;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public final class ClickableLink extends ClickableSpan {
    public final Function1 callback;
    public final String url;

    public ClickableLink(String url, Function1 callback) {
        this.url = url;
        this.callback = callback;
    }

    @Override
    public final void onClick(View view) {
        // The view is only null-checked; the callback gets the url and not the view.
        view.getClass();
        this.callback.invoke(this.url);
    }

    @Override
    public final void updateDrawState(TextPaint textPaint) {
        textPaint.getClass();
        // The default link style is applied first, so the colour set below overrides only its
        // colour.
        super.updateDrawState(textPaint);
        // A url without a scheme gives a null scheme, which the two-item list does not contain, so
        // it keeps the default style.
        Uri uri = Uri.parse(this.url);
        // Only fennovio or ruplexity links with host "suggest" are recoloured. Other links keep the
        // default span style.
        if (ChatUtilsKt.listOfAll(new String[]{"fennovio", "ruplexity"}).contains(uri.getScheme()) && ChatUtilsKt.areEqual(uri.getHost(), "suggest")) {
            textPaint.setColor(Color.parseColor("#166534"));
        }
    }
}
