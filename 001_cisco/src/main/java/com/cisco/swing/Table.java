package com.cisco.swing;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.beans.PropertyChangeListener;
import java.io.Serializable;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;

/**
 * Scroll pane around a JTable of string cells. When sorting is enabled, the JTable reads through a
 * TableSorter wrapped around the StringTableModel, so its row indices are view rows, not model
 * rows.
 */
public class Table extends JScrollPane implements Serializable {

  JTable jTable = null;

  StringTableModel stringTableModel = null;

  com.cisco.swing.table.TableSorter sorter = null;

  private boolean isSorterEnable = true;

  public Table() {
    jbInit();
  }

  public Table(boolean sorterEnable) {
    isSorterEnable = sorterEnable;
    jbInit();
  }

  public void jbInit() {
    this.setVerticalScrollBarPolicy(ScrollPaneConstants.
                                    VERTICAL_SCROLLBAR_AS_NEEDED);
    getViewport().setBackground(Color.white);
    this.setFont(new Font("SansSerif", 0, 11));
    this.setBorder(null);
    setPreferredSize(new Dimension(168, 72));

    stringTableModel = new StringTableModel();

    // isSorterEnable must be set before this runs, which is why the flag constructor assigns it
    // first.
    if (isSorterEnable) {
      sorter = new com.cisco.swing.table.TableSorter(stringTableModel);
      jTable = new JTable(sorter);
      // The sorter is given the table's header, which is where the clicks described in the tooltip
      // land.
      sorter.setTableHeader(jTable.getTableHeader());
      jTable.getTableHeader().setToolTipText(
          "Click to specify sorting; Control-Click to specify secondary sorting");
    }
    else {
      jTable = new JTable(stringTableModel);
    }
    jTable.setFont(new Font("SansSerif", 0, 11));

    this.setViewportView(jTable);
  }

  public JTable getJTable() {
    return jTable;
  }

  public StringTableModel getStringTableModel() {
    return stringTableModel;
  }

  public com.cisco.swing.table.TableSorter getSorter() {
    return sorter;
  }

  /**
   * addPropertyChangeListener
   *
   * @param propertyName String
   * @param listener PropertyChangeListener
   */
  public void addPropertyChangeListener(String propertyName,
                                        PropertyChangeListener
                                        listener) {
    jTable.addPropertyChangeListener(propertyName, listener);
  }

  /**
   * Adds a row to the table.
   *
   * @param data String
   */
  public void addRow(String data) {
    stringTableModel.addRow(data);
    removeDummny();
  }

  /**
   * addTextCell
   *
   * @param nRow int
   * @param nCol int
   * @param sText String
   */
  public void addTextCell(int nRow, int nCol, String sText) {
    this.setValueAt(sText, nRow, nCol);
  }

  /**
   * elementAt
   *
   * @param row int
   * @param col int
   * @return Object
   */
  public Object elementAt(int row, int col) {
    return stringTableModel.elementAt(row, col);
  }

  /**
   * getColumnCount
   *
   * @return int
   */
  public int getColumnCount() {
    return stringTableModel.getColumnCount();
  }

  /**
   * getModelRow
   *
   * @param tableRow int
   * @return int
   */
  public int getModelRow(int tableRow) {
    // Converts a view row to a model row; without a sorter they are the same.
    if (isSorterEnable) {
      return sorter.modelIndex(tableRow);
    }
    return tableRow;
  }

  /**
   * getNumberOfCols
   *
   * @return int
   */
  public int getNumberOfCols() {
    return getColumnCount();
  }

  /**
   * getNumRows
   *
   * @return int
   */
  public int getNumRows() {
    return stringTableModel.getNumRows();
  }

  /**
   * getNumberOfRows
   *
   * @return int
   */
  public int getNumberOfRows() {
    return getRowCount();
  }

  /**
   * getRowCount
   *
   * @return int
   */
  public int getRowCount() {
    // Counts rows as the JTable shows them, while getNumRows counts model rows.
    return jTable.getRowCount();
  }

