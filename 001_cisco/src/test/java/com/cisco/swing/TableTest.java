/*
 * Drives a Table through its JTable header: rows are added, inserted, edited and sorted, and each
 * sort comes from a synthetic mouse click on a header cell. The click helper posts a MOUSE_CLICKED
 * event to the header. The column helper reads every view row back as one space-separated string,
 * so each assertion checks the order a column shows. Sort state carries from one click to the next
 * within a test, so repeated clicks and control-clicks build on the current order.
 */
package com.cisco.swing;

import static org.junit.Assert.assertEquals;

import com.cisco.swing.table.DefaultTableSorterCellRenderer;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.table.JTableHeader;

import org.junit.Test;

public class TableTest {

    /**
     * Aims 5 pixels right of the column's header rectangle edge and 5 pixels down, so the click
     * lands on that column's header cell; CTRL_DOWN_MASK is set only when control is true.
     */
    private static void click(Table t, int column, boolean control) {
        JTableHeader h = t.getJTable().getTableHeader();
        int x = h.getHeaderRect(column).x + 5;
        h.dispatchEvent(new MouseEvent(h, MouseEvent.MOUSE_CLICKED, 0, control ? InputEvent.CTRL_DOWN_MASK : 0, x, 5, 1, false, MouseEvent.BUTTON1));
    }

    /**
     * Appends getCellText for each row in view order with a space after each; trim drops the last
     * space, giving for example "Carol Bob Alice".
     */
    private static String column(Table t, int col) {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < t.getRowCount(); i++) {
            b.append(t.getCellText(i, col)).append(' ');
        }
        return b.toString().trim();
    }

    @Test
    public void rowsAddedInsertedAndSortedByHeaderClicks() {
        Table t = new Table();
        t.setInititalColumnCount(3);
        t.setColumnHeaders("Name,Ext,Dept");
        // a blank row shows the three columns until the first real row comes
        assertEquals(1, t.getNumRows());
        assertEquals(3, t.getColumnCount());
        t.addRow("Carol,300,Sales");
        assertEquals("Carol", column(t, 0));
        t.addRow("Alice,100,Eng");

        final List events = new ArrayList();
        // The listener records each model event as type:firstRow, so the insert below must fire
        // exactly one INSERT for row 1.
        t.getJTable().getModel().addTableModelListener(e -> events.add(e.getType() + ":" + e.getFirstRow()));
        t.insertRowAt("Bob,200,Eng", 1);
        assertEquals("[" + TableModelEvent.INSERT + ":1]", events.toString());
        assertEquals(3, t.getJTable().getRowCount());
        // Index 1 puts Bob between the two earlier rows, so the unsorted order is Carol, Bob,
        // Alice.
        assertEquals("Carol Bob Alice", column(t, 0));

        // headers set again keep the rows
        t.setColumnHeaders("Who,Ext,Dept");
        assertEquals("Carol Bob Alice", column(t, 0));
        assertEquals("Who", t.getJTable().getColumnName(0));

        click(t, 0, false);
        assertEquals("Alice Bob Carol", column(t, 0));
        // Alice shows in view row 0 but sits in model row 2, the third row added.
        assertEquals(2, t.getModelRow(0));
        click(t, 0, false);
        assertEquals("Carol Bob Alice", column(t, 0));

        // a view row edit lands in its model row and the view sorts again
        t.setValueAt("Abe", 0, 0);
        // View row 0 showed Carol under the descending sort, and Carol is model row 0, so Abe
        // replaces it and the re-sort moves Abe to the end.
        assertEquals("Abe", t.elementAt(0, 0));
        assertEquals("Bob Alice Abe", column(t, 0));

        JTable table = t.getJTable();
        DefaultTableSorterCellRenderer r = new DefaultTableSorterCellRenderer();
        // While column 0 is sorted, its cells get SORTED_COLOR and column 1 keeps the table's own
        // background.
        assertEquals(DefaultTableSorterCellRenderer.SORTED_COLOR, r.getTableCellRendererComponent(table, "x", false, false, 0, 0).getBackground());
        assertEquals(table.getBackground(), r.getTableCellRendererComponent(table, "x", false, false, 0, 1).getBackground());
        // A third click drops the sort, so the model order Abe, Bob, Alice shows again.
        click(t, 0, false);
        assertEquals("Abe Bob Alice", column(t, 0));
    }

    @Test
    public void itemsReplaceRowsAndControlClickSortsWithin() {
        Table t = new Table();
        // Each item is split on commas into the cells of one row.
        t.setItems(new String[] {"x,2", "y,1", "x,1"});
        assertEquals(3, t.getNumRows());
        click(t, 0, false);
        assertEquals("x x y", column(t, 0));
        assertEquals("2 1 1", column(t, 1));
        // Control-click on column 1 sorts only within runs of equal column 0 values: the two x
        // rows become 1 then 2, and y stays last.
        click(t, 1, true);
        assertEquals("x x y", column(t, 0));
        assertEquals("1 2 1", column(t, 1));
        // A plain click on column 1 sorts by that column alone, now descending, so column 0
        // follows as x, y, x.
        click(t, 1, false);
        assertEquals("2 1 1", column(t, 1));
        assertEquals("x y x", column(t, 0));

        // After removeAll there are no rows, and insertRowAt index 0 still fills the empty table.
        t.removeAll();
        assertEquals(0, t.getNumRows());
        t.insertRowAt("z,9", 0);
        assertEquals("z", t.getCellText(0, 0));
    }
}
