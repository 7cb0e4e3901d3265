package com.zenvotro.naming;

/**
 * Stand-in for the platform's naming failure: a name that is not bound.
 */
public class NamingException extends Exception {
    public NamingException(String message) {
        super(message);
    }
}
