package unnamed;

import javax.microedition.lcdui.Graphics;

import app.AppConfig;
import app.ListCtrl;
import app.SelectableList;
import app.BaseScreen;

public final class SplitGrid extends SelectableList {

    //==================================================================
    // members
    //==================================================================

    /** left grid control */
    private ListCtrl leftGrid;

    /** right grid control */
    private ListCtrl rightGrid;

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
    public SplitGrid(int left, int top, int right, int bottom) {
        super(left, top, right, bottom);

        // split the area into two halves
        int h = (bottom - top - 2) / 2;

        // create the left grid and init
        leftGrid = new ListCtrl(left, top, right, top + h);
        leftGrid.setPageMode(true);
        leftGrid.disableWrap(false);

        // create the right grid and init
        rightGrid = new ListCtrl(left, bottom - h, right, bottom);
        rightGrid.setPageMode(true);
        rightGrid.disableWrap(false);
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

        // get counts
        int rows = 0;
        int cols = 0;
        rows = stringRows.length;
        if (rows > 0) {
            cols = stringRows[0].length;
        }

        // generate dummy color table
        if (fontColorRows == null) {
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

        // allocate and move even rows over to the left
        String[][] leftRows = new String[(rows + 1) / 2][cols];
        // Both halves get (rows + 1) / 2 rows. When rows is odd, the right side ends with one
        // empty row: null text and 0 colour.
        String[][] rightRows = new String[(rows + 1) / 2][cols];
        int[][] leftColorRows = new int[(rows + 1) / 2][cols];
        int[][] rightColorRows = new int[(rows + 1) / 2][cols];
        for (int i = 0; i < rows; i++) {
            // left row
            if (i % 2 == 0) {
                // Even source rows fill the left grid and odd ones fill the right. Source row i
                // lands at i / 2, so row 5 becomes right row 2.
                System.arraycopy(stringRows[i], 0, leftRows[i / 2], 0, cols);
                System.arraycopy(fontColorRows[i], 0, leftColorRows[i / 2], 0, cols);
            }
            // right row
            else {
                System.arraycopy(stringRows[i], 0, rightRows[i / 2], 0, cols);
                System.arraycopy(fontColorRows[i], 0, rightColorRows[i / 2], 0, cols);
            }
        }

        // set the data
        leftGrid.setData(leftRows, leftColorRows);
        rightGrid.setData(rightRows, rightColorRows);
    }

    //==================================================================
    // paint methods
    //==================================================================

    /**
     * Paints the canvas
     * @param g the graphics context
     */
    public final void paint(Graphics g) {
        paintRows(g, left, top + AppConfig.getSpaceHeight(), right, bottom, false);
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
        // width of each half
        int h = (endX - startX - 2) / 2;

        // draw black background
        g.setColor(0x0);
        // The black fill reaches past endY by the title bar and one line height.
        g.fillRect(startX, startY, endX - startX, endY - startY + AppConfig.getTitleBarHeight() + AppConfig.getLineHeight());

        // paint and limit the left grid
        if (leftGrid != null) {
            leftGrid.scrollBarVisible = false;
            leftGrid.paintRows(g, startX, startY, startX + h, endY, isFocused);
        }

        // paint and limit the right grid
        if (rightGrid != null) {
            rightGrid.scrollBarVisible = false;
            rightGrid.paintRows(g, endX - h, startY, endX, endY, isFocused);
        }

        // draw soft-button bar
        BaseScreen.paintSoftButtons(g, softButtons);

        // get the cell
        int w = (endX - startX) / 2;
        Cells cells = getCells();
        if (cells != null) {
            int[] marks = cells.marks;
            for (int i = 0; i < marks.length; i++) {
                int coords = marks[i];

                // get row / column, accounting for 1-base
                int row = (coords >> 16) - 1;
                int col = (coords & 0xFFFF);

                // left cell
                boolean leftSide = (row % 2 == 0);
                // Row parity picks the side, matching the split in setData. The left grid's top
                // row is used for both sides, since keys and gestures page the two grids together.
                row = row / 2 - leftGrid.getTopRow();

                // check for row
                if (row < 0) {
                    continue;
                }

                int curX = leftSide ? startX : endX - w;
                int curY = startY + row * (this.rowHeight + 1);
                if (curY > endY) {
                    // This returns rather than continues, so any marks after the first one below
                    // endY are not drawn.
                    return;
                }

                // paint with red border
                g.setColor(0xFF0000);
                // Each mark draws at most one border. Any flag other than these four draws
                // nothing.
                switch (col) {
                    case 0x1:   // draw right border
                        g.drawLine(curX + w - 1, curY, curX + w - 1, curY + this.rowHeight);
                        break;
                    case 0x10:  // draw left border
                        g.drawLine(curX, curY, curX, curY + this.rowHeight);
                        break;
                    case 0x100: // draw bottom border
                        g.drawLine(curX, curY + this.rowHeight, curX + w - 1, curY + this.rowHeight);
                        break;
                    case 0x1000: // draw top border
                        g.drawLine(curX, curY, curX + w, curY);
                        break;
                }
            }
        }
    }

    //==================================================================
    // Key methods
    //==================================================================

    /**
     * Called when a key is pressed.  Passes event to the base class
     * @param keyCode keycode of pressed key
     * @return true if we consumed the event
     */
    public final boolean onKeyPressed(int keyCode) {
        // Key presses go only to the base class, not to the grids.
        return super.onKeyPressed(keyCode);
    }

    //------------------------------------------------------------------

    /**
     * Called when a key is released.  Passes event to both grids
     * @param keyCode keycode of pressed key
     * @return true if we consumed the event
     */
    public final boolean onKeyReleased(int keyCode) {

        boolean usedLeft = false;
        boolean usedRight = false;

        // Both grids always get the key, with no short-circuit, so they scroll in step and their
        // top rows stay aligned for the mark drawing.
        if (leftGrid != null) {
            usedLeft = leftGrid.onKeyReleased(keyCode);
        }
        if (rightGrid != null) {
            usedRight = rightGrid.onKeyReleased(keyCode);
        }

        // if either grid used the event, we handled it
        if (usedLeft || usedRight) {
            return true;
        }

        return false;
    }

    //==================================================================
    // Gesture methods
    //==================================================================

    /**
     * Processes a gesture event
     * @param code gesture code
     */
    public final void onGesture(int code) {

        // process gesture
        switch (code) {
            // Codes 1 and 2 are accepted but do nothing. Only 4 and 8 page both grids.
            case 1:
                break;
            case 2:
                break;
            case 4:
                // left grid
                leftGrid.onKeyReleased(AppConfig.keyPageUp);

                // right grid
                rightGrid.onKeyReleased(AppConfig.keyPageUp);
                break;
            case 8:
                // left grid
                leftGrid.onKeyReleased(AppConfig.keyPageDown);

                // right grid
                rightGrid.onKeyReleased(AppConfig.keyPageDown);
                break;
        }

    }
}
