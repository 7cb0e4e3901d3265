package com.zenvotro.sharedlet;

/**
 * Stand-in for the platform's view type: what the host asks of a view.
 */
public interface SharedletView {
    SharedletViewRenderer getRenderer(String MIMEType);

    String getSharedletMIME();

    void deactivate();
}
