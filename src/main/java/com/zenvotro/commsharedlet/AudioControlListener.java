package com.zenvotro.commsharedlet;

/**
 * Told of the audio controls' changes, so that the panels that show them stay alike.
 */
public interface AudioControlListener {
    void speakerVolumeChanged(int volume);

    void holdButtonPressed(boolean pressed);

    void handsFreeSelected(boolean selected);
}
