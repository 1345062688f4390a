/*
 * Wraps a platform View.AccessibilityDelegate and forwards each accessibility callback to it,
 * passing the raw node inside NodeInfoWrapper and wrapping any returned node provider in
 * NodeProviderWrapper. performAccessibilityAction is the only method with logic of its own. When
 * the wrapped delegate does not handle the clickable-span action, it looks up the span by id in a
 * SparseArray stored as a tag on the host view. It clicks that span only if the span is still
 * present in the host's current accessibility text. Each instance passes itself to a new
 * DelegateBridge when it is constructed.
 */
package unnamed;

import android.os.Bundle;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;

import pro.fennovio.R;

public class AccessibilityDelegateCompat {
    /**
     * This is a shared plain platform delegate, used by the no-argument constructor, so those
     * instances get the platform's own accessibility handling.
     */
    public static final View.AccessibilityDelegate DEFAULT_DELEGATE = new View.AccessibilityDelegate();
    public final View.AccessibilityDelegate delegate;
    /**
     * The bridge is built once per instance in the constructor, from this object.
     */
    public final DelegateBridge bridge;

    public AccessibilityDelegateCompat() {
        this(DEFAULT_DELEGATE);
    }

    public AccessibilityDelegateCompat(View.AccessibilityDelegate delegate) {
        this.delegate = delegate;
        this.bridge = new DelegateBridge(this);
    }

    public boolean dispatchPopulateAccessibilityEvent(View host, AccessibilityEvent event) {
        return this.delegate.dispatchPopulateAccessibilityEvent(host, event);
    }

    /**
     * Returns null when the wrapped delegate supplies no provider; otherwise the provider is
     * wrapped with 0 as the wrapper's first argument.
     */
    public NodeProviderWrapper getAccessibilityNodeProvider(View host) {
        AccessibilityNodeProvider provider = this.delegate.getAccessibilityNodeProvider(host);
        if (provider != null) {
            return new NodeProviderWrapper(0, provider);
        }
        return null;
    }

    public void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
        this.delegate.onInitializeAccessibilityEvent(host, event);
    }

    public void onInitializeAccessibilityNodeInfo(View host, NodeInfoWrapper info) {
        // Only info.node reaches the platform delegate, so info must be non-null and carry a node.
        this.delegate.onInitializeAccessibilityNodeInfo(host, info.node);
    }

    public void onPopulateAccessibilityEvent(View host, AccessibilityEvent event) {
        this.delegate.onPopulateAccessibilityEvent(host, event);
    }

    public boolean onRequestSendAccessibilityEvent(ViewGroup host, View child, AccessibilityEvent event) {
        return this.delegate.onRequestSendAccessibilityEvent(host, child, event);
    }

    public boolean performAccessibilityAction(View host, int action, Bundle args) {
        // Custom actions live in a view tag; an unset tag is treated as an empty list.
        List<ActionWrapper> actions = (List) host.getTag(R.id.tag_accessibility_actions);
        if (actions == null) {
            actions = Collections.EMPTY_LIST;
        }
        for (int i = 0; i < actions.size()
                && ((AccessibilityNodeInfo.AccessibilityAction) actions.get(i).action).getId() != action; i++) {
        }
        boolean handled = this.delegate.performAccessibilityAction(host, action, args);
        // The clickable-span action is handled here only when the platform delegate did not handle
        // it and args are given. The span id comes from the args and is -1 when absent.
        if (!handled && action == R.id.accessibility_action_clickable_span && args != null) {
            int id = args.getInt("ACCESSIBILITY_CLICKABLE_SPAN_ID", -1);
            // Spans are held through weak references, so a span that has been collected yields
            // null and the action reports false.
            SparseArray<WeakReference<ClickableSpan>> spans = (SparseArray) host.getTag(R.id.tag_accessibility_clickable_spans);
            if (spans != null) {
                WeakReference<ClickableSpan> reference = spans.get(id);
                ClickableSpan span = reference != null ? reference.get() : null;
                if (span != null) {
                    ClickableSpan[] allSpans = null;
                    // A fresh node is built from the host so the check uses its current text. Text
                    // that is not Spanned leaves allSpans null, so the loop is skipped and false
                    // is returned.
                    CharSequence text = host.createAccessibilityNodeInfo().getText();
                    if (text instanceof Spanned) {
                        allSpans = ((Spanned) text).getSpans(0, text.length(), ClickableSpan.class);
                    }
                    // the span is only clicked while it is still part of the node's text
                    for (int i2 = 0; allSpans != null && i2 < allSpans.length; i2++) {
                        if (span.equals(allSpans[i2])) {
                            span.onClick(host);
                            return true;
                        }
                    }
                    return false;
                }
                return false;
            }
            return false;
        }
        // This is reached for every action other than the clickable-span one, and whenever the
        // delegate already handled it or args is null.
        return handled;
    }

    public void sendAccessibilityEvent(View host, int eventType) {
        this.delegate.sendAccessibilityEvent(host, eventType);
    }

    public void sendAccessibilityEventUnchecked(View host, AccessibilityEvent event) {
        this.delegate.sendAccessibilityEventUnchecked(host, event);
    }
}
