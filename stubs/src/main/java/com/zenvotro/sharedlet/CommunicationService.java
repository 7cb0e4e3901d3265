package com.zenvotro.sharedlet;

import com.zenvotro.gxo.GMS_Stream;
import com.zenvotro.gxo.GXO_Exception;
import com.zenvotro.naming.NamingException;

import java.util.Hashtable;

/**
 * Stand-in for the platform's communication service: message streams by name, in this process.
 */
public class CommunicationService {
    private Hashtable m_streams = new Hashtable();

    /**
     * Returns null for a name that has no stream.
     */
    public GMS_Stream findStream(String name) throws NamingException {
        return (GMS_Stream) m_streams.get(name);
    }

    public synchronized GMS_Stream createStream(String name) throws GXO_Exception {
        GMS_Stream stream = (GMS_Stream) m_streams.get(name);
        if (stream == null) {
            stream = new GMS_Stream();
            m_streams.put(name, stream);
        }
        return stream;
    }
}
