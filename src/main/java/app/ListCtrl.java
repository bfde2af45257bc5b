/*
 * Shows a table of string rows as a scrollable list, or a paged grid of icons with captions, and
 * moves the selection in response to keys. setData checks the rows, fills default cell colors and
 * calls updateLayout, which sizes the columns from font widths and counts the wrapped lines of
 * every cell into lineCounts; paging, scroll-bar ranges and row heights all come from those
 * counts. paint draws either the icon grid or, through paintRows, the list: it recomputes
 * visibleRows, picks the columns that fit, draws headers and cells, and records each drawn row's
 * pixel span in rowBounds. Released keys go to handlePageKey in grid mode or to the list branch of
 * onKeyReleased, which update selectedRow, topRow and savedSelected and ask the application UI to
 * repaint. setData and paint share their state under one lock, and enableGrid must follow
 * setIconIds because it reads iconIds[0] directly.
 */
package app;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.Button;
import unnamed.Cells;
import unnamed.ScrollText;
import unnamed.Scrollbar;

/**
 * The bounds left, top, right and bottom and the width() and height() helpers used throughout are
 * inherited, and the constructor passes the corners straight to the superclass.
 */
public class ListCtrl extends GestureTracker {

    // Private members
    private final Object lock = new Object();
    private static boolean debugFlag = false;

    /** Grid page layout: number of side-by-side views and the marked cells */
    private Cells cells;

    // Header fields
    private boolean hasHeader = false;
    /**
     * When true, column 0 is drawn on every row while the other columns scroll with firstColumn,
     * and updateLayout never shrinks column 0 to its content.
     */
    private boolean fixedFirstColumn = false;

    /**
     * A non-null title makes paint draw only the title bar in place of the rows; passing null
     * returns paint to drawing rows.
     */
    public void setTitle(String title) {
        this.titleBar.setText(title);
        this.titleSet = (title != null);
    }

    public final boolean hasTitle() {
        return titleSet;
    }

    /**
     * When true, the digit keys 1 to 9 in list mode select and open rows 0 to 8.
     */
    private boolean numericSelect = false;

    // ////////////////////////////////////////////////////////////////////
    // Values
    // ////////////////////////////////////////////////////////////////////
    /** Row pixel height*/
    protected int rowHeight, topRow, selectedRow;
    /**
     * Index of the leftmost scrolling column; with a fixed first column paintRows raises it to at
     * least 1 so column 0 is not drawn twice.
     */
    public int firstColumn;
    /** Auxiliary string to display in the status bar*/
    protected String footerText;
    /** Array containing the rows of data to display*/
    private String[][] values;
    /** Array containing the bg colors for specific cells*/
    private int[][] colors;
    /** Array containing the columns headers*/
    private String[] headers;
    /** Fonts used for the values and the headers*/
    private Font valueFont, headerFont;

    /** Width of the columns*/
    private int[] columnWidths;
    /** Default column width*/
    private int defaultColumnWidth;
    /** Cached information of how many lines of text are in each cell*/
    private int[][] lineCounts = null;
    /**
     * Lines each row takes on screen: the largest lineCounts value over the columns being drawn,
     * filled by computeRowLines during paintRows.
     */
    private int[] rowLines = null;
    /**
     * Number of data rows, set by validateValues and reset to 0 by clear, and by updateLayout when
     * there are no values.
     */
    public int rowCount = 0;
    /**
     * Number of cells per row, taken from the first row.
     */
    private int columnCount = 0;
    /**
     * Number of scrolling columns that fit in the last paint; the right key uses it to stop once
     * the last column is on screen.
     */
    protected int visibleColumns = 1;
    /**
     * visibleRows starts from the constructor and is recomputed by every paintRows; a nonzero
     * scrollDirection puts an indicator on column abs(value) - 1 that points up for a positive
     * value and down for a negative one.
     */
    protected int visibleRows, scrollDirection = 0;
    /**
     * When true, up and down move by a whole page and the selected row is not highlighted.
     */
    protected boolean pageMode;
    /**
     * Turns on splitting of long cell text into lines; paintRows also uses it to decide whether to
     * stop adding columns at the screen width.
     */
    private boolean wrapText;
    /**
     * Static grid selection shared by all instances; it is used in place of selectedRow when
     * BaseScreen.rememberSelection is set.
     */
    public static int lastSelected = 0;

    public final void setCells(Cells cells) {
        this.cells = cells;
    }

    public final Cells getCells() {
        return this.cells;
    }

    public final void setNumericSelect(boolean numericSelect) {
        this.numericSelect = numericSelect;
    }

    /** Auxiliary variable to store the scroll bar width*/
    private int scrollBarWidth = 0;
    /**
     * Created in the constructor, so setTitle and paintTitle use it without a null check.
     */
    private ScrollText titleBar = null;
    private boolean titleSet = false;

    /** Auto-scroll flag*/
    private boolean autoScroll = false;

    /** Variables referent to the scroll bars for Grid Mode */
    public Scrollbar scrollBar;
    /**
     * Set by setData and enableGrid; paint draws scrollBar only when this is true and scrollBar
     * exists.
     */
    public boolean scrollBarVisible = false;
    /** Soft buttons painted under the grid pages */
    public Button[] softButtons;
    /** Code digits and decimal places of the page data (set from StockDataFile) */
    public int digits;
    /**
     * cellPadding is doubled into the horizontal gap that paintRows leaves after each column.
     */
    protected int decimals, cellPadding = 5;

    public final void setDecimals(int decimals) {
        this.decimals = decimals;
    }

    public final void setCellPadding(int cellPadding) {
        this.cellPadding = cellPadding;
    }

    /**
     * Filled by paintRows with int[2] {top, bottom} pixel spans, one per drawn row in order from
     * the top row, and emptied at the start of each pass.
     */
    protected Vector rowBounds = new Vector();

    /** Variables referent to the dynamic variables for Grid Mode */
    protected int pageColumns = 3;
    /**
     * Rows and columns of icons per page; both stay 3 until enableGrid chooses them from the icon
     * count and the screen shape.
     */
    protected int pageRows = 3;
    /**
     * pageRows * pageColumns, set by enableGrid; canScroll compares rowCount with it.
     */
    private int pageSize;
    /**
     * Height of the first icon drawn on a grid page; each caption is placed half of this below its
     * icon centre.
     */
    private int imageHeight;
    private int pageStart;
    private int pageEnd;
    /**
     * Cleared on every grid paint so the cell size and the first cell centre are worked out again
     * from the first icon drawn.
     */
    private boolean layoutDone;
    /** Current page in grid mode */
    protected int currentPage;
    /**
     * Horizontal distance between grid cell centres; cellStepY below is the vertical one.
     */
    protected int cellWidth;
    protected int cellStepY;
    /**
     * Icon ids for the grid cells; index i is paired with values[i][0] as its caption.
     */
    private int[] iconIds;
    /**
     * Set only by enableGrid; it switches paint and key handling to the icon grid.
     */
    protected boolean gridMode;

    // Grid mode background image
    private boolean showBackground = true;
    /**
     * Loaded on the first grid paint; if loading returns null it is tried again on later paints.
     */
    private Image backgroundImage = null;
    /**
     * Number of icon rows, used as the grid scroll-bar range; enableGrid computes it.
     */
    private int pageCount = 0;

    /**
     * Creates a new list control.
     * @param left The left upper corner X.
     * @param top The left upper corner Y.
     * @param right The right bottom corner X.
     * @param bottom The right bottom corner Y.
     */
    public ListCtrl(int left, int top, int right, int bottom) {
        super(left, top, right, bottom);
        gridMode = false;
        topRow = selectedRow = firstColumn = 0;
        footerText = " ";
        // Column width used when there is more than one column: five times the width of one wide
        // character in the big font.
        defaultColumnWidth = AppConfig.getBigFont().charWidth('字') * 5;
        pageMode = false;
        wrapText = true;
        rowHeight = AppConfig.layout.getTableLineHeight();
        // Initial row count: the height below the top spacing less one pixel, divided by the row
        // height plus a one-pixel separator. E.g. height 200, spacing 20, row height 21 gives 179
        // / 22 = 8.
        visibleRows = (this.bottom - AppConfig.getSpaceHeight() - 1 - this.top) / (rowHeight + 1);
        titleBar = new ScrollText();
    }

