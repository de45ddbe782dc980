package com.cisco.swing.table;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * Table model that shows the rows of the model it wraps in sorted order. Row indices given to and
 * returned by this model are view rows; modelIndex turns one into the wrapped model's row. A click
 * on a column header moves that column from not sorted to ascending, to descending and back, and
 * makes it the only sorting column; a Control-click keeps the other sorting columns, so the column
 * sorts rows that are equal in the columns clicked before it.
 */
public class TableSorter extends AbstractTableModel {

    private static final int DESCENDING = -1;
    private static final int NOT_SORTED = 0;
    private static final int ASCENDING = 1;

    /**
     * The wrapped model.
     */
    private final TableModel tableModel;

    /**
     * The header whose clicks sort, or null.
     */
    private JTableHeader tableHeader = null;

    /**
     * The sorting columns, first one first, each as {model column, ASCENDING or DESCENDING}.
     */
    private final List sortingColumns = new ArrayList();

    /**
     * Model row of each view row while sorted; null until needed after a change.
     */
    private Integer[] viewToModel = null;

    private final MouseAdapter mouseListener = new MouseAdapter() {
        public void mouseClicked(MouseEvent e) {
            TableColumnModel columnModel = tableHeader.getColumnModel();
            int viewColumn = columnModel.getColumnIndexAtX(e.getX());
            if (viewColumn == -1) {
                return;
            }
            int column = columnModel.getColumn(viewColumn).getModelIndex();
            int status = getSortingStatus(column);
            if (!e.isControlDown()) {
                sortingColumns.clear();
            }
            setSortingStatus(column, (status == NOT_SORTED) ? ASCENDING : (status == ASCENDING) ? DESCENDING : NOT_SORTED);
        }
    };

    private final TableModelListener modelListener = new TableModelListener() {
        public void tableChanged(TableModelEvent e) {
            viewToModel = null;
            if (e.getFirstRow() == TableModelEvent.HEADER_ROW) {
                // The columns may be other columns now, so the sorting is dropped.
                sortingColumns.clear();
                fireTableStructureChanged();
            }
            else if (sortingColumns.isEmpty()) {
                // Unsorted, view rows are model rows, so the event holds as it is.
                fireTableChanged(new TableModelEvent(TableSorter.this, e.getFirstRow(), e.getLastRow(), e.getColumn(), e.getType()));
            }
            else {
                fireTableDataChanged();
            }
        }
    };

    /**
     * Orders model rows by the sorting columns, and by model row where they are equal.
     */
    private final Comparator rowComparator = new Comparator() {
        public int compare(Object o1, Object o2) {
            int row1 = ((Integer) o1).intValue();
            int row2 = ((Integer) o2).intValue();
            for (Iterator i = sortingColumns.iterator(); i.hasNext();) {
                int[] directive = (int[]) i.next();
                Object v1 = tableModel.getValueAt(row1, directive[0]);
                Object v2 = tableModel.getValueAt(row2, directive[0]);
                int c;
                // Null sorts first; values of one Comparable class compare naturally, others by
                // their text.
                if (v1 == null) {
                    c = (v2 == null) ? 0 : -1;
                }
                else if (v2 == null) {
                    c = 1;
                }
                else if (v1 instanceof Comparable && v1.getClass() == v2.getClass()) {
                    c = ((Comparable) v1).compareTo(v2);
                }
                else {
                    c = v1.toString().compareTo(v2.toString());
                }
                if (c != 0) {
                    return (directive[1] == DESCENDING) ? -c : c;
                }
            }
            return row1 - row2;
        }
    };

    public TableSorter(TableModel tableModel) {
        this.tableModel = tableModel;
        tableModel.addTableModelListener(modelListener);
    }

    /**
     * Makes clicks on the given header sort this model; the previous header no longer does.
     */
    public void setTableHeader(JTableHeader tableHeader) {
        if (this.tableHeader != null) {
            this.tableHeader.removeMouseListener(mouseListener);
        }
        this.tableHeader = tableHeader;
        if (tableHeader != null) {
            tableHeader.addMouseListener(mouseListener);
        }
    }

    /**
     * Returns 1 if the model column sorts ascending, -1 if descending and 0 if it does not sort.
     */
    public int getSortingStatus(int column) {
        for (Iterator i = sortingColumns.iterator(); i.hasNext();) {
            int[] directive = (int[]) i.next();
            if (directive[0] == column) {
                return directive[1];
            }
        }
        return NOT_SORTED;
    }

    private void setSortingStatus(int column, int status) {
        int[] directive = null;
        for (Iterator i = sortingColumns.iterator(); i.hasNext();) {
            int[] d = (int[]) i.next();
            if (d[0] == column) {
                directive = d;
                if (status == NOT_SORTED) {
                    i.remove();
                }
            }
        }
        if (directive != null) {
            directive[1] = status;
        }
        else if (status != NOT_SORTED) {
            sortingColumns.add(new int[] {column, status});
        }
        viewToModel = null;
        fireTableDataChanged();
        if (tableHeader != null) {
            tableHeader.repaint();
        }
    }

    private Integer[] getViewToModel() {
        if (viewToModel == null) {
            Integer[] rows = new Integer[tableModel.getRowCount()];
            for (int i = 0; i < rows.length; i++) {
                rows[i] = Integer.valueOf(i);
            }
            Arrays.sort(rows, rowComparator);
            viewToModel = rows;
        }
        return viewToModel;
    }

    /**
     * Returns the model row shown at the given view row.
     */
    public int modelIndex(int viewIndex) {
        // Unsorted, a view row is the model row.
        if (sortingColumns.isEmpty()) {
            return viewIndex;
        }
        return getViewToModel()[viewIndex].intValue();
    }

    public int getRowCount() {
        return tableModel.getRowCount();
    }

    public int getColumnCount() {
        return tableModel.getColumnCount();
    }

    public String getColumnName(int column) {
        return tableModel.getColumnName(column);
    }

    public Class getColumnClass(int column) {
        return tableModel.getColumnClass(column);
    }

    public boolean isCellEditable(int row, int column) {
        return tableModel.isCellEditable(modelIndex(row), column);
    }

    public Object getValueAt(int row, int column) {
        return tableModel.getValueAt(modelIndex(row), column);
    }

    public void setValueAt(Object aValue, int row, int column) {
        tableModel.setValueAt(aValue, modelIndex(row), column);
    }
}
