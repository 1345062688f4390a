package unnamed;

/**
 * One accessibility action stored under tag_accessibility_actions; action is the platform
 * AccessibilityNodeInfo.AccessibilityAction.
 */
public final class ActionWrapper {
    /**
     * This is fixed at construction, and callers cast it back to the platform action type.
     */
    public final Object action;

    public ActionWrapper(Object action) {
        this.action = action;
    }
}
