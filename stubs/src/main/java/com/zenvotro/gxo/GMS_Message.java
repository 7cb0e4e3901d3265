package com.zenvotro.gxo;

import java.util.Hashtable;

/**
 * Stand-in for the platform's stream message: named properties.
 */
public class GMS_Message {
    private Hashtable m_properties = new Hashtable();

    public Object getProperty(String name) throws GXO_Exception {
        return m_properties.get(name);
    }

    public void setProperty(String name, Object value) throws GXO_Exception {
        m_properties.put(name, value);
    }
}
