/*
 * java.util.logging handler that writes records to Android's log. Levels above INFO map to WARN,
 * INFO maps to INFO, and lower levels map to DEBUG. The tag comes from Android.loggerTags, or else
 * from the logger name cut to 23 characters, and the message is printed one line at a time in
 * chunks.
 */
package unnamed;

import android.util.Log;

import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

public final class LogcatHandler extends Handler {
    public static final LogcatHandler instance = new LogcatHandler();

    @Override
    public void publish(LogRecord record) {
        record.getClass();
        String loggerName = record.getLoggerName();
        int priority = record.getLevel().intValue() > Level.INFO.intValue() ? Log.WARN : record.getLevel().intValue() == Level.INFO.intValue() ? Log.INFO : Log.DEBUG;
        String message = record.getMessage();
        Throwable thrown = record.getThrown();
        String tag = (String) Android.loggerTags.get(loggerName);
        if (tag == null) {
            tag = StringUtils.take(23, loggerName);
        }
        // Nothing is built or printed when the tag is not loggable at this priority.
        if (Log.isLoggable(tag, priority)) {
            if (thrown != null) {
                // The stack trace is appended on its own lines, so it is split and printed the
                // same way as the message.
                message = message + '\n' + Log.getStackTraceString(thrown);
            }
            int length = message.length();
            int start = 0;
            // Log line by line, splitting long lines into chunks of at most 4000 chars.
            while (start < length) {
                int lineEnd = StringUtils.indexOf(message, '\n', start, 4);
                if (lineEnd == -1) {
                    lineEnd = length;
                }
                while (true) {
                    // Each print is at most 4000 characters: a 9000-character line prints as
                    // chunks of 4000, 4000 and 1000.
                    int min = Math.min(lineEnd, start + 4000);
                    String substring = message.substring(start, min);
                    Log.println(priority, tag, substring);
                    if (min >= lineEnd) {
                        // The +1 steps over the newline, so the newline itself is never printed.
                        start = min + 1;
                        break;
                    } else {
                        start = min;
                    }
                }
            }
        }
    }

    @Override
    public void flush() {
    }

    @Override
    public void close() {
    }
}
