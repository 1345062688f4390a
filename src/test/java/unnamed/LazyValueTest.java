package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class LazyValueTest {
    @Test
    public void runsTheInitializerOnceAndKeepsItsResult() {
        // An array so the lambda can count its calls.
        int[] calls = {0};
        LazyValue lazy = new LazyValue(() -> "value " + (++calls[0]));
        // toString before the first getValue doesn't run the initializer; the count below is still
        // 1.
        assertEquals("Lazy value not initialized yet.", lazy.toString());
        assertEquals("value 1", lazy.getValue());
        assertEquals("value 1", lazy.getValue());
        assertEquals(1, calls[0]);
        // The initializer is dropped once its value is stored.
        assertNull(lazy.initializer);
    }
}
