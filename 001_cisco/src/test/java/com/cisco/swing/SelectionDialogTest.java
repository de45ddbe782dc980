/*
 * Checks SelectionDialog. setObject fills the choice with the variable names plus an empty entry
 * and selects the current value. OK takes the new choice and sets getDialogOk, while Cancel keeps
 * the earlier value.
 */
package com.cisco.swing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SelectionDialogTest {

    @Test
    public void okTakesTheChoiceAndCancelKeepsTheValue() {
        SelectionDialog d = new SelectionDialog("Pick");
        d.setVariableNames(new String[] {"x", "y"});
        d.setSelectedValue("y");
        d.setObject();
        // Two names plus the empty entry make three items.
        assertEquals(3, d.choice.getItemCount());
        assertEquals("y", d.choice.getSelectedItem());
        d.choice.setSelectedItem("x");
        d.okButton.doClick();
        assertTrue(d.getDialogOk());
        assertEquals("x", d.getSelectedValue());

        SelectionDialog c = new SelectionDialog("Pick");
        c.setVariableNames(new String[] {"x"});
        c.setObject();
        // With no value set, the empty entry is selected, and after Cancel the value is still
        // empty.
        assertEquals("", c.choice.getSelectedItem());
        c.choice.setSelectedItem("x");
        c.cancelButton.doClick();
        assertFalse(c.getDialogOk());
        assertEquals("", c.getSelectedValue());
    }
}
