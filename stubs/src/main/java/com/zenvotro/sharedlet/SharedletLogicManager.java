package com.zenvotro.sharedlet;

import com.zenvotro.naming.ContextManager;

import java.util.Hashtable;

/**
 * Stand-in for the platform's logic manager: creates each session logic once and initializes it.
 */
public class SharedletLogicManager {
    private Hashtable m_logics = new Hashtable();

    public synchronized SharedletSessionLogic getLogic(SharedletSessionLogicInfo info) {
        SharedletSessionLogic logic = (SharedletSessionLogic) m_logics.get(info.getID());
        if (logic == null) {
            logic = (SharedletSessionLogic) SharedletManager.create(info.getClassName());
            m_logics.put(info.getID(), logic);
            logic.init(ContextManager.getInitialContext());
        }
        return logic;
    }
}
