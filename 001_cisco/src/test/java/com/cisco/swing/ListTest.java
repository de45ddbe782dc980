/*
 * Checks that the List wrapper shares its string model with its inner JList. Adding, inserting,
 * removing, replacing, selecting and resetting items must keep the two in step.
 */
package com.cisco.swing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ListTest {

    @Test
    public void elementsShowInTheList() {
        List l = new List();
        assertSame(l.getStringListModel(), l.getJList().getModel());
        l.setItems(new String[] {"alpha", "beta"});
        l.addElement("gamma");
        l.insertElementAt("first", 0);
        // removeElement gives true only when the item was present, so the second call gives false.
        assertTrue(l.removeElement("beta"));
        assertFalse(l.removeElement("beta"));
        // After the insert and the removal the items are first, alpha and gamma, so index 1
        // replaces "alpha" with "A".
        l.replaceElement("A", 1);
        assertArrayEquals(new String[] {"first", "A", "gamma"}, l.getItems());
        assertEquals(3, l.getJList().getModel().getSize());
        l.setSelectedIndex(2);
        assertEquals("gamma", l.getSelectedItem());
        // setItems replaces the whole list instead of appending to it.
        l.setItems(new String[] {"one"});
        assertArrayEquals(new String[] {"one"}, l.getItems());
        l.removeAllElements();
        assertEquals(0, l.getItemCount());
    }
}
