package com.zenvotro.sharedlet;

import java.util.Hashtable;

/**
 * Stand-in for the platform's roles and capabilities helper: keeps what a sharedlet's info sets
 * so that the host can read it.
 */
public class SharedletRCUtil {
    private String m_capabilities = "";
    private Hashtable m_moderatables = new Hashtable();
    private Hashtable m_roles = new Hashtable();

    public void setCapabilities(String capabilities) {
        m_capabilities = capabilities;
    }

    public void setModeratable(String moderatable, String capability) {
        m_moderatables.put(moderatable, capability);
    }

    /**
     * Capabilities, views and moderatables are comma separated lists.
     */
    public void setRole(String role, String capabilities, String views, String moderatables) {
        m_roles.put(role, new String[] {capabilities, views, moderatables});
    }

    public String getCapabilities() {
        return m_capabilities;
    }

    public Hashtable getModeratables() {
        return m_moderatables;
    }

    /**
     * Each role maps to its capabilities, views and moderatables, in that order.
     */
    public Hashtable getRoles() {
        return m_roles;
    }
}
