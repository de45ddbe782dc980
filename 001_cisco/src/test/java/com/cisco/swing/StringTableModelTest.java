/*
 * Checks StringTableModel, which splits comma-separated rows into cells and pads shorter rows with
 * empty cells up to the widest row. It keeps an editable flag for each cell under a switch that
 * covers the whole model.
 */
package com.cisco.swing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.swing.JTable;

import org.junit.Test;

public class StringTableModelTest {

    @Test
    public void editableFlagsFollowTheirCells() {
        StringTableModel m = new StringTableModel();
        m.setEditable(true);
        // "a,b" has two cells and "c" has one, so row 1 gets an empty second cell.
        m.setItems(new String[] {"a,b", "c"});
        assertEquals(2, m.getColumnCount());
        assertEquals("", m.getValueAt(1, 1));
        // padded cells are editable like the others
        assertTrue(m.isCellEditable(1, 1));
        m.setValueAt("d", 1, 1);
        assertEquals("c,d", m.getRow(1));

        // The flags move with their rows. Once row 0 is removed, the former row 1 becomes row 0
        // and keeps its true flag.
        m.setCellEditable(0, 0, false);
        m.setCellEditable(1, 0, true);
        m.removeRow(0);
        assertEquals(1, m.getRowCount());
        assertTrue(m.isCellEditable(0, 0));
        m.setCellEditable(0, 1, false);
        assertFalse(m.isCellEditable(0, 1));
        // Turning the model's switch off overrides the per-cell flags.
        m.setEditable(false);
        assertFalse(m.isCellEditable(0, 0));
        // getItems joins the cells of each row with the given separator.
        assertEquals("c;d", m.getItems(';')[0]);
    }

    @Test
    public void rowsOfOtherWidthsArePaddedAndShown() {
        StringTableModel m = new StringTableModel();
        JTable table = new JTable(m);
        // A single empty string gives one row with one empty cell. Adding "a,b" widens the model
        // and the JTable to two columns, so "" and "c" read back with a trailing comma.
        m.setItems(new String[] {""});
        assertEquals("", m.getItems()[0]);
        assertEquals("", m.getRow(0));
        m.addRow("a,b");
        m.addRow("c");
        assertEquals(2, table.getColumnCount());
        assertEquals("[,, a,b, c,]", Arrays.asList(m.getItems()).toString());
    }
}