    /**
     * A negative row resets both the selection and the top row to 0; a non-negative row is stored
     * as given and clamped later by setData or adjustTopRow. savedSelected follows, so key-repeat
     * detection restores the same row.
     */
    public final void setSelected(int row) {
        if (row >= 0) {
            selectedRow = row;
            savedSelected = selectedRow;
        } else {
            selectedRow = 0;
            topRow = 0;
            savedSelected = selectedRow;
        }
    }

    public final void setHasHeader(boolean value) {
        this.hasHeader = value;
    }

    public final boolean hasHeader() {
        return hasHeader;
    }

    public final void setFixedFirstColumn(boolean value) {
        this.fixedFirstColumn = value;
    }

    public final boolean isFixedFirstColumn() {
        return fixedFirstColumn;
    }

    /**
     * Accepts the array only if it is non-empty and holds no null entry; otherwise the headers are
     * dropped and the header row is turned off. It needs at least as many entries as there are
     * columns, because updateLayout and paintRows index it by column.
     */
    public void setHeaders(String[] headers) {
        boolean headersOk = (headers != null) && (headers.length > 0);
        for (int i = 0; headersOk && i < headers.length; i++) {
            if (headers[i] == null) {
                headersOk = false;
                break;
            }
        }
        if (headersOk) {
            this.headers = headers;
            this.hasHeader = true;
        } else {
            this.headers = null;
            this.hasHeader = false;
        }
        // The layout is redone either way, since header widths can widen columns.
        updateLayout();
    }

    public final String[] getHeaders() {
        return this.headers;
    }

    /**
     * Sets the value of the first column of the given row.
     */
    public final void setValue(int row, int col, String value) {
        // setData must have supplied values first.
        if (values == null) {
            throw new IllegalArgumentException("No values set to the model");
        }
        if (values.length < row) {
            throw new IllegalArgumentException("Specified row ("
                    + row + ") is larger than the number of rows available in values ("
                    + values.length + ").");
        }
        if (values[row].length < 0) {
            throw new IllegalArgumentException("Specified column ("
                    + 0 + ") is larger than the number of columns available in values ("
                    + values[row].length + ").");
        }

        values[row][0] = value;
    }

    /**
     * Returns the number of text lines of the first column in the rows before endRow.
     * @param startRow Not used, counting always starts at the first row.
     * @param endRow Row before which the lines are counted.
     * @param startCol Not used.
     * @return the number of lines
     */
    protected final int sumLinesBefore(int startRow, int endRow, int startCol) {
        int lines = 0;
        // Returns 0 unless the counts exist, have at least one column and endRow lies in
        // 0..rowCount. E.g. first-column counts {1, 3, 2} with endRow 2 give 1 + 3 = 4.
        if (lineCounts != null
                && lineCounts[0].length > 0
                && endRow >= 0
                && endRow <= lineCounts.length) {
            for (int r = 0; r < endRow; r++) {
                lines += lineCounts[r][0];
            }
        }
        return lines;
    }

    /**
     * Replaces the table under the lock: it checks the shape, fills default colors, lays out,
     * decides on a scroll bar, then clamps firstColumn and selectedRow into the new ranges. A
     * given colors array must be at least rowCount by columnCount, since paintRows reads
     * colors[r][col].
     */
    public void setData(String[][] values, int[][] colors) {
        synchronized (this.lock) {
            // validateValues sets rowCount and columnCount, which the color fill and the layout
            // below depend on, and it throws before any field is replaced.
            validateValues(values);

            // Without colors every cell gets 0xFFFFFF, drawn as white text on the black list
            // background; empty data leaves colors null.
            if (colors == null) {
                // Initialize all values to white.
                int[][] newColors = null;
                int rows = rowCount;
                int cols = columnCount;
                if (rows > 0 && cols > 0) {
                    newColors = new int[rows][cols];
                    for (int r = 0; r < rows; r++) {
                        for (int c = 0; c < cols; c++) {
                            newColors[r][c] = 0xFFFFFF;
                        }
                    }
                }
                colors = newColors;
            }
            this.colors = colors;
            this.values = values;

            // The width is reset and the layout redone so that lineCounts matches the new data
            // before getPageCount reads it.
            scrollBarWidth = 0;
            updateLayout();

            // Scroll Bar
            if (getPageCount() > 1 && cells == null) {
                scrollBarVisible = true;
                scrollBarWidth = AppConfig.layout.getScrollerWidth();
                updateLayout();
                if (scrollBar == null) {
                    // The bar sits on the right edge below the top spacing and spans the remaining
                    // height less 2 pixels; its range is counted in wrapped text lines, with
                    // visibleRows as the window.
                    int[] sbXYWH = {right - scrollBarWidth, top + AppConfig.getSpaceHeight(), scrollBarWidth, bottom - top - 2 - AppConfig.getSpaceHeight()};
                    scrollBar = new Scrollbar(sbXYWH, sumLinesBefore(0, rowCount, 0), visibleRows, false);
                } else {
                    // An existing bar is given the range twice, first in rows and then in wrapped
                    // lines; the later call passes the line-based values.
                    scrollBar.adjustRange(topRow, rowCount, visibleRows);
                    scrollBar.adjustRange(sumLinesBefore(0, topRow, 0), sumLinesBefore(0, rowCount, 0), visibleRows);
                }
            } else {
                scrollBarVisible = false;
                scrollBarWidth = 0;
            }
            // firstColumn and selectedRow are clamped into the new data; with zero rows,
            // selectedRow first becomes -1 and then 0.
            if (firstColumn >= columnCount) {
                firstColumn = 0;
            }
            if (firstColumn < 0) {
                firstColumn = 0;
            }
            if (selectedRow >= rowCount) {
                selectedRow = rowCount - 1;
            }
            if (selectedRow < 0) {
                selectedRow = 0;
            }
        }
    }

    public final String[][] getValues() {
        return values;
    }

    public final int[] getColumnWidths() {
        return columnWidths;
    }

    /**
     * Must be set before enableGrid or a grid paint, both of which index iconIds without a null
     * check.
     */
    public final void setIconIds(int[] iconIds) {
        this.iconIds = iconIds;
    }

    /**
     * The counts are overwritten before the checks, so when a check throws they may already
     * describe the rejected array. Every row must be non-null and exactly as long as row 0; an
     * empty array passes with both counts 0.
     */
    protected void validateValues(String[][] values) {
        rowCount = 0;
        columnCount = 0;
        if (values == null) {
            throw new IllegalArgumentException("Values cannot be null.");
        }
        rowCount = values.length;
        if (rowCount > 0) {
            columnCount = values[0].length;
        }
        for (int i = 0; i < values.length; i++) {
            String[] row = values[i];
            if (row == null) {
                throw new IllegalArgumentException("Data cannot contain null rows (row " + i + ").");
            }
            if (values[0].length != row.length) {
                throw new IllegalArgumentException("Data cannot contain different row lengths (row " + i + ").");
            }
        }
    }

