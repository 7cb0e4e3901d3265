package audiotalk.hearmevoicelib;

import com.gensym.com.Variant;

/**
 * Stand-in for the voice client's event: its arguments.
 */
public class _DAXAudioTalkEventsEvent {
    private Variant[] m_arguments;

    public _DAXAudioTalkEventsEvent(Variant[] arguments) {
        m_arguments = arguments;
    }

    public Variant[] getArguments() {
        return m_arguments;
    }
}
