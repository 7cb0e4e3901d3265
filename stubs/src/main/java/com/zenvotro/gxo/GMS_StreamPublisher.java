package com.zenvotro.gxo;

/**
 * Stand-in for the platform's publisher. Delivery is synchronous in this process, so a request
 * has its replies when the subscribers return, and the timeout is never waited for.
 */
public class GMS_StreamPublisher {
    private GMS_Stream m_stream;

    GMS_StreamPublisher(GMS_Stream stream) {
        m_stream = stream;
    }

    /**
     * Type 1 is a text message, 3 an object message; the delivery mode is not used here.
     */
    public GMS_Message createMessage(short mode, short type) throws GXO_Exception {
        if (type == 1) {
            return new GMS_TextMessage();
        }
        if (type == 3) {
            return new GMS_ObjectMessage();
        }
        throw new GXO_Exception("Unknown message type " + type);
    }

    public GMS_UserDestinationSelector createDestinationSelector(String name) {
        return new GMS_UserDestinationSelector();
    }

    public void broadcast(GMS_Message message) throws GXO_Exception {
        for (int i = 0; i < m_stream.m_subscribers.size(); i++) {
            GMS_MessageListener listener = ((GMS_StreamSubscriber) m_stream.m_subscribers.elementAt(i)).m_listener;
            if (listener != null) {
                listener.onMessage(message);
            }
        }
    }

    /**
     * Returns the first reply of the subscribers, or null when none replied.
     */
    public GMS_Message request(GMS_Message message, GMS_Destination destination, long timeout)
            throws GXO_Exception {
        GMS_MessageReplyer replyer = new GMS_MessageReplyer();
        for (int i = 0; i < m_stream.m_subscribers.size() && replyer.m_reply == null; i++) {
            GMS_MessageListener listener = ((GMS_StreamSubscriber) m_stream.m_subscribers.elementAt(i)).m_listener;
            if (listener != null) {
                listener.onRequest(message, replyer);
            }
        }
        return replyer.m_reply;
    }
}