    /**
     * Rebuilds rowLines, lineCounts and columnWidths from the current values and fonts. Each
     * column starts at defaultColumnWidth, or at the full width less the scroll bar when there is
     * one column, then shrinks to its widest value and may grow to fit its header; every cell's
     * wrapped line count is stored.
     */
    private void updateLayout() {
        if (values == null) {
            columnCount = 0;
            rowCount = 0;
        }

        // Get the rows that will be need for each row
        rowLines = new int[rowCount];
        lineCounts = new int[rowCount][columnCount];

        // Scroll bars
        if (rowCount > visibleRows) {
            // The scroll-bar width is only ever set here, never cleared; setData resets it to 0
            // beforehand.
            scrollBarWidth = AppConfig.layout.getScrollerWidth();
        }

        columnWidths = new int[columnCount];
        // E.g. a single column on a control 240 pixels wide with a 6-pixel scroller gets 234.
        final int colWidth = columnCount > 1 ? defaultColumnWidth : width() - scrollBarWidth;
        for (int i = 0; i < columnCount; i++) {
            columnWidths[i] = colWidth;
        }

        StringBuffer buff = new StringBuffer();
        if (this.valueFont == null) {
            this.valueFont = AppConfig.getBigFont();
        }
        Font font = this.valueFont;
        String str; // Auxiliary string

        int maxWidth = 0;
        if (values != null) {
            String value = null;
            int len = columnCount;
            int rLen = rowCount;

            // BEGIN Update columns width according to values.
            for (int col = 0; col < len; col++) {
                for (int row = 0; row < rLen; row++) {
                    value = values[row][col];
                    if (value != null) {
                        str = value.toString();
                        final int stringWidth = font.stringWidth(str);
                        maxWidth = Math.max(maxWidth, stringWidth);
                        // Only text wider than its column is split, and only with wrapping on:
                        // each character joins the current line while the line still fits,
                        // otherwise it starts a new line. E.g. a 50-pixel column with 8-pixel
                        // characters fits 6 per line (48), so 15 characters take 3 lines.
                        if (stringWidth > columnWidths[col] && wrapText) {
                            buff.setLength(0);
                            buff.append("");
                            int slen = str.length();
                            int lineCount = 1;
                            for (int i = 0; i < slen; i++) {
                                int lineWidth = font.stringWidth(str.charAt(i) + buff.toString());
                                if (lineWidth <= columnWidths[col]) {
                                    buff.append(str.charAt(i));
                                } else {
                                    buff.delete(0, buff.length());
                                    buff.append(str.charAt(i));
                                    //line count increased
                                    lineCount++;
                                }
                            }
                            lineCounts[row][col] = lineCount;
                        } else {
                            // Text that fits, or any text when wrapping is off, counts as one
                            // line; null cells keep 0.
                            lineCounts[row][col] = 1;
                        }

                    }
                }

                // A column shrinks only when every value in it fits on one line, so the counts
                // just stored stay valid; a fixed first column keeps its starting width.
                if (maxWidth > 0 && maxWidth < columnWidths[col]
                        && !(fixedFirstColumn && col == 0)) {
                    columnWidths[col] = maxWidth;
                }
                // Reset so each column is measured on its own.
                maxWidth = 0;
            }
            // A header no wider than defaultColumnWidth can widen its column to the header width,
            // while wider headers leave the column as it is. E.g. default 60, a column shrunk to
            // 30 and a header of 45 give 45.
            if (hasHeader && headers != null) {
                for (int col = 0; col < len; col++) {
                    value = headers[col];
                    if (value != null) {
                        if (this.headerFont == null) {
                            this.headerFont = AppConfig.getBigFont();
                        }
                        final int stringWidth = this.headerFont.stringWidth(value.toString());
                        if (stringWidth < defaultColumnWidth) {
                            columnWidths[col] = Math.max(stringWidth, columnWidths[col]);
                        } else if (stringWidth > columnWidths[col]
                                && stringWidth <= defaultColumnWidth) {
                            columnWidths[col] = stringWidth;
                        }
                    }
                }
            }
        }
    }

    
    /**
     * null becomes a single space, so the footer text is never null or empty.
     */
    public final void setFooter(String footerText) {
        this.footerText = footerText;
        if (this.footerText == null) {
            this.footerText = " ";
        }
    }

    public final void setPageMode(boolean pageMode) {
        this.pageMode = pageMode;
    }

    /**
     * Pages needed at visibleRows per page, rounded up; a single-column table counts wrapped lines
     * instead of rows. E.g. lines totalling 17 with 8 per page give 2 full pages and a remainder,
     * so 3. visibleRows is the divisor and must be nonzero.
     */
    public final int getPageCount() {
        int records = rowCount;
        if (columnCount == 1 && lineCounts != null) {
            records = 0;
            for (int i = 0; i < lineCounts.length; i++) {
                records += lineCounts[i][0];
            }
        }

        final int mod = records % visibleRows;
        int pages = records / visibleRows;
        if (mod != 0) {
            pages++;
        }
        return pages;
    }

    /**
     * Page holding the selection: the rows before it (or the wrapped lines, for a single column)
     * divided by visibleRows. E.g. 10 lines before the selection with 8 per page give page 1.
     * Returns 1 when visibleRows is 0.
     */
    private int getTopPage() {
        int visible = selectedRow;
        if (columnCount == 1 && lineCounts != null) {
            visible = 0;
            for (int i = 0; i < selectedRow; i++) {
                visible += lineCounts[i][0];
            }
        }

        if (visibleRows == 0) {
            return 1;
        }

        return visible / visibleRows;
    }

    /**
     * Turns wrapping off whatever the argument; the next updateLayout counts every cell as one
     * line.
     */
    public final void disableWrap(boolean wrapText) {
        this.wrapText = false;
    }

    /**
     * Clears the area below the top spacing to black and lets the title bar draw within the
     * control bounds.
     */
    public final void paintTitle(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(left, top + AppConfig.getSpaceHeight(), right, bottom);
        titleBar.paintComponent(g, null, AppConfig.layout, left, top + AppConfig.getSpaceHeight(), right, bottom, false);
    }

