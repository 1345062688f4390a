package unnamed;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class ViewAccessibilityCompat {
    public static Field accessibilityDelegateField;
    /**
     * Once set, this flag is never cleared. Reflection is not retried, and every later call below
     * API 29 returns null.
     */
    public static boolean accessibilityDelegateFailed;

    static {
        new AtomicInteger(1);
        accessibilityDelegateFailed = false;
        new WeakHashMap<>();
    }

    // Before API 29 the delegate is read from the private View field through reflection.
    public static View.AccessibilityDelegate getAccessibilityDelegate(ViewGroup v) {
        if (Build.VERSION.SDK_INT >= 29) {
            return AccessibilityApi29.getAccessibilityDelegate(v);
        }
        // Any failure to find, open or read the field lands here and disables the lookup for the
        // rest of the process.
        if (!accessibilityDelegateFailed) {
            try {
                if (accessibilityDelegateField == null) {
                    Field field = View.class.getDeclaredField("mAccessibilityDelegate");
                    accessibilityDelegateField = field;
                    field.setAccessible(true);
                }
                Object obj = accessibilityDelegateField.get(v);
                // A field value that is not a View.AccessibilityDelegate is reported as no
                // delegate.
                if (obj instanceof View.AccessibilityDelegate) {
                    return (View.AccessibilityDelegate) obj;
                }
                return null;
            } catch (Throwable th) {
                accessibilityDelegateFailed = true;
            }
        }
        return null;
    }

    public static void setAccessibilityDelegate(ViewGroup view, AccessibilityDelegateCompat delegate) {
        // Clearing a DelegateBridge does not pass null. A fresh delegate is created and its bridge is
        // installed in its place.
        if (delegate == null && (getAccessibilityDelegate(view) instanceof DelegateBridge)) {
            delegate = new AccessibilityDelegateCompat();
        }
        view.setAccessibilityDelegate(delegate == null ? null : delegate.bridge);
    }

    /**
     * The list calls this with an importance, not a delegate: 4 hides the view and its
     * descendants from accessibility, the saved value restores it.
     */
    public static void setImportantForAccessibility(View view, int importance) {
        view.setImportantForAccessibility(importance);
    }

    public static int getImportantForAccessibility(View view) {
        return view.getImportantForAccessibility();
    }

    public static boolean isAttached(View view) {
        return view.isAttachedToWindow();
    }
}
