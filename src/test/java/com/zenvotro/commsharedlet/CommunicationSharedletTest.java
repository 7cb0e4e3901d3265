/*
 * Checks the sharedlet's lookup by id and the information it publishes. The first test binds
 * services with an empty sip address and expects the logic and both views by their ids, and null
 * for an unknown id. loadDocument with a URL is expected only to log an error on System.err; the
 * test captures that stream by swapping it and restores it in finally, so later output is not
 * lost. The second test pins the MIME type, the counts of views and logic, the capability string,
 * the moderatable microphone and the capabilities of each role.
 */
package com.zenvotro.commsharedlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zenvotro.commsharedlet.example.CommunicationExample;
import com.zenvotro.sharedlet.SharedletView;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URL;

import org.junit.Test;

public class CommunicationSharedletTest {

    @Test
    public void hostGetsViewsAndLogicById() throws Exception {
        CommunicationExample.bindServices("Ann", "Host", "");
        CommunicationSharedlet sharedlet = new CommunicationSharedlet();
        assertTrue(sharedlet.getSessionLogic("Audio and Text Chat Logic") instanceof CommunicationSessionLogic);
        SharedletView control = sharedlet.getView("Audio and Text Chat Control");
        assertTrue(control instanceof CommunicationControlView);
        control.deactivate();
        assertTrue(sharedlet.getView("Audio and Text Chat") instanceof CommunicationView);
        assertNull(sharedlet.getView("Whiteboard"));
        assertNull(sharedlet.getSessionLogic("Whiteboard"));

        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Auto flush is on so that every write is already in log when the assertion reads it.
        System.setErr(new PrintStream(log, true));
        try {
            sharedlet.loadDocument(new URL("file:/minutes.txt"));
        } finally {
            System.setErr(err);
        }
        // The captured log is used as the failure message, so a mismatch shows what was actually
        // written.
        assertTrue(log.toString(), log.toString().contains("file:/minutes.txt but doesn't support the document type"));
    }

    @Test
    public void infoDescribesTheSharedlet() {
        CommunicationSharedletInfo info = new CommunicationSharedletInfo();
        assertEquals("Audio and Text Chat", info.getDescription());
        assertEquals("application/x-sharedlet-communication", info.getMIMEType());
        // A delta of 0 demands the exact version.
        assertEquals(1.0, info.getVersion(), 0);
        assertEquals(2, info.getViewInfos().size());
        assertEquals(CommunicationControlView.class.getName(),
                info.getViewInfo("Audio and Text Chat Control").getClassName());
        assertEquals(CommunicationView.class.getName(), info.getViewInfo("Audio and Text Chat").getClassName());
        assertNull(info.getViewInfo("Whiteboard"));
        assertEquals(1, info.getLogicInfos().size());
        assertEquals("talk,textchat", info.getCapabilities());
        assertEquals("talk", info.getModeratables().get("Microphone"));
        assertEquals(3, info.getRoles().size());
        // Each role maps to a String array whose first element is its capability list. Participant
        // lacks "talk", which is what AudioTest relies on to disable the talk controls.
        assertEquals("talk,textchat", ((String[]) info.getRoles().get("Moderator"))[0]);
        assertEquals("textchat", ((String[]) info.getRoles().get("Participant"))[0]);
    }
}
