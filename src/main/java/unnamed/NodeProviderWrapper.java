package unnamed;

import android.view.accessibility.AccessibilityNodeProvider;

/**
 * kind 0: the platform provider a delegate returned, handed back to the view unchanged.
 */
public final class NodeProviderWrapper {
    public final int kind;
    /**
     * Stored as passed in; this class reads neither field itself.
     */
    public final AccessibilityNodeProvider provider;

    public NodeProviderWrapper(int kind, AccessibilityNodeProvider provider) {
        this.kind = kind;
        this.provider = provider;
    }
}
