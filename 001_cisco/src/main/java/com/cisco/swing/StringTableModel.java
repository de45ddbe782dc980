package com.cisco.swing;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * Table model of string cells. Each row in dataVector is its own Vector, and editableVector holds
 * a matching Vector of Boolean flags per cell. colCount is the widest row seen, and headerVector
 * has at least colCount entries.
 */
public class StringTableModel extends AbstractTableModel implements
    Serializable {
  protected int colCount = 0;

  protected Vector dataVector = new Vector();

  protected Vector editableVector = new Vector();

  protected Vector headerVector = new Vector();

  protected boolean editable = false;

  public StringTableModel() {
  }

  /**
   * getRowCount
   *
   * @return int
   */
  public int getRowCount() {
    return dataVector.size();
  }

  /**
   * getColumnCount
   *
   * @return int
   */
  public int getColumnCount() {
    return colCount;
  }

  /**
   * getColumnName
   *
   * @param i int
   * @return String
   */
  public String getColumnName(int i) {
    return (String) headerVector.elementAt(i);
  }

  /**
   * getColumnClass
   *
   * @param columnIndex int
   * @return Class
   */
  public Class getColumnClass(int columnIndex) {
    return String.class;
  }

  /**
   * getValueAt
   *
   * @param row int
   * @param column int
   * @return Object
   */
  public Object getValueAt(int row, int column) {
    Object obj = null;
    try {
      Vector v = (Vector) dataVector.elementAt(row);
      // Passing column -1 returns the whole row Vector instead of a single cell.
      if (column == -1) {
        return v;
      }
      obj = v.elementAt(column);
    }
    catch (Exception e) {

    }
    // Any bad row or column index, or a failed cast, yields null instead of an exception.
    return obj;
  }

  /**
   * setValueAt
   *
   * @param aValue Object
   * @param row int
   * @param column int
   */
  public void setValueAt(Object aValue, int row, int column) {
    ( (Vector) dataVector.elementAt(row)).setElementAt(aValue, column);
    ( (Vector) editableVector.elementAt(row)).setElementAt(Boolean.TRUE,
        column);
    fireTableCellUpdated(row, column);
  }

  /**
   * setCellEditable
   *
   * @param rowIndex int
   * @param columnIndex int
   * @param isEditable boolean
   */
  public void setCellEditable(int rowIndex, int columnIndex, boolean isEditable) {
    Vector data = (Vector) editableVector.elementAt(rowIndex);
    data.setElementAt(isEditable, columnIndex);
  }

  /**
   * isCellEditable
   *
   * @param rowIndex int
   * @param columnIndex int
   * @return boolean
   */
  public boolean isCellEditable(int rowIndex, int columnIndex) {
    // The model-wide flag comes first, so per-cell flags have no effect while the model is not
    // editable.
    if (editable == false) {
      return false;
    }

    Vector data = (Vector) editableVector.elementAt(rowIndex);
    return ( (Boolean) data.elementAt(columnIndex)).booleanValue();
  }

  /**
   * Returns the full table contents in an array of strings.
   *
   * @return String[]
   */
  public String[] getItems() {
    return getItems(',');
  }

  /**
   * Returns the full table contents in an array of strings.
   *
   * @return String[]
   */
  public String[] getItems(char appendChar) {
    int rowCount = dataVector.size();
    String[] items = new String[rowCount];
    for (int i = 0; i < rowCount; i++) {
      StringBuffer row = new StringBuffer();
      for (int j = 0; j < colCount; j++) {
        row.append( ( (Vector) dataVector.elementAt(i)).elementAt(j));
        row.append(appendChar);
      }
      // Drops the separator after the last cell, so cells a and b with ',' give "a,b".
      if (row.length() > 0) {
        row.setLength(row.length() - 1);
      }
      items[i] = row.toString();
    }
    return items;
  }

  /**
   * Sets the table contents using a list of strings where successive items are
   * separated by a comma.
   *
   * @param newItems String[]
   */
  public void setItems(String[] newItems) {
    setItems(newItems, ",");
  }

  /**
   * Sets the table contents using a list of strings where successive items are
   * separated by the given separator characters.
   *
   * @param newItems String[]
   */
  public void setItems(String[] newItems, String sepChar) {
    colCount = 0;
    dataVector.setSize(0);
    editableVector.setSize(0);
    // Rows are added with notifyOfChange false so no event fires before the padding is done.
    for (int i = 0; i < newItems.length; i++) {
      setItemAt(newItems[i], i, false, sepChar);
    }

    // Need to make all rows have same number of columns.
    padRows();

    // Fired once, after padding, so listeners never see rows narrower than getColumnCount.
    fireTableStructureChanged(); // Now when data vector has right number of
    // columns.
  }

  /**
   * setItemAt
   *
   * @param item String
   * @param row int
   * @param notifyOfChange boolean
   */
  public void setItemAt(String item, int row, boolean notifyOfChange) {
    setItemAt(item, row, notifyOfChange, ",");
  }

  /**
   * setItemAt
   *
   * @param item String
   * @param row int
   * @param notifyOfChange boolean
   */
  public void setItemAt(String item, int row, boolean notifyOfChange,
      String sepChar) {
    // This inserts a new row at the given index rather than replacing one; later rows shift down
    // by one. The index must be between 0 and the current row count.
    dataVector.insertElementAt(new Vector(), row);
    editableVector.insertElementAt(new Vector(), row);

    // StringTokenizer treats every character of sepChar as a delimiter and drops empty fields, so
    // "a,,b" gives two cells, not three, and a blank item gives a row with no cells.
    StringTokenizer newRow = new StringTokenizer(item, sepChar);
    // colCount only ever grows here; setItems is the only place that resets it to zero.
    colCount = Math.max(colCount, newRow.countTokens());
    while (newRow.hasMoreTokens()) {
      String rowItem = newRow.nextToken();
      ( (Vector) dataVector.elementAt(row)).addElement(rowItem);
      ( (Vector) editableVector.elementAt(row)).addElement(Boolean.TRUE);

      int rowWidth = ( (Vector) dataVector.elementAt(row)).size();
      // Keeps headerVector at least as wide as the widest row, so getColumnName has an entry for
      // every column; new columns get a blank header.
      if (rowWidth > headerVector.size()) {
        headerVector.addElement(" "); // No header.
      }
    }

    if (notifyOfChange) {
      fireTableDataChanged();
    }
  }

  /**
   * Returns existing column header values in a list separeted by a comma.
   *
   * @return String
   */
  public String getColumnHeaders() {
    return getColumnHeaders(',');
  }

  /**
   * Returns existing column header values in a list separeted by a comma.
   *
   * @return String
   */
  public String getColumnHeaders(char sepChar) {
    StringBuffer colHeaders = new StringBuffer();
    for (int j = 0; j < colCount; j++) {

      colHeaders.append((String) headerVector.elementAt(j));
      colHeaders.append(sepChar);
    }
    // The guard covers the zero-column case, which would otherwise shorten an empty buffer to -1.
    if (colHeaders.length() > 0) {
      colHeaders.setLength(colHeaders.length() - 1);
    }
    return colHeaders.toString();
  }

  /**
   * Sets new column header values in a list separated by a comma.
   *
   * @param newHeaders String
   */
  public void setColumnHeaders(String newHeaders) {
    setColumnHeaders(newHeaders, ",");
  }

  /**
   * Sets new column header values in a list separated by a comma.
   *
   * @param newHeaders String
   */
  public void setColumnHeaders(String newHeaders, String sepChar) {
    headerVector = new Vector();
    StringTokenizer headers = new StringTokenizer(newHeaders, sepChar);
    int newHeadersWidth = headers.countTokens();
    // Makes the header count the larger of the tokens given and colCount; missing headers become "
    // ". Extra tokens are stored, but getColumnCount still reports colCount.
    for (int j = 0; j < Math.max(newHeadersWidth, colCount); j++) {
      if (headers.hasMoreTokens()) {
        headerVector.addElement(headers.nextToken());
      }
      else {
        headerVector.addElement(" "); // No header, this column.
      }
    }
    // Structure changes first so the new headers are picked up, then the data is repainted.
    fireTableStructureChanged();
    fireTableDataChanged();
  }

  /**
   * isEditable
   *
   * @return boolean
   */
  public boolean isEditable() {
    return editable;
  }

  /**
   * Set the cells of the table editable.
   *
   * @param isEditable boolean
   */
  public void setEditable(boolean isEditable) {
    editable = isEditable;
  }

  /*
   * Methods below are for convenience wrapping of the underlying Vectors.
   */

  public String getRow(int row) {
    return getRow(row, ',');
  }

  public String getRow(int row, char appendChar) {
    StringBuffer buf = new StringBuffer();
    Enumeration e = elements(row);
    while (e.hasMoreElements()) {
      buf.append( (String) e.nextElement());
      buf.append(appendChar);
    }
    // Drops the trailing separator; every cell in the row must be a String.
    if (buf.length() > 0) {
      buf.setLength(buf.length() - 1);
    }
    return buf.toString();
  }

  /**
   * Adds the specified component to the end of this table. The object is added
   * at the end of the table. The size of this table is incremented by one.
   *
   * @param data String
   */
  public void addRow(String data) {
    insertRowAt(data, dataVector.size());
  }

  /**
   * insertRowAt
   *
   * @param data String
   * @param row int
   */
  public void insertRowAt(String data, int row) {
    // The data is added without the general data-changed event, and then a single row-inserted
    // event is fired for the new row, or a structure-changed event if the table got wider.
    int oldColCount = colCount;
    setItemAt(data, row, false);
    padRows();
    if (colCount > oldColCount) {
      fireTableStructureChanged();
    }
    else {
      fireTableRowsInserted(row, row);
    }
  }

  // Shorter rows are padded with empty strings up to colCount, so getValueAt and getItems can
  // read every column. For example, items "a,b" and "c" give colCount 2 and a second row of
  // ["c", ""].
  private void padRows() {
    for (int i = 0; i < dataVector.size(); i++) {
      Vector data = (Vector) dataVector.elementAt(i);
      Vector flags = (Vector) editableVector.elementAt(i);
      while (data.size() < colCount) {
        data.addElement("");
        flags.addElement(Boolean.TRUE);
      }
    }
  }

  /**
   * removeRow
   *
   * @param row int
   */
  public void removeRow(int row) {
    dataVector.removeElementAt(row);
    editableVector.removeElementAt(row);
    fireTableRowsDeleted(row, row);
  }

  /**
   * getNumRows
   *
   * @return int
   */
  public int getNumRows() {
    return dataVector.size();
  }

  /**
   * getElementAt
   *
   * @param row int
   * @param col int
   * @return Object
   */
  public Object getElementAt(int row, int col) {
    Vector data = (Vector) dataVector.elementAt(row);
    return data.elementAt(col);
  }

  /**
   * copyInto
   *
   * @param anArray Object[][]
   */
  public void copyInto(Object[][] anArray) {
    // The array's dimensions decide what is copied, so no part of it may reach past the table's
    // rows or a row's cells.
    for (int i = 0; i < anArray.length; i++) {
      for (int j = 0; j < anArray[i].length; j++) {
        anArray[i][j] = elementAt(i, j);
      }
    }
  }

  /**
   * trimToSize
   *
   * @param row int
   */
  public void trimToSize(int row) {
    Vector data = (Vector) dataVector.elementAt(row);
    data.trimToSize();
  }

  /**
   * ensureCapacity
   *
   * @param minCapacity int
   * @param row int
   */
  public void ensureCapacity(int minCapacity, int row) {
    Vector data = (Vector) dataVector.elementAt(row);
    data.ensureCapacity(minCapacity);
  }

  /**
   * setSize
   *
   * @param newSize int
   * @param row int
   */
  public void setSize(int newSize, int row) {
    Vector data = (Vector) dataVector.elementAt(row);
    int oldSize = data.size();
    // Growing a row pads it with null cells, and shrinking it discards cells from the end.
    data.setSize(newSize);
    // An update is fired only when the row length actually changed.
    if (oldSize != newSize) {
      fireTableRowsUpdated(row, row);
    }
  }

  /**
   * capacity
   *
   * @param row int
   * @return int
   */
  public int capacity(int row) {
    Vector data = (Vector) dataVector.elementAt(row);
    return data.capacity();
  }

  /**
   * size
   *
   * @return int
   */
  public int size() {
    return dataVector.size();
  }

  /**
   * size
   *
   * @param row int
   * @return int
   */
  public int size(int row) {
    Vector data = (Vector) dataVector.elementAt(row);
    return data.size();
  }

  /**
   * isEmpty
   *
   * @param row int
   * @return boolean
   */
  public boolean isEmpty(int row) {
    Vector data = (Vector) dataVector.elementAt(row);
    return data.isEmpty();
  }

  /**
   * elements
   *
   * @param row int
   * @return Enumeration
   */
  public Enumeration elements(int row) {
    Vector data = (Vector) dataVector.elementAt(row);
    return data.elements();
  }

  /**
   * rowContains
   *
   * @param elem Object
   * @param row int
   * @return boolean
   */
  public boolean rowContains(Object elem, int row) {
    Vector data = (Vector) dataVector.elementAt(row);
    return data.contains(elem);
  }

  /**
   * columnContains
   *
   * @param elem Object
   * @param col int
   * @return boolean
   */
  public boolean columnContains(Object elem, int col) {
    int size = size();
    for (int i = 0; i < size; i++) {
      // Each row must have a cell at col, and the cell's equals is what decides the match.
      if ( ( (Vector) dataVector.elementAt(i)).elementAt(col).equals(elem)) {
        return true;
      }
    }
    return false;
  }

  /**
   * indexOf
   *
   * @param elem Object
   * @param row int
   * @return int
   */
  public int indexOf(Object elem, int row) {
    Vector data = (Vector) dataVector.elementAt(row);
    return data.indexOf(elem);
  }

  /**
   * indexOf
   *
   * @param elem Object
   * @param row int
   * @param col int
   * @return int
   */
  public int indexOf(Object elem, int row, int col) {
    Vector data = (Vector) dataVector.elementAt(row);
    // The search starts at col and moves forward.
    return data.indexOf(elem, col);
  }

  /**
   * lastIndexOf
   *
   * @param elem Object
   * @param row int
   * @return int
   */
  public int lastIndexOf(Object elem, int row) {
    Vector data = (Vector) dataVector.elementAt(row);
    return data.lastIndexOf(elem);
  }

  /**
   * lastIndexOf
   *
   * @param elem Object
   * @param row int
   * @param col int
   * @return int
   */
  public int lastIndexOf(Object elem, int row, int col) {
    Vector data = (Vector) dataVector.elementAt(row);
    // The search starts at col and moves backward.
    return data.lastIndexOf(elem, col);
  }

  /**
   * elementAt
   *
   * @param row int
   * @param col int
   * @return Object
   */
  public Object elementAt(int row, int col) {
    Vector data = (Vector) dataVector.elementAt(row);
    return data.elementAt(col);
  }

  /**
   * firstElement
   *
   * @param row int
   * @return Object
   */
  public Object firstElement(int row) {
    Vector data = (Vector) dataVector.elementAt(row);
    return data.firstElement();
  }

  /**
   * lastElement
   *
   * @param row int
   * @return Object
   */
  public Object lastElement(int row) {
    Vector data = (Vector) dataVector.elementAt(row);
    return data.lastElement();
  }

  /**
   * setElementAt
   *
   * @param obj Object
   * @param row int
   * @param col int
   */
  public void setElementAt(Object obj, int row, int col) {
    Vector data = (Vector) dataVector.elementAt(row);
    data.setElementAt(obj, col);
    fireTableRowsUpdated(row, row);
  }

  /**
   * removeElementAt
   *
   * @param row int
   * @param col int
   */
  public void removeElementAt(int row, int col) {
    Vector data = (Vector) dataVector.elementAt(row);
    data.removeElementAt(col);
    fireTableRowsUpdated(row, row);
  }

  /**
   * insertElementAt
   *
   * @param obj Object
   * @param row int
   * @param col int
   */
  public void insertElementAt(Object obj, int row, int col) {
    Vector data = (Vector) dataVector.elementAt(row);
    data.insertElementAt(obj, col);
    fireTableRowsUpdated(row, row);
  }

  /**
   * addElement
   *
   * @param obj Object
   * @param row int
   */
  public void addElement(Object obj, int row) {
    Vector data = (Vector) dataVector.elementAt(row);
    data.addElement(obj);
    fireTableRowsUpdated(row, row);
  }

  /**
   * removeElement
   *
   * @param obj Object
   * @param row int
   * @return boolean
   */
  public boolean removeElement(Object obj, int row) {
    Vector data = (Vector) dataVector.elementAt(row);
    boolean rv = data.removeElement(obj);
    // An update is fired only when an element was actually removed.
    if (rv) {
      fireTableRowsUpdated(row, row);
    }
    return rv;
  }

  /**
   * removeAllElements
   *
   * @param row int
   */
  public void removeAllElements(int row) {
    Vector data = (Vector) dataVector.elementAt(row);
    data.removeAllElements();
    fireTableRowsUpdated(row, row);
  }

}
