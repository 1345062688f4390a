package unnamed;

import android.util.Log;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Sends the HTTP client's java.util.logging loggers to logcat through LogcatHandler, each under
 * its tag in loggerTags and at the level logcat has enabled for that tag.
 */
public final class Android {
    public static final Map loggerTags;
    // Loggers are held here, since the log manager keeps only weak references to them.
    public static final Set configuredLoggers = new LinkedHashSet();

    static {
        LinkedHashMap tags = new LinkedHashMap();
        tags.put(HttpClient.class.getName(), "HttpClient");
        tags.put(TaskRunner.class.getName(), "TaskRunner");
        loggerTags = Collections.unmodifiableMap(tags);
    }

    public static synchronized void enable() {
        for (Object entry : loggerTags.entrySet()) {
            String loggerName = (String) ((Map.Entry) entry).getKey();
            String tag = (String) ((Map.Entry) entry).getValue();
            Logger logger = Logger.getLogger(loggerName);
            // add fails for a logger that is already set up, so calling enable again never
            // attaches a second handler.
            if (configuredLoggers.add(logger)) {
                // With parent handlers cut, records go only to logcat and not also through the
                // root logger's handlers.
                logger.setUseParentHandlers(false);
                // For example, a tag loggable at INFO but not at DEBUG gets Level.INFO. A tag
                // loggable at neither gets WARNING.
                logger.setLevel(Log.isLoggable(tag, Log.DEBUG) ? Level.FINE : Log.isLoggable(tag, Log.INFO) ? Level.INFO : Level.WARNING);
                logger.addHandler(LogcatHandler.instance);
            }
        }
    }
}
