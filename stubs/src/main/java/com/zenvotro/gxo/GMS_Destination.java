package com.zenvotro.gxo;

/**
 * Stand-in for the platform's message destination. In one process every subscriber belongs to
 * the one user, so a destination selects all of a stream's subscribers.
 */
public class GMS_Destination {
}
