/*
 * Builds a fixed-size Swing panel for push-to-talk audio and text-chat alerts, tied to an
 * AudioControl conference call. The constructor looks up naming services, creates publishers on
 * two message streams, lays out the controls, joins the call, announces the local user as not
 * speaking, and then starts a polling thread. That thread samples microphone energy to broadcast
 * speak and stop changes, updates the connection tooltip, and every eleventh pass reparses the
 * call's participant string to find phone users. Phone-user joins, departures and speaking changes
 * are sent as request messages on the public stream. The polling loop and the audio event listener
 * share m_lock around that work, and deactivate stops the loop before releasing the audio.
 */
package com.zenvotro.commsharedlet;

import audiotalk.hearmevoicelib._DAXAudioTalkEventsEvent;
import audiotalk.hearmevoicelib._DAXAudioTalkEventsListener;

import com.zenvotro.concepts.User;
import com.zenvotro.concepts.UserID;
import com.zenvotro.gxo.GMS_Destination;
import com.zenvotro.gxo.GMS_ObjectMessage;
import com.zenvotro.gxo.GMS_Stream;
import com.zenvotro.gxo.GMS_StreamPublisher;
import com.zenvotro.gxo.GMS_TextMessage;
import com.zenvotro.gxo.GMS_UserDestinationSelector;
import com.zenvotro.gxo.GXO_AccessDeniedException;
import com.zenvotro.gxo.GXO_Exception;
import com.zenvotro.naming.Context;
import com.zenvotro.naming.ContextManager;
import com.zenvotro.naming.NamingException;
import com.zenvotro.sharedlet.CapabilitiesManager;
import com.zenvotro.sharedlet.CapabilityListener;
import com.zenvotro.sharedlet.CommunicationService;
import com.zenvotro.sharedlet.JavaViewRenderer;
import com.zenvotro.sharedlet.SessionManager;
import com.zenvotro.sharedlet.SharedletView;
import com.zenvotro.sharedlet.SharedletViewRenderer;
import com.zenvotro.util.io.StreamUtil;
import com.zenvotro.util.misc.LogManager;
import com.zenvotro.util.ui.VolumeIndicator;
import com.gensym.com.Variant;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.net.URL;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JToggleButton;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Acts as its own renderer target, capability listener and audio-control listener. The constructor
 * adds this instance to its own listener list, so every fire method also updates this panel's
 * controls.
 */
