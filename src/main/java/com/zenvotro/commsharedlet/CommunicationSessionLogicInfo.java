package com.zenvotro.commsharedlet;

import com.zenvotro.sharedlet.SharedletSessionLogicInfo;

/**
 * Describes the session logic that relays the text chat.
 */
public class CommunicationSessionLogicInfo implements SharedletSessionLogicInfo {
    public String getID() {
        // Must match the name passed to getSessionLogic; the example and the tests pass it
        // literally.
        return "Audio and Text Chat Logic";
    }

    public String getClassName() {
        return CommunicationSessionLogic.class.getName();
    }
}
