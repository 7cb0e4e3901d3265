package com.zenvotro.sharedlet;

import com.zenvotro.concepts.User;

/**
 * Stand-in for the platform's session manager: the user of this client.
 */
public class SessionManager {
    private User m_myUser;

    public SessionManager(User myUser) {
        m_myUser = myUser;
    }

    public User getMyUser() {
        return m_myUser;
    }
}
