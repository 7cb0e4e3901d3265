package com.zenvotro.sharedlet;

/**
 * Stand-in for the platform's description of a view: its ID and the class the host creates.
 */
public interface SharedletViewInfo {
    String getID();

    String getClassName();
}
