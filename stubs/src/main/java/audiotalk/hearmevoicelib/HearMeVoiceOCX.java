package audiotalk.hearmevoicelib;

import com.gensym.com.Variant;

import java.util.Vector;

/**
 * Stand-in for the voice conference client, a device that is not to be had here. It keeps the
 * volumes, mute, hands free and user info that it is given; a call connects at once. What the
 * conference would bring in, the level at the microphone, the level coming in, the participants
 * and which of them speak, is simulated input set by the start or a test.
 */
public class HearMeVoiceOCX {
    private static final int CONNECTED = 3;
    private static final int DISCONNECTED = 4;

    private int m_micVolume;
    private int m_speakerVolume;
    private byte m_micMute;
    private byte m_handsFree;
    private String m_userInfo = "";
    private int m_connectionStatus;
    private int m_inputLevel;
    private int m_incomingLevel;
    private String m_participants;
    private Vector m_listeners = new Vector();

    public void initializeProxy() {
    }

    public void setAxRunSilent(byte silent) {
    }

    public void add_DAXAudioTalkEventsListener(_DAXAudioTalkEventsListener listener) {
        m_listeners.addElement(listener);
    }

    public void remove_DAXAudioTalkEventsListener(_DAXAudioTalkEventsListener listener) {
        m_listeners.removeElement(listener);
    }

    public void setAxMicVolume(int volume) {
        m_micVolume = volume;
    }

    public int getAxMicVolume() {
        return m_micVolume;
    }

    public void setAxSpeakerVolume(int volume) {
        m_speakerVolume = volume;
    }

    public int getAxSpeakerVolume() {
        return m_speakerVolume;
    }

    public void setAxMicMute(byte mute) {
        m_micMute = mute;
    }

    public void setAxHandsFree(byte handsFree) {
        m_handsFree = handsFree;
    }

    public void setAxUserInfo(String info) {
        m_userInfo = info;
    }

    public String getAxUserInfo() {
        return m_userInfo;
    }

    public int getAxConnectionStatus() {
        return m_connectionStatus;
    }

    public void PlaceCall(String address) {
        setConnectionStatus(CONNECTED);
    }

    public void HangUpCall() {
        setConnectionStatus(DISCONNECTED);
    }

    /**
     * The simulated input level while transmitting: hands free on and the mic not muted.
     */
    public int getAxMicEnergy() {
        return (m_handsFree == 1 && m_micMute == 0) ? m_inputLevel : 0;
    }

    /**
     * The simulated incoming level while connected.
     */
    public int getAxSpeakerEnergy() {
        return m_connectionStatus == CONNECTED ? m_incomingLevel : 0;
    }

    public String GetParticipants() {
        return m_participants;
    }

    public void setInputLevel(int level) {
        m_inputLevel = level;
    }

    public void setIncomingLevel(int level) {
        m_incomingLevel = level;
    }

    /**
     * Entries are separated by ';', their fields by ','.
     */
    public void setParticipants(String participants) {
        m_participants = participants;
        for (int i = 0; i < m_listeners.size(); i++) {
            ((_DAXAudioTalkEventsListener) m_listeners.elementAt(i)).ParticipantsChanged(event());
        }
    }

    public void indicateSpeaking(String label, boolean speaking) {
        for (int i = 0; i < m_listeners.size(); i++) {
            ((_DAXAudioTalkEventsListener) m_listeners.elementAt(i))
                    .ParticipantSpeakingIndication(event(label, String.valueOf(speaking)));
        }
    }

    private void setConnectionStatus(int status) {
        m_connectionStatus = status;
        for (int i = 0; i < m_listeners.size(); i++) {
            ((_DAXAudioTalkEventsListener) m_listeners.elementAt(i)).ConnectionStatusChanged(event(status));
        }
    }

    private static _DAXAudioTalkEventsEvent event(Object... arguments) {
        Variant[] variants = new Variant[arguments.length];
        for (int i = 0; i < arguments.length; i++) {
            variants[i] = new Variant(arguments[i]);
        }
        return new _DAXAudioTalkEventsEvent(variants);
    }
}
