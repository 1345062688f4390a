package unnamed;

import static org.junit.Assert.assertEquals;

import android.graphics.Insets;
import android.view.View;
import android.view.WindowInsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app root's insets listener: system bars, and the keyboard when it is open. */
@RunWith(RobolectricTestRunner.class)
public class WindowInsetsPaddingListenerTest {
    private static View padded(WindowInsets.Builder insets) {
        View root = new View(RuntimeEnvironment.getApplication());
        // With 30 here, each side's padding is the bar inset plus 30: left 5 + 30 = 35, right 7 +
        // 30 = 37. Top and bottom take the bars as they are.
        root.setOnApplyWindowInsetsListener(new WindowInsetsPaddingListener(30));
        root.dispatchApplyWindowInsets(insets
                .setInsets(WindowInsets.Type.statusBars(), Insets.of(0, 63, 0, 0))
                .setInsets(WindowInsets.Type.navigationBars(), Insets.of(5, 0, 7, 48))
                .build());
        return root;
    }

    @Test
    public void withoutKeyboardPadsByTheSystemBars() {
        View root = padded(new WindowInsets.Builder());
        assertEquals(35, root.getPaddingLeft());
        assertEquals(63, root.getPaddingTop());
        assertEquals(37, root.getPaddingRight());
        assertEquals(48, root.getPaddingBottom());
    }

    @Test
    public void openKeyboardRaisesTheBottomPadding() {
        View root = padded(new WindowInsets.Builder().setInsets(WindowInsets.Type.ime(), Insets.of(0, 0, 0, 800)));
        assertEquals(35, root.getPaddingLeft());
        assertEquals(63, root.getPaddingTop());
        assertEquals(37, root.getPaddingRight());
        // The 800 px keyboard takes the place of the 48 px navigation bar instead of adding to it,
        // so the padding is not 848.
        assertEquals(800, root.getPaddingBottom());
    }
}
