/*
 * Wraps one voice-conferencing client object held in a static field, so every instance drives the
 * same connection. Once deactivate sets the kill flag, most methods return early or give a neutral
 * value (-1, 0, empty string, null) instead of touching the client. startTalking places the
 * meeting call through callMeeting when the status is not connected, then switches hands-free on.
 */
package com.zenvotro.commsharedlet;

import audiotalk.hearmevoicelib.HearMeVoiceOCX;
import audiotalk.hearmevoicelib._DAXAudioTalkEventsListener;

import com.zenvotro.naming.Context;
import com.zenvotro.naming.ContextManager;
import com.zenvotro.util.misc.LogManager;

public class AudioControl {
	public static HearMeVoiceOCX m_client;
	private boolean m_isKilled = false;
	/**
	 * Kept so deactivate can unregister it; a second add replaces the remembered listener, so only
	 * the latest one is removed.
	 */
	private _DAXAudioTalkEventsListener m_dl;

	public AudioControl() {
		// The client is created only on the first construction and later instances reuse it, but
		// each constructor still re-runs proxy setup and resets the mic volume to 15.
		if (m_client == null) {
			m_client = new HearMeVoiceOCX();
		}
		m_client.initializeProxy();
		m_client.setAxRunSilent((byte) 1);
		m_client.setAxMicVolume(15);
	}

	public HearMeVoiceOCX getClient() {
		if (m_isKilled) {
			return null;
		}
		return m_client;
	}

	public void add_DAXAudioTalkEventsListener(
			_DAXAudioTalkEventsListener dl) {
		m_dl = dl;
		m_client
				.add_DAXAudioTalkEventsListener(dl);
	}

	public void stopTalking() {
		if (m_client != null) {
			m_client.setAxHandsFree((byte) 0);
		}
	}

	/**
	 * Hands-free is switched on after callMeeting even when no call was placed, because
	 * callMeeting logs its failures instead of throwing.
	 */
	public void startTalking() {
		if (m_isKilled) {
			return;
		}
		// 3 = connected
		if (m_client.getAxConnectionStatus() != 3) {
			callMeeting();
		}
		m_client.setAxHandsFree((byte) 1);

	}

	public void speakerStateChanged(int value) {
		if (m_isKilled) {
			return;
		}
		m_client.setAxSpeakerVolume(value);
	}

	public void microphoneStateChanged(int value) {
		if (m_isKilled) {
			return;
		}
		m_client.setAxMicVolume(value);
	}

	/**
	 * Reads the SIP address from the session context; an empty address places no call, and any
	 * exception from the lookup or the call is logged rather than thrown.
	 */
	public void callMeeting() {
		if (m_isKilled) {
			return;
		}
		String sipAddress;
		Context ctx = ContextManager.getInitialContext();
		try {
			sipAddress = (String) ctx.lookup("session_param/audio.sipurl");

			if (sipAddress.length() > 0) {
				m_client.getAxConnectionStatus();
				m_client.PlaceCall(sipAddress);
			}

		} catch (Exception e) {
			LogManager
					.err("communicationSharedlet",
							"Unable to get audio sipurl inside audiotalk", e);
		}
	}

	public int getAxConnectionStatus() {
		if (m_isKilled) {
			return -1;
		}
		return m_client.getAxConnectionStatus();
	}

	public int getAxSpeakerEnergy() {
		if (m_isKilled) {
			return 0;
		}
		return m_client.getAxSpeakerEnergy();
	}

	public int getAxMicEnergy() {
		if (m_isKilled) {
			return 0;
		}
		return m_client.getAxMicEnergy();
	}

	public int getAxMicVolume() {
		if (m_isKilled) {
			return 0;
		}
		return m_client.getAxMicVolume();
	}

	public int getAxSpeakerVolume() {
		return m_client.getAxSpeakerVolume();

	}

	public void setAxMicVolume(int value) {
		if (m_isKilled) {
			return;
		}
		m_client.setAxMicVolume(value);
	}

	public void setAxSpeakerVolume(int value) {
		if (m_isKilled) {
			return;
		}
		m_client.setAxSpeakerVolume(value);
	}

	public void setAxUserInfo(String info) {
		if (m_isKilled) {
			return;
		}
		m_client.setAxUserInfo(info);

	}

	public String getUserInfo() {
		if (m_isKilled) {
			return "";
		}
		return m_client.getAxUserInfo();

	}

	public void setMicMute(byte mute) {
		if (m_isKilled) {
			return;
		}
		m_client.setAxMicMute(mute);
	}

	public String getParticipants() {
		if (m_isKilled) {
			return null;
		}
		return m_client.GetParticipants();
	}

	/**
	 * The kill flag is set first so later callers get the neutral results; stopTalking only checks
	 * for a null client, so it still switches hands-free off here.
	 */
	public void deactivate() {
		m_isKilled = true;
		stopTalking();
		m_client.HangUpCall();
		m_client.remove_DAXAudioTalkEventsListener(m_dl);
	}

}
