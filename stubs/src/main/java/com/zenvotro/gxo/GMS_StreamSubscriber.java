package com.zenvotro.gxo;

/**
 * Stand-in for the platform's subscriber: the listener its stream delivers to.
 */
public class GMS_StreamSubscriber {
    GMS_MessageListener m_listener;

    public void setMessageListener(GMS_MessageListener listener) throws GXO_Exception {
        m_listener = listener;
    }
}
