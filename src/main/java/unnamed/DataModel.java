/*
 * Table model storing cell strings and colors column-major, as values[col][row], plus optional
 * column labels and a selected row and column. setData validates the shape, replaces the arrays
 * and calls accept(this) on each registered Listener; setLabels notifies them too. Registration is
 * synchronized, but notification walks the live Vector.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

public class DataModel {

  private Vector listeners;
  private String[][] values;
  private int[][] colors;
  private int rowCount;
  private int columnCount;
  private String[] labels;
  private int selectedRow;
  private int selectedColumn;

  public DataModel() {
    super();
    listeners = new Vector();
    values = new String[0][0];
    colors = new int[0][0];
    labels = new String[0];
  }

  public synchronized void addListener(Listener listener) {
    // Null listeners are ignored; a listener added twice is stored twice and then notified twice.
    if (listener != null) {
      listeners.addElement(listener);
    }
  }

  public synchronized void removeListener(Listener listener) {
    listeners.removeElement(listener);
  }

  public int getRowCount() {
    return rowCount;
  }

  public int getColumnCount() {
    return columnCount;
  }

  public boolean hasLabels() {
    if (labels != null && labels.length > 0) {
      return true;
    }
    return false;
  }

  public String getLabel(int x) {
    if (labels != null && x < labels.length) {
      return labels[x];
    }
    return null;
  }

  public Object getValue(int row, int col) {
    // Arrays are indexed column first, so getValue(2, 0) reads values[0][2]; out-of-range indexes
    // throw.
    return values[col][row];
  }

  public int[][] getColors() {
    return colors;
  }

  public int getColor(int row, int col) {
    return colors[col][row];
  }

  public int getSelectedColumn() {
    return selectedColumn;
  }

  public int getSelectedRow() {
    return selectedRow;
  }

  public void setSelectedColumn(int x) {
    selectedColumn = x;
  }

  public void setSelectedRow(int x) {
    selectedRow = x;
  }

  public DataModel(String[][] data, int[][] colors, String[] labels) {
    this();
    setData(data, colors);
    setLabels(labels);
  }

  public void setData(String[][] values, int[][] colors) {
    columnCount = 0;
    rowCount = 0;
    // Counts are zeroed before validation, so a rejected call leaves them at 0 while the old
    // arrays stay in place.
    if (values == null) {
      throw new IllegalArgumentException("Values cannot be null.");
    }
    columnCount = values.length;
    if (columnCount > 0) {
      // The row count comes from the first inner array; an empty outer array gives 0 columns and 0
      // rows.
      rowCount = values[0].length;
    }
    for (int i = 0; i < values.length; i++) {
      String[] row = values[i];
      if (row == null) {
        throw new IllegalArgumentException("Data cannot contain null rows (row "
            + i + ").");
      }
      // Every inner array must match the first one's length, e.g. lengths 5, 5, 4 fail at index 2.
      if (values[0].length != row.length) {
        throw new IllegalArgumentException(
            "Data cannot contain different row lengths (row " + i + ").");
      }
    }
    this.values = values;
    // colors is stored as given, with no shape check.
    this.colors = colors;
    notifyListeners();
  }

  public void setLabels(String[] labels) {
    this.labels = labels;
    notifyListeners();
  }

  public void notifyListeners() {
    Enumeration e = listeners.elements();
    while (e.hasMoreElements()) {
      ((Listener) e.nextElement()).accept(this);
    }
  }
}
