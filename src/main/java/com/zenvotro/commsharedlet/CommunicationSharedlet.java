/*
 * Acts as the sharedlet's factory: it hands out views and session logic by matching a requested ID
 * against the descriptors that the sharedlet manager holds for this sharedlet. The sharedlet
 * manager, and the view and logic managers taken from it, are looked up lazily from the initial
 * naming context on the first getView or getSessionLogic call, so callers need no separate setup
 * step. Document loading is not supported and only writes a log entry.
 */
package com.zenvotro.commsharedlet;

import com.zenvotro.naming.Context;
import com.zenvotro.naming.ContextManager;
import com.zenvotro.naming.NamingException;
import com.zenvotro.sharedlet.Sharedlet;
import com.zenvotro.sharedlet.SharedletInfo;
import com.zenvotro.sharedlet.SharedletLogicManager;
import com.zenvotro.sharedlet.SharedletManager;
import com.zenvotro.sharedlet.SharedletSessionLogic;
import com.zenvotro.sharedlet.SharedletSessionLogicInfo;
import com.zenvotro.sharedlet.SharedletView;
import com.zenvotro.sharedlet.SharedletViewInfo;
import com.zenvotro.sharedlet.SharedletViewManager;
import com.zenvotro.util.misc.LogManager;

import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The sharedlet factory class. This class returns a initialized
 *  view or initialized logic component as asked for.
 */

public class CommunicationSharedlet implements Sharedlet {
    private SharedletManager m_sharedletManager;
    private SharedletViewManager m_viewManager;
    private SharedletLogicManager m_logicManager;
    private String m_MIMEType = "application/x-sharedlet-communication";

    public CommunicationSharedlet() {
    }

    /**
     * Walks the view descriptors in vector order and passes the first one whose ID equals id to
     * the view manager; when none matches, the result is null.
     */
    public SharedletView getView(String id) {
        if (m_sharedletManager == null) {
            // Runs only while the manager field is null, so a lookup that failed earlier is tried
            // again on the next call.
            init();
        }

        SharedletInfo sharedletInfo = m_sharedletManager.getInfo(this);
        Vector viewInfos = sharedletInfo.getViewInfos();
        Enumeration enumeration = viewInfos.elements();
        SharedletViewInfo vinfo = null;
        while (enumeration.hasMoreElements()) {
            vinfo = (SharedletViewInfo) enumeration.nextElement();
            if (vinfo.getID().equals(id)) {
                return m_viewManager.getView(vinfo);
            }
        }
        return null;
    }

    /**
     * Same search as getView, but over the logic descriptors and delegating to the logic manager.
     */
    public SharedletSessionLogic getSessionLogic(String id) {
        if (m_sharedletManager == null) {
            init();
        }

        SharedletInfo sharedletInfo = m_sharedletManager.getInfo(this);
        Vector logicInfos = sharedletInfo.getLogicInfos();
        Enumeration enumeration = logicInfos.elements();
        SharedletSessionLogicInfo linfo = null;
        while (enumeration.hasMoreElements()) {
            linfo = (SharedletSessionLogicInfo) enumeration.nextElement();
            if (linfo.getID().equals(id)) {
                return m_logicManager.getLogic(linfo);
            }
        }
        return null;
    }

    public void loadDocument(URL url) {
        LogManager.err(m_MIMEType, "Trying to load " + url + " but doesn't support the document type");
    }

    /**
     * When the naming lookup fails, only a log entry is written and all three manager fields keep
     * their previous values.
     */
    private void init() {
        Context ctx = ContextManager.getInitialContext();
        try {
            m_sharedletManager =
                    (SharedletManager) ctx.lookup("services/SharedletManager");
            m_viewManager = m_sharedletManager.getViewManager();
            m_logicManager = m_sharedletManager.getLogicManager();
        } catch (NamingException e) {
            LogManager.err("SharedletImpl", "Unable to get handle to sharedlet manager", e);
        }

    }

}