    /**
     * Draws the icon grid or the list under the lock, then the footer outside it. Grid cells are
     * laid out row by row from the current page, while in list mode a set title replaces the rows
     * entirely.
     */
    public synchronized void paint(Graphics g) {
        synchronized (this.lock) {
            if (gridMode) {
                //draw grid background
                g.setFont(AppConfig.getBigFont());
                // 绘制背景图片
                if (showBackground) {
                    if (backgroundImage == null) {
                        backgroundImage = ResourceLoader.loadImage(
                                "/background.png");
                    }
                    // With the image, the area below the top spacing is filled light grey and the
                    // image is centred in the control.
                    if (backgroundImage != null) {
                        g.setColor(0xD4D4D4);
                        g.fillRect(0, top + AppConfig.getSpaceHeight(), right, AppConfig.screenHeight - AppConfig.getSpaceHeight());
                        g.drawImage(backgroundImage, left + width() / 2, top + height() / 2, Graphics.HCENTER | Graphics.VCENTER);
                    } else {
                        // 图片未加载成功，使用纯色背景
                        g.setColor(0xFFFFFF);
                        g.fillRect(0, top + AppConfig.getSpaceHeight(), right, AppConfig.screenHeight - AppConfig.getSpaceHeight());
                    }
                } else {
                    // 设置背景颜色为白色
                    g.setColor(0xFFFFFF);
                    g.fillRect(0, top + AppConfig.getSpaceHeight(), right, AppConfig.screenHeight - AppConfig.getSpaceHeight()); // 填充背景
                }
                //draw other elements

                int x = left;
                int y = top + AppConfig.getSpaceHeight();
                layoutDone = false;
                try {
                    g.setColor(0x000000);

                    String text;
                    Image image;
                    // The icon for id -1 stands in for any icon that is not available yet.
                    Image icon = BaseScreen.getIcon(-1);
                    final int FONT_HEIGHT = AppConfig.fontHeight;
                    final Font oldFont = g.getFont();
                    g.setFont(AppConfig.getSmallFont());
                    // Starts at the first icon of the current page's top row: currentPage counts
                    // grid rows scrolled, so with 3 columns a currentPage of 2 starts at index 6.
                    for (int i = currentPage * pageColumns; i < this.iconIds.length; i++) {
                        image = BaseScreen.getIcon(this.iconIds[i]);
                        if (image == null) {
                            image = icon;
                        }
                        // Cells share the control width, less the scroller when there are more
                        // icons than one page holds. The first centre is half a cell in, and y is
                        // raised by half a font height so icon and caption are centred together.
                        // E.g. width 240 with 3 columns gives cellWidth 80 and a first x of left +
                        // 40.
                        if (!layoutDone) {
                            final int rightv = this.iconIds != null && this.iconIds.length > pageRows * pageColumns
                                    ?  right - AppConfig.layout.getScrollerWidth() :  right;
                            cellWidth = (rightv - x) / pageColumns;
                            cellStepY = (bottom - y) / pageRows;
                            imageHeight = image.getHeight();
                            x = left + cellWidth / 2;
                            y = top + cellStepY / 2 + AppConfig.getSpaceHeight() + 1 - FONT_HEIGHT / 2;
                            layoutDone = true;
                        }
                        // The caption comes from column 0 of the matching row, so values needs a
                        // row for every icon drawn.
                        text = values[i][0];
                        int lastSelect;
                        if (BaseScreen.rememberSelection) {
                            lastSelect = lastSelected;
                        } else {
                            lastSelect = selectedRow;
                        }
                        // The selected cell gets a rounded border and a filled inner shape, 8
                        // pixels wider than the wider of caption and icon, and its caption is
                        // drawn in white.
                        if (i == lastSelect) {
                            int selectWidth = Math.max(
                                    g.getFont().stringWidth(text),
                                    image.getWidth()) + 8;
                            g.setColor(AppConfig.layout.getListImgFcBorderColor());
                            g.fillRoundRect(x - selectWidth / 2, y - image.getHeight() / 2 - 4, selectWidth, image.getHeight() + FONT_HEIGHT + 8, 8, 8);
                            g.setColor(AppConfig.layout.getListImgFcColor());
                            g.fillRoundRect(x - selectWidth / 2 + 1, y - image.getHeight() / 2 - 4 + 1, selectWidth - 2, image.getHeight() + FONT_HEIGHT + 8 - 2, 8, 8);
                            g.setColor(0xffffff);
                            g.drawString(text, x, y + imageHeight / 2, Graphics.TOP | Graphics.HCENTER);
                        } else {
                            g.setColor(0x000000);
                            g.drawString(text, x, y + imageHeight / 2, Graphics.TOP | Graphics.HCENTER);
                        }
                        g.drawImage(image, x, y, Graphics.HCENTER | Graphics.VCENTER);
                        g.setFont(oldFont);
                        // Steps to the next cell; once the centre passes half a cell from the
                        // right edge it wraps to the next row, and drawing stops when that row's
                        // centre would lie below the last half cell.
                        x += cellWidth;
                        if (x > right - cellWidth / 2) {
                            y += cellStepY;
                            x = left + cellWidth / 2;
                            if (y > bottom - cellStepY / 2) {
                                break;
                            }
                        }
                    }
                    if (scrollBar != null && scrollBarVisible) {
                        scrollBar.paint(g);
                    }
                } catch (Exception ex) {
                    // Painting errors are ignored.
                }

            } else {
                //draw list
                if (titleSet) {
                    paintTitle(g);
                } else {
                    // List rows stop short of the scroll-bar strip on the right.
                    paintRows(g, left, top, right - scrollBarWidth, bottom, true);
                }
            }
        }
        //draw footer
        BaseScreen.drawFooter(g, footerText);
    }

