/*
 * Builds the text chat panel and ties it to two message streams named after the sharedlet's MIME
 * type. Typed lines are broadcast on the "/private" stream with the sender's name and id, and text
 * messages marked "textchat" that arrive on "/public" are appended to the transcript. The
 * constructor does all the wiring: first the components, then the stream lookups, a blocking
 * request for the history, and the lookup of the control view, which is told each time a line is
 * shown. Setup failures are logged rather than thrown, so the view still opens.
 */
package com.zenvotro.commsharedlet;

import com.zenvotro.concepts.User;
import com.zenvotro.gxo.GMS_Message;
import com.zenvotro.gxo.GMS_MessageListener;
import com.zenvotro.gxo.GMS_MessageReplyer;
import com.zenvotro.gxo.GMS_Stream;
import com.zenvotro.gxo.GMS_StreamPublisher;
import com.zenvotro.gxo.GMS_TextMessage;
import com.zenvotro.gxo.GXO_Exception;
import com.zenvotro.naming.Context;
import com.zenvotro.naming.ContextManager;
import com.zenvotro.naming.NamingException;
import com.zenvotro.sharedlet.CommunicationService;
import com.zenvotro.sharedlet.JavaViewRenderer;
import com.zenvotro.sharedlet.SessionManager;
import com.zenvotro.sharedlet.SharedletView;
import com.zenvotro.sharedlet.SharedletViewRenderer;
import com.zenvotro.util.misc.LogManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * The text chat view. Typed lines go to the session logic on the private stream; every line the
 * logic rebroadcasts on the public stream is shown, and the control view is told of it. On opening
 * the view asks the logic for the chat history.
 */
