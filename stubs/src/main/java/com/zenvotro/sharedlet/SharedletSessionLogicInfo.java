package com.zenvotro.sharedlet;

/**
 * Stand-in for the platform's description of a session logic: its ID and the class the host
 * creates.
 */
public interface SharedletSessionLogicInfo {
    String getID();

    String getClassName();
}