    /**
     * Draws the table into the given box: recomputes visibleRows, picks the first row and the
     * scrolling columns that fit, draws the header or a << / >> hint, then each visible row's
     * cells, recording its bounds. step moves through the phases and goes into the message built
     * when an exception ends the drawing.
     */
    public void paintRows(Graphics g, int xleft, int yleft, int xRight, int yBottom, boolean drawStatusBar) {
        int step = 0;
        try {
            //initialize graphics attributes
            int top = yleft;
            int bottom = yBottom;
            g.setFont(AppConfig.getBigFont());
            step = 1;
            //paint background
            int extra = 0;
            // When the command bar is hidden, the black fill is extended by the title-bar height.
            boolean hidden = !HexinMidlet.GetUI().getCommandBar().isVisible();
            extra = (hidden ? AppConfig.getTitleBarHeight() : 0);
            g.setColor(0x000000);
            g.fillRect(xleft, yleft, width(), height() + AppConfig.fontHeight + 1 + extra);
            // The current color, black, is kept and set back once the values are drawn.
            int bkColor = g.getColor();


            //initialize int values
            visibleRows = (yBottom - (drawStatusBar ? AppConfig.getSpaceHeight() : 0) - yleft) / (rowHeight + 1);
            if (hasHeader) {
                visibleRows--;
            }
            // Without data nothing more is drawn, but the background is already cleared and
            // visibleRows updated.
            if (rowCount == 0 || columnCount == 0) {
                return;
            }

            step = 4;
            //compute rows lines
            boolean multipleLines = computeRowLines(0, 1);
            // With a footer, the rows start below the top spacing.
            if (drawStatusBar && footerText != null && footerText.length() != 0) {
                top = yleft + AppConfig.getSpaceHeight();
                bottom = yBottom - AppConfig.getSpaceHeight();
            }

            //get initial row
            final int paintedCols = 0;
            final int LN_SPACE = 2 * cellPadding;
            final int workingWidth = width();
            int gap;
            int rowY;
            int rowX;

            //compute columns to display
            step = 23;
            final int firstRow = adjustTopRow();

            // A fixed column 0 is drawn separately, so the scrolling range must start at column 1.
            if (fixedFirstColumn && firstColumn == 0) {
                firstColumn++;
            }
            final int firstCol = firstColumn;
            int lastCol = firstCol;
            {
                // If first column is fixed, then take the width into account since it will not move.
                int tmpWidth = fixedFirstColumn ? paintedCols + columnWidths[0] + LN_SPACE : paintedCols;
                // Determine the columns to be displayed.
                for (int i = firstCol; i < columnCount; i++) {
                    if ((fixedFirstColumn && i == 0)) {
                        // Skip first column
                        continue;
                    }
                    // Columns are added while the running width, fixed column included, still
                    // leaves room for the next one; with wrapping off every remaining column is
                    // taken. E.g. width 240, spacing 10, columns of 60: widths 0, 70 and 140 pass,
                    // then 210 > 180 stops, so 3 columns.
                    if (tmpWidth > workingWidth - columnWidths[i] && wrapText) {
                        break;
                    }
                    tmpWidth += columnWidths[i] + LN_SPACE;
                    lastCol++;
                }
            }
            visibleColumns = lastCol - firstCol;
            final int TXT_WIDTH = 2; // Used to start the text after a border
            rowY = top + 1;
            rowX = xleft + TXT_WIDTH;

            step = 241;
            final int endRow = Math.min(rowCount, firstRow + visibleRows);
            final int endCol = Math.min(columnCount, firstCol + visibleColumns);
            // At most one page of rows and the columns found above are drawn; rowLines is
            // recomputed over those columns so that row heights match what is shown.
            multipleLines = computeRowLines(firstCol, endCol);

            step = 242;
            //display headers if are them and are supported
            if (hasHeader && headers != null) {
                //set header color
                g.setColor(255, 255, 255);
                // Display first if rows are fixed.
                for (int c = 0; c < endCol; c++) {
                    // The header loop walks every column up to endCol; columns left of firstCol
                    // are skipped unless it is the fixed one, which is drawn at the left margin.
                    String str = headers[c];
                    if (fixedFirstColumn && c == 0) {
                        g.drawString(str, rowX, rowY, Graphics.TOP | Graphics.LEFT);
                    } else {
                        if (c < firstCol) {
                            // Skip
                            continue;
                        }
                        if (c == 0) {
                            g.drawString(str, rowX, rowY, Graphics.TOP | Graphics.LEFT);
                        } else {
                            // A left arrow after the fixed column shows that columns are scrolled
                            // off to the left; firstCol above 1 means at least one is hidden.
                            if (c == firstCol && firstCol > 1) {
                                //draw the left arrow
                                int x1 = columnWidths[0] + 2;
                                int x2 = x1 + 5;
                                int x3 = x1 + 5;
                                int y1 = rowY + rowHeight / 2;
                                int y2 = y1 - 5;
                                int y3 = y1 + 5;
                                g.fillTriangle(x1, y1, x2, y2, x3, y3);
                            }
                            // A right arrow at the right edge marks columns beyond endCol.
                            if (c == endCol - 1 && endCol < columnCount) {
                                //draw the right arrow
                                int x1 = width() - scrollBarWidth - 2;
                                int x2 = x1 - 5;
                                int x3 = x1 - 5;
                                int y1 = rowY + rowHeight / 2;
                                int y2 = y1 - 5;
                                int y3 = y1 + 5;
                                g.fillTriangle(x1, y1, x2, y2, x3, y3);
                            }

                            // The last visible header is right-aligned at the edge; when it is the
                            // scrollDirection column it moves further left to make room for the
                            // direction indicator, a triangle and a small square.
                            if (c == endCol - 1) {
                                int startX = width() - scrollBarWidth - 2;
                                if (c == Math.abs(scrollDirection) - 1) {
                                    startX -= 12;

                                    // Draw scrolling indicator.
                                    int x1 = startX;
                                    int x2 = startX + 5;
                                    int x3 = startX - 5;
                                    int bias = 1;
                                    if (scrollDirection < 0) {
                                        bias = -1;
                                    }
                                    // A positive direction points the triangle up from near the
                                    // top of the header row, a negative one points it down from
                                    // near its bottom.
                                    int y1 = rowY + (bias < 0 ? rowHeight - 3 : 3);
                                    int y2 = y1 + (5 * bias);
                                    int y3 = y1 + (5 * bias);
                                    g.fillTriangle(x1, y1, x2, y2, x3, y3);
                                    g.fillRect(x1 - 2, (bias < 0 ? y2 - 4 : y2), 4, 4);
                                    g.drawString(str, width() - scrollBarWidth - 4 - 15, rowY, Graphics.TOP | Graphics.RIGHT);
                                } else {
                                    g.drawString(str, width() - scrollBarWidth - 4 - 8, rowY, Graphics.TOP | Graphics.RIGHT);
                                }
                            } else {
                                // Other headers are centred in their column widened by a share of
                                // the leftover width, where j ends at endCol, so the leftover is
                                // divided by endCol.
                                int tWidth = 0;
                                int j;
                                for (j = c; j < endCol; j++) {
                                    tWidth = tWidth + columnWidths[c];
                                }
                                gap = (width() - scrollBarWidth - rowX - tWidth) / j;

                                // Check if the use scroll to next row columns.
                                if (c == Math.abs(scrollDirection) - 1) {
                                    int x1 = rowX + columnWidths[c];
                                    int x2 = x1 + 5;
                                    int x3 = x1 - 5;
                                    int bias = 1;
                                    if (scrollDirection < 0) {
                                        bias = -1;
                                    }
                                    int y1 = rowY + (bias < 0 ? rowHeight - 3 : 3);
                                    int y2 = y1 + (5 * bias);
                                    int y3 = y1 + (5 * bias);
                                    g.fillTriangle(x1, y1, x2, y2, x3, y3);
                                    g.fillRect(x1 - 2, (bias < 0 ? y2 - 4 : y2), 4, 4);
                                    g.drawString(str, x1 - g.getFont().stringWidth(str) - 8, rowY, Graphics.TOP | Graphics.LEFT);
                                } else {
                                    g.drawString(str, rowX + (columnWidths[c] + gap) / 2, rowY, Graphics.TOP | Graphics.HCENTER);
                                }
                            }
                        }
                    }
                    // Advances by the column width plus the padding gap, and stops once past the
                    // usable width.
                    rowX = rowX + columnWidths[c] + LN_SPACE;
                    if (rowX > width() - scrollBarWidth) {
                        break;
                    }
                }//end for each col
                // The header row is one font height tall, followed by a red line and 2 more
                // pixels.
                rowY = rowY + g.getFont().getHeight();

                //draw a red line separating the header
                g.setColor(0xFF0000);
                g.drawLine(0, rowY, width(), rowY);

                //add 2 extra pixels separation between the header and the body
                rowY += 2;
            } else {
                // Without headers, a three-column table shows << or >> above the rows on the right
                // when columns are hidden on that side; >> wins when both apply.
                String scrolls = null;
                if ((columnCount == 3) && ((firstCol > 1) || (endCol <= 2))) {
                    if (firstCol > 1) {
                        scrolls = "<<";
                    }
                    if (endCol <= 2) {
                        scrolls = ">>";
                    }
                    if (scrolls != null) {
                        BaseScreen.drawFooter(g, footerText);
                        g.setColor(0xFFFFFF);
                        g.drawString(scrolls, xRight - 2, top - 1, Graphics.BOTTOM | Graphics.RIGHT);
                    }
                }
            }
            // BEGIN Display values

            //store the boundaries of the all visible rows. Used for paint keys
            step = 243;
            // The bounds list is emptied here so it holds only the rows of this paint.
            rowBounds.removeAllElements();
            final int FONT_HEIGHT = g.getFont().getHeight();
            for (int r = firstRow; r < endRow; r++) {
                //compute values
                int[] currentBounds = new int[2];
                int h = FONT_HEIGHT;
                int finalHPadding = 0;
                // A multi-line row is shortened by (rowHeight - font height) for each extra line,
                // since wrapped lines are a font height apart. E.g. row height 20, font 16, 3
                // lines: a highlight of 3 * 21 - 8 = 55 pixels.
                if (rowLines[r] > 1) {
                    finalHPadding = (rowHeight - h) * (rowLines[r] - 1);
                }
                rowX = xleft + TXT_WIDTH;

                // One pixel separates each row, and the row's top bound is taken after it.
                rowY++;
                currentBounds[0] = rowY;

                //paint selected row background
                if (r == selectedRow && !pageMode) {
                    g.setColor(AppConfig.layout.getListTxtFcColor());
                    g.fillRect(rowX, rowY, xRight - TXT_WIDTH, ((rowHeight + 1) * rowLines[r]) - finalHPadding);
                }

                for (int col = 0; col < endCol; col++) {
                    String value = values[r][col];

                    // The cell's entry in colors sets the color of its text.
                    g.setColor(colors[r][col]);

                    // Cells are placed like the headers: the fixed column and column 0 at the
                    // left, the last visible column right-aligned at xRight, and the rest centred
                    // with the shared gap.
                    if (fixedFirstColumn && col == 0) {
                        paintCell(g, value, rowX, rowY, columnWidths[col], rowLines[r], yBottom, Graphics.TOP | Graphics.LEFT, wrapText);
                    } else if (col < firstCol) {
                        // Skip
                        continue;
                    } else if (col == 0) {
                        paintCell(g, value, rowX, rowY, columnWidths[col], rowLines[r], yBottom, Graphics.TOP | Graphics.LEFT, wrapText);
                    } else if (col == endCol - 1) {
                        paintCell(g, value, xRight - TXT_WIDTH - 2, rowY, columnWidths[col], rowLines[r], yBottom, Graphics.TOP | Graphics.RIGHT, wrapText);
                    } else {
                        int tWidth = 0;
                        int j;
                        for (j = col; j < endCol; j++) {
                            tWidth = tWidth + columnWidths[col];
                        }
                        gap = (xRight - rowX - tWidth) / j;
                        paintCell(g, value, rowX + ((columnWidths[col] + gap) / 2), rowY, columnWidths[col], rowLines[r], yBottom, Graphics.TOP | Graphics.HCENTER, wrapText);
                    }

                    rowX = rowX + columnWidths[col] + LN_SPACE;
                    if (rowX > xRight) {
                        break;
                    }
                }//end for each col

                //add last row bounds
                step = 10;
                // If another row would not fit above top + bottom, this row's bound is closed at
                // that limit and no more rows are drawn.
                if (rowY + rowHeight + rowHeight > top + bottom) {
                    currentBounds[1] = top + bottom;
                    rowBounds.addElement(currentBounds);
                    break;
                }

                // Advances by the row's lines times rowHeight, less the padding worked out above.
                rowY = rowY + (rowHeight * rowLines[r]) - finalHPadding;
                // Set the bound for the current row
                currentBounds[1] = rowY;
                rowBounds.addElement(currentBounds);
            }

            // Restore the default background
            g.setColor(bkColor);
            // END Display values

            //paint scroll bar
            if (scrollBar != null && scrollBarVisible) {
                scrollBar.paint(g);
            }

        } catch (Exception ex) {
            String msg = "ListCtrl-" + step + ";" + ex.toString();
        }
    }

