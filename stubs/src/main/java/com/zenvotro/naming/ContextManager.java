package com.zenvotro.naming;

/**
 * Stand-in for the platform's context manager: one naming context for the process.
 */
public class ContextManager {
    private static Context s_context = new Context();

    public static Context getInitialContext() {
        return s_context;
    }
}
