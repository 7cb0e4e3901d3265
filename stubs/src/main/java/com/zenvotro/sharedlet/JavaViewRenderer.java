package com.zenvotro.sharedlet;

import java.awt.Component;

/**
 * Stand-in for the platform's Java renderer: hands the host the view's component.
 */
public class JavaViewRenderer implements SharedletViewRenderer {
    private Component m_component;

    public JavaViewRenderer(SharedletView view, Component component) {
        m_component = component;
    }

    public Component getComponent() {
        return m_component;
    }
}