    /**
     * Draws one cell's text from y down, with null shown as "--". Wrapped text is split by the
     * same per-character rule as updateLayout, each line a font height below the last, and a line
     * is drawn only while it ends above limitY. The text is centred vertically in rowHeight by
     * half the difference from the font height.
     */
    private void paintCell(Graphics g, String value, int x, int y, int width, int lines, int limitY, int alignment, boolean wordWrap) {
        if (value == null) {
            value = "--";
        }

        Font theFont = g.getFont();
        int FONT_HEIGHT = theFont.getHeight();
        // Counter to display the correct coordinates
        String[] displayString = new String[lines];
        StringBuffer buff = new StringBuffer("");
        String str = "";
        int auxiliaryVerticalSpacing = (rowHeight - FONT_HEIGHT) / 2;
        // Splitting happens only when the row has more than one line and the text is wider than
        // the cell.
        if (wordWrap && lines > 1 && theFont.stringWidth(value) > width) {
            int tmpWidth = 0;
            int c = 0;
            for (int i = 0; i < value.length(); i++) {
                tmpWidth = theFont.stringWidth(value.charAt(i) + buff.toString());
                if (tmpWidth <= width) {
                    buff.append(value.charAt(i));
                } else {
                    displayString[c] = buff.toString();
                    buff.delete(0, buff.length());
                    buff.append(value.charAt(i));
                    //draw the column
                    if (y + FONT_HEIGHT <= limitY) {
                        g.drawString(displayString[c], x, y + auxiliaryVerticalSpacing, alignment);
                    }
                    c++;
                    y += theFont.getHeight();
                }
            }
            str = buff.toString();
            if (y + FONT_HEIGHT <= limitY) {
                g.drawString(str, x, y + auxiliaryVerticalSpacing, alignment);
            }
        } else {
            if (y + FONT_HEIGHT <= limitY) {
                g.drawString(value, x, y + auxiliaryVerticalSpacing, alignment);
            }
        }

    }

    /**
     * Brings topRow up to a selection above it, by one row or by a page in pageMode, never below
     * 0; otherwise it clamps selectedRow to the last row and leaves topRow alone. It moves one
     * step per call, so a selection far above the top is reached over several paints.
     */
    private int adjustTopRow() {
        try {
            if (selectedRow < topRow) {
                if (pageMode) {
                    topRow = topRow - visibleRows;
                } else {
                    topRow--;
                }
                if (topRow < 0) {
                    topRow = 0;
                }
                return topRow;
            }
            if (values != null && selectedRow >= values.length) {
                selectedRow = values.length - 1;
            }
        } catch (Exception ex) {
            String msg = "ListCtrlGF-" + 0;
            HexinMidlet.GetUI().reportError(msg, ex.toString());
        }
        return topRow;
    }

    /**
     * -1 means the table is empty.
     */
    public int getSelectedIndex() {
        if (rowCount > 0) {
            return selectedRow;
        } else {
            return -1;
        }
    }

    /**
     * In grid mode true when there are more icons than one page holds. In list mode true while the
     * up or down key is held, or while there is a page above or below the selection's page; false
     * when the application UI is absent.
     */
    public final boolean canScroll() {
        if (gridMode) {
            if (rowCount > pageSize) {
                return true;
            }
        } else {
            boolean up = (HexinMidlet.GetUI() != null) && (HexinMidlet.GetUI().isUpKeyDown() || getTopPage() > 0);
            if (up || ((HexinMidlet.GetUI() != null) && (HexinMidlet.GetUI().isDownKeyDown() || ((getTopPage() + 1 < getPageCount() && getTopPage() >= 0))))) {
                return true;
            }
        }

        return false;
    }

    /**
     * With rows above the top, walks up from the selection summing row lines until they exceed
     * visibleRows, and that row becomes both selection and top. E.g. 5 visible, selection 8,
     * 2-line rows: sums 2, 4, 6 stop at row 6. At the top it asks the application UI for the
     * previous page instead.
     */
    protected void pageUp() {
        if (topRow > 0) {
            int sum = 0;
            if (rowLines != null) {
                for (int i = this.selectedRow; i >= 0; i--) {
                    sum = sum + rowLines[i];
                    if (sum > visibleRows) {
                        this.selectedRow = i;
                        break;
                    } else {
                        this.selectedRow = i;
                    }
                }
            }
            topRow = selectedRow;
            if (topRow < 0) {
                topRow = 0;
            }
            if (selectedRow < 0) {
                selectedRow = 0;
            }
        } else {
            HexinMidlet.GetUI().requestPreviousPage();
        }

        savedSelected = selectedRow;
    }

    /**
     * Sums row lines from topRow to find the first row that does not fit, which becomes the new
     * top and selection. If the rows from there to the end fill less than a page, it backs up to
     * the start of the last full page. E.g. 7 one-line rows, 5 visible, top 0: row 5 does not fit,
     * only 2 rows follow, so the walk back settles on row 2, showing rows 2 to 6.
     */
    protected void pageDown() {
        int sum = 0;
        int selectRow = selectedRow;
        if (rowLines != null) {
            for (int r = this.topRow; r < rowCount; r++) {
                sum = sum + rowLines[r];
                if (sum > visibleRows) {
                    selectRow = r;
                    break;
                } else {
                    selectRow = r + 1;
                }
            }
            if (selectRow <= rowCount - 1) {
                int aux_sum = 0;
                for (int r = selectRow; r < rowCount; r++) {
                    aux_sum = aux_sum + rowLines[r];
                }
                if (aux_sum < visibleRows) {
                    int tail_sum = 0;
                    for (int r = rowCount - 1; r > 0; r--) {
                        tail_sum = tail_sum + rowLines[r];
                        if (tail_sum > visibleRows) {
                            selectRow = r + 1;
                            break;
                        } else {
                            selectRow = r;
                        }
                    }
                }
            }
        }
        // Reaching rowCount means no further row remains here; the selection stays put unless the
        // application UI supplies a next page, which resets selection and top to 0.
        if (selectRow >= rowCount) {
            selectRow = selectedRow;
            if (HexinMidlet.GetUI().requestNextPage()) {
                selectRow = 0;
                topRow = 0;
            }
        } else {
            topRow = selectRow;
            savedSelected = selectRow;
        }
        this.selectedRow = selectRow;
    }

    /**
     * the method just count the currentPage
     *
     * @return the number of page we get
     */
    private int computePage() {
        // Returns how many grid rows to scroll so the selection's row is on screen: its 1-based
        // row number less pageRows, never below 0. E.g. 3 columns, 3 rows, selectedRow 10: 11 / 3
        // = 3, plus 1 for the remainder, makes row 4, so 1.
        final int i = ((selectedRow + 1) % pageColumns != 0) ? 1 : 0;
        int result = ((selectedRow + 1) / pageColumns) + i - pageRows;

        result = (result < 0) ? 0 : result;

        return result;
    }