public class CommunicationControlView
    extends JPanel
    implements SharedletView, Runnable, CapabilityListener, AudioControlListener, TextchatListener
{

    /**
     * Created in the constructor over this panel, and handed out only for the "application/java"
     * type.
     */
    private SharedletViewRenderer m_myRenderer;
    /**
     * Fixed display string that getID returns as this view's identifier.
     */
    private String m_myName;
    /**
     * Package-visible wrapper for the conference audio. It is created before the managers and
     * components because the capability check and the button handlers in initialComponents call
     * into it.
     */
    AudioControl m_audioControl;

    /**
     * Looked up twice in initialManagers, and this panel registers as a capability listener after
     * each lookup.
     */
    private CapabilitiesManager m_capabilitiesManager;

    /**
     * Scale from the audio energy reading to the indicator value. For example, an energy of 2
     * gives (int)(2.5*2)=5, which is above s_threshold and counts as speaking, while an energy of
     * 0 gives 0.
     */
    static double MIC_RATIO = 2.5;

    /**
     * Speaker volume control. Changes are sent to the audio control and to every registered
     * listener.
     */
    private JSlider m_speakerSlider;
    private JSlider m_speakerSliderFromApplication;

    /**
     * Driven by the polling thread, not by the user. Its value also decides whether the local user
     * counts as speaking.
     */
    private VolumeIndicator m_microphoneIndicator;

    /**
     * Shows m_textActive while an unseen chat message is pending, and m_textInactive after it is
     * clicked.
     */
    JButton m_textchat;
    /**
     * Selected, with a lowered border, while talking, whether the button is held down or latched
     * by hands free.
     */
    JToggleButton m_broadcast;

    private ImageIcon m_textActive;
    ImageIcon m_textInactive;

    /**
     * When selected, talking continues after the Talk button is released.
     */
    JCheckBox m_handsfree;
    private Color m_selected;
    private Color m_background;

    /**
     * Polling thread that runs run(). It is started at the end of the constructor and waited on in
     * deactivate.
     */
    private Thread m_thread;

    /**
     * True while the chat button shows the active icon. Pressing the button clears it.
     */
    boolean m_isBlinking = false;
    private boolean m_textchatSelected = false;

    /**
     * IDs of the phone users found by the last participant parse. checkUserChanged replaces this
     * Vector with the new list instead of editing it.
     */
    private Vector m_participants = new Vector();
    private int status;
    /**
     * Last speaking state broadcast for the local user, so a message goes out only when the state
     * changes.
     */
    private boolean m_micIsOn = false;
    /**
     * Indicator values above 1 count as speaking, and a value of exactly 1 does not.
     */
    static final int s_threshold = 1;

    /**
     * Set from the session manager in initialManagers. It is used as the broadcast payload and as
     * the destination user ID.
     */
    private User m_myUser;

    /**
     * Broadcasts speak and stop-speaking object messages on the private auditorium stream.
     */
    private GMS_StreamPublisher m_publisherForPrivate;
    /**
     * Together with m_streamForPhoneUser, sends phone-user join, leave and speaking requests on
     * the public auditorium stream to the destination found for the local user's ID.
     */
    private GMS_StreamPublisher m_publisherForPhoneUser;
    private GMS_Stream m_streamForPhoneUser;

    /**
     * Display names from the latest parse, kept in the same order as the IDs that
     * parseParticipants returns, so checkUserChanged can pair them by index.
     */
    private Vector m_nameList = new Vector();
    private Vector m_newParticipants = new Vector();
    /**
     * Maps phone-user ID to display name for the users currently in the call. Speaking events are
     * forwarded only for IDs present here.
     */
    private Hashtable m_phoneUserID2UserName = new Hashtable();
    /**
     * Holds the IDs of phone users who are currently speaking, so a user who joins mid-speech is
     * announced with "t".
     */
    private Hashtable m_phoneUserID2Speak = new Hashtable();

    /**
     * Shared monitor for the participant refresh and for speaking events, which arrive from the
     * polling thread and from the audio event listener. new String() gives this lock an identity
     * of its own.
     */
    private Object m_lock = new String();
    /**
     * Registered AudioControlListener instances, notified in insertion order. This panel is the
     * first entry.
     */
    private Vector m_audioListener = new Vector();

    /*
    m_isKilled is set to true while closing communication sharedlet.
    This member is used to kill the thread, which could be in the middle of Sleep()
    */
    private volatile boolean m_isKilled = false;

    /**
     * Order matters here. The audio control must exist before initialComponents sets the mic mute,
     * and m_myUser must be set by initialManagers before the user info and the first broadcast use
     * it.
     */
    public CommunicationControlView()
    {
        //create the AudioControl before anything else
        m_myName = "Audio and Text Chat Control";
        m_myRenderer = new JavaViewRenderer(this, this);
        m_audioControl = new AudioControl();

        //m_capabilitiesManager and publisher for phone User
        initialManagers();

        //initial components
        initialComponents();

        //Set AudioX's user info
        m_audioControl.setAxUserInfo(m_myUser.getUserID().getID());
        // Routes call events to MyListener, which triggers participant refreshes and phone-user
        // speaking messages.
        m_audioControl.add_DAXAudioTalkEventsListener(new MyListener());

        //add ourself as a AudioControlListener
        this.addAudioControlListener(this);

        //start a conference call
        m_audioControl.callMeeting();

        // Announces the local user as not speaking so other users start from a known state.
        // m_micIsOn is already false to match.
        broadcastMessage(m_myUser, "speak", "f");

        // The polling thread starts last, after every field it reads has been set.
        m_thread = new Thread(this);
        m_thread.start();
    }

    /**
     * Returns the ID of this view.
     */
    public String getID()
    {
        return m_myName;
    }

    /**
     * Requests a renderer to render this view.
     */
    public SharedletViewRenderer getRenderer(String MIMEType)
    {
        // Only an exact, case-sensitive match of the Java MIME type gets the renderer. Any other
        // type returns null.
        if (MIMEType.equals("application/java"))
        {
            return m_myRenderer;
        }
        else
        {
            return null;
        }
    }

    /**
     * Obtains the MIME types that this view supports.
     */
    public String getSharedletMIME()
    {
        return "application/x-sharedlet-communication";
    }

    /**
     * Loads an object into this view.
     */
    public void loadDocument(java.net.URL url)
    {
    }

    /**
     * Activates this view.
     */
    public void activate()
    {}

    /**
     * Deactivates this view.
     */
    public void deactivate()
    {

        //signal the polling thread to stop
        pleaseStop();

        // Waits through at most 10 checks of half a second each, about five seconds, for run() to
        // see m_isKilled and exit. run() sleeps 300 ms per pass, and a unicastMsg retry loop it
        // may be inside also checks the flag.
        int count = 0;
        //the thread may be sleeping, so give it some time to finish
        while (m_thread.isAlive() && count < 10)
        {
            //we will sleep and try again
            count++;
            try
            {
                Thread.sleep(500);
            }
            catch (InterruptedException ie)
            {
                LogManager.err("Communication", " can not stop thread", ie);
            }
        }

        // A count of 10 means the thread was alive at the start of every check. In that case the
        // thread is stopped forcibly before the audio is released.
        if (count >= 10)
        {
            LogManager.err(0, "Communication", "Unable to release communication control co-operatively.");
            m_thread.stop();
        }

        //Will free all the resources used by AudioControl
        m_audioControl.deactivate();
        LogManager.log(0, "Communication", "Deactivated");
    }

    public AudioControl getAudioControl()
    {
        return m_audioControl;
    }

    public void addAudioControlListener(AudioControlListener al)
    {
        // Duplicates are not filtered, so a listener added twice is notified twice.
        m_audioListener.addElement(al);
    }

    private void initialManagers()
    {
        // Each lookup below that fails is logged and leaves its field unchanged, and the method
        // goes on to the next step.
        Context ctx = ContextManager.getInitialContext();

        try
        {
            m_capabilitiesManager = (CapabilitiesManager) ctx.lookup("services/CapabilitiesManager");
        }
        catch (NamingException e)
        {
            LogManager.err("CommSharedlet", "Unable to locate CapabilitiesManager", e);
        }
        // The same registration is repeated after the SessionManager lookup below.
        m_capabilitiesManager.addCapabilityListener(this);
        CommunicationService commService = null;
        try
        {
            commService = (CommunicationService) ctx.lookup("services/CommunicationService");
        }
        catch (NamingException e)
        {
            LogManager.err("CommSharedlet", "Unable to locate CommunicationService", e);
        }
        try
        {
            // Finds or creates the private stream. The first instance to run creates it, and later
            // instances reuse it.
            GMS_Stream streamForPrivate = commService.findStream("application/x-sharedlet-auditorium/private");
            if (streamForPrivate == null)
            {
                streamForPrivate = commService.createStream("application/x-sharedlet-auditorium/private");
            }
            m_publisherForPrivate = streamForPrivate.createPublisher();

            //initialize stream and publisher to talk to phone user, creating the stream if it doesn't exist yet
            m_streamForPhoneUser = commService.findStream("application/x-sharedlet-auditorium/public");
            if (m_streamForPhoneUser == null)
            {
                m_streamForPhoneUser = commService.createStream("application/x-sharedlet-auditorium/public");
            }
            
            m_publisherForPhoneUser = m_streamForPhoneUser.createPublisher();

        }
        catch (GXO_AccessDeniedException e)
        {
            // Failures here are only logged, and construction continues without the publishers
            // this block did not reach.
            LogManager.err("CommSharedlet", "Unable to create publisher", e);
        }
        catch (NamingException e)
        {
            LogManager.err("CommSharedlet", "Unable to find stream", e);
        }
        catch (GXO_Exception e)
        {
            LogManager.err("CommSharedlet", "Unable to set message listener", e);
        }
        try
        {
            // m_myUser is set here, after the streams. The constructor reads it right after this
            // method returns.
            SessionManager sessionManager = (SessionManager) ctx.lookup("services/SessionManager");
            m_myUser = sessionManager.getMyUser();

            m_capabilitiesManager = (CapabilitiesManager) ctx.lookup("services/CapabilitiesManager");
            m_capabilitiesManager.addCapabilityListener(this);
        }
        catch (NamingException e)
        {
            LogManager.err("CommSharedlet",
                           "Unable to locate SessionManager and/or CapabilitiesManager",
                           e);
        }
    }

    private void initialComponents()
    {
        // Builds a two-row grid: row 0 holds the speaker and microphone panel and the chat button,
        // and row 1 holds Hands Free and Talk. The current talk capability is applied afterwards.
        setLayout(new GridBagLayout());
        // The panel is fixed at 150 × 66.
        Dimension d = new Dimension(150, 66);
        this.setPreferredSize(d);
        this.setMaximumSize(d);
        this.setMinimumSize(d);

        // Shared control height. Buttons get 20 pixels, the indicator 18 and the slider 16.
        final int height = 20;
        final int bigWidth = 80;

        Font f = new Font("Dialog", Font.PLAIN, 12);

        m_microphoneIndicator = new VolumeIndicator(1, this.getBackground().brighter(), 8, 15, 0,
                                                    0);
        m_speakerSlider = new JSlider();
        m_selected = getBackground().darker();
        m_background = getBackground();
        m_broadcast = new JToggleButton("Talk");
        m_broadcast.setName("broadcast");
        m_broadcast.setFocusPainted(false);
        setButtonBorder(m_broadcast, false);
        m_handsfree = new JCheckBox();
        m_handsfree.setSelected(false);
        // Minimum size equals preferred size, so the 150-pixel-wide panel cannot squeeze the Talk
        // button.
        m_broadcast.setPreferredSize(new Dimension(42, height));
        m_broadcast.setMinimumSize(m_broadcast.getPreferredSize());
        m_handsfree.setPreferredSize(new Dimension(120, height));
        m_handsfree.setFocusPainted(false);
        m_broadcast.setFont(f);
        m_handsfree.setFont(f);

        m_broadcast.setToolTipText("Hold Button To Talk");
        // Pressing Talk starts talking only while the button is enabled, which follows the talk
        // capability. Releasing it always notifies the listeners.
        m_broadcast.addMouseListener(new MouseAdapter()
        {
            public void mousePressed(MouseEvent evt)
            {
                if (m_broadcast.isEnabled())
                {
                    m_audioControl.startTalking();
                    fireHoldButtonPressed(true);
                }
            }

            public void mouseReleased(MouseEvent evt)
            {
                // Hands free keeps talking on after the button is released.
                if (!m_handsfree.isSelected())
                {
                    m_audioControl.stopTalking();
                }
                // Listeners get false even in hands-free mode. This panel's holdButtonPressed then
                // keeps Talk selected because hands free is on.
                fireHoldButtonPressed(false);
            }
        });

        try
        {
            // Images are loaded as bytes from resources beside AudioTalkInApplication.
            m_textActive = new ImageIcon(StreamUtil.inputStreamToBytes(
                AudioTalkInApplication.class.getResourceAsStream("TextChat_Active.gif")));
            m_textInactive = new ImageIcon(StreamUtil.inputStreamToBytes(
                AudioTalkInApplication.class.getResourceAsStream("TextChat_Inactive.gif")));
        }
        catch (IOException ie)
        {
            LogManager.err("Audio talk", "can not load in image file");
        }
        m_textchat = new JButton(m_textInactive);
        // Button size is the icon size plus 4 pixels each way, so a 16×16 icon would give 20×20.
        // The width comes from the inactive icon and the height from the active one.
        m_textchat.setPreferredSize(new Dimension(m_textInactive.getIconWidth() + 4, m_textActive.getIconHeight() + 4));
        m_textchat.setMinimumSize(m_textchat.getPreferredSize());

        m_textchat.setToolTipText("Text Chat");
        setButtonBorder(m_textchat, false);

        // Clicking only clears the pending-message icon. This listener opens nothing.
        m_textchat.addMouseListener(new MouseAdapter()
        {
            public void mousePressed(MouseEvent evt)
            {
                if (m_isBlinking)
                {
                    m_textchat.setIcon(m_textInactive);
                    m_isBlinking = false;
                }
            }
        });

        m_handsfree.setText("Hands Free");
        m_handsfree.setToolTipText("Check To Stay Talking");
        m_handsfree.setSelected(false);

        // Checking Hands Free starts talking and latches Talk pressed, and unchecking stops
        // talking and releases it. Both paths notify the listener list, where this panel's
        // handsFreeSelected returns early because the box already matches.
        m_handsfree.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                if (m_handsfree.isSelected())
                {
                    m_audioControl.startTalking();

                    fireHandsFreeSelected(true);

                    m_broadcast.setSelected(true);
                    setButtonBorder(m_broadcast, true);
                }
                else
                {
                    m_audioControl.stopTalking();

                    fireHandsFreeSelected(false);

                    m_broadcast.setSelected(false);
                    setButtonBorder(m_broadcast, false);
                }
            }
        });
        m_microphoneIndicator.setBarPreferredSize(new Dimension(6, 16));
        m_microphoneIndicator.setToolTipText("Microphone Volume");

        m_speakerSlider.setOrientation(JSlider.HORIZONTAL);
        // The minimum stays at the JSlider default of 0, so the range is 0 to 15. The model clamps
        // the default value of 50 down to 15, and because the listener is added afterwards, no
        // volume is sent until the user moves the slider.
        m_speakerSlider.setMaximum(15);

        m_speakerSlider.addChangeListener(new ChangeListener()
        {
            public void stateChanged(ChangeEvent evt)
            {
                speakerStateChanged(evt);
            }
        });
        m_speakerSlider.setToolTipText("Speaker Volume");

        m_microphoneIndicator.setPreferredSize(new Dimension(72, height - 2));
        m_microphoneIndicator.setMinimumSize(m_microphoneIndicator.getPreferredSize());
        m_speakerSlider.setPreferredSize(new Dimension(bigWidth, height - 4));
        m_speakerSlider.setMinimumSize(m_speakerSlider.getPreferredSize());

        ImageIcon micIcon = null;
        ImageIcon speakerIcon = null;
        try
        {
            micIcon = new ImageIcon(StreamUtil.inputStreamToBytes(
                AudioTalkInApplication.class.getResourceAsStream("mic.gif")));
            speakerIcon = new ImageIcon(StreamUtil.inputStreamToBytes(
                AudioTalkInApplication.class.getResourceAsStream("speaker.gif")));
        }
        catch (IOException ie)
        {
            LogManager.err("Audio talk", "can not load in image file");
        }
        JLabel micLabel = new JLabel(micIcon);
        micLabel.setPreferredSize(new Dimension(micIcon.getIconWidth(), micIcon.getIconHeight()));
        JLabel speakerLabel = new JLabel(speakerIcon);
        speakerLabel.setPreferredSize(new Dimension(speakerIcon.getIconWidth(), speakerIcon.getIconHeight()));
        // Nested grid with the speaker icon and slider on row 0 and the microphone icon and level
        // indicator on row 1. The slider and the indicator take any spare width.
        JPanel audioPanel = new JPanel(new GridBagLayout());
        audioPanel.setPreferredSize(new Dimension(height * 5, 38));
        audioPanel.setMinimumSize(audioPanel.getPreferredSize());
        constrain(audioPanel, speakerLabel, 0, 0, 1, 1, GridBagConstraints.NONE, GridBagConstraints.NORTHWEST, 0.0, 0.0, 0,
                  0, 0, 0);
        constrain(audioPanel, m_speakerSlider, 1, 0, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, 1.0,
                  0.0, 0, 0, 0, 0);
        constrain(audioPanel, micLabel, 0, 1, 1, 1, GridBagConstraints.NONE, GridBagConstraints.NORTHWEST, 0.0, 0.0, 2, 0,
                  0, 0);
        constrain(audioPanel, m_microphoneIndicator, 1, 1, 1, 1, GridBagConstraints.HORIZONTAL,
                  GridBagConstraints.NORTHWEST, 1.0, 0.0, 0, 4, 0, 4);
        // The audio panel is the only top-level cell with horizontal weight, so it absorbs any
        // extra width.
        constrain(this, audioPanel, 0, 0, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, 1.0, 0.0, 2,
                  3, 0, 0);
        constrain(this, m_broadcast, 1, 1, 1, 1, GridBagConstraints.NONE, GridBagConstraints.NORTHWEST, 0.0, 0.0, 2, 5, 2,
                  2);
        constrain(this, m_handsfree, 0, 1, 1, 1, GridBagConstraints.NONE, GridBagConstraints.NORTHWEST, 0.0, 0.0, 0, 3, 2,
                  0);
        constrain(this, m_textchat, 1, 0, 1, 1, GridBagConstraints.NONE, GridBagConstraints.NORTHWEST, 0.0, 0.0, 2, 5, 0, 2);

        // Without the "talk" capability the microphone is muted (1) and both talk controls are
        // disabled; with it the microphone is unmuted (0).
        if (m_capabilitiesManager.isCapable("application/x-sharedlet-communication", "talk"))
        {
            m_handsfree.setEnabled(true);
            m_broadcast.setEnabled(true);
            m_audioControl.setMicMute((byte) 0);
        }
        else
        {
            m_handsfree.setEnabled(false);
            m_broadcast.setEnabled(false);
            m_audioControl.setMicMute((byte) 1);
        }

    }

    /**
     * Applies the slider value to the audio control, then notifies the listeners. This panel's own
     * speakerVolumeChanged then sees equal values and does nothing, which ends the round trip.
     */
    final void speakerStateChanged(ChangeEvent evt)
    {
        m_audioControl.setAxSpeakerVolume(m_speakerSlider.getValue());
        fireSpeakerVolumeChanged(m_speakerSlider.getValue());

    }

    public void fireSpeakerVolumeChanged(int volume)
    {
        // Each listener receives the slider's current value rather than the volume argument.
        for (int i = 0; i < m_audioListener.size(); i++)
        {
            ( (AudioControlListener) m_audioListener.elementAt(i)).
                speakerVolumeChanged(m_speakerSlider.getValue());
        }
    }

    public void speakerVolumeChanged(int volume)
    {
        // Mirrors a volume set elsewhere. setValue is skipped when the value is unchanged, so the
        // change event it would fire cannot repeat endlessly.
        if (volume != m_speakerSlider.getValue())
        {
            m_speakerSlider.setValue(volume);
        }
    }

    public void fireHoldButtonPressed(boolean pressed)
    {
        // Calls every registered listener in order, this panel included.
        for (int i = 0; i < m_audioListener.size(); i++)
        {
            ( (AudioControlListener) m_audioListener.elementAt(i)).
                holdButtonPressed(pressed);
        }
    }

    public void fireHandsFreeSelected(boolean selected)
    {
        for (int i = 0; i < m_audioListener.size(); i++)
        {
            ( (AudioControlListener) m_audioListener.elementAt(i)).
                handsFreeSelected(selected);
        }
    }

    public void holdButtonPressed(boolean pressed)
    {
        // Mirrors the Talk button state. A press always selects it, and a release keeps it
        // selected while hands free is on because talking continues.
        if (pressed)
        {
            m_broadcast.setSelected(true);
            setButtonBorder(m_broadcast, true);
        }
        else
        {
            if (!m_handsfree.isSelected())
            {
                m_broadcast.setSelected(false);
                setButtonBorder(m_broadcast, false);
            }
            else
            {
                m_broadcast.setSelected(true);
                setButtonBorder(m_broadcast, true);
            }
        }
    }

    public void handsFreeSelected(boolean selected)
    {
        // Syncs the checkbox to a hands-free change reported elsewhere, and returns early when the
        // box already matches. setSelected does not fire the checkbox's action listener, so
        // talking is not started or stopped here.
        if (selected && m_handsfree.isSelected())
        {
            return;
        }
        if ( (!selected) && !m_handsfree.isSelected())
        {
            return;
        }
        if (selected)
        {
            m_handsfree.setSelected(true);
            m_broadcast.setSelected(true);
            setButtonBorder(m_broadcast, true);
        }
        else
        {
            m_handsfree.setSelected(false);
            m_broadcast.setSelected(false);
            setButtonBorder(m_broadcast, false);
        }
    }

    private void updatePhoneUser()
    {
        // Runs from the polling thread and from ParticipantsChanged events. The lock stops two
        // refreshes, or a refresh and a speaking event, from interleaving their changes to the
        // shared tables and the message sends.
        synchronized (m_lock)
        {
            // Once deactivation begins, no further refresh is done.
            if (!m_isKilled)
            {
                //get the String of participants
                String participants = m_audioControl.getParticipants();

                // A null participant string skips the refresh and keeps the previous participant
                // list.
                if (participants == null)
                {
                    return;
                }

                //parse the String. Store the PhoneUser's ID and name
                Vector newParticipants = parseParticipants(participants);

                //Compare old and new PhoneUser participants.
                checkUserChanged(newParticipants);
            }
        }
    }

    //Parse participants from String to Vector
    private Vector parseParticipants(String participants)
    {
        // Entries are split on ';' and fields on ','. A first field of "Phone caller", or of
        // exactly ten digits, marks a phone user, and its sixth field is taken as the ID. For
        // example, "Phone caller,a,b,c,d,42" yields ID "42" with the name "Phone caller", while
        // "0123456789,x" is dropped because it has no sixth field.
        Vector newParticipants = new Vector();
        // m_nameList is cleared and refilled in step with the returned Vector, so both have the
        // same length after a parse.
        m_nameList.removeAllElements();
        // StringTokenizer skips empty tokens, so an empty field such as the one in ",," does not
        // count toward the four skipped fields, and the next field is taken instead.
        StringTokenizer st0 = new StringTokenizer(participants, ";");
        while (st0.hasMoreTokens())
        {
            String part = st0.nextToken();
            StringTokenizer st1 = new StringTokenizer(part, ",");
            if (st1.hasMoreTokens()) //<userid, ext, userstate,Display Name,Caller Id,Address>
            {
                String name = st1.nextToken();
                boolean isPhoneUser = false;
                // The comparison is exact and case-sensitive.
                if (name.equals("Phone caller"))
                {
                    isPhoneUser = true;
                }
                else if (name.length() == 10)
                {
                    //a name of exactly ten digits is treated as a phone user
                    isPhoneUser = true;
                    // A ten-character name with any non-digit, such as "012345678a", is not
                    // treated as a phone user.
                    for (int i = 0; i < 10; i++)
                    {
                        if (name.charAt(i) < '0' || name.charAt(i) > '9')
                        {
                            isPhoneUser = false;
                            break;
                        }
                    }
                }
                if (isPhoneUser)
                {
                    //skip the next four fields, tolerating missing ones
                    for (int i = 0; i < 4; i++)
                    {
                        if (st1.hasMoreTokens())
                        {
                            st1.nextToken();
                        }
                    }
                    if (st1.hasMoreTokens())
                    {
                        newParticipants.addElement(st1.nextToken());
                        m_nameList.addElement(name);
                    }
                }
            }
        }
        return newParticipants;
    }

    //check if a string is actually a digit
    public boolean isDigit(String s)
    {
        // Accepts whatever Long.parseLong accepts, including a leading '-' or '+'. Values outside
        // the long range, non-digits and null return false.
        try
        {
            Long.parseLong(s);
            return true;
        }
        catch (NumberFormatException e)
        {
            return false;
        }
    }

    //check if PhoneUsers have left or joined
    private void checkUserChanged(Vector newParticipants)
    {
        // Compares IDs with equals: an ID only in the new list is a join, and an ID only in the
        // old list is a departure. For example, old [A,B] and new [B,C] give a join of C and a
        // departure of A.
        Vector userJoin = new Vector();
        Vector userLeft = new Vector();
        Vector names = new Vector(); //names of the joining users, parallel to userJoin

        for (int i = 0; i < newParticipants.size(); i++)
        {
            if (!m_participants.contains(newParticipants.elementAt(i)))
            {
                userJoin.addElement(newParticipants.elementAt(i));
                // Index i is valid in m_nameList because parseParticipants filled it in step with
                // newParticipants.
                names.addElement(m_nameList.elementAt(i));
            }
        }

        for (int i = 0; i < m_participants.size(); i++)
        {
            if (!newParticipants.contains(m_participants.elementAt(i)))
            {
                userLeft.addElement(m_participants.elementAt(i));
            }
        }

        //update m_participants
        m_participants = newParticipants;

        //update m_phoneUserID2UserName, and fire "join" events
        for (int i = 0; i < userJoin.size(); i++)
        {
            // The name is stored before the message is sent, so later speaking events for this ID
            // pass the lookup in ParticipantSpeakingIndication.
            m_phoneUserID2UserName.put(userJoin.elementAt(i), names.elementAt(i));
            if (m_phoneUserID2Speak.containsKey(userJoin.elementAt(i))) //check if this guy is speaking now
            {
                //already speaking, initialize him as speaking
                unicastMsg("PhoneUserJoin", (String) userJoin.elementAt(i), (String) names.elementAt(i), "t");
            }
            else
            {
                //just join, not speaking yet
                unicastMsg("PhoneUserJoin", (String) userJoin.elementAt(i), (String) names.elementAt(i), "f");
            }
        }

        //remove them from m_phoneUserID2UserName, and fire "left" events
        for (int i = 0; i < userLeft.size(); i++)
        {
            // Only the name entry is removed. Any m_phoneUserID2Speak entry stays, so a user who
            // rejoins while still listed there is announced with "t".
            m_phoneUserID2UserName.remove(userLeft.elementAt(i));
            //Phone user is left, so we just set isSpeaking == false
            unicastMsg("PhoneUserLeft", (String) userLeft.elementAt(i), "left", "f");
        }
    }

    //send phone user msg to auditorium
    private void unicastMsg(String command, String label, String name, String isSpeaking)
    {
        // Sends the phone-user fields as a request and retries while no reply arrives. One call
        // can block for about 1 + 3×(3+2) = 16 seconds, and both callers hold m_lock while it
        // runs.
        GMS_TextMessage response = null;
        try
        {
            //here we use a request msg to let it be reliable delivery
            GMS_TextMessage msg = (GMS_TextMessage) m_publisherForPhoneUser.createMessage((short) 0,
                (short) 1);
            msg.setProperty("messagetype", "phoneuser");
            msg.setProperty("label", label);
            msg.setProperty("name", name);
            msg.setProperty("command", command);
            msg.setProperty("isSpeaking", isSpeaking);
            GMS_UserDestinationSelector selector = (GMS_UserDestinationSelector) m_publisherForPhoneUser.
                createDestinationSelector("GMS_UserDestinationSelector");
            // The destination is the one the public stream finds for the local user's ID.
            selector.setUserID(m_myUser.getUserID());
            GMS_Destination dst = m_streamForPhoneUser.findDestination(selector);

            //first request waits 1s; if no response, retry up to three times, waiting 2s each, until deactivated
            response = (GMS_TextMessage) m_publisherForPhoneUser.request(msg, dst, 1000);
            if (response == null)
            {
                LogManager.log("communicationsharedlet", "====== phone user join, nut no reply from auditorium");
            }
            int i = 0;
            // The retries end on a reply, after three attempts, or once deactivation sets
            // m_isKilled. After that the message is not sent again.
            while (response == null && i < 3 && !m_isKilled)
            {
                try
                {
                    // A 3-second pause comes before each 2-second retry wait.
                    Thread.sleep(3000);
                }
                catch (InterruptedException e)
                {}

                response = (GMS_TextMessage) m_publisherForPhoneUser.request(msg, dst, 2000);
                i++;
                LogManager.log("communicationsharedlet",
                               "======resend phone user join, but no reply from auditorium " + i);
            }
        }
        catch (GXO_Exception ex)
        {
            LogManager.err("commSharedlet", "Unable to broadcast the phone user msg", ex);
        }
    }

    private void fireSpeakingEvent(String label, String isSpeaking)
    {
        // Only "true", in any letter case, counts as speaking and becomes "t", and anything else
        // becomes "f". The speaking table is updated before the message is sent, so a later join
        // announcement sees the current state.
        if (isSpeaking.toLowerCase().equals("true"))
        {
            isSpeaking = "t";
            m_phoneUserID2Speak.put(label, isSpeaking);
        }
        else
        {
            isSpeaking = "f";
            if (m_phoneUserID2Speak.containsKey(label))
            {
                m_phoneUserID2Speak.remove(label);
            }
        }

        unicastMsg("speaking", label, (String) m_phoneUserID2UserName.get(label), isSpeaking);
    }

    public void run()
    {

        // -1 differs from every code that setStatus maps, so a first reading of any mapped code
        // updates the tooltip.
        int oldValue = -1;
        int count = 0;
        while (! (m_isKilled) )
        {
            count++;

            m_microphoneIndicator.setValue( (int) (MIC_RATIO * m_audioControl.getAxMicEnergy()));

            //repaint the microphone AudioIndicator
            m_microphoneIndicator.repaint(100);

            // A single reading above 1 switches to speaking, and a single reading at or below 1
            // switches back. A broadcast is sent only when the state flips.
            if (m_microphoneIndicator.getValue() > s_threshold)
            {
                if (!m_micIsOn)
                {
                    m_micIsOn = true;
                    broadcastMessage(m_myUser, "speak", "t");
                }
            }
            else
            {
                if (m_micIsOn)
                {
                    m_micIsOn = false;
                    broadcastMessage(m_myUser, "speak", "f");
                }
            }

            try
            {
                Thread.sleep(300);
            }
            catch (InterruptedException e)
            {
                LogManager.err("commsharedlet", "Audio Control", e);
            }
            // The tooltip is updated only when the status differs from the previous pass.
            int newValue = m_audioControl.getAxConnectionStatus();
            if (newValue != oldValue)
            {
                setStatus(newValue);
            }
            oldValue = newValue;
            // count runs from 1 to 11 and then resets, so a refresh happens on passes 11, 22 and
            // so on, roughly every 3.3 seconds plus the time the work takes.
            if (count > 10)
            {
                count = 0;
                updatePhoneUser();
            }
        } //while
    }

    public void setStatus(int n)
    {
        // Maps codes 0 to 4 to tooltip text. Any other code leaves the previous tooltip in place.
        if (n == 0)
        {
            setToolTipText("not connected");
        }
        else if (n == 1)
        {
            setToolTipText("connecting");
        }
        else if (n == 2)
        {
            setToolTipText("ringing");
        }
        else if (n == 3)
        {
            setToolTipText("connected");
        }
        else if (n == 4)
        {
            setToolTipText("disconnected");
        }
    }

    public void newTextchatComing()
    {
        // Switches the chat button to the active icon unless it is already active or chat is
        // marked selected, so repeated calls while the icon is active do nothing.
        synchronized (m_textchat)
        {
            if (!m_textchatSelected && !m_isBlinking)
            {
                m_textchat.setIcon(m_textActive);
                m_isBlinking = true;
                m_textchat.repaint(100);
            }
        }
    }

    public void modeChanged(short newMode)
    {

    }

    public void roleChanged(String newRole)
    {}
    
    public void remoteCapabilityChanged(String capability, boolean enabled, UserID userid)
    {
    }

    public void capabilityChanged(String capability, boolean enabled)
    {
        // Losing "talk" first turns off hands free and talking and mutes the microphone; regaining it
        // only re-enables the controls and unmutes.
        if (capability.equals("talk"))
        {
            // mute stays 0 when the capability is enabled. The deselection and stopTalking run
            // only on loss.
            byte mute = 0;
            if (!enabled)
            {
                m_handsfree.setSelected(false);
                m_broadcast.setSelected(false);
                setButtonBorder(m_broadcast, false);
                m_audioControl.stopTalking();
                mute = 1;
            }
            // Enabling is applied after any deselection, so the controls are never left selected
            // while disabled.
            m_handsfree.setEnabled(enabled);
            m_broadcast.setEnabled(enabled);
            m_audioControl.setMicMute(mute);
        } //capability.equals("talk")
    } //end of capabilityChanged

    /**
     *		Send the specified message to all the users
     */
    public void broadcastMessage(User user, String messageType, String messageText)
    {
        try
        {
            // Wraps the user object with the messagetype and messagecontent properties and
            // broadcasts it on the private stream. The constructor and run() call it with "speak"
            // plus "t" or "f".
            GMS_ObjectMessage msg = (GMS_ObjectMessage) m_publisherForPrivate.createMessage((short) 0,
                (short) 3);
            msg.setObject(user);
            msg.setProperty("messagetype", messageType);
            msg.setProperty("messagecontent", messageText);
            m_publisherForPrivate.broadcast(msg);
        }

        catch (GXO_Exception ex)
        {
            LogManager.err("auditorium", "Unable to broadcast " + user, ex);
        }
    }

    public void setButtonBorder(JComponent component, boolean selected)
    {
        // Pressed gets a lowered bevel and released a raised one, with colours two steps brighter
        // and two steps darker than the component's own background.
        Color background = component.getBackground();
        Color highlight = component.getBackground().brighter().brighter();
        Color shadow = component.getBackground().darker().darker();
        Border b;
        if (selected)
        {
            b = new BevelBorder(BevelBorder.LOWERED, highlight,
                                background,
                                shadow, background);
        }
        else
        {
            b = new BevelBorder(BevelBorder.RAISED, highlight,
                                background,
                                shadow, background);
        }
        component.setBorder(b);
    }

    private void constrain(Container container, Component component, int grid_x, int grid_y, int grid_width,
                           int grid_height, int fill, int anchor, double weight_x, double weight_y,
                           int top, int left, int bottom, int right)
    {
        // Adds the component to a container that must use GridBagLayout, otherwise the cast
        // throws. Insets are set only when their sum is positive, and otherwise the default of
        // zero insets stays.
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = grid_x;
        c.gridy = grid_y;
        c.gridwidth = grid_width;
        c.gridheight = grid_height;
        c.fill = fill;
        c.anchor = anchor;
        c.weightx = weight_x;
        c.weighty = weight_y;
        if (top + bottom + left + right > 0)
        {
            c.insets = new Insets(top, left, bottom, right);
        }
        ( (GridBagLayout) container.getLayout()).setConstraints(component, c);
        container.add(component);
    }

    //Just assign true to m_isKilled; the polling thread checks it on each loop
    private void pleaseStop()
    {
        // The field is volatile, so this write is seen by the polling thread and by the unicastMsg
        // retry loop without taking the lock.
        m_isKilled = true;
    }

    //Inner class, for audio control listener
    class MyListener implements _DAXAudioTalkEventsListener
    {
        //interface implementation
        public void ConferenceMessageReceived(_DAXAudioTalkEventsEvent evt)
        {}

        /**
         * Ignored, like the other empty handlers in this listener.
         */
        public void FloorRequested(_DAXAudioTalkEventsEvent evt)
        {}

        public void ParticipantIsMuted(_DAXAudioTalkEventsEvent evt)
        {}

        public void TunneledMessageIndication(_DAXAudioTalkEventsEvent evt)
        {}

        public void PositionInQueHasChanged(_DAXAudioTalkEventsEvent evt)
        {}

        public void QueParticipantsChanged(_DAXAudioTalkEventsEvent evt)
        {}

        //Get PhoneUser's ID from here
        public void ParticipantsChanged(_DAXAudioTalkEventsEvent evt)
        {
            // Runs the same locked refresh as the polling thread, so a membership change is picked
            // up without waiting for the next 11-pass refresh.
            updatePhoneUser();
        }

        //for PhoneUser, start spoke ture; stop spoke false
        public void ParticipantSpeakingIndication(_DAXAudioTalkEventsEvent evt)
        {
            // Argument 0 is the participant label and argument 1 the speaking flag. Both are
            // turned into text for the lookup and for fireSpeakingEvent.
            Variant[] arg = evt.getArguments();
            String label = arg[0].toString();
            String isSpeaking = arg[1].toString();

            //We only need talk event for PhoneUser
            if (m_phoneUserID2UserName.containsKey(label))
            {
                // The membership check runs outside the lock, and the speaking update runs under
                // m_lock so it cannot interleave with a participant refresh.
                synchronized (m_lock)
                {
                    fireSpeakingEvent(label, isSpeaking);
                }
            }

        }

        /**
         * Ignored here. run() polls the connection status instead.
         */
        public void ConnectionStatusChanged(_DAXAudioTalkEventsEvent evt)
        {}

    } //end of class MyListener

}
