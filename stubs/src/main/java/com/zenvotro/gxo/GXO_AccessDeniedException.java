package com.zenvotro.gxo;

/**
 * Stand-in for the platform's refusal of a stream operation.
 */
public class GXO_AccessDeniedException extends GXO_Exception {
    public GXO_AccessDeniedException(String message) {
        super(message);
    }
}
