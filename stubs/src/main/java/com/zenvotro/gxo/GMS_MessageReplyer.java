package com.zenvotro.gxo;

/**
 * Stand-in for the platform's answer channel of one request: keeps the first reply.
 */
public class GMS_MessageReplyer {
    GMS_Message m_reply;

    public void reply(GMS_Message request, GMS_Message response) throws GXO_Exception {
        if (m_reply == null) {
            m_reply = response;
        }
    }
}
