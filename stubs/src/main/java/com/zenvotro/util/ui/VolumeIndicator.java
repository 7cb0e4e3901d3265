package com.zenvotro.util.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;

/**
 * Stand-in for the platform's level meter: a row or column of bars, lit in proportion to the
 * value between minimum and maximum.
 */
public class VolumeIndicator extends JComponent {
    private boolean m_horizontal;
    private Color m_emptyColor;
    private int m_bars;
    private int m_maximum;
    private int m_value;
    private int m_minimum;
    private Dimension m_barSize = new Dimension(6, 6);

    /**
     * A vertical meter of the given number of bars.
     */
    public VolumeIndicator(int bars) {
        this(0, Color.lightGray, bars, 10, 0, 0);
    }

    /**
     * Orientation 1 is horizontal, any other vertical.
     */
    public VolumeIndicator(int orientation, Color emptyColor, int bars, int maximum, int value, int minimum) {
        m_horizontal = orientation == 1;
        m_emptyColor = emptyColor;
        m_bars = bars;
        m_maximum = maximum;
        m_value = value;
        m_minimum = minimum;
    }

    public void setBarPreferredSize(Dimension barSize) {
        m_barSize = barSize;
    }

    public void setMaximum(int maximum) {
        m_maximum = maximum;
    }

    public void setEmptyColor(Color emptyColor) {
        m_emptyColor = emptyColor;
    }

    public void setValue(int value) {
        m_value = value;
    }

    public int getValue() {
        return m_value;
    }

    protected void paintComponent(Graphics g) {
        int lit = Math.max(0, Math.min(m_bars, (m_value - m_minimum) * m_bars / (m_maximum - m_minimum)));
        int length = m_horizontal ? getWidth() : getHeight();
        int across = m_horizontal ? Math.min(m_barSize.height, getHeight()) : Math.min(m_barSize.width, getWidth());
        for (int i = 0; i < m_bars; i++) {
            int start = i * length / m_bars;
            int size = (i + 1) * length / m_bars - start - 2;
            g.setColor(i < lit ? (isEnabled() ? Color.green : Color.gray) : m_emptyColor);
            if (m_horizontal) {
                g.fillRect(start, 0, size, across);
            } else {
                g.fillRect(0, length - start - size, across, size);
            }
        }
    }
}
