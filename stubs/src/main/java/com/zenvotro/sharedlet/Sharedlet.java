package com.zenvotro.sharedlet;

import java.net.URL;

/**
 * Stand-in for the platform's plug-in type: what the host asks of a sharedlet.
 */
public interface Sharedlet {
    SharedletView getView(String id);

    SharedletSessionLogic getSessionLogic(String id);

    void loadDocument(URL url);
}
