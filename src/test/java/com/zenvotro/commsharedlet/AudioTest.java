/*
 * Checks the audio side of the control view and of AudioTalkInApplication against the voice client
 * that AudioControl exposes as the static m_client. The tests cover joining the conference,
 * mirrored push-to-talk, hands free and volumes, the microphone meter with its speak messages,
 * role-based talk capability, and phone caller reports. Each test calls start, which binds the
 * services and puts Recorders on the auditorium's private and public streams before the control
 * view is made, so that messages sent while the view opens are kept. start also resets the
 * client's input level and participants, because m_client is shared between tests. stop
 * deactivates whatever control view is left.
 */
package com.zenvotro.commsharedlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import audiotalk.hearmevoicelib.HearMeVoiceOCX;

import com.zenvotro.commsharedlet.example.CommunicationExample;
import com.zenvotro.naming.ContextManager;
import com.zenvotro.sharedlet.CapabilitiesManager;
import com.zenvotro.util.ui.VolumeIndicator;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.swing.JComponent;
import javax.swing.JSlider;

import org.junit.After;
import org.junit.Test;

public class AudioTest {
    /**
     * The conference address given to bindServices. Starting with "" instead is expected to leave
     * the client disconnected.
     */
    private static final String SIP = "sip:meeting@localhost";
    /**
     * A participant entry of comma-separated fields. The tests below expect the first field to be
     * reported as the name and the sixth as the label.
     */
    private static final String PAT = "5551234567,2,1,Pat,5551234567,sip:pat@pstn";
    private static final String CALLER = "Phone caller,3,1,Caller,unknown,sip:caller@pstn";

    private CommunicationControlView m_control;
    private HearMeVoiceOCX m_client;
    /**
     * Records broadcasts on the auditorium's private stream, where the speak messages are
     * expected.
     */
    private Recorder m_speak;
    /**
     * Records requests on the auditorium's public stream, where phone joins, leaves and speaking
     * reports are expected.
     */
    private Recorder m_auditorium;

    private void start(String user, String role, String sipUrl) throws Exception {
        CommunicationExample.bindServices(user, role, sipUrl);
        m_speak = Recorder.on("application/x-sharedlet-auditorium/private");
        m_auditorium = Recorder.on("application/x-sharedlet-auditorium/public");
        m_control = (CommunicationControlView) new CommunicationSharedlet().getView("Audio and Text Chat Control");
        m_client = AudioControl.m_client;
        // Level 0 means nothing is transmitted until a test sets a level. The client is static, so
        // values left over from an earlier test would otherwise leak in.
        m_client.setInputLevel(0);
        m_client.setParticipants(null);
    }

    @After
    public void stop() {
        // m_control is null when a test has already deactivated and dropped the view itself, which
        // avoids a second deactivate.
        if (m_control != null) {
            m_control.deactivate();
        }
    }

    @Test
    public void controlViewJoinsTheConference() throws Exception {
        start("Cleo", "Host", SIP);
        assertEquals("Cleo", m_client.getAxUserInfo());
        // The value 3 is the client's connected status, and exactly one speak message with content
        // "f" is expected on opening. The tooltip is polled with waitFor rather than read at once.
        assertEquals(3, m_client.getAxConnectionStatus());
        assertEquals("speak f\n", Recorder.describe(m_speak.messages, "messagetype", "messagecontent"));
        waitFor(() -> "connected".equals(m_control.getToolTipText()));
        m_control.deactivate();

        start("Cleo", "Host", "");
        // With an empty address the status is 4, the client's disconnected value.
        assertEquals(4, m_client.getAxConnectionStatus());
        waitFor(() -> "disconnected".equals(m_control.getToolTipText()));
    }

    @Test
    public void pushToTalkAndHandsFreeAreMirrored() throws Exception {
        start("Ann", "Host", SIP);
        AudioTalkInApplication panel = new AudioTalkInApplication();
        // With level 4, getAxMicEnergy reports 4 only while hands free is on and the mic is not
        // muted. The energy therefore shows whether the control is transmitting.
        m_client.setInputLevel(4);

        mouse(m_control.m_broadcast, MouseEvent.MOUSE_PRESSED);
        assertEquals(4, m_client.getAxMicEnergy());
        assertTrue(panel.m_broadcast.isSelected());
        mouse(m_control.m_broadcast, MouseEvent.MOUSE_RELEASED);
        assertEquals(0, m_client.getAxMicEnergy());
        assertFalse(panel.m_broadcast.isSelected());

        mouse(panel.m_broadcast, MouseEvent.MOUSE_PRESSED);
        assertTrue(m_control.m_broadcast.isSelected());
        mouse(panel.m_broadcast, MouseEvent.MOUSE_RELEASED);
        assertFalse(m_control.m_broadcast.isSelected());

        // Hands free from the panel should select hands free and broadcast on both panels. After
        // that, push-to-talk presses and releases on either panel leave the energy at 4. Turning
        // hands free off from the control view clears both panels and drops the energy to 0.
        panel.m_handsfree.doClick();
        assertTrue(m_control.m_handsfree.isSelected());
        assertTrue(m_control.m_broadcast.isSelected());
        assertEquals(4, m_client.getAxMicEnergy());
        mouse(m_control.m_broadcast, MouseEvent.MOUSE_PRESSED);
        mouse(m_control.m_broadcast, MouseEvent.MOUSE_RELEASED);
        assertEquals(4, m_client.getAxMicEnergy());
        mouse(panel.m_broadcast, MouseEvent.MOUSE_PRESSED);
        mouse(panel.m_broadcast, MouseEvent.MOUSE_RELEASED);
        assertEquals(4, m_client.getAxMicEnergy());
        assertTrue(m_control.m_broadcast.isSelected());
        m_control.m_handsfree.doClick();
        assertFalse(panel.m_handsfree.isSelected());
        assertFalse(panel.m_broadcast.isSelected());
        assertEquals(0, m_client.getAxMicEnergy());
    }