public class CommunicationView
    extends JPanel
    implements SharedletView, GMS_MessageListener
{

    private SharedletViewRenderer m_myRenderer;
    private User m_myUser;
    private GMS_StreamPublisher m_publisherForPrivate;
    /**
     * Stays null when the control view cannot be looked up, which is why onMessage checks it
     * before each notification.
     */
    private TextchatListener m_textchatListener;

    /**
     * Package visible so that the tests in this package can type into m_input and read the
     * transcript.
     */
    JTextArea m_chat;
    JTextField m_input;

    public CommunicationView()
    {
        // The renderer is built once. getRenderer hands out this same instance for
        // "application/java".
        m_myRenderer = new JavaViewRenderer(this, this);
        // The components must exist before initialManagers runs, because the history reply is
        // appended to m_chat there. If the order were swapped, m_chat would still be null at that
        // point.
        initialComponents();
        initialManagers();
    }

    public SharedletViewRenderer getRenderer(String MIMEType)
    {
        // Any other type gets null, and a null argument throws NullPointerException.
        if (MIMEType.equals("application/java"))
        {
            return m_myRenderer;
        }
        return null;
    }

    public String getSharedletMIME()
    {
        return CommunicationSharedletInfo.g_sharedletMIME;
    }

    public void deactivate()
    {
    }

    private void initialComponents()
    {
        setLayout(new BorderLayout());
        setPreferredSize(new Dimension(300, 150));
        m_chat = new JTextArea();
        m_chat.setEditable(false);
        m_input = new JTextField();
        m_input.setToolTipText("Type a line and press Enter");
        m_input.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                sendText(m_input.getText());
            }
        });
        add(new JScrollPane(m_chat), BorderLayout.CENTER);
        add(m_input, BorderLayout.SOUTH);
    }

    private void initialManagers()
    {
        // The services come from the initial naming context, for instance as
        // CommunicationExample.bindServices binds them.
        Context ctx = ContextManager.getInitialContext();
        try
        {
            m_myUser = ((SessionManager) ctx.lookup("services/SessionManager")).getMyUser();
            CommunicationService commService = (CommunicationService) ctx.lookup("services/CommunicationService");
            // Subscribing before asking for the history lets a line that is relayed after the
            // logic answers still reach onMessage.
            findStream(commService, "/public").createSubscriber().setMessageListener(this);
            m_publisherForPrivate = findStream(commService, "/private").createPublisher();

            //ask the session logic for the chat history
            GMS_TextMessage request = (GMS_TextMessage) m_publisherForPrivate.createMessage((short) 0, (short) 1);
            // The logic answers the text "request" with the whole history. TextChatTest expects
            // "Ann: hello\nBob: hi Ann" as such an answer, and no reply at all to any other text.
            request.setText("request");
            // history is null when no reply comes within the 2000 timeout. An empty history adds
            // nothing, so a fresh chat starts without a blank line. A history of "Ann: hello\nBob:
            // hi Ann" is shown as those two lines plus a closing newline.
            GMS_TextMessage history = (GMS_TextMessage) m_publisherForPrivate.request(request, null, 2000);
            if (history != null && history.getText().length() > 0)
            {
                m_chat.append(history.getText() + "\n");
            }
        }
        catch (Exception e)
        {
            // One catch covers the lookups, the stream setup and the history request. After a
            // failure the view still shows, but it may lack its subscription or its publisher.
            LogManager.err("Communication", "Unable to set up the text chat", e);
        }
        try
        {
            // The example and the tests create the control view before this view. If this name is
            // not bound when the lookup runs, the error is logged and m_textchatListener stays
            // null.
            m_textchatListener = (TextchatListener) ctx.lookup(
                "sharedlets/application/x-sharedlet-communication/views/com.zenvotro.commsharedlet.CommunicationControlView");
        }
        catch (NamingException e)
        {
            LogManager.err("Communication", "Unable to get control view", e);
        }
    }

    private GMS_Stream findStream(CommunicationService commService, String suffix)
        throws NamingException, GXO_Exception
    {
        // Looks up a stream such as ".../private" and creates it when absent, so whichever side
        // starts first makes the stream and the other joins it.
        GMS_Stream stream = commService.findStream(CommunicationSharedletInfo.g_sharedletMIME + suffix);
        if (stream == null)
        {
            stream = commService.createStream(CommunicationSharedletInfo.g_sharedletMIME + suffix);
        }
        return stream;
    }

    /**
     * Sends a typed line to the session logic; an empty line is not sent.
     */
    void sendText(String text)
    {
        // The check uses the trimmed text, but the line is sent untrimmed. A blank line like "  "
        // returns early and leaves the field as it was.
        if (text.trim().length() == 0)
        {
            return;
        }
        try
        {
            GMS_TextMessage msg = (GMS_TextMessage) m_publisherForPrivate.createMessage((short) 1, (short) 1);
            // onMessage and the session logic go by "messagetype". TextChatTest shows the logic
            // relaying only "textchat" lines, and onMessage uses "username" as the line's prefix.
            msg.setProperty("messagetype", "textchat");
            msg.setProperty("username", m_myUser.getName());
            msg.setProperty("userid", m_myUser.getUserID().getID());
            msg.setText(text);
            // The line is not appended here. The sender sees it, like everyone else, only once the
            // logic relays it back on the public stream.
            m_publisherForPrivate.broadcast(msg);
            // The field is cleared only after a successful broadcast, so text that failed to send
            // stays in the field.
            m_input.setText("");
        }
        catch (GXO_Exception ex)
        {
            LogManager.err("Communication", "Unable to send text chat", ex);
        }
    }

    /**
     * Shows a text chat line rebroadcast by the session logic.
     */
    public void onMessage(GMS_Message m)
    {
        try
        {
            // Other kinds of message on the public stream are ignored. A line with username "Ann"
            // and text "hello" is shown as "Ann: hello" followed by a newline.
            if (m instanceof GMS_TextMessage && "textchat".equals(m.getProperty("messagetype")))
            {
                m_chat.append(m.getProperty("username") + ": " + ((GMS_TextMessage) m).getText() + "\n");
                if (m_textchatListener != null)
                {
                    // TextChatTest expects this call to switch the control view's text chat button
                    // away from its inactive icon.
                    m_textchatListener.newTextchatComing();
                }
            }
        }
        catch (GXO_Exception ex)
        {
            LogManager.err("Communication", "Unable to read text chat", ex);
        }
    }

    /**
     * Requests on the public stream get no answer; the history is served by the session logic.
     */
    public void onRequest(GMS_Message message, GMS_MessageReplyer replyer)
    {
    }

}
