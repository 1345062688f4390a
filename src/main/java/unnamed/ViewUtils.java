/*
 * Static helper that marks a TextView as an accessibility heading.
 */
package unnamed;

import android.widget.TextView;

public abstract class ViewUtils extends ViewFactory {
    public static void setHeading(TextView view) {
        view.setAccessibilityHeading(true);
    }
}
