package com.zenvotro.gxo;

import java.util.Vector;

/**
 * Stand-in for the platform's named message stream, delivered in this process.
 */
public class GMS_Stream {
    Vector m_subscribers = new Vector();

    public GMS_StreamPublisher createPublisher() throws GXO_AccessDeniedException {
        return new GMS_StreamPublisher(this);
    }

    public GMS_StreamSubscriber createSubscriber() throws GXO_Exception {
        GMS_StreamSubscriber subscriber = new GMS_StreamSubscriber();
        m_subscribers.addElement(subscriber);
        return subscriber;
    }

    public GMS_Destination findDestination(GMS_UserDestinationSelector selector) throws GXO_Exception {
        return new GMS_Destination();
    }
}
