/*
 * Contract for paged lists: set label and colour grids, paint items into a rect array, and read or
 * set the selected row.
 */
package app;

import javax.microedition.lcdui.Graphics;

/**
 * Interface for paged list views.
 */
public interface ListPager {
    void paintItems(int[] rect, Graphics g);

    void setData(String[][] labels, int[][] colors);

    void setLabelCount(int count);

    int getWidth();

    int getSelectedRow();

    void setSelectedRow(int row);
}
