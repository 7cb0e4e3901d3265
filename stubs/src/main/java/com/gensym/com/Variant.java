package com.gensym.com;

/**
 * Stand-in for the voice client's event argument: one value.
 */
public class Variant {
    private Object m_value;

    public Variant(Object value) {
        m_value = value;
    }

    public String toString() {
        return String.valueOf(m_value);
    }
}
