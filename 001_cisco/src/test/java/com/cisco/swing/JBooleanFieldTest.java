/*
 * Checks JBooleanField, a pair of radio buttons for a true label and a false label. It covers the
 * layout, how a click sets the value and is fired again to the field's listeners with the field as
 * source and the field's own command, what clear does, and that setEnabled reaches the buttons and
 * reports a change once.
 */
package com.cisco.swing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JRadioButton;

import org.junit.Test;

public class JBooleanFieldTest {

    @Test
    public void clickSetsValueAndIsRefiredWithOwnCommand() {
        // Component 0 is the true button and component 1 the false one. The last argument sets the
        // starting value, shown as "Off".
        JBooleanField f = new JBooleanField("On", "Off", false);
        JRadioButton yes = (JRadioButton) f.getComponent(0);
        JRadioButton no = (JRadioButton) f.getComponent(1);
        assertFalse(f.getValue());
        assertEquals("Off", f.getDisplayableText());

        // the flow layout puts the two buttons side by side from the left, without gaps
        f.setSize(f.getPreferredSize());
        f.doLayout();
        assertEquals(0, yes.getX());
        assertEquals(yes.getWidth(), no.getX());
        assertEquals(JBooleanField.PREFERRED_HEIGHT, f.getPreferredSize().height);

        final List events = new ArrayList();
        f.setActionCommand("power");
        f.addActionListener(e -> events.add(e));
        // One click produces exactly one event at the field's listener.
        yes.doClick();
        assertTrue(f.getValue());
        assertEquals("On", f.getDisplayableText());
        assertEquals(1, events.size());
        ActionEvent e = (ActionEvent) events.get(0);
        assertSame(f, e.getSource());
        assertEquals("power", e.getActionCommand());

        f.clear();
        // clear sets the value back to false.
        assertFalse(f.getValue());

        final List changes = new ArrayList();
        f.addPropertyChangeListener("enabled", ev -> changes.add(ev.getNewValue()));
        // The second identical call fires no property change, so only one "false" is recorded.
        f.setEnabled(false);
        f.setEnabled(false);
        assertFalse(f.isEnabled());
        assertFalse(no.isEnabled());
        assertEquals("[false]", changes.toString());
    }
}
