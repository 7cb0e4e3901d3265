package com.zenvotro.concepts;

/**
 * Stand-in for the platform's user identifier.
 */
public class UserID {
    private String m_id;

    public UserID(String id) {
        m_id = id;
    }

    public String getID() {
        return m_id;
    }
}
