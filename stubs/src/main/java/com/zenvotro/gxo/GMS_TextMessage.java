package com.zenvotro.gxo;

/**
 * Stand-in for the platform's message with a text body.
 */
public class GMS_TextMessage extends GMS_Message {
    private String m_text;

    public String getText() throws GXO_Exception {
        return m_text;
    }

    public void setText(String text) throws GXO_Exception {
        m_text = text;
    }
}
