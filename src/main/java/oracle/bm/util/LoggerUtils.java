/*
 * Named stopwatches shared through one static map: startTiming records the current time under a
 * key, and endTiming logs the time elapsed since then. Each message goes at INFO or FINE depending
 * on the flag.
 */
package oracle.bm.util;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Logs timings by key: at INFO when asked, else at FINE.
 */
public final class LoggerUtils {

    private static final HashMap START_TIMES = new HashMap();

    public static Logger getLoggerForClass(Class c) {
        return Logger.getLogger(c.getName());
    }

    /**
     * Starts the key's timer and logs the message unless it is null.
     */
    public static void startTiming(Logger logger, String key, String message, boolean info) {
        if (message != null)
            logger.log(info ? Level.INFO : Level.FINE, message);
        // Starting a key again overwrites its earlier start, and keys are never removed.
        START_TIMES.put(key, Long.valueOf(System.currentTimeMillis()));
    }

    /**
     * Logs the indent, the message and the milliseconds since the key's start.
     */
    public static void endTiming(Logger logger, String key, String message, String indent, boolean info) {
        // Calling this for a key that was never started throws NullPointerException while
        // unboxing. With the indent "  " and the message "Load", 120 ms after the start this logs
        // "  Load: 120 ms".
        long ms = System.currentTimeMillis() - ((Long) START_TIMES.get(key)).longValue();
        logger.log(info ? Level.INFO : Level.FINE, indent + message + ": " + ms + " ms");
    }
}
