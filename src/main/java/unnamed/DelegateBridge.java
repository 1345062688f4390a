package unnamed;

import android.os.Build;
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
import java.util.List;

import pro.fennovio.R;

/**
 * The platform delegate a view holds: every callback goes to its AccessibilityDelegateCompat. The
 * node also gets the actions stored under tag_accessibility_actions and one action for the
 * clickable spans in its text, which performAccessibilityAction finds again by span id.
 */
public final class DelegateBridge extends View.AccessibilityDelegate {
    /**
     * Shared by every host view, so span ids count up across the process and are never handed out
     * twice while the counter lasts.
     */
    public static int nextSpanId;
    public final AccessibilityDelegateCompat compat;

    public DelegateBridge(AccessibilityDelegateCompat compat) {
        this.compat = compat;
    }

    @Override
    public final boolean dispatchPopulateAccessibilityEvent(View host, AccessibilityEvent event) {
        return this.compat.dispatchPopulateAccessibilityEvent(host, event);
    }

    @Override
    public final AccessibilityNodeProvider getAccessibilityNodeProvider(View host) {
        NodeProviderWrapper wrapper = this.compat.getAccessibilityNodeProvider(host);
        // Null when the compat has no provider, and then the platform builds the host's node
        // itself.
        return wrapper != null ? wrapper.provider : null;
    }

    @Override
    public final void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
        this.compat.onInitializeAccessibilityEvent(host, event);
    }

    @Override
    public final void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
        // The compat fills the node first, so its own actions come before the tagged ones and the
        // span action.
        this.compat.onInitializeAccessibilityNodeInfo(host, new NodeInfoWrapper(info));
        // The tag holds a list of ActionWrapper. With no tag, no extra actions are added.
        List<ActionWrapper> actions = (List) host.getTag(R.id.tag_accessibility_actions);
        for (int i = 0; actions != null && i < actions.size(); i++) {
            info.addAction((AccessibilityNodeInfo.AccessibilityAction) actions.get(i).action);
        }
        // From API 26 the platform exposes clickable spans in the node text itself.
        CharSequence text = info.getText();
        if (Build.VERSION.SDK_INT >= 26 || !(text instanceof Spanned)) {
            return;
        }
        Spanned spanned = (Spanned) text;
        ClickableSpan[] spans = spanned.getSpans(0, text.length(), ClickableSpan.class);
        if (spans.length == 0) {
            return;
        }
        // Kept on the host so ids outlive each node rebuild. Spans are held weakly, and a
        // collected span's entry stays with a null referent that never matches.
        SparseArray<WeakReference<ClickableSpan>> spanIds = (SparseArray) host.getTag(R.id.tag_accessibility_clickable_spans);
        if (spanIds == null) {
            spanIds = new SparseArray<>();
            host.setTag(R.id.tag_accessibility_clickable_spans, spanIds);
        }
        int[] starts = new int[spans.length];
        int[] ends = new int[spans.length];
        int[] ids = new int[spans.length];
        for (int i = 0; i < spans.length; i++) {
            // A span seen before keeps its id, so an id handed out earlier still finds it.
            int id = -1;
            // A linear search, so the cost grows with spans times known ids.
            for (int j = 0; j < spanIds.size() && id == -1; j++) {
                if (spanIds.valueAt(j).get() == spans[i]) {
                    id = spanIds.keyAt(j);
                }
            }
            if (id == -1) {
                id = nextSpanId++;
                spanIds.put(id, new WeakReference<>(spans[i]));
            }
            // The three arrays are parallel: index i in starts, ends and ids describes the same
            // span, as character offsets into the text.
            starts[i] = spanned.getSpanStart(spans[i]);
            ends[i] = spanned.getSpanEnd(spans[i]);
            ids[i] = id;
        }
        // A service reads where each span lies and passes its id back as
        // ACCESSIBILITY_CLICKABLE_SPAN_ID with the clickable-span action.
        Bundle extras = info.getExtras();
        extras.putIntArray("ACCESSIBILITY_CLICKABLE_SPAN_START", starts);
        extras.putIntArray("ACCESSIBILITY_CLICKABLE_SPAN_END", ends);
        extras.putIntArray("ACCESSIBILITY_CLICKABLE_SPAN_ID", ids);
        // One action stands for every span. The id passed with it picks which span.
        info.addAction(new AccessibilityNodeInfo.AccessibilityAction(R.id.accessibility_action_clickable_span, null));
    }

    @Override
    public final void onPopulateAccessibilityEvent(View host, AccessibilityEvent event) {
        this.compat.onPopulateAccessibilityEvent(host, event);
    }

    @Override
    public final boolean onRequestSendAccessibilityEvent(ViewGroup host, View child, AccessibilityEvent event) {
        return this.compat.onRequestSendAccessibilityEvent(host, child, event);
    }

    @Override
    public final boolean performAccessibilityAction(View host, int action, Bundle args) {
        return this.compat.performAccessibilityAction(host, action, args);
    }

    @Override
    public final void sendAccessibilityEvent(View host, int eventType) {
        this.compat.sendAccessibilityEvent(host, eventType);
    }

    @Override
    public final void sendAccessibilityEventUnchecked(View host, AccessibilityEvent event) {
        this.compat.sendAccessibilityEventUnchecked(host, event);
    }
}
