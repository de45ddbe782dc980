package com.cisco.swing.table;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renderer with ability to know if the cell contents are sorted
 */
public class DefaultTableSorterCellRenderer extends DefaultTableCellRenderer {

    static final long serialVersionUID = -4484374872200003033L;

    /**
     * Sorted cell background color
     */
    public static final Color SORTED_COLOR = new Color(247, 247, 247);

	/**
     * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(JTable, Object, boolean, boolean, int, int)
     */
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
    	// One renderer paints every cell, so this clears the sorted shade left by the previous
    	// cell. Calling super skips the override that would store the color as the unselected
    	// background.
    	super.setBackground(null);
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        // If selected let default renderer handle color.  This prevents selected colors from getting messed up if column is sorted
        if (!isSelected && table.getModel() instanceof TableSorter) {
        	TableSorter sorter = (TableSorter) table.getModel();
            // Any nonzero status counts as sorted, in either direction.
            if (sorter.getSortingStatus(table.convertColumnIndexToModel(column)) != 0) {
                super.setBackground(SORTED_COLOR);
            }
        }
        return(this);
    }
}
