package com.zenvotro.commsharedlet;

/**
 * Told that a new text chat line has come.
 */
public interface TextchatListener {
    /**
     * Called once for each text chat line that CommunicationView shows.
     */
    void newTextchatComing();
}
