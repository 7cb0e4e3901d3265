package com.zenvotro.util.misc;

/**
 * Stand-in for the platform's log: writes to standard error.
 */
public class LogManager {
    public static void err(String source, String message) {
        err(source, message, null);
    }

    public static void err(int level, String source, String message) {
        err(source, message, null);
    }

    public static void err(String source, String message, Throwable cause) {
        System.err.println("ERROR " + source + ": " + message + (cause == null ? "" : " (" + cause + ")"));
    }

    public static void log(String source, String message) {
        System.err.println(source + ": " + message);
    }

    public static void log(int level, String source, String message) {
        log(source, message);
    }
}
