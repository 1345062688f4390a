package unnamed;

import android.view.View;

/**
 * API 29 reads the delegate directly; older levels use reflection in ViewAccessibilityCompat.
 */
public abstract class AccessibilityApi29 {

    /**
     * This returns null when the view has no delegate set.
     */
    public static View.AccessibilityDelegate getAccessibilityDelegate(View view) {
        return view.getAccessibilityDelegate();
    }
}
