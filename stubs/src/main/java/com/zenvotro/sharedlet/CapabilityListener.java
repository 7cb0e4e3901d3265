package com.zenvotro.sharedlet;

/**
 * Stand-in for the platform's listener of the capabilities of one sharedlet MIME type.
 */
public interface CapabilityListener {
    String getSharedletMIME();

    void capabilityChanged(String capability, boolean enabled);
}
