package com.zenvotro.sharedlet;

import com.zenvotro.naming.ContextManager;

import java.util.Hashtable;

/**
 * Stand-in for the platform's view manager: creates each view once and binds it under
 * sharedlets/MIME/views/class name.
 */
public class SharedletViewManager {
    private Hashtable m_views = new Hashtable();

    public synchronized SharedletView getView(SharedletViewInfo info) {
        SharedletView view = (SharedletView) m_views.get(info.getID());
        if (view == null) {
            view = (SharedletView) SharedletManager.create(info.getClassName());
            m_views.put(info.getID(), view);
            ContextManager.getInitialContext().bind("sharedlets/" + view.getSharedletMIME() + "/views/"
                    + view.getClass().getName(), view);
        }
        return view;
    }
}
