/*
 * Checks that JButtonList and JTextButtonList install their own UI classes and keep them through
 * setUI and updateUI. It also checks that the text list starts with right-aligned text in its
 * field, that the preferred size is wide enough for the title and can be painted, and that a
 * vertical alignment constant is rejected.
 */
package com.cisco.swing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cisco.swing.plaf.windows.WindowsButtonListUI;
import com.cisco.swing.plaf.windows.WindowsTextButtonListUI;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.SwingConstants;
import javax.swing.plaf.basic.BasicComboBoxUI;

import org.junit.Test;

public class JButtonListTest {

    @Test
    public void buttonListsKeepTheirOwnUI() {
        // Nothing is selected at first, so the index is -1 with two items.
        JButtonList b = new JButtonList("Actions", new Object[] {"Open", "Save"});
        assertEquals(-1, b.getSelectedIndex());
        assertEquals(2, b.getItemCount());
        assertTrue(b.getUI() instanceof WindowsButtonListUI);
        b.setUI(new BasicComboBoxUI());
        // Even after setUI with a basic combo UI, the list's UI is still a WindowsButtonListUI.
        assertTrue(b.getUI() instanceof WindowsButtonListUI);

        // the text list gets its own UI, not the plain button list's
        JTextButtonList t = new JTextButtonList("Dial", "5551234", new Object[] {"1000"});
        assertTrue(t.getUI() instanceof WindowsTextButtonListUI);
        t.updateUI();
        assertTrue(t.getUI() instanceof WindowsTextButtonListUI);
        assertEquals(SwingConstants.RIGHT, t.getHorizontalAlignment());
        assertEquals("5551234", t.getTextField().getText());

        // The preferred width is at least the width of the title in the current font, and painting
        // at that size into an offscreen image must not throw.
        Dimension d = b.getPreferredSize();
        assertTrue(d.width >= b.getFontMetrics(b.getFont()).stringWidth("Actions"));
        b.setSize(d);
        BufferedImage img = new BufferedImage(d.width, d.height, BufferedImage.TYPE_INT_RGB);
        Graphics g = img.getGraphics();
        b.paint(g);
        g.dispose();

        try {
            // TOP is a vertical constant, so it is rejected and the default LEFT stays.
            b.setHorizontalAlignment(SwingConstants.TOP);
            fail();
        } catch (IllegalArgumentException e) {
        }
        assertEquals(SwingConstants.LEFT, b.getHorizontalAlignment());
    }
}