    @Test
    public void volumeSlidersSetTheClientAndAreMirrored() throws Exception {
        start("Ann", "Host", SIP);
        AudioTalkInApplication panel = new AudioTalkInApplication();
        // find walks the components depth first. The test takes the control view's first slider as
        // the speaker volume, and the panel's first and second sliders as speaker and mic volume.
        JSlider controlSpeaker = (JSlider) find(m_control, JSlider.class).elementAt(0);
        Vector panelSliders = find(panel, JSlider.class);

        // A change on either speaker slider should reach the client and the other slider. For
        // example, 5 on the control view gives client volume 5 and panel slider 5.
        controlSpeaker.setValue(5);
        assertEquals(5, m_client.getAxSpeakerVolume());
        assertEquals(5, ((JSlider) panelSliders.elementAt(0)).getValue());
        ((JSlider) panelSliders.elementAt(0)).setValue(9);
        assertEquals(9, m_client.getAxSpeakerVolume());
        assertEquals(9, controlSpeaker.getValue());
        ((JSlider) panelSliders.elementAt(1)).setValue(7);
        assertEquals(7, m_client.getAxMicVolume());
    }

    @Test
    public void micMeterShowsTheLevelAndSpeakIsSentOnCrossingTheThreshold() throws Exception {
        start("Ann", "Host", SIP);
        VolumeIndicator meter = (VolumeIndicator) find(m_control, VolumeIndicator.class).elementAt(0);
        // Level 2 with hands free on should drive the meter to 5. The "speak t" that follows the
        // opening "speak f" marks the crossing. The sleep gives any extra speak messages time to
        // arrive, so the whole list is compared, not a prefix.
        m_client.setInputLevel(2);
        m_control.m_handsfree.doClick();
        waitFor(() -> meter.getValue() == 5);
        Thread.sleep(1000);
        assertEquals("speak f\nspeak t\n", Recorder.describe(m_speak.messages, "messagetype", "messagecontent"));

        // Turning hands free off should drop the meter to 0 and add exactly one "f", so a message
        // is expected per crossing rather than per level sample.
        m_control.m_handsfree.doClick();
        waitFor(() -> meter.getValue() == 0);
        Thread.sleep(1000);
        assertEquals("f\nt\nf\n", Recorder.describe(m_speak.messages, "messagecontent"));
    }

    @Test
    public void talkCapabilitySwitchesTheControlsAndTheMute() throws Exception {
        // Participant has only the textchat capability, so the talk controls are expected to be
        // disabled. Pressing the panel button must not select the control view's button.
        start("Ann", "Participant", SIP);
        AudioTalkInApplication panel = new AudioTalkInApplication();
        m_client.setInputLevel(4);
        assertTalkEnabled(false, panel);
        mouse(panel.m_broadcast, MouseEvent.MOUSE_PRESSED);
        assertFalse(m_control.m_broadcast.isSelected());
        // Forcing hands free on the client directly still gives energy 0. By getAxMicEnergy that
        // means the mic is muted.
        m_client.setAxHandsFree((byte) 1);
        assertEquals(0, m_client.getAxMicEnergy());
        m_client.setAxHandsFree((byte) 0);

        CapabilitiesManager capabilities =
                (CapabilitiesManager) ContextManager.getInitialContext().lookup("services/CapabilitiesManager");
        // Changing the role on the bound CapabilitiesManager should switch the controls while the
        // views stay open. Going back to Participant must also clear hands free, broadcast and the
        // energy.
        capabilities.setRole("Host");
        assertTalkEnabled(true, panel);
        m_control.m_handsfree.doClick();
        assertEquals(4, m_client.getAxMicEnergy());

        capabilities.setRole("Participant");
        assertTalkEnabled(false, panel);
        assertFalse(m_control.m_handsfree.isSelected());
        assertFalse(panel.m_handsfree.isSelected());
        assertFalse(m_control.m_broadcast.isSelected());
        assertFalse(panel.m_broadcast.isSelected());
        assertEquals(0, m_client.getAxMicEnergy());
    }

