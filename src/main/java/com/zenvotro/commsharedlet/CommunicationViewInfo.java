/*
 * Names the text chat view by its id "Audio and Text Chat" and gives CommunicationView as its
 * class.
 */
package com.zenvotro.commsharedlet;

import com.zenvotro.sharedlet.SharedletViewInfo;

/**
 * Describes the text chat view.
 */
public class CommunicationViewInfo implements SharedletViewInfo {
    public String getID() {
        return "Audio and Text Chat";
    }

    public String getClassName() {
        return CommunicationView.class.getName();
    }
}
