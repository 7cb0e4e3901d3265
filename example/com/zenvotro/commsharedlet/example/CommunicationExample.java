package com.zenvotro.commsharedlet.example;

import com.zenvotro.commsharedlet.AudioControl;
import com.zenvotro.commsharedlet.AudioTalkInApplication;
import com.zenvotro.commsharedlet.CommunicationSharedlet;
import com.zenvotro.commsharedlet.CommunicationSharedletInfo;
import com.zenvotro.concepts.User;
import com.zenvotro.concepts.UserID;
import com.zenvotro.naming.Context;
import com.zenvotro.naming.ContextManager;
import com.zenvotro.sharedlet.CapabilitiesManager;
import com.zenvotro.sharedlet.CommunicationService;
import com.zenvotro.sharedlet.JavaViewRenderer;
import com.zenvotro.sharedlet.SessionManager;
import com.zenvotro.sharedlet.SharedletManager;
import com.zenvotro.sharedlet.SharedletView;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * Starts the communication sharedlet as the platform would: binds the host's services, asks the
 * sharedlet for its session logic and its two views, and shows them with the audio panel in one
 * window. Arguments: the user's name and role (Host, Moderator or Participant); the conference's
 * sip address comes from the setting audio.sipurl.
 */
public class CommunicationExample {

    public static void main(String[] args) {
        // With no arguments the user is "Guest" with the Participant role, and audio.sipurl
        // defaults to an empty address. AudioTest expects the control view to show "disconnected"
        // for an empty address.
        String userName = args.length > 0 ? args[0] : "Guest";
        // This must come before the sharedlet is made, because the views look up these services in
        // their constructors.
        bindServices(userName, args.length > 1 ? args[1] : "Participant", System.getProperty("audio.sipurl", ""));

        CommunicationSharedlet sharedlet = new CommunicationSharedlet();
        // The logic has to exist before the chat view is made. That view requests the history in
        // its constructor and waits up to 2000 ms for a reply.
        sharedlet.getSessionLogic("Audio and Text Chat Logic");
        // Final because the window listener below uses it.
        final SharedletView controlView = sharedlet.getView("Audio and Text Chat Control");
        SharedletView chatView = sharedlet.getView("Audio and Text Chat");
        AudioTalkInApplication audioPanel = new AudioTalkInApplication();

        // the simulated conference: what the microphone picks up while talking, and what comes in
        AudioControl.m_client.setInputLevel(4);
        AudioControl.m_client.setIncomingLevel(3);

        JPanel audio = new JPanel(new BorderLayout());
        audio.add(component(controlView), BorderLayout.NORTH);
        audio.add(audioPanel, BorderLayout.CENTER);
        JFrame frame = new JFrame("Audio and Text Chat - " + userName);
        frame.getContentPane().add(audio, BorderLayout.WEST);
        frame.getContentPane().add(component(chatView), BorderLayout.CENTER);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.addWindowListener(new WindowAdapter() {
            // JFrame runs windowClosing listeners before EXIT_ON_CLOSE ends the program, so the
            // call is hung up before exit.
            public void windowClosing(WindowEvent e) {
                controlView.deactivate();
            }
        });
        frame.pack();
        frame.setVisible(true);
    }

    /**
     * Binds the services and the session parameter that the platform hands the sharedlet.
     */
    public static void bindServices(String userName, String role, String sipUrl) {
        CommunicationSharedletInfo info = new CommunicationSharedletInfo();
        Context ctx = ContextManager.getInitialContext();
        ctx.bind("services/SharedletManager", new SharedletManager(info));
        ctx.bind("services/CommunicationService", new CommunicationService());
        ctx.bind("services/SessionManager", new SessionManager(new User(new UserID(userName), userName)));
        ctx.bind("services/CapabilitiesManager", new CapabilitiesManager(info, role));
        ctx.bind("session_param/audio.sipurl", sipUrl);
    }

    private static Component component(SharedletView view) {
        // CommunicationView gives a renderer only for "application/java", so any other type would
        // be null here.
        return ((JavaViewRenderer) view.getRenderer("application/java")).getComponent();
    }
}