    /**
     * Grid key handling: up and down move by a column count, left and right by one cell, and OK
     * opens the selection. Handled moves update savedSelected, the shared lastSelected when
     * remembered, and request a repaint; moves that would leave the range return true with no
     * change, and unknown keys return false.
     */
    protected final boolean handlePageKey(int keyCode) {
        // With remembered selection, the shared index takes the place of this instance's.
        if (BaseScreen.rememberSelection) {
            this.selectedRow = lastSelected;
        }

        if (keyCode == AppConfig.keyUp) {
            final int totalProduct = rowCount;
            // Up from the top row wraps: a top-row cell other than 0 jumps a page of cells ahead
            // less one, then steps up a row. E.g. 3x3 with selectedRow 2 gives 2 + 9 - 1 = 10,
            // then 7; the loop keeps stepping up while the index is past rowCount.
            if (selectedRow < pageColumns) {
                if (selectedRow == 0) {
                    return true;
                }
                selectedRow = selectedRow + (pageColumns * pageRows) - 1;
            }
            if (selectedRow < pageColumns) {
                return true;
            }
            do {
                selectedRow = selectedRow - pageColumns;
            } while (selectedRow > totalProduct);
            currentPage = computePage();
            if (scrollBar != null && scrollBarVisible) {
                // The bar range is given in grid rows: the current row offset, the total icon rows
                // and the rows per page.
                scrollBar.adjustRange(currentPage, pageCount, pageRows);
            }
        } else if (keyCode == AppConfig.keyDown) {
            final int totalProduct = rowCount;
            // Down from the last cell does nothing; a move past the end wraps to the top row at
            // the column remainder plus one, with 3 mapped to 0. E.g. 3 columns, 8 icons,
            // selectedRow 6: 9 is past the end, so 9 % 3 + 1 = 1.
            if (selectedRow == totalProduct - 1) {
                return true;
            }
            selectedRow = selectedRow + pageColumns;

            if (selectedRow >= totalProduct) {
                selectedRow = selectedRow % pageColumns + 1;
                if (selectedRow == 3) {
                    selectedRow = 0;
                }
            }
            currentPage = computePage();
            if (scrollBar != null && scrollBarVisible) {
                scrollBar.adjustRange(currentPage, pageCount, pageRows);
            }
        } else if (keyCode == AppConfig.keyLeft) {
            if (selectedRow <= 0) {
                return true;
            }
            selectedRow = selectedRow - 1;
            currentPage = computePage();
        } else if (keyCode == AppConfig.keyRight) {
            if (selectedRow >= rowCount - 1) {
                return true;
            }
            selectedRow = selectedRow + 1;
            currentPage = computePage();
        } else if (keyCode == AppConfig.keyOk) {
            if (this.selectedRow >= 0 && selectedRow < rowCount) {

                // The selected index is passed on as a short.
                HexinMidlet.GetUI().onItemSelected((short) selectedRow);
            }
        } else {
            return false;
        }
        savedSelected = selectedRow;
        if (BaseScreen.rememberSelection) {
            lastSelected = selectedRow;
        }
        HexinMidlet.GetUI().repaint();

        return true;
    }

    /**
     * Presses go to the superclass; this control acts on key release.
     */
    public boolean onKeyPressed(int keyCode) {
        return super.onKeyPressed(keyCode);
    }

    /**
     * List key handling on release: up and down move one row (or a page in pageMode), left and
     * right scroll columns when the first column is fixed, the page keys page, digits pick rows
     * when numericSelect is on, and OK opens the selection. Unhandled keys return false, and any
     * handled key stores selectedRow in savedSelected.
     */
    public boolean onKeyReleased(int keyCode) {
        int sum;
        if (gridMode) {
            return handlePageKey(keyCode);
        } else {
            if (keyCode == AppConfig.keyUp) {
                if (pageMode) {
                    pageUp();
                } else if (selectedRow > 0) {
                    selectedRow--;
                    if (topRow > selectedRow) {
                        topRow = selectedRow;
                    }
                } else {
                    // At row 0 with no previous page, the selection wraps to the last row and
                    // topRow moves to the start of the final screenful in row lines. E.g. 10
                    // one-line rows with 8 visible: summing from the end passes 8 at row 1, so
                    // topRow becomes 2.
                    if (!HexinMidlet.GetUI().requestPreviousPage()) {
                        int dif = 0;
                        for (int i = rowCount - 1; i >= 0; i--) {
                            dif = dif + rowLines[i];
                            if (dif > visibleRows) {
                                topRow = i + 1;
                                break;
                            }
                        }
                        selectedRow = rowCount - 1;
                    }
                }
                // The bar range is set in wrapped lines so it agrees with setData.
                if (scrollBar != null && scrollBarVisible) {
                    scrollBar.adjustRange(topRow, rowCount, visibleRows);
                    scrollBar.adjustRange(sumLinesBefore(0, topRow, 0), sumLinesBefore(0, rowCount, 0), visibleRows);
                }
                HexinMidlet.GetUI().repaint();
            } else if (keyCode == AppConfig.keyDown) {
                if (pageMode) {
                    pageDown();
                } else {
                    sum = 0;
                    // Moving down sums lines from topRow through the new selection; once they
                    // exceed visibleRows, topRow moves to the earliest row from which the
                    // selection still fits. E.g. 8 visible one-line rows, top 0, selection moving
                    // to 8: the sum reaches 9, rows 8 down to 1 fit, so topRow becomes 1.
                    if (selectedRow < rowCount - 1) {
                        selectedRow++;
                        int i = topRow;
                        for (; i <= selectedRow; i++) {
                            sum = sum + rowLines[i];

                            if (sum > visibleRows) {
                                int oldTopRow = topRow;
                                topRow = selectedRow;
                                int y = 0;
                                for (int r = selectedRow; r >= oldTopRow; r--) {
                                    y = y + rowLines[r];

                                    if (y <= visibleRows) {
                                        topRow = r;
                                    }
                                }
                                break;
                            }
                        }
                    } else {
                        // On the last row the next page is requested and the selection goes back
                        // to the top, whatever the request returns.
                        HexinMidlet.GetUI().requestNextPage();
                        selectedRow = 0;
                        topRow = 0;
                    }
                }
                if (scrollBar != null && scrollBarVisible) {
                    scrollBar.adjustRange(topRow, rowCount, visibleRows);
                    scrollBar.adjustRange(sumLinesBefore(0, topRow, 0), sumLinesBefore(0, rowCount, 0), visibleRows);
                }
                HexinMidlet.GetUI().repaint();
            } else if (keyCode == AppConfig.keyOk) {
                if (selectedRow < rowCount) {
                    HexinMidlet.GetUI().onItemSelected((short) selectedRow);
                }
            } else if (keyCode == AppConfig.keyLeft) {
                // Column scrolling applies only with a fixed first column; left stops at 1 so
                // column 0 is not repeated, and right stops once the last column is visible.
                if (firstColumn > 1 && fixedFirstColumn) {
                    firstColumn--;
                }
                HexinMidlet.GetUI().repaint();
            } else if (keyCode == AppConfig.keyRight) {
                if (firstColumn < columnCount - 1
                        && fixedFirstColumn && firstColumn + visibleColumns < columnCount) {
                    firstColumn++;
                }
                HexinMidlet.GetUI().repaint();
            } else if (keyCode == AppConfig.keyPageDown) {
                pageDown();
                HexinMidlet.GetUI().repaint();
            } else if (keyCode == AppConfig.keyPageUp) {
                pageUp();
                HexinMidlet.GetUI().repaint();
            } else if (keyCode > Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) {
                final int val = keyCode - Canvas.KEY_NUM0;
                final int index = val - 1;
                if (numericSelect && index < rowCount) {
                    selectedRow = index;
                    HexinMidlet.GetUI().onItemSelected((short) selectedRow);
                }
            } else {
                return false;
            }
            // Last selected.
        }
        savedSelected = selectedRow;
        return true;
    }

