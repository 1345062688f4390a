/*
 * A Runnable whose behaviour is selected by kind, with host and arg cast to the types that kind
 * expects. The cases clear an upload marker and refresh the composer, show the keyboard and rerun
 * a search, restore scroll positions, open a deep link, cap a list's height at 300dp, run a
 * callback on a still-attached popup, and remove an overlay view. The two-argument constructor
 * always produces kind 4; the other takes kind explicitly. Any kind not listed, including 6, falls
 * to the default case.
 */
package unnamed;

import android.app.Dialog;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import org.json.JSONObject;

import pro.fennovio.MainActivity;

public final class UiAction implements Runnable {
    public final int kind;
    public final KeyEvent.Callback host;
    public final Object arg;

    public UiAction(LinearLayout arg, MainActivity host) {
        this.kind = 4;
        this.arg = arg;
        this.host = host;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        Object arg = this.arg;
        KeyEvent.Callback host = this.host;
        switch (kind) {
            case 0:
                MainActivity activity = (MainActivity) host;
                String id = (String) arg;
                // The upload marker is removed even when the activity is already destroyed.
                activity.uploadingThreads.remove(id);
                if (!activity.isDestroyed()) {
                    JSONObject thread = activity.currentThread;
                    // The composer is refreshed only if the open thread's id equals the finished
                    // id; with no open thread, null is compared and nothing happens.
                    if (ChatUtilsKt.areEqual(thread != null ? ChatUi.optStringOrDefault(thread, "id", "") : null, id)) {
                        ChatUtilsKt.refreshComposer(activity);
                        return;
                    }
                    return;
                }
                return;
            case 1:
                Dialog dialog = (Dialog) host;
                SearchPanel panel = (SearchPanel) arg;
                // Nothing happens once the dialog is closed; the 1 passed to showSoftInput is
                // SHOW_IMPLICIT.
                if (dialog.isShowing()) {
                    Object systemService = panel.getContext().getSystemService("input_method");
                    ((InputMethodManager) systemService).showSoftInput(panel.searchInput, 1);
                    // The search reruns only when the panel already holds a query.
                    if (panel.hasQuery()) {
                        panel.search(false);
                        return;
                    }
                    return;
                }
                return;
            case 2:
                SearchPanel searchPanel = (SearchPanel) host;
                SearchState state = (SearchState) arg;
                ScrollView scrollView = searchPanel.historyScrollView;
                // If the history view does not exist, the saved scrollY is dropped.
                if (scrollView != null) {
                    scrollView.scrollTo(0, state.scrollY);
                    return;
                }
                return;
            case 3:
                MainActivity linkActivity = (MainActivity) host;
                Uri uri = (Uri) arg;
                ChatLayouts.handleDeepLink(linkActivity, uri);
                return;
            case 4:
                LinearLayout childTree = (LinearLayout) arg;
                MainActivity ctx = (MainActivity) host;
                // the list is capped at 300dp, beyond that its ScrollView scrolls
                if (childTree.getHeight() > ViewFactory.dp(ctx, 300)) {
                    ViewParent parent = childTree.getParent();
                    ((ScrollView) parent).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewFactory.dp(ctx, 300)));
                    return;
                }
                return;
            case 5:
                LinearLayout popup = (LinearLayout) host;
                Function1 onSuccess = (Function1) arg;
                // The callback runs only while the popup is attached, and it receives the popup
                // itself.
                if (popup.isAttachedToWindow()) {
                    onSuccess.invoke(popup);
                    return;
                }
                return;
            case 7:
                // Restores the scroll position after the rows were rebuilt.
                ((ScrollView) host).scrollTo(0, (Integer) arg);
                return;
            default:
                ViewGroup container = (ViewGroup) host;
                View ghost = (View) arg;
                // The ghost view is taken off the container's overlay and its horizontal offset is
                // reset to 0.
                container.getOverlay().remove(ghost);
                ghost.setTranslationX(0.0f);
                return;
        }
    }

    /**
     * kind must match the host and arg types that the corresponding case casts to.
     */
    public UiAction(KeyEvent.Callback host, Object arg, int kind) {
        this.kind = kind;
        this.host = host;
        this.arg = arg;
    }
}
