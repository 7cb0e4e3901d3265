package com.zenvotro.gxo;

/**
 * Stand-in for the platform's messaging failure.
 */
public class GXO_Exception extends Exception {
    public GXO_Exception(String message) {
        super(message);
    }
}
