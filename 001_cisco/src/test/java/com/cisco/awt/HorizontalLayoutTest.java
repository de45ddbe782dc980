/*
 * Checks how the horizontal layout sizes and places a single component inside a bordered panel. It
 * covers the panel's preferred size, stretching to the panel's width, clipping to a short panel,
 * and the size of an empty panel.
 */
package com.cisco.awt;

import static org.junit.Assert.assertEquals;

import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;

import org.junit.Test;

public class HorizontalLayoutTest {

    @Test
    public void componentSpansTheWidthAtItsPreferredHeight() {
        JPanel p = new JPanel(new HorizontalLayout());
        p.setBorder(BorderFactory.createEmptyBorder(2, 4, 3, 5));
        JButton b = new JButton("x");
        b.setPreferredSize(new Dimension(50, 20));
        p.add(b, "main");
        // The preferred size is the button plus the insets: 50+4+5 = 59 wide and 20+2+3 = 25 high.
        assertEquals(new Dimension(59, 25), p.getPreferredSize());
        p.setSize(100, 100);
        p.doLayout();
        // The width is 100-4-5 = 91, and the height stays at the preferred 20 because the panel is
        // taller than needed.
        assertEquals(new Rectangle(4, 2, 91, 20), b.getBounds());
        p.setSize(100, 15);
        p.doLayout();
        // The panel is only 15 high, so the height shrinks to 15-2-3 = 10.
        assertEquals(new Rectangle(4, 2, 91, 10), b.getBounds());
        p.remove(b);
        // With no component, only the insets remain: 4+5 by 2+3.
        assertEquals(new Dimension(9, 5), p.getPreferredSize());
    }
}