    public final int getRowCount() {
        return rowCount;
    }

    public final int getTopRow() {
        return topRow;
    }

    /**
     * Makes row the top only if at least a page of rows (or of wrapped lines, for a single column)
     * follows it, or if row is 0. E.g. 20 rows with 8 visible: row 12 leaves 8 and is accepted,
     * row 13 leaves 7 and is ignored. The selection is not changed.
     */
    public final void scrollToRow(int row) {
        if (row >= 0 && row <= rowCount) {
            int count = 0;
            if (columnCount == 1 && lineCounts != null) {
                for (int i = row; i < lineCounts.length; i++) {
                    count += lineCounts[i][0];
                }
            } else {
                count = rowCount - row;
            }
            if (count >= visibleRows
                    || (count < visibleRows && row == 0)) {
                topRow = row;
            }
        }
    }

    /**
     * Drops all data, so the next paintRows draws only the background; rowLines, lineCounts and
     * columnWidths keep their old arrays until the next updateLayout. resetSelected also puts the
     * selection and the top row back to 0.
     */
    public final synchronized void clear(boolean resetSelected) {
        if (resetSelected) {
            selectedRow = 0;
            if (columnCount < firstColumn && fixedFirstColumn) {
                if (firstColumn == 0) {
                    firstColumn = 0;
                }
            }
            topRow = 0;
        }
        values = null;
        colors = null;
        headers = null;
        rowCount = 0;
        columnCount = 0;
    }

    /**
     * Switches to grid mode whatever isEnable is, and asks parentPainter for icons not yet
     * available. It then picks the grid shape from the rows or columns that fit, resets the
     * selection and page, and sets up a scroll bar when the icons exceed one page. iconIds must be
     * non-empty with its first icon loaded, since that icon's size is read directly.
     */
    protected final void enableGrid(boolean isEnable, BaseScreen parentPainter) {
        gridMode = true;
        if (this.iconIds != null && this.iconIds.length > 0) {

            IntStack missingIcons = new IntStack();
            for (int i = 0; i < this.iconIds.length; i++) {
                Image image = BaseScreen.getIcon(this.iconIds[i]);
                if (image == null) {
                    missingIcons.push(this.iconIds[i]);
                }
            }
            if (missingIcons.size() > 0) {
                parentPainter.requestIcons(missingIcons);
            }
        }
        int iconSize = 0;
        if (this.iconIds != null && this.iconIds.length > 0) {
            iconSize = this.iconIds.length;
        }

        //get image height and width
        int iconWidth = BaseScreen.getIcon(this.iconIds[0]).getWidth();
        int iconHeight = BaseScreen.getIcon(this.iconIds[0]).getHeight();
        int FONT_HEIGHT = AppConfig.fontHeight;
//      计算格子行列数
        int cellHeight = iconHeight + FONT_HEIGHT;

        // Up to 4 icons use 2x2; more than 9 use 4 rows of 3 in portrait (3 rows of 4 in
        // landscape) when space allows; with fewer than 3 rows (or columns) fitting, that count
        // becomes the row count with 3 columns; otherwise 3x3. E.g. portrait, 12 icons, 5 fitting
        // rows: 4 rows of 3.
        if (AppConfig.screenWidth < AppConfig.screenHeight) {//竖屏
        	int rows = (bottom - top - AppConfig.getSpaceHeight() - 1) / (cellHeight);
            if (iconSize <= 4) {
                pageRows = 2;
                pageColumns = 2;
            } else if (iconSize > 9 && rows >= 4) {
                pageRows = 4;
                pageColumns = 3;
            } else if (rows < 3){
            	pageRows = rows;
            	pageColumns = 3;
            }else {
                pageRows = 3;
                pageColumns = 3;
            }
        } else {
            int columns = (right - left) / iconWidth;
            if (iconSize <= 4) {
                pageRows = 2;
                pageColumns = 2;
            } else if (iconSize > 9 && columns >= 4) {
                pageRows = 3;
                pageColumns = 4;
            } else if (columns < 3){
                pageRows = columns;
                pageColumns = 3;
            }else {
            	pageRows = 3;
            	pageColumns = 3;
            }
        }
        pageSize = pageRows * pageColumns;
        selectedRow = 0;
        pageStart = 0;
        pageEnd = 0;
        layoutDone = false;
        currentPage = 0;
        cellWidth = (right - left) / pageColumns;
        cellStepY = (bottom - top) / pageRows;
        // pageCount ends as the number of icon rows: pageRows, plus one for each further row of
        // pageColumns icons past the first page. E.g. 9 per page, 3 columns, 14 icons: 4 and then
        // 5, as t goes from 12 to 15.
        pageCount = pageRows;
        int t = pageSize;
        do {
            if (pageSize < iconSize) {
                pageCount++;
                t += pageColumns;
            }
        } while (t < iconSize);
        // The bar sits at the right edge below one font line and is 2 pixels wider than the
        // scroller, and the width reserved for it is the scroller width plus 5.
        if (this.iconIds != null && this.iconIds.length > pageRows * pageColumns) {
            if (scrollBar == null) {
                int[] sbBounds = {right - (AppConfig.layout.getScrollerWidth() + 2),  top + (FONT_HEIGHT + 1), AppConfig.layout.getScrollerWidth() + 2,  bottom -  top - 2 - (FONT_HEIGHT + 1)};
                scrollBar = new Scrollbar(sbBounds, pageCount, pageRows, false);
            } else {
                scrollBar.adjustRange(topRow, pageCount, pageRows);
            }
            scrollBarVisible = true;
            scrollBarWidth = AppConfig.layout.getScrollerWidth() + 5;
        } else {
            scrollBarVisible = false;
            scrollBarWidth = 0;
        }
    }
    /** For key repetition detection. */
    private static char lastKey = 0xFFFF;
    /**
     * Static copy of the last selection, shared by all instances; the key handlers update it and
     * checkKeyRepeat restores it.
     */
    protected static int savedSelected = 0;

    /**
     * On the same key as last time it restores the saved selection and returns true; a new key is
     * remembered and the saved selection reset to 0. Both fields are static, so the comparison
     * spans instances.
     */
    public final boolean checkKeyRepeat(char key) {
        if (key == lastKey) {
            selectedRow = savedSelected;
            return true;
        } else {
            lastKey = key;
            savedSelected = 0;
            return false;
        }
    }

    /**
     * Sets each row's line count to the most lines any cell in columns firstCol to lastCol - 1
     * needs, plus column 0 when it is fixed, and reports whether any row needs more than one line.
     * Without a fixed column the counts are only raised here, so paintRows' two calls combine
     * column 0 with the visible columns.
     */
    private boolean computeRowLines(int firstCol, int lastCol) {
        boolean multipleLines = false;
        if (rowLines != null && lineCounts != null) {
            for (int r = 0; r < rowCount; r++) {
                if (fixedFirstColumn) {
                    rowLines[r] = Math.max(lineCounts[r][0], 1);
                }
                for (int c = firstCol; c < lastCol; c++) {
                    rowLines[r] = Math.max(lineCounts[r][c], rowLines[r]);
                }

                if (rowLines[r] > 1) {
                    multipleLines = true;
                }
            }
        }
        return multipleLines;
    }

    public final boolean isAutoScroll() {
        return autoScroll;
    }

    /**
     * Stored only; isAutoScroll is its sole reader here.
     */
    public final void setAutoScroll(boolean autoScroll) {
        this.autoScroll = autoScroll;
    }

}
