/*
 * Builds a Swing panel of speaker and microphone sliders, level indicators, a push-to-talk button
 * and a keep-talking checkbox that drive a shared AudioControl. Services are resolved before
 * widgets are built, and the panel registers as its own listener, so each fire method updates this
 * panel as well as the control view it is paired with. A background thread polls the client every
 * 300 ms to redraw the indicators, broadcast speak on/off transitions over the private stream and
 * refresh the status tooltip. The talk capability enables or disables the talking controls.
 */
package com.zenvotro.commsharedlet;

import audiotalk.hearmevoicelib._DAXAudioTalkEventsEvent;
import audiotalk.hearmevoicelib._DAXAudioTalkEventsListener;

import com.zenvotro.concepts.User;
import com.zenvotro.concepts.UserID;
import com.zenvotro.gxo.GMS_ObjectMessage;
import com.zenvotro.gxo.GMS_Stream;
import com.zenvotro.gxo.GMS_StreamPublisher;
import com.zenvotro.gxo.GXO_Exception;
import com.zenvotro.naming.Context;
import com.zenvotro.naming.ContextManager;
import com.zenvotro.naming.NamingException;
import com.zenvotro.sharedlet.CapabilitiesManager;
import com.zenvotro.sharedlet.CapabilityListener;
import com.zenvotro.sharedlet.CommunicationService;
import com.zenvotro.sharedlet.SessionManager;
import com.zenvotro.util.io.StreamUtil;
import com.zenvotro.util.misc.LogManager;
import com.zenvotro.util.ui.VolumeIndicator;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JToggleButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class AudioTalkInApplication extends JPanel implements Runnable,
		CapabilityListener, AudioControlListener {
	/**
	 * These ratios scale raw energy readings before the slider position attenuates them; see run
	 * for a worked value.
	 */
	static double MIC_RATIO = 2.5;
	static double SPEAKER_RATIO = 2.5;
	AudioControl m_audioControl;
	private JSlider m_microphoneSlider;
	private JSlider m_speakerSlider;
	private VolumeIndicator m_microphoneIndicator;
	private VolumeIndicator m_speakerIndicator;
	JToggleButton m_broadcast;
	JCheckBox m_handsfree;
	
	/**
	 * Holds every AudioControlListener told of button, checkbox and speaker changes, including
	 * this panel itself and the control view; duplicates are not filtered.
	 */
	private Vector m_audioListener=new Vector();
	private int status;
	/**
	 * Remembers the last announced speaking state so run broadcasts only on transitions, not on
	 * every poll.
	 */
	private boolean m_micIsOn = false;
	/**
	 * An indicator value must exceed this, so a value of 1 still counts as silent.
	 */
	static final int s_threshold = 1;
	private Thread m_thread;
	private CapabilitiesManager m_capabilitiesManager;
	private User m_myUser;
	private GMS_StreamPublisher m_publisherForPrivate;
	private Color m_selected;
	private Color m_background;

	/**
	 * Order matters: initComponents calls m_capabilitiesManager.isCapable, so services come first,
	 * then self-registration, then the polling thread once the panel is fully built.
	 */
	public AudioTalkInApplication() {
		initialManagers();
		initComponents();
		addAudioControlListener(this);
		m_thread = new Thread(this);
		m_thread.start();
	}

	/**
	 * Looks up the capabilities manager, the private stream (created when not found), the session
	 * user and the control view. A missing control view is logged and leaves m_audioControl null;
	 * any other failure is logged and skips the remaining setup.
	 */
	private void initialManagers(){
		try {
			Context ctx = ContextManager.getInitialContext();

			m_capabilitiesManager = (CapabilitiesManager) ctx
					.lookup("services/CapabilitiesManager");
			m_capabilitiesManager.addCapabilityListener(this);

			//get communication services
			CommunicationService commService = (CommunicationService) ctx
					.lookup("services/CommunicationService");

			GMS_Stream streamForPrivate = commService
					.findStream("application/x-sharedlet-auditorium/private");
			if (streamForPrivate == null) {
				streamForPrivate = commService
						.createStream("application/x-sharedlet-auditorium/private");
			}

			//publisher
			m_publisherForPrivate = streamForPrivate
					.createPublisher();
			//user
			SessionManager sessionManager = (SessionManager) ctx
					.lookup("services/SessionManager");
			m_myUser = sessionManager.getMyUser();
			m_capabilitiesManager = (CapabilitiesManager) ctx
					.lookup("services/CapabilitiesManager");
			m_capabilitiesManager.addCapabilityListener(this);


			CommunicationControlView controlView = null;
			try {
				controlView = (CommunicationControlView) ctx
					.lookup("sharedlets/application/x-sharedlet-communication/views/com.zenvotro.commsharedlet.CommunicationControlView");         
		
			} catch (NamingException e) {
				LogManager.err("Communication audiotlak",
				"Unable to get control view", e);
				
			}
			// The panel and control view register with each other, so a change in either is
			// mirrored in the other; the user ID is passed to the client as its user info.
			if (controlView != null) {
				m_audioControl = controlView.getAudioControl();
				addAudioControlListener(controlView);
				controlView.addAudioControlListener(this);
				m_audioControl.setAxUserInfo(m_myUser.getUserID().getID());
			}
		} catch (Exception e) {
			LogManager.err("AuditoriumSharedlet",
					"Unable to get comm service", e);
		}
	}
			
	public void addAudioControlListener(AudioControlListener al){
		m_audioListener.addElement(al);
	}
	
	/**
	 * Builds the widgets, wires their listeners and lays them out; the slider and indicator maxima
	 * of 15 match the mic volume AudioControl sets when constructed.
	 */
	private void initComponents() {
		this.setLayout(new GridBagLayout());
		this.setPreferredSize(new Dimension(150, 150));
		this.setMinimumSize(new Dimension(150, 150));
		m_selected = getBackground().darker();
		m_background = getBackground();
		// Widgets
		m_microphoneSlider = new JSlider();

		m_microphoneIndicator = new VolumeIndicator(6);

		m_speakerSlider = new JSlider();

		m_speakerIndicator = new VolumeIndicator(6);

		m_broadcast = new JToggleButton("Push to Talk");
		m_broadcast.setName("broadcast");
		m_broadcast.setFocusPainted(false);

		m_handsfree = new JCheckBox();
		m_handsfree.setSelected(false);

		m_broadcast.setPreferredSize(new Dimension(100, 20));
		m_broadcast.setMargin(new Insets(2, 2, 2, 2));
		m_broadcast.setMinimumSize(m_broadcast.getPreferredSize());
		m_handsfree.setPreferredSize(new Dimension(100, 20));
		m_handsfree.setMinimumSize(m_handsfree.getPreferredSize());

		m_handsfree.setFocusPainted(false);

		// Listeners and other initializers

		m_microphoneSlider.setOrientation(JSlider.VERTICAL);
		m_microphoneSlider.setMaximum(15);
		m_microphoneSlider.addChangeListener(new ChangeListener() {

			public void stateChanged(ChangeEvent evt) {
				SliderHandler(evt);
				microphoneStateChanged(evt);
			}
		});
		m_microphoneSlider.setToolTipText("Microphone Volume");

		m_microphoneIndicator
				.setMaximum(15);
		m_microphoneIndicator.setBarPreferredSize(new Dimension(16, 7));
		m_microphoneIndicator
				.setEmptyColor(getBackground().brighter());

		m_speakerSlider.setOrientation(JSlider.VERTICAL);
		m_speakerSlider.setMaximum(15);

		m_speakerSlider.addChangeListener(new ChangeListener() {

			public void stateChanged(ChangeEvent evt) {
				speakerStateChanged(evt);
			}

		});
		m_speakerSlider.setToolTipText("Speaker Volume");

		m_speakerIndicator
				.setMaximum(15);
		m_speakerIndicator.setBarPreferredSize(new Dimension(16, 7));
		m_speakerIndicator
				.setEmptyColor(getBackground().brighter());

		m_broadcast.setToolTipText("Hold it to Talk");

		// Press starts talking only while the button is enabled; release stops talking unless
		// keep-talking is checked, and always announces the release so listeners can resync their
		// button.
		m_broadcast.addMouseListener(new MouseAdapter() {

			public void mousePressed(MouseEvent evt) {
				if (m_broadcast.isEnabled()) {
					m_audioControl.startTalking();
					fireHoldButtonPressed(true);
				}
			}

			public void mouseReleased(MouseEvent evt) {
				if (!m_handsfree.isSelected()) {
					m_audioControl.stopTalking();
				}
				fireHoldButtonPressed(false);
			}
		});

		m_handsfree.setText("Keep talking");
		m_handsfree.setToolTipText("Select to Talk");
		m_handsfree.setSelected(false);

		// The checkbox copies its state onto the push-to-talk button and notifies listeners, so
		// the paired view shows the same mode.
		m_handsfree.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {

				if (m_handsfree.isSelected()) {
					m_audioControl.startTalking();
					fireHandsFreeSelected(true);
					m_broadcast.setSelected(true);

				} else {
					m_audioControl.stopTalking();
					fireHandsFreeSelected(false);
					m_broadcast.setSelected(false);
				}
			}
		});

		// Adding widgets to the container

		m_microphoneSlider.setPreferredSize(new Dimension(16, 80));
		m_microphoneSlider.setMinimumSize(m_microphoneSlider
				.getPreferredSize());

		m_microphoneIndicator.setPreferredSize(new Dimension(18, 68));
		m_microphoneIndicator.setMinimumSize(m_microphoneIndicator
				.getPreferredSize());

		m_speakerSlider.setPreferredSize(new Dimension(16, 80));
		m_speakerSlider.setMinimumSize(m_speakerSlider.getPreferredSize());

		m_speakerIndicator.setPreferredSize(new Dimension(18, 68));
		m_speakerIndicator.setMinimumSize(m_speakerIndicator
				.getPreferredSize());

		ImageIcon micIcon = null;
		ImageIcon speakerIcon = null;
		// Icons are read from resources beside this class; a read failure is only logged.
		try {
			micIcon =
				new ImageIcon(StreamUtil.inputStreamToBytes(AudioTalkInApplication.class.getResourceAsStream("mic.gif")));
			speakerIcon  =
				new ImageIcon(StreamUtil.inputStreamToBytes( AudioTalkInApplication.class.getResourceAsStream("speaker.gif") ));
		} catch ( IOException ie ) {
			LogManager.err("Audio talk", "can not load in image file");
		}
	    JLabel micLabel = new JLabel( micIcon );  
	    micLabel.setPreferredSize(new Dimension(micIcon.getIconWidth(),micIcon.getIconHeight()));
	    JLabel speakerLabel = new JLabel( speakerIcon );
	    speakerLabel.setPreferredSize(new Dimension(speakerIcon.getIconWidth(),speakerIcon.getIconHeight()));

	    
	    
		// Row 0 holds the icons, row 1 the speaker slider and indicator in columns 0-1 and the
		// microphone pair in columns 2-3, and rows 2 and 3 the button and checkbox spanning all
		// four columns.
		constrain(this, speakerLabel, 0, 0, 1, 1,
				java.awt.GridBagConstraints.NONE,
				java.awt.GridBagConstraints.NORTHWEST, 0.0, 0.0, 0, 5, 0, 0);
		constrain(this, micLabel, 2, 0, 1, 1,
				java.awt.GridBagConstraints.NONE,
				java.awt.GridBagConstraints.NORTHWEST, 0.0, 0.0, 0, 25, 0, 0);
		
		constrain(this, m_speakerSlider, 0, 1, 1, 1,
				java.awt.GridBagConstraints.NONE,
				java.awt.GridBagConstraints.NORTHWEST, 0.0, 0.0, 0, 5, 0, 0);
		constrain(this, m_speakerIndicator, 1, 1, 1, 1,
				java.awt.GridBagConstraints.NONE,
				java.awt.GridBagConstraints.NORTHWEST, 0.0, 0.0, 6, 2, 0, 0);

		constrain(this, m_microphoneSlider, 2, 1, 1, 1,
				java.awt.GridBagConstraints.NONE,
				java.awt.GridBagConstraints.NORTHWEST, 0.0, 0.0, 0, 25, 0, 0);
		constrain(this, m_microphoneIndicator, 3, 1, 1, 1,
				java.awt.GridBagConstraints.NONE,
				java.awt.GridBagConstraints.NORTHWEST, 0.0, 0.0, 6, 2, 0, 0);

		constrain(this, m_broadcast, 0, 2, 4, 1,
				java.awt.GridBagConstraints.NONE,
				java.awt.GridBagConstraints.NORTHWEST, 0.0, 0.0, 2, 5, 0, 0);

		constrain(this, m_handsfree, 0, 3, 4, 1,
				java.awt.GridBagConstraints.NONE,
				java.awt.GridBagConstraints.NORTHWEST, 0.0, 0.0, 2, 5, 0, 0);
		
		// Talking controls start enabled or disabled from the current talk capability; later
		// changes arrive through capabilityChanged.
		if(m_capabilitiesManager.isCapable(this.getSharedletMIME(),"talk")){
			m_microphoneSlider.setEnabled(true);
			m_broadcast.setEnabled(true);
			m_handsfree.setEnabled(true);
		}
		else{
			m_microphoneSlider.setEnabled(false);
			m_broadcast.setEnabled(false);
			m_handsfree.setEnabled(false);
		}

	}

	/**
	 * Pushes the new speaker value to the indicator, the client and every listener.
	 */
	final void speakerStateChanged(ChangeEvent evt) {
		m_speakerIndicator.setValue(m_speakerSlider.getValue());
		m_audioControl.setAxSpeakerVolume(m_speakerSlider
				.getValue());
		fireSpeakerVolumeChanged(m_speakerSlider.getValue());
	}
	
	/**
	 * Each listener receives the slider's current value rather than the argument.
	 */
	public void fireSpeakerVolumeChanged(int volume){
		for(int i=0;i<m_audioListener.size();i++){
			((AudioControlListener)m_audioListener.elementAt(i)).speakerVolumeChanged(m_speakerSlider.getValue());
		}
	}
	/**
	 * Setting the slider fires its change listener again, so this inequality check is what ends
	 * the round trip between this panel and the control view.
	 */
	public void speakerVolumeChanged(int volume){
		if(volume!=m_speakerSlider.getValue()){
			m_speakerSlider.setValue(volume);
		}
		
	}
	public void fireHoldButtonPressed(boolean pressed){
		for(int i=0;i<m_audioListener.size();i++){
			((AudioControlListener)m_audioListener.elementAt(i)).holdButtonPressed(pressed);
		}
		
	}
	/**
	 * On release the button stays selected while keep-talking is checked, because talking
	 * continues.
	 */
	public void holdButtonPressed(boolean pressed){
		if(pressed){
			m_broadcast.setSelected(true);
		}
		else{
			if(!m_handsfree.isSelected()){
				m_broadcast.setSelected(false);
			}else{
				m_broadcast.setSelected(true);
			}
		}
	}
	public void fireHandsFreeSelected(boolean selected){
		for(int i=0;i<m_audioListener.size();i++){
			((AudioControlListener)m_audioListener.elementAt(i)).handsFreeSelected(selected);
		}
		
	}
	/**
	 * Returns early when the checkbox already matches, so echoed notifications do no further work;
	 * setSelected does not fire the action listener, so a remote change never starts or stops
	 * talking here.
	 */
	public void handsFreeSelected(boolean selected){
		if(selected&&m_handsfree.isSelected()) return;
		if(!selected&&!m_handsfree.isSelected()) return;
		if(selected){
			m_handsfree.setSelected(true);
			m_broadcast.setSelected(true);
		}else{
			m_handsfree.setSelected(false);
			m_broadcast.setSelected(false);
		}
	}
	/**
	 * Unlike the speaker path, microphone changes are not passed on to listeners.
	 */
	final void microphoneStateChanged(ChangeEvent evt) {
		m_microphoneIndicator.setValue(m_microphoneSlider.getValue());
		m_audioControl.setAxMicVolume(m_microphoneSlider
				.getValue());
	}

	final void SliderHandler(ChangeEvent evt) {
	}

	/**
	 * Insets are set only when the four margins sum above zero, otherwise the default zero insets
	 * stay; the container must use a GridBagLayout or the cast throws.
	 */
	private void constrain(Container container, Component component,
			int grid_x, int grid_y, int grid_width, int grid_height, int fill,
			int anchor, double weight_x, double weight_y, int top, int left,
			int bottom, int right) {
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = grid_x;
		c.gridy = grid_y;
		c.gridwidth = grid_width;
		c.gridheight = grid_height;
		c.fill = fill;
		c.anchor = anchor;
		c.weightx = weight_x;
		c.weighty = weight_y;
		if ((top + bottom + left + right) > 0)
			c.insets = new Insets(top, left, bottom, right);
		((GridBagLayout) container.getLayout()).setConstraints(component, c);
		container.add(component);
	}

	/**
	 * Loops while m_thread is non-null. Each indicator value is ratio times energy times slider
	 * divided by maximum, truncated: energy 4 with the mic slider at 6 of 15 gives 2.5 × 4 × 6 ÷
	 * 15 = 4.0, so 4, above the threshold, and a "t" speak message goes out the first time; energy
	 * 0 gives 0 and, if the mic was on, an "f" message.
	 */
	public void run() {
		int oldValue = -1;
		while (m_thread != null) {
			m_microphoneIndicator
					.setValue((int) (MIC_RATIO * m_audioControl
							.getAxMicEnergy()
							* m_microphoneSlider.getValue() / m_microphoneSlider
							.getMaximum()));
			m_speakerIndicator
					.setValue((int) (SPEAKER_RATIO * m_audioControl
							.getAxSpeakerEnergy()
							* m_speakerSlider.getValue() / m_speakerSlider
							.getMaximum()));
			m_microphoneIndicator.repaint(10);
			m_speakerIndicator.repaint(10);

			if (m_microphoneIndicator.getValue() > s_threshold) {
				if (!m_micIsOn) {
					m_micIsOn = true;
					this.broadcastMessage(m_myUser,
							"speak",
							"t");
				}

			} else {
				if (m_micIsOn) {

					m_micIsOn = false;
					this.broadcastMessage(m_myUser,
							"speak",
							"f");
				}
			}
			// The 300 ms pause sets both the meter refresh rate and how quickly speaking changes
			// are announced.
			try {

				Thread.sleep(300);
			} catch (Exception e) {
				LogManager.err("AudioTalkInApplication", "thread error", e);
			}
			// oldValue starts at -1, so the first reading other than -1 sets the tooltip; after
			// that setStatus runs only when the status changes.
			int newValue = m_audioControl
					.getAxConnectionStatus();
			if (newValue != oldValue) {
				setStatus(newValue);
			}
			oldValue = newValue;
		}
	}

	/**
	 * Maps codes 0 to 4 to tooltip text; any other value, such as -1 from a deactivated control,
	 * leaves the tooltip as it was.
	 */
	public void setStatus(int n) {
		if (n == 0) {
			this.setToolTipText("not connected");
		} else if (n == 1) {
			this.setToolTipText("connecting");
		} else if (n == 2) {
			this.setToolTipText("ringing");
		} else if (n == 3) {
			this.setToolTipText("connected");
		} else if (n == 4) {
			this.setToolTipText("disconnected");
		}
	}

	public String getSharedletMIME() {
		return "application/x-sharedlet-communication";
	}
	public void modeChanged(short newMode){
		
	}
	public void roleChanged(String newRole){
		
	}
	public void remoteCapabilityChanged(String capability, boolean enabled, UserID userid){
		
	}
	/**
	 * Only "talk" is handled: losing it clears both toggles and stops talking before the controls
	 * are disabled; the speaker slider stays usable either way.
	 */
	public void capabilityChanged(String capability, boolean enabled){
		if(capability.equals("talk")){
			if(!enabled){
								m_handsfree.setSelected(false);
								m_broadcast.setSelected(false);
								m_audioControl.stopTalking();
			}
			m_handsfree.setEnabled(enabled);
			m_broadcast.setEnabled(enabled);
			m_microphoneSlider.setEnabled(enabled);
			m_microphoneIndicator.setEnabled(enabled);
		}
	}
	/**
	 * Sends the user object with messagetype and messagecontent properties on the private stream;
	 * broadcast failures are logged, not thrown.
	 */
	public void broadcastMessage(User user, String messageType,
			String messageText) {
		try {
			GMS_ObjectMessage msg = (GMS_ObjectMessage) m_publisherForPrivate
					.createMessage((short) 0,
							(short) 3);
			msg.setObject(user);
			msg.setProperty("messagetype", messageType);
			msg.setProperty("messagecontent", messageText);
			m_publisherForPrivate.broadcast(msg);
		} catch (GXO_Exception ex) {
			LogManager.err("auditorium", "Unable to broadcast", ex);
		}
	}			
	/**
	 * Every client event callback here has an empty body.
	 */
	class MyListener implements _DAXAudioTalkEventsListener {

		public void ConnectionStatusChanged(_DAXAudioTalkEventsEvent arg0) {
		}

		public void ConferenceMessageReceived(_DAXAudioTalkEventsEvent arg0) {
		}

		public void QueParticipantsChanged(_DAXAudioTalkEventsEvent arg0) {
		}

		public void PositionInQueHasChanged(_DAXAudioTalkEventsEvent arg0) {
		}

		public void ParticipantsChanged(_DAXAudioTalkEventsEvent arg0) {
		}

		public void ParticipantSpeakingIndication(_DAXAudioTalkEventsEvent arg0) {

		}

		public void ParticipantIsMuted(_DAXAudioTalkEventsEvent arg0) {

		}

		public void FloorRequested(_DAXAudioTalkEventsEvent arg0) {
		}

		public void TunneledMessageIndication(_DAXAudioTalkEventsEvent arg0) {
		}
	}
}
