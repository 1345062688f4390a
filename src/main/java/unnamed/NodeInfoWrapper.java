package unnamed;

import android.view.accessibility.AccessibilityNodeInfo;

public final class NodeInfoWrapper {
    /**
     * Holds the node as given; null is not checked.
     */
    public final AccessibilityNodeInfo node;

    public NodeInfoWrapper(AccessibilityNodeInfo node) {
        this.node = node;
    }
}
