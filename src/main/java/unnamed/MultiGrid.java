package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import app.AppConfig;
import app.ListCtrl;
import app.SelectableList;
import app.BaseScreen;

public final class MultiGrid extends SelectableList {

    //==================================================================
    // members
    //==================================================================

    /** list of grid controls */
    private Vector views = new Vector();

    //==================================================================
    // public methods
    //==================================================================

    /**
     * constructor
     * @param left the left coordinate
     * @param top the top coordinate
     * @param right the right coordinate
     * @param bottom the bottom coordinate
     */
    public MultiGrid(int left, int top, int right, int bottom) {
        // The base class keeps the bounds; the child views are built later in setData, once the
        // row data and cell column count are known.
        super(left, top, right, bottom);
    }

    //------------------------------------------------------------------

    /**
     * Sets the data to display
     * @param stringRows the data to display
     * @param fontColorRows the font colors for each entry in the row / cell
     */
    public final void setData(String[][] stringRows, int[][] fontColorRows) {
        // null check
        if (stringRows == null) return;

        // remove all ListCtrl views
        views.removeAllElements();

        // get counts
        int rows = 0;
        int cols = 0;
        rows = stringRows.length;
        if (rows > 0) {
            // The column count comes from the first row only. Every row of stringRows and
            // fontColorRows must hold at least this many entries, or the arraycopy below throws.
            cols = stringRows[0].length;
        }

        // generate dummy color table
        if (fontColorRows == null) {
            // When there are no rows or no columns the table stays null. That is harmless, because
            // the copy loop below never runs when rows is 0.
            int[][] cTable = null;
            if ((rows > 0) && (cols > 0)) {
                cTable = new int[rows][cols];
                for (int i = 0; i < rows; i++) {
                    for (int j = 0; j < cols; j++) {
                        cTable[i][j] = 0xFFFFFF;
                    }
                }
            }

            fontColorRows = cTable;
        }

        // determine number of views
        int viewCount = 1;
        Cells cells = getCells();
        if (cells != null) {
            // One view per cell column, or a single view when there are no cells.
            viewCount = cells.columns;
        }

        // determine view width to split evenly
        int colWidth = (right - left - 1) / viewCount;
        int curX = left;
        int curRight = curX + colWidth;
        for (int v = 0; v < viewCount; v++) {

            // create the grid
            ListCtrl view = new ListCtrl(top, curX, bottom, curRight);

            // allocate view row / color
            String[][] vRows = new String[this.pageRows][cols];
            int[][] vColorRows = new int[this.pageRows][cols];
            // Rows are dealt out in whole pages. With pageRows 10, view 2 takes source rows 20 to
            // 29. Slots past the last source row stay null in text and 0 in colour.
            int curRow = v * this.pageRows;
            for (int r = 0; (r < this.pageRows) && (curRow < rows); r++, curRow++) {
                System.arraycopy(stringRows[curRow], 0, vRows[r], 0, cols);
                System.arraycopy(fontColorRows[curRow], 0, vColorRows[r], 0, cols);
            }

            // set data and init view
            view.setData(vRows, vColorRows);
            view.setPageMode(true);
            view.disableWrap(false);

            // add to the list of views
            views.addElement(view);

            // shift out for the next view
            curX += colWidth + 1;
            curRight = curX + colWidth;
        }
    }

    //------------------------------------------------------------------

    /**
     * set the headers, which consists of the top row data in each grid
     * @param headerRows an array of header values
     */
    public final void setHeaders(String[] headerRows) {
        // Headers are applied only when there is exactly one view. With several views the call
        // does nothing.
        if ((views != null) && (views.size() == 1) && (headerRows != null)) {
            ListCtrl view = (ListCtrl)views.elementAt(0);
            view.setHeaders(headerRows);
        }
    }

    //==================================================================
    // paint methods
    //==================================================================

    /**
     * Paints the canvas
     * @param g the graphics context
     */
    public final void paint(Graphics g) {
        paintRows(g, left, top + AppConfig.getSpaceHeight(), right, AppConfig.screenHeight, false);
    }

    //------------------------------------------------------------------

    /**
     * Paints the given rows of the canvas
     * @param g the graphics context
     * @param startX the starting X coordinate
     * @param startY the starting Y coordinate
     * @param endX the ending X coordinate
     * @param endY the ending Y coordinate
     * @param isFocused true if the control has focus
     */
    public final void paintRows(Graphics g, int startX, int startY, int endX, int endY, boolean isFocused) {
        // draw black background
        g.setColor(0x0);
        g.fillRect(startX, startY, endX - startX, endY - startY);

        // paint and limit the grids
        ListCtrl view = null;
        for (int v = 0; v < views.size(); v++) {
            view = (ListCtrl)views.elementAt(v);

            // paint the view
            view.top = startY;
            // Every view is moved to the caller's startY before painting, and that top is kept on
            // the view after this call.
            view.paintRows(g, view.left, view.top, view.right, view.bottom, isFocused);
        }

        // paint soft button area
        BaseScreen.paintSoftButtons(g, softButtons);
    }
}
