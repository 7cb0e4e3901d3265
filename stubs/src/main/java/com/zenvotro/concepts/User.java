package com.zenvotro.concepts;

/**
 * Stand-in for the platform's user of a session: an ID and the name shown in the chat.
 */
public class User {
    private UserID m_userID;
    private String m_name;

    public User(UserID userID, String name) {
        m_userID = userID;
        m_name = name;
    }

    public UserID getUserID() {
        return m_userID;
    }

    public String getName() {
        return m_name;
    }
}
