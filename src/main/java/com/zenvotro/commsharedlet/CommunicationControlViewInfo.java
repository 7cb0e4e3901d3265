package com.zenvotro.commsharedlet;

import com.zenvotro.sharedlet.SharedletViewInfo;

/**
 * Describes the audio and text chat control view.
 */
public class CommunicationControlViewInfo implements SharedletViewInfo {
    public String getID() {
        // Must match the name passed to getView; the example and the tests pass it literally.
        return "Audio and Text Chat Control";
    }

    public String getClassName() {
        return CommunicationControlView.class.getName();
    }
}
