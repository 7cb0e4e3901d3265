package audiotalk.hearmevoicelib;

/**
 * Stand-in for the voice client's event listener: the events that the stand-in client fires.
 */
public interface _DAXAudioTalkEventsListener {
    void ConnectionStatusChanged(_DAXAudioTalkEventsEvent evt);

    void ParticipantsChanged(_DAXAudioTalkEventsEvent evt);

    void ParticipantSpeakingIndication(_DAXAudioTalkEventsEvent evt);
}
