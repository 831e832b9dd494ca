package com.norvazo.logging;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Hands out the shared {@link Log} and keeps the log level and the log mailer's parameters.
 */
public class LogFactory {

    private static final Log log = new Log();
    /**
     * ConcurrentHashMap takes no null values, hence the empty string in setParameter.
     */
    private static final Map<String, String> parameters = new ConcurrentHashMap<String, String>();
    private static volatile int logLevel;

    public static Log get() {
        return log;
    }

    public static Log getLog(Class<?> source) {
        // The source is not used: every class shares the one Log.
        return get();
    }

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public static void setParameter(String key, String value) {
        parameters.put(key, value == null ? "" : value);
    }
}
