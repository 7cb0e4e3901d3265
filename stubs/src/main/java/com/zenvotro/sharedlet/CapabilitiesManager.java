package com.zenvotro.sharedlet;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Stand-in for the platform's capabilities manager: the user's role decides the capabilities,
 * from the roles that the hosted sharedlet's info sets.
 */
public class CapabilitiesManager {
    private SharedletInfo m_info;
    private String m_role;
    private Vector m_listeners = new Vector();

    public CapabilitiesManager(SharedletInfo info, String role) {
        m_info = info;
        m_role = role;
    }

    public void addCapabilityListener(CapabilityListener listener) {
        m_listeners.addElement(listener);
    }

    public boolean isCapable(String mime, String capability) {
        return mime.equals(m_info.getMIMEType()) && hasCapability(m_role, capability);
    }

    /**
     * Gives the user another role and tells the sharedlet's listeners of each capability that
     * changes.
     */
    public void setRole(String role) {
        String oldRole = m_role;
        m_role = role;
        StringTokenizer st = new StringTokenizer(((SharedletRCUtil) m_info).getCapabilities(), ",");
        while (st.hasMoreTokens()) {
            String capability = st.nextToken();
            boolean enabled = hasCapability(role, capability);
            if (enabled == hasCapability(oldRole, capability)) {
                continue;
            }
            for (int i = 0; i < m_listeners.size(); i++) {
                CapabilityListener listener = (CapabilityListener) m_listeners.elementAt(i);
                if (listener.getSharedletMIME().equals(m_info.getMIMEType())) {
                    listener.capabilityChanged(capability, enabled);
                }
            }
        }
    }

    private boolean hasCapability(String role, String capability) {
        String[] roleInfo = (String[]) ((SharedletRCUtil) m_info).getRoles().get(role);
        return roleInfo != null && ("," + roleInfo[0] + ",").indexOf("," + capability + ",") >= 0;
    }
}