    @Test
    public void phoneCallersAreReportedToTheAuditorium() throws Exception {
        start("Ann", "Host", SIP);
        m_client.setParticipants(PAT);
        // Only phone entries are reported. "sip:ann@lan" is not in the list, so its speaking is
        // expected to produce nothing. Join and leave carry "f" for isSpeaking, and the leave
        // carries "left" as its name.
        m_client.indicateSpeaking("sip:pat@pstn", true);
        m_client.indicateSpeaking("sip:ann@lan", true);
        m_client.setParticipants("");
        assertEquals("PhoneUserJoin sip:pat@pstn 5551234567 f\n"
                + "speaking sip:pat@pstn 5551234567 t\n"
                + "PhoneUserLeft sip:pat@pstn left f\n", phoneMessages());
    }

    @Test
    public void phoneCallersAreTenDigitsOrPhoneCallerAndTheSixthFieldIsTheLabel() throws Exception {
        start("Ann", "Host", SIP);
        // "ann" is not ten digits and "annabelle1" is not all digits. "555123456" has nine digits,
        // and the "Missing" entry has no sixth field. Only CALLER and PAT are expected, in list
        // order.
        m_client.setParticipants("ann,1,1,Ann,ann,sip:ann@lan;annabelle1,4,1,Annabelle,a,sip:annabelle@lan;"
                + "555123456,5,1,Short,555123456,sip:short@pstn;5559876543,6,1,Missing,5559876543;"
                + CALLER + ";" + PAT);
        assertEquals("PhoneUserJoin sip:caller@pstn Phone caller f\n"
                + "PhoneUserJoin sip:pat@pstn 5551234567 f\n", phoneMessages());
    }

    @Test
    public void joinsAndLeavesComeFromComparingTheLists() throws Exception {
        start("Ann", "Host", SIP);
        m_client.setParticipants(CALLER + ";" + PAT);
        // Clearing the requests leaves only the difference between the two lists. PAT is in both
        // lists and is not reported, Sam joins and the caller leaves, with the join listed first.
        m_auditorium.requests.removeAllElements();
        m_client.setParticipants(PAT + ";5550001111,7,1,Sam,5550001111,sip:sam@pstn");
        assertEquals("PhoneUserJoin sip:sam@pstn 5550001111 f\n"
                + "PhoneUserLeft sip:caller@pstn left f\n", phoneMessages());
    }

    @Test
    public void deactivatingTheControlViewHangsUpAndStopsTheAudio() throws Exception {
        start("Ann", "Host", SIP);
        m_control.deactivate();
        AudioControl audio = m_control.getAudioControl();
        // Dropped so that stop does not deactivate the view a second time.
        m_control = null;
        assertEquals(4, m_client.getAxConnectionStatus());
        assertNull(audio.getClient());
        // After deactivation the control is expected to have hung up (status 4), released its
        // client, and to report -1 itself. Talking or a participant change afterwards must reach
        // neither the mic nor the auditorium.
        assertEquals(-1, audio.getAxConnectionStatus());

        m_client.setInputLevel(4);
        audio.startTalking();
        m_client.setParticipants(PAT);
        assertEquals(0, m_client.getAxMicEnergy());
        assertEquals(0, m_auditorium.requests.size());
    }

    private String phoneMessages() throws Exception {
        // Each request becomes one line: command, label, name and isSpeaking, separated by spaces.
        return Recorder.describe(m_auditorium.requests, "command", "label", "name", "isSpeaking");
    }

    private void assertTalkEnabled(boolean enabled, AudioTalkInApplication panel) {
        assertEquals(enabled, m_control.m_broadcast.isEnabled());
        assertEquals(enabled, m_control.m_handsfree.isEnabled());
        assertEquals(enabled, panel.m_broadcast.isEnabled());
        assertEquals(enabled, panel.m_handsfree.isEnabled());
    }

    private static void mouse(JComponent component, int id) {
        // Dispatches a synthetic press or release at (1, 1) with click count 1. dispatchEvent
        // delivers it synchronously, so assertions can follow at once.
        component.dispatchEvent(new MouseEvent(component, id, 0, 0, 1, 1, 1, false));
    }

    /**
     * Searches depth first; once a component matches, its own children are not searched.
     */
    private static Vector find(Container container, Class type) {
        Vector found = new Vector();
        Component[] children = container.getComponents();
        for (int i = 0; i < children.length; i++) {
            if (type.isInstance(children[i])) {
                found.addElement(children[i]);
            } else if (children[i] instanceof Container) {
                found.addAll(find((Container) children[i], type));
            }
        }
        return found;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Checks up to 50 times, 100 ms apart, which is about five seconds. The final assert
        // checks once more so that a timeout fails the test.
        for (int i = 0; i < 50 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }
}
