package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Constants and small helpers shared by the HTTP client and the byte layer.
 */
public abstract class HttpUtils {
    public static final byte[] EMPTY_BYTES = new byte[0];
    /** Body of a response that carries none, such as the 101 of a websocket upgrade. */
    public static final ResponseBody EMPTY_RESPONSE = new BufferResponseBody(0L, new Buffer());
    /**
     * The "GMT" ID has zero offset and no daylight saving, the same as UTC.
     */
    public static final TimeZone UTC = TimeZone.getTimeZone("GMT");
    public static final String threadNamePrefix = "Http";

    /**
     * The value of a hexadecimal digit, or -1 when c is not one.
     */
    public static int hexDigitValue(char c) {
        if ('0' <= c && c <= '9') {
            return c - '0';
        }
        if ('a' <= c && c <= 'f') {
            return c - 'a' + 10;
        }
        if ('A' <= c && c <= 'F') {
            return c - 'A' + 10;
        }
        return -1;
    }

    /**
     * A timeout as whole milliseconds. Negative durations, durations past Integer.MAX_VALUE ms and
     * positive durations below one millisecond are refused.
     */
    public static int timeoutOf(long duration, TimeUnit unit) {
        if (duration < 0) {
            throw new IllegalArgumentException("timeout < 0");
        }
        long millis = unit.toMillis(duration);
        // Checked before the int cast, so the value can never wrap negative.
        if (millis > Integer.MAX_VALUE) {
            throw new IllegalArgumentException("timeout too large.");
        }
        // A positive duration that rounds to 0 ms would silently mean "no timeout". For example,
        // 500 microseconds converts to 0 ms and is refused, while a duration of exactly 0 returns
        // 0.
        if (millis == 0 && duration > 0) {
            throw new IllegalArgumentException("timeout too small.");
        }
        return (int) millis;
    }

    /**
     * The elements of first that comparator finds equal to some element of second, in first's
     * order.
     */
    public static String[] intersect(String[] first, String[] second, Comparator comparator) {
        ArrayList result = new ArrayList();
        // Each element of first is added at most once, but duplicates within first are kept.
        for (String a : first) {
            for (String b : second) {
                if (comparator.compare(a, b) == 0) {
                    result.add(a);
                    break;
                }
            }
        }
        return (String[]) result.toArray(new String[0]);
    }

    /**
     * An unmodifiable copy of list.
     */
    public static List listOf(List list) {
        return Collections.unmodifiableList(new ArrayList(list));
    }

    /**
     * An unmodifiable list of a copy of the elements.
     */
    public static List immutableListOf(Object... elements) {
        // The array is cloned, so later writes to the caller's varargs array do not show in the
        // list.
        return Collections.unmodifiableList(Arrays.asList(elements.clone()));
    }

    /**
     * Reads source to its end and drops what it reads, giving up after timeoutMillis; true when the
     * end was reached in time. Read failures count as not reaching the end. The source's own
     * deadline is put back afterwards.
     */
    public static boolean discard(ReadableSource source, int timeoutMillis) {
        long now = System.nanoTime();
        Timeout timeout = source.timeout();
        // This is the time left on an existing deadline, or Long.MAX_VALUE when there is none.
        long originalDuration = timeout.hasDeadline() ? timeout.deadlineNanoTime() - now : Long.MAX_VALUE;
        // The earlier of the two deadlines wins. For example, with a deadline 2 s away and
        // timeoutMillis 100, reads stop after 100 ms.
        timeout.deadlineNanoTime(now + Math.min(originalDuration, TimeUnit.MILLISECONDS.toNanos(timeoutMillis)));
        try {
            Buffer skipBuffer = new Buffer();
            while (source.read(8192L, skipBuffer) != -1L) {
                // Cleared each pass, so at most one 8192-byte chunk is held at a time.
                skipBuffer.clear();
            }
            return true;
        } catch (Exception e) {
            // Read failures arrive unchecked from the source; a timeout is one of them.
            if (e instanceof java.io.IOException) {
                return false;
            }
            throw e;
        } finally {
            // Cleared rather than set to now + Long.MAX_VALUE, which would overflow.
            if (originalDuration == Long.MAX_VALUE) {
                timeout.clearDeadline();
            } else {
                // Puts back the same absolute deadline that was read at the start.
                timeout.deadlineNanoTime(now + originalDuration);
            }
        }
    }

    /**
     * String.format in the US locale, so numbers never take local digits or separators.
     */
    public static String format(String format, Object... args) {
        return String.format(Locale.US, format, args);
    }
}
