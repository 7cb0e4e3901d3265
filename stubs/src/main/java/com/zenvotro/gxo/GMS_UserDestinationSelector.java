package com.zenvotro.gxo;

import com.zenvotro.concepts.UserID;

/**
 * Stand-in for the platform's selector of a user's destination; see GMS_Destination.
 */
public class GMS_UserDestinationSelector {
    public void setUserID(UserID userID) {
    }
}
