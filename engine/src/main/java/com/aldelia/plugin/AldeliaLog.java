/*
 * Each tag gets one Logger, made on first use and kept for the life of the process. Its level is
 * the lowest priority still written. Every level method goes through write, which looks up the
 * Logger and compares before formatting, so a dropped message costs no formatting.
 */
package com.aldelia.plugin;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * The engine's log: printf-style messages written to android.util.Log, filtered per tag by level
 * (an android.util.Log priority; 0 lets everything through).
 */
public class AldeliaLog {
    public static class Logger {
        /**
         * Starts at 0, below every android.util.Log priority, so a new tag logs everything until
         * setLevel raises it; e.g. Log.WARN drops d and i but keeps w and e.
         */
        private int level;

        public void setLevel(int level) {
            this.level = level;
        }
    }

    private static final Map<String, Logger> loggers = new HashMap<String, Logger>();

    /**
     * Synchronized because loggers is a plain HashMap shared by every thread that logs; one tag
     * always yields the same Logger.
     */
    public static synchronized Logger GetLog(String tag) {
        Logger logger = loggers.get(tag);
        if (logger == null) {
            logger = new Logger();
            loggers.put(tag, logger);
        }
        return logger;
    }

    public static void d(String tag, String fmt, Object... args) {
        write(Log.DEBUG, tag, fmt, args);
    }

    public static void i(String tag, String fmt, Object... args) {
        write(Log.INFO, tag, fmt, args);
    }

    public static void w(String tag, String fmt, Object... args) {
        write(Log.WARN, tag, fmt, args);
    }

    public static void e(String tag, String fmt, Object... args) {
        write(Log.ERROR, tag, fmt, args);
    }

    /**
     * A call with exactly one Throwable after the message binds to this overload, not the varargs
     * one, so the stack trace reaches Log.e and the message is never formatted.
     */
    public static void e(String tag, String msg, Throwable t) {
        if (GetLog(tag).level <= Log.ERROR) {
            Log.e(tag, msg, t);
        }
    }

    public static void trace(String tag, String event, String json) {
        // event and json go in as arguments, so a % inside the JSON is never read as a format
        // code.
        write(Log.INFO, tag, "%s %s", event, json);
    }

    private static void write(int priority, String tag, String fmt, Object... args) {
        if (GetLog(tag).level <= priority) {
            // Messages are often built from run-time text: only a call with arguments is formatted.
            Log.println(priority, tag, args.length > 0 ? String.format(fmt, args) : String.valueOf(fmt));
        }
    }
}
