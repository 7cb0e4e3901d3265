package com.zenvotro.naming;

import java.util.Hashtable;

/**
 * Stand-in for the platform's naming context: names bound in this process.
 */
public class Context {
    private Hashtable m_bindings = new Hashtable();

    public Object lookup(String name) throws NamingException {
        Object value = m_bindings.get(name);
        if (value == null) {
            throw new NamingException(name + " is not bound");
        }
        return value;
    }

    public void bind(String name, Object value) {
        m_bindings.put(name, value);
    }
}