  /**
   * getSelectedRow
   *
   * @return int
   */
  public int getSelectedRow() {
    return jTable.getSelectedRow();
  }

  /**
   * getCellText
   *
   * @param row int
   * @param col int
   * @return String
   */
  public String getCellText(int row, int col) {
    return (String) getValueAt(row, col);
  }

  /**
   * getRowForCellText
   *
   * @param cellText String
   * @param col int
   * @return int
   */
  public int getRowForCellText(String cellText, int col) {
    int row = -1;

    // Returns the first view row whose cell in col equals cellText, or -1. cellText must not be
    // null.
    for (int j = 0; j < getRowCount(); j++) {
      if (cellText.equals(getCellText(j, col))) {
        row = j;
        break;
      }
    }

    return row;
  }

  /**
   * Row is a view row when the sorter is on, and a model row otherwise.
   */
  public Object getValueAt(int row, int column) {
    if (isSorterEnable) {
      return sorter.getValueAt(row, column);
    }
    return stringTableModel.getValueAt(row, column);
  }

  /**
   * insertRowAt
   *
   * @param data String
   * @param row int
   */
  public void insertRowAt(String data, int row) {
    removeDummny();
    stringTableModel.insertRowAt(data, row);
  }

  /**
   * setInititalColumnCount
   *
   * @param count int
   */
  public void setInititalColumnCount(int count) {
    // Sets how many blank cells addDummyRow builds, so it must be called before setColumnHeaders
    // to take effect.
    columnCount = count;
  }

  public void setValueAt(Object aValue, int row, int column) {
    if (isSorterEnable) {
      sorter.setValueAt(aValue, row, column);
    }
    else {
      stringTableModel.setValueAt(aValue, row, column);
    }
  }

  /**
   * removeRow
   *
   * @param row int
   */
  public void removeRow(int row) {
    stringTableModel.removeRow(row);
  }

  /**
   * removeAll
   */
  public void removeAll() {
    removeDummny();
    int i = getRowCount();
    // The count is read after the placeholder is gone. Row 0 is removed each time because the
    // remaining rows shift up.
    for (int j = 0; j < i; j++) {
      this.removeRow(0);
    }
  }

  /**
   * clear
   */
  public void clear() {
    removeAll();
  }

  /**
   * Sets the table's column headers using a comma delimited list of strings.
   *
   * @param newHeaders String
   */
  public void setColumnHeaders(String newHeaders) {
    stringTableModel.setColumnHeaders(newHeaders);
    // An empty table gets a blank row so that its columns show.
    if (stringTableModel.getNumRows() == 0) {
      addDummyRow();
    }
  }

  /**
   * setItems
   *
   * @param newItems String[]
   */
  public void setItems(String[] newItems) {
    // The new items replace every row, the blank row too.
    stringTableModel.setItems(newItems);
    isDummyRow = false;
  }

  /**
   * setEditable
   *
   * @param isEditable boolean
   */
  public void setEditable(boolean isEditable) {
    stringTableModel.setEditable(isEditable);
  }

  public void setGridColor(Color gridColor) {
    jTable.setGridColor(gridColor);
  }

  public void setRowSelectionInterval(int index0, int index1) {
    jTable.setRowSelectionInterval(index0, index1);
  }

  /**
   * selectRow
   *
   * @param index int
   */
  public void selectRow(int index) {
    setRowSelectionInterval(index, index);
  }

  private int columnCount = 1;

  private boolean isDummyRow = false;

  private void addDummyRow() {
    String t[] = new String[1];
    String s = " ";
    // Builds columnCount blank cells; with columnCount 3 the string is " , , ", which splits into
    // three " " cells.
    for (int i = 0; i < columnCount - 1; i++) {
      s += ", ";
    }
    t[0] = s;
    stringTableModel.setItems(t);
    isDummyRow = true;
  }

  private void removeDummny() {
    // Removes the blank row that addDummyRow put at model row 0, if it is still there.
    if (isDummyRow) {
      this.removeRow(0);
      isDummyRow = false;
    }
  }

}
