/*
 * Describes the communication sharedlet: its MIME type, version and description, plus the view and
 * session logic descriptors that the factory searches by ID. The constructor fills the descriptor
 * vectors and registers the talk and textchat capabilities, the moderatable Microphone and three
 * roles through the inherited SharedletRCUtil setters.
 */
package com.zenvotro.commsharedlet;

import com.zenvotro.sharedlet.SharedletInfo;
import com.zenvotro.sharedlet.SharedletRCUtil;
import com.zenvotro.sharedlet.SharedletViewInfo;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Returns things like the Sharedlet's version number, the view descriptors,
 * the logic descriptors and so on.
 */
public class CommunicationSharedletInfo extends SharedletRCUtil implements SharedletInfo {
    private Vector m_myViewInfos;
    private Vector m_myCapabilities;
    private Vector m_myLogicInfos;
    private static String[] s_supportedDataTypes = {"application/x-sharedlet-communication"};
    public static final String g_sharedletMIME = "application/x-sharedlet-communication";

    /**
     * Two view descriptors and one logic descriptor are added, and their order in the vectors is
     * the order in which the ID searches visit them.
     */
    public CommunicationSharedletInfo() {
        m_myViewInfos = new Vector();
        m_myCapabilities = new Vector();
        m_myLogicInfos = new Vector();

        m_myViewInfos.addElement(new CommunicationControlViewInfo());
        m_myViewInfos.addElement(new CommunicationViewInfo());

        m_myLogicInfos.addElement(new CommunicationSessionLogicInfo());

        setCapabilities("talk,textchat");
        setModeratable("Microphone", "talk");
        // Host and Moderator get both capabilities and the Microphone, while Participant gets only
        // textchat and an empty last argument.
        setRole("Host", "talk,textchat", "Audio and Text Chat,Audio and Text Chat Control", "Microphone");
        setRole("Moderator", "talk,textchat", "Audio and Text Chat,Audio and Text Chat Control", "Microphone");
        setRole("Participant", "textchat", "Audio and Text Chat,Audio and Text Chat Control", "");
    }

    public String getDescription() {
        return "Audio and Text Chat";
    }

    public String getMIMEType() {
        return g_sharedletMIME;
    }

    public String[] getSupportedDataTypes() {
        return s_supportedDataTypes;
    }

    public double getVersion() {
        return 1.0D;
    }

    /**
     * Returns the first view descriptor whose ID equals id, or null when none matches.
     */
    public SharedletViewInfo getViewInfo(String id) {
        Enumeration enumeration = m_myViewInfos.elements();
        SharedletViewInfo info = null;
        while (enumeration.hasMoreElements()) {
            info = (SharedletViewInfo) enumeration.nextElement();
            if (info.getID().equals(id)) return info;
        }
        return null;
    }


    /**
     * Returns the internal vector itself rather than a copy, so any change a caller makes affects
     * later lookups.
     */
    public Vector getLogicInfos() {
        return m_myLogicInfos;
    }

    public Vector getViewInfos() {
        return m_myViewInfos;
    }

    public String[] getSupportedDocumentTypes() {
        return null;
    }
}
