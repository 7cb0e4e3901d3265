/*
 * Tests the text chat path on the sharedlet's two streams. The first test drives the session logic
 * directly: a Recorder on the public stream plays the audience and a publisher on the private
 * stream plays a chat view. It expects only textchat lines to be relayed, with their properties
 * and text, and a "request" text to be answered with the history lines joined by newlines. Any
 * other text must get no reply within the 100 timeout. The second test drives the views: typing
 * must light the control view's text chat button, a press resets the button's icon, blank input is
 * not sent, and a newly made view starts with the history.
 */
package com.zenvotro.commsharedlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.zenvotro.commsharedlet.example.CommunicationExample;
import com.zenvotro.gxo.GMS_StreamPublisher;
import com.zenvotro.gxo.GMS_TextMessage;

import java.awt.event.MouseEvent;

import org.junit.Test;

public class TextChatTest {
    private static final String MIME = "application/x-sharedlet-communication";

    @Test
    public void logicRelaysTextChatAndKeepsTheHistory() throws Exception {
        CommunicationExample.bindServices("Ann", "Host", "");
        new CommunicationSharedlet().getSessionLogic("Audio and Text Chat Logic");
        Recorder everyone = Recorder.on(MIME + "/public");
        // findStream rather than createStream, so the test expects the logic to have made the
        // private stream when it was created.
        GMS_StreamPublisher toLogic = Recorder.service().findStream(MIME + "/private").createPublisher();

        toLogic.broadcast(line(toLogic, "textchat", "Ann", "hello"));
        // Expected to be dropped: the relayed output has no line with "status" or "away".
        toLogic.broadcast(line(toLogic, "status", "Bob", "away"));
        toLogic.broadcast(line(toLogic, "textchat", "Bob", "hi Ann"));

        assertEquals("textchat Ann ann\ntextchat Bob bob\n",
                Recorder.describe(everyone.messages, "messagetype", "username", "userid"));
        assertEquals("hi Ann", ((GMS_TextMessage) everyone.messages.elementAt(1)).getText());
        // The history has no trailing newline. The chat view adds one when it appends the history.
        assertEquals("Ann: hello\nBob: hi Ann", ((GMS_TextMessage) toLogic.request(text(toLogic, "request"), null, 100)).getText());
        assertNull(toLogic.request(text(toLogic, "state"), null, 100));
    }

    @Test
    public void chatViewSendsAndShowsLinesAndLightsTheTextChatButton() throws Exception {
        CommunicationExample.bindServices("Ann", "Host", "");
        CommunicationSharedlet sharedlet = new CommunicationSharedlet();
        sharedlet.getSessionLogic("Audio and Text Chat Logic");
        CommunicationControlView control = (CommunicationControlView) sharedlet.getView("Audio and Text Chat Control");
        try {
            CommunicationView chat = (CommunicationView) sharedlet.getView("Audio and Text Chat");
            type(chat, "hello");
            // After a line is shown the button must no longer use the inactive icon, and a mouse
            // press must bring that icon back.
            assertNotSame(control.m_textInactive, control.m_textchat.getIcon());
            control.m_textchat.dispatchEvent(new MouseEvent(control.m_textchat, MouseEvent.MOUSE_PRESSED, 0, 0, 1, 1, 1, false));
            assertSame(control.m_textInactive, control.m_textchat.getIcon());

            type(chat, "  ");
            type(chat, "second");
            // The blank "  " added nothing. Both shown lines came back through the logic, and the
            // field was cleared after each send.
            assertEquals("Ann: hello\nAnn: second\n", chat.m_chat.getText());
            assertEquals("", chat.m_input.getText());
            // A new view asks the logic for the history, and its transcript must match the first
            // view's.
            assertEquals("Ann: hello\nAnn: second\n", new CommunicationView().m_chat.getText());
        } finally {
            control.deactivate();
        }
    }

    private static void type(CommunicationView chat, String line) {
        chat.m_input.setText(line);
        // postActionEvent runs sendText synchronously. The assertions right after rely on the
        // broadcast and relay having finished by the time this returns.
        chat.m_input.postActionEvent();
    }

    private static GMS_TextMessage text(GMS_StreamPublisher publisher, String text) throws Exception {
        GMS_TextMessage msg = (GMS_TextMessage) publisher.createMessage((short) 0, (short) 1);
        msg.setText(text);
        return msg;
    }

    private static GMS_TextMessage line(GMS_StreamPublisher publisher, String type, String name, String text)
            throws Exception {
        GMS_TextMessage msg = text(publisher, text);
        msg.setProperty("messagetype", type);
        msg.setProperty("username", name);
        // The id is the name in lower case, so "Ann" becomes "ann", as the relayed userid is
        // checked in the first test.
        msg.setProperty("userid", name.toLowerCase());
        return msg;
    }
}
