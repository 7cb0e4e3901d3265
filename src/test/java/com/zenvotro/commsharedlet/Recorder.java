/*
 * Subscribes to a named stream and keeps what arrives, with broadcasts in messages and requests in
 * requests. Every request is answered with the request itself, so a sender waiting on request gets
 * a non-null reply at once. describe turns kept messages into text lines that the tests compare as
 * strings.
 */
package com.zenvotro.commsharedlet;

import com.zenvotro.gxo.GMS_Message;
import com.zenvotro.gxo.GMS_MessageListener;
import com.zenvotro.gxo.GMS_MessageReplyer;
import com.zenvotro.gxo.GXO_Exception;
import com.zenvotro.naming.ContextManager;
import com.zenvotro.sharedlet.CommunicationService;

import java.util.Vector;

/**
 * Plays another member of a stream: keeps what it is sent and answers every request at once.
 */
class Recorder implements GMS_MessageListener {
    final Vector messages = new Vector();
    final Vector requests = new Vector();

    static CommunicationService service() throws Exception {
        return (CommunicationService) ContextManager.getInitialContext().lookup("services/CommunicationService");
    }

    static Recorder on(String streamName) throws Exception {
        Recorder recorder = new Recorder();
        // Uses createStream, unlike the views, which look a stream up first.
        service().createStream(streamName).createSubscriber().setMessageListener(recorder);
        return recorder;
    }

    public void onMessage(GMS_Message message) {
        messages.addElement(message);
    }

    public void onRequest(GMS_Message message, GMS_MessageReplyer replyer) {
        requests.addElement(message);
        try {
            replyer.reply(message, message);
        } catch (GXO_Exception e) {
            // Rethrown unchecked so that a failed reply surfaces in the test instead of being
            // lost.
            throw new IllegalStateException(e);
        }
    }

    /**
     * The given properties of each message, a line a message.
     */
    static String describe(Vector messages, String... names) throws GXO_Exception {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < messages.size(); i++) {
            for (int j = 0; j < names.length; j++) {
                // Properties are separated by spaces, and a missing one appears as "null" through
                // StringBuilder. For example, messagetype "speak" and messagecontent "f" give
                // "speak f" plus a newline, and an empty vector gives "".
                text.append(j == 0 ? "" : " ").append(((GMS_Message) messages.elementAt(i)).getProperty(names[j]));
            }
            text.append("\n");
        }
        return text.toString();
    }
}
