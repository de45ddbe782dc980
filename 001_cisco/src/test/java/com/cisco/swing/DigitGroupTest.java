/*
 * Checks DigitGroup, which lets each digit be held by only one member at a time across a
 * JDigitKeypad and a JDigitList, and also checks the list on its own. A member added later loses
 * any digit already held. Values set by the program move digits without events, while a user click
 * on the pad fires an item event. Leaving the group through remove or setGroup(null) ends the
 * sharing.
 */
package com.cisco.swing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.event.ItemEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JToggleButton;

import org.junit.Test;

public class DigitGroupTest {

    @Test
    public void keypadAndListHoldEachDigitOnce() {
        DigitGroup g = new DigitGroup();
        JDigitKeypad pad = new JDigitKeypad("15#");
        // '1' is the list's initial choice. Once the pad keeps '1', the list shows 'N' and has no
        // selected digit.
        JDigitList list = new JDigitList("12345N", '1');
        g.add(pad);
        g.add(list);
        // the newcomer loses the digit a member already holds
        assertEquals("15#", pad.getValue());
        assertEquals('N', list.getValue());
        assertEquals("", list.getSelectedDigits());
        assertEquals(2, g.getComponentCount());

        // Choosing 5 in the list takes it away from the pad.
        list.setValue('5');
        assertEquals("1#", pad.getValue());

        final List items = new ArrayList();
        pad.addItemListener(e -> items.add(e.getItem() + (e.getStateChange() == ItemEvent.SELECTED ? "+" : "-")));
        pad.setValue("#21b"); // set by the program: no events, order follows the pad
        // The lower-case 'b' reads back as 'B', and the digits come out in keypad order.
        assertEquals("12#B", pad.getValue());
        assertTrue(items.isEmpty());

        // a click on '5' (button index 5) takes it back from the list and is forwarded
        ((JToggleButton) pad.getComponent(JDigitKeypad.digitToIndex('5'))).doClick();
        assertEquals("125#B", pad.getValue());
        assertEquals('N', list.getValue());
        assertEquals("[5+]", items.toString());

        // With the military keys off, B drops out of the value.
        pad.setMilitaryEnabled(false);
        assertEquals("125#", pad.getValue());
        assertFalse(pad.getValue('B'));

        // Once the list is removed, its choice of '1' no longer affects the pad.
        g.remove(list);
        assertEquals(1, g.getComponentCount());
        list.setValue('1');
        assertEquals("125#", pad.getValue());
        pad.setGroup(null);
        assertEquals(0, g.getComponentCount());
    }

    @Test
    public void listEntriesFollowTheGivenDigits() {
        // Letters are matched without case, so 'n' gives the 'N' entry chosen first, and 'a' is
        // accepted and read back as 'A'.
        JDigitList list = new JDigitList("n2a2x");
        assertEquals('N', list.getValue());
        list.setValue('a');
        assertEquals("A", list.getSelectedDigits());
        // Clearing a digit that is not chosen leaves the choice as it is. Clearing the chosen one
        // returns the list to 'N'.
        list.clearDigit('2');
        assertEquals('A', list.getValue());
        list.clearDigit('A');
        assertEquals('N', list.getValue());
        try {
            // 'E' is not among the given digits, so it is rejected.
            list.setValue('E');
            fail();
        } catch (IllegalArgumentException e) {
        }
    }
}
