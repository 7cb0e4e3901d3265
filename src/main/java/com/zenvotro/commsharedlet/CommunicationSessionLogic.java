package com.zenvotro.commsharedlet;

import com.zenvotro.gxo.GMS_Message;
import com.zenvotro.gxo.GMS_MessageListener;
import com.zenvotro.gxo.GMS_MessageReplyer;
import com.zenvotro.gxo.GMS_Stream;
import com.zenvotro.gxo.GMS_StreamPublisher;
import com.zenvotro.gxo.GMS_StreamSubscriber;
import com.zenvotro.gxo.GMS_TextMessage;
import com.zenvotro.gxo.GXO_Exception;
import com.zenvotro.naming.Context;
import com.zenvotro.sharedlet.CommunicationService;
import com.zenvotro.sharedlet.SharedletSessionLogic;
import com.zenvotro.util.misc.LogManager;

/**
 * Session logic of the communication sharedlet. Listens on the private stream for
 * text chat messages, rebroadcasts them on the public stream and keeps the chat
 * history so that it can answer state update requests.
 */
public class CommunicationSessionLogic implements SharedletSessionLogic, GMS_MessageListener {
    /**
     * Chat history with one "user: text" line per message, joined by newlines. It starts empty, so
     * the first entry gets no leading newline.
     */
    private String m_textChat = "";
    private GMS_StreamPublisher m_publisherForPublic;
    private GMS_StreamPublisher m_publisherForPrivate;
    private GMS_StreamSubscriber m_subscriberForPrivate;
    /**
     * Monitor for m_textChat. It is a fresh object rather than an interned literal, so no other
     * code can hold this monitor.
     */
    private Object m_lock = new String();

    /*
	 * Look up services from the context.  Set up communication streams.
	 */
    public void init(Context ctx) {
        try {
            CommunicationService commService =
                    (CommunicationService) ctx.lookup("services/CommunicationService");

            //create (or find) public stream
            GMS_Stream stream = commService.findStream(CommunicationSharedletInfo.g_sharedletMIME + "/public");
            // Looking up the stream before creating it lets every session share one stream per
            // name. A new stream is created only when none exists yet.
            if (stream == null) {
                stream = commService.createStream(CommunicationSharedletInfo.g_sharedletMIME + "/public");
            }

            // Messages received on the private stream are rebroadcast to all users through the
            // public stream.
            m_publisherForPublic = stream.createPublisher();

            //create (or find) private stream
            stream = commService.findStream(CommunicationSharedletInfo.g_sharedletMIME + "/private");
            if (stream == null) {
                stream = commService.createStream(CommunicationSharedletInfo.g_sharedletMIME + "/private");
            }

            m_subscriberForPrivate = stream.createSubscriber();
            // After this call, messages on the private stream arrive in onMessage.
            m_subscriberForPrivate.setMessageListener(this);

            // This publisher is used only to build replies to state update requests.
            m_publisherForPrivate = stream.createPublisher();
        } catch (Exception e) {
            // A failure at any step leaves the publishers and subscriber set after it null.
            LogManager.err("Communication SessionLogic", "Unable to get comm service", e);
        }

    }

    /**
     * Handles a message from the private stream. Text chat messages are rebroadcast
     * to all users and appended to the chat history.
     * @param m the received message
     */
    public void onMessage(GMS_Message m) {
        //should be a text message
        //check if it is a text chat message
        //if so, send to other users
        synchronized (m_lock) {
            try {
                if (m instanceof GMS_TextMessage) {
                    GMS_TextMessage msg = (GMS_TextMessage) m;

                    //get message type
                    String messageType = (String) msg.getProperty("messagetype");
                    // Only messages of type "textchat" are rebroadcast and recorded; other text
                    // messages are ignored.
                    if (messageType.equals("textchat")) {
                        String userName = (String) msg.getProperty("username");
                        String userID = (String) msg.getProperty("userid");
                        String text = msg.getText();

                        //send to other users
                        broadcastMessage(messageType, text, userName, userID);

                        //save message for state so new users will get an update
                        if (m_textChat.length() <= 0) {
                            // For example, history "ann: hi" plus a message "yo" from bob gives
                            // "ann: hi\nbob: yo".
                            m_textChat = userName + ": " + text;
                        } else {
                            m_textChat = m_textChat + "\n" + userName + ": " + text;
                        }
                    }
                }
            } catch (GXO_Exception ex) {
                LogManager.err("CommunicationSessionLogic", "error on message", ex);
            }
        }
    }


    /**. Broadcast a message to registered users.
     * @param messageType String - The type of this message
     * @param messageText String - The actual message
     * @param userName String - The user who sent this message
     * @param userID String - The id of the user that sent this message
     */
    public void broadcastMessage(String messageType, String messageText,
                                 String userName, String userID) {
        // Errors are logged, not thrown, so onMessage still appends the line to the history when
        // the broadcast fails.
        try {
            GMS_TextMessage msg = (GMS_TextMessage) m_publisherForPublic.createMessage((short) 1,
                    (short) 1);

            msg.setProperty("messagetype", messageType);
            msg.setProperty("username", userName);
            msg.setProperty("userid", userID);
            msg.setText(messageText);
            m_publisherForPublic.broadcast(msg);
        } catch (GXO_Exception ex) {
            LogManager.err("Communication", "Unable to broadcast", ex);
        }
    }

    /*
	 * Answers a state update request with the chat history.
	 */
    public void onRequest(GMS_Message message, GMS_MessageReplyer replyer) {
        // Holding the same lock as onMessage keeps a new line from being appended while the reply
        // is built.
        synchronized (m_lock) {
            try {
                if (message instanceof GMS_TextMessage) {
                    String text = ((GMS_TextMessage) message).getText();
                    // Only a message whose text is exactly "request" gets a reply. Any other text
                    // gets no answer.
                    if (text.equals("request")) {
                        GMS_TextMessage response = (GMS_TextMessage) m_publisherForPrivate.createMessage((short) 0,
                                (short) 1);
                        // The whole history is sent, which is an empty string if nobody has
                        // chatted yet.
                        response.setText(m_textChat);
                        replyer.reply(message, response);
                    }
                }
            } catch (GXO_Exception ex) {
                LogManager.err("CommuniactionSessionLogic", "Unable to reply to state update request", ex);
            }
        }
    }

    /* (non-Javadoc)
	 * @see com.zenvotro.sharedlet.SharedletSessionLogic#suspend()
	 */
    public void suspend() {
    }

    /* (non-Javadoc)
	 * @see com.zenvotro.sharedlet.SharedletSessionLogic#shutdown()
	 */
    public void shutdown() {
    }

    /* (non-Javadoc)
	 * @see com.zenvotro.sharedlet.SharedletSessionLogic#resume()
	 */
    public void resume() {
    }


}
