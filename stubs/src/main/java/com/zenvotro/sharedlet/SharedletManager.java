package com.zenvotro.sharedlet;

/**
 * Stand-in for the platform's sharedlet manager, hosting one sharedlet described by its info.
 */
public class SharedletManager {
    private SharedletInfo m_info;
    private SharedletViewManager m_viewManager = new SharedletViewManager();
    private SharedletLogicManager m_logicManager = new SharedletLogicManager();

    public SharedletManager(SharedletInfo info) {
        m_info = info;
    }

    public SharedletInfo getInfo(Sharedlet sharedlet) {
        return m_info;
    }

    public SharedletViewManager getViewManager() {
        return m_viewManager;
    }

    public SharedletLogicManager getLogicManager() {
        return m_logicManager;
    }

    static Object create(String className) {
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Unable to create " + className, e);
        }
    }
}
