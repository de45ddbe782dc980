/*
 * Checks Spinner, a text field paired with a scroll bar. A press on the upper arrow adds one to
 * the value. Values typed or set are clamped to 0 through 999, and text that is not a number is
 * replaced by the value kept. Adjustment listeners receive each new value once.
 */
package com.cisco.swing;

import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JScrollBar;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class SpinnerTest {

    @Test
    public void topArrowAddsAndTypedTextIsClamped() throws Exception {
        Spinner s = new Spinner(5);
        JTextField text = (JTextField) s.getComponent(0);
        JScrollBar bar = (JScrollBar) s.getComponent(1);
        final List values = new ArrayList();
        s.addAdjustmentListener(e -> values.add(e.getValue()));

        bar.setSize(18, 80);
        bar.doLayout();
        JButton top = null;
        Component[] c = bar.getComponents();
        for (int i = 0; i < c.length; i++) {
            // The upper arrow is the JButton with the smallest y after the bar is laid out at 18
            // by 80.
            if (c[i] instanceof JButton && (top == null || c[i].getY() < top.getY())) {
                top = (JButton) c[i];
            }
        }
        // A press and a release on the upper arrow raise the value from 5 to 6.
        top.dispatchEvent(new MouseEvent(top, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK, 2, 2, 1, false, MouseEvent.BUTTON1));
        top.dispatchEvent(new MouseEvent(top, MouseEvent.MOUSE_RELEASED, 0, 0, 2, 2, 1, false, MouseEvent.BUTTON1));
        assertEquals(6, s.getValue());
        assertEquals("6", text.getText());

        // 2000 is over the upper limit, so the value becomes 999. The text "abc" is not a number,
        // so it is reset to "999".
        text.setText("2000");
        text.postActionEvent();
        assertEquals(999, s.getValue());
        text.setText("abc");
        text.postActionEvent();
        assertEquals("999", text.getText());
        // -4 is below the lower limit, so the value becomes 0.
        s.setValue(-4);
        assertEquals(0, s.getValue());

        // An empty task run with invokeAndWait lets events already queued on the event thread
        // finish before the recorded values are checked.
        SwingUtilities.invokeAndWait(() -> {});
        assertEquals("[6, 999, 0]", values.toString());
    }

    @Test
    public void typedTextPastTheLimitShowsTheValueKept() {
        // Starting at 999, a typed 2000 leaves the value unchanged, yet the text must still be
        // rewritten to "999".
        Spinner s = new Spinner(999);
        JTextField text = (JTextField) s.getComponent(0);
        text.setText("2000");
        text.postActionEvent();
        assertEquals("999", text.getText());
    }
}
