package com.zenvotro.gxo;

/**
 * Stand-in for the platform's message with an object body.
 */
public class GMS_ObjectMessage extends GMS_Message {
    private Object m_object;

    public void setObject(Object object) throws GXO_Exception {
        m_object = object;
    }
}
