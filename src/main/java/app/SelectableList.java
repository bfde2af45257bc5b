/*
 * Adds touch and gesture handling to a list control with two layouts. In grid mode a tap selects
 * the cell under it and scroll bar taps page; otherwise a tap selects the row found in rowBounds,
 * a tap on the header row scrolls the columns and scroll bar taps page. A press at most moves the
 * highlight, while a release also reports the index through handleKeyIndex. Outside grid mode
 * gestures 1 and 2 become Left and Right key releases, and 4 and 8 scroll or page depending on
 * whether the recorded gesture point lay on the scroll bar.
 */
package app;

public class SelectableList extends ListCtrl {
    /**
     * Whether the last recorded gesture point lay on the shown scroll bar; onGesture reads it to
     * pick direction and paging for gestures 4 and 8.
     */
    private boolean scrollBarTouched = false;
    /**
     * Reverses gestures 1 and 2 and makes them act in grid mode too.
     */
    protected boolean swapHorizontal = false;

    public SelectableList(int left, int top, int height, int width) {
        super(left, top, height, width);
        setCellPadding(5);
    }

    // grid mode: selects the cell under the pointer, or pages when the scroll bar is hit
    private boolean selectCell(int x, int y, boolean notify) {
        // Column and row from offsets to the grid's left edge and to the top below the spacing
        // band: left 0, 60-pixel cells and x 130 give column 2; top 0, spacing 20, step 50 and y
        // 125 give row 2.
        int column = (x - this.left) / this.cellWidth;
        int offsetY = (y - this.top) - AppConfig.getSpaceHeight();
        int row = offsetY / this.cellStepY;
        if (this.scrollBar != null && this.scrollBar.contains(x, y) && this.scrollBarVisible) {
            // hitTest 2 pages down and 1 pages up; any tap on the bar counts as handled.
            if (this.scrollBar.hitTest(x, y) == 2) {
                handlePageKey(AppConfig.keyDown);
            }
            if (this.scrollBar.hitTest(x, y) == 1) {
                handlePageKey(AppConfig.keyUp);
            }
            return true;
        } else if (column < 0 || row < 0 || column >= this.pageColumns || row >= this.pageRows || y < this.top + AppConfig.getSpaceHeight()) {
            return false;
        } else {
            // Row-major index: on page 0 with 4 columns, column 2 of row 2 is 10.
            this.selectedRow = (this.currentPage * this.pageColumns) + column + (this.pageColumns * row);
            this.savedSelected = this.selectedRow;
            HexinMidlet.GetUI().repaint();
            // serviceRepaints draws the new highlight before the UI is told of the choice.
            HexinMidlet.GetUI().serviceRepaints();
            if (notify) {
                HexinMidlet.GetUI().handleKeyIndex((short) this.selectedRow);
            }
            if (BaseScreen.rememberSelection) {
                this.lastSelected = this.selectedRow;
            }
            return true;
        }
    }

    private int rowAt(int y) {
        // Scans the recorded [top, bottom] spans from the last, bounds inclusive, so on a shared
        // edge the later row wins; the result is relative to topRow, -1 when none matches.
        for (int index = this.rowBounds.size() - 1; index >= 0; index--) {
            int[] bounds = (int[]) this.rowBounds.elementAt(index);
            if (y >= bounds[0] && y <= bounds[1]) {
                return index;
            }
        }
        return -1;
    }

    public boolean recordGesture(int x, int y) {
        if (this.gridMode) {
            // In grid mode a drag over the cells moves the selection without notifying the UI.
            if (getPageCount() > 1 && x >= this.right - AppConfig.getVisibleItemCount()) {
                this.scrollBarTouched = true;
            } else {
                selectCell(x, y, false);
            }
        } else {
            this.scrollBarTouched = false;
        }
        // scrollBarTouched ends up true only when the point is on the shown scroll bar.
        if (this.scrollBar == null || !this.scrollBarVisible || !this.scrollBar.contains(x, y)) {
            this.scrollBarTouched = false;
        } else {
            this.scrollBarTouched = true;
        }
        return super.recordGesture(x, y);
    }

    public boolean onPointerPressed(int x, int y) {
        // The base class sees the press first.
        super.onPointerPressed(x, y);
        if (this.gridMode) {
            return selectCell(x, y, false);
        }
        // Scroll bar presses are consumed; paging happens on release.
        if (this.scrollBar != null && this.scrollBarVisible && this.scrollBar.contains(x, y)) {
            return true;
        }
        int spaceHeight = AppConfig.getSpaceHeight();
        // Presses in the spacing band, in the header row or below the list are not handled.
        if (hasHeader()) {
            spaceHeight += this.rowHeight;
        }
        if (y <= spaceHeight || y >= this.bottom) {
            return false;
        }
        int row = rowAt(y);
        // A press between rows is still consumed.
        if (row < 0) {
            return true;
        }
        int index = this.topRow + row;
        // In page mode the selection moves only when the current node has flag 131072 set.
        if (!this.pageMode || (HexinMidlet.GetUI().getCurrentNode().flags & 131072) == 131072) {
            this.savedSelected = index;
            this.selectedRow = index;
            this.savedSelected = this.selectedRow;
            setSelected(this.selectedRow);
        }
        if (!this.pageMode || (HexinMidlet.GetUI().getCurrentNode().flags & 131072) != 131072) {
            HexinMidlet.GetUI().repaint();
            return true;
        }
        // With that flag in page mode, the list is repainted synchronously with pageMode off, then
        // the mode is restored.
        boolean pageMode = this.pageMode;
        this.pageMode = false;
        HexinMidlet.GetUI().repaint();
        HexinMidlet.GetUI().serviceRepaints();
        this.pageMode = pageMode;
        return true;
    }

    public boolean onPointerReleased(int x, int y) {
        super.onPointerReleased(x, y);
        if (this.gridMode) {
            return selectCell(x, y, true);
        }
        // Scroll bar taps page by hitTest result, then the bar's range is recomputed from line
        // counts up to topRow and up to rowCount.
        if (this.scrollBar != null && this.scrollBarVisible && this.scrollBar.contains(x, y)) {
            if (this.scrollBar.hitTest(x, y) == 2) {
                pageDown();
            }
            if (this.scrollBar.hitTest(x, y) == 1) {
                pageUp();
            }
            this.scrollBar.adjustRange(sumLinesBefore(0, this.topRow, 0), sumLinesBefore(0, this.rowCount, 0), this.visibleRows);
            HexinMidlet.GetUI().repaint();
            return true;
        }
        int contentTop = AppConfig.getSpaceHeight();
        int spaceHeight = contentTop;
        if (hasHeader()) {
            spaceHeight = contentTop + this.rowHeight;
            // a tap on the header scrolls the columns sideways
            if (y < spaceHeight && y > contentTop) {
                // With no column widths, or a window reaching past the last column, the tap is
                // consumed unchanged.
                int[] columnWidths = getColumnWidths();
                if (columnWidths == null) {
                    return true;
                }
                int lastColumn = (this.firstColumn + this.visibleColumns) - 1;
                if (lastColumn >= columnWidths.length) {
                    return true;
                }
                // Taps near the right edge scroll right, taps just past the fixed column scroll
                // left: widths 50, 60, 70, 80 with a fixed first column, firstColumn 1, three
                // visible columns and width 240 give right above x 170 and left between 50 and
                // 120.
                int fixedWidth = isFixedFirstColumn() ? columnWidths[0] : 0;
                int leftEdge = columnWidths[this.firstColumn] + fixedWidth + 10;
                if (x > width() - columnWidths[lastColumn] + 10) {
                    onKeyReleased(AppConfig.keyRight);
                } else if (x > fixedWidth && x < leftEdge) {
                    onKeyReleased(AppConfig.keyLeft);
                }
                return true;
            }
        }
        if (y <= spaceHeight || y >= this.bottom) {
            return false;
        }
        int row = rowAt(y);
        if (row < 0) {
            return true;
        }
        int index = this.topRow + row;
        // Selection follows the same page mode rule as the press, but setSelected and the repaint
        // run in every case.
        if (this.pageMode) {
            if ((HexinMidlet.GetUI().getCurrentNode().flags & 131072) == 131072) {
                this.savedSelected = index;
                this.selectedRow = index;
                this.savedSelected = this.selectedRow;
            }
        } else {
            this.savedSelected = index;
            this.selectedRow = index;
            this.savedSelected = this.selectedRow;
        }
        setSelected(this.selectedRow);
        HexinMidlet.GetUI().repaint();
        // Only rows holding data are reported to the UI.
        if (index < getRowCount()) {
            HexinMidlet.GetUI().handleKeyIndex((short) index);
        }
        return true;
    }

    protected void scroll(boolean forward) {
        // Moves one row and keeps the selection inside the window, pulling it to the new top row
        // or clamping it to topRow + visibleRows.
        if (forward) {
            scrollToRow(this.topRow + 1);
            if (this.selectedRow < this.topRow) {
                setSelected(this.topRow);
            }
        } else {
            scrollToRow(this.topRow - 1);
            if (this.selectedRow > this.topRow + this.visibleRows) {
                setSelected(this.topRow + this.visibleRows);
            }
        }
    }

    public void onGesture(int gesture) {
        switch (gesture) {
            case 1:
                if (this.swapHorizontal) {
                    onKeyReleased(AppConfig.keyRight);
                    return;
                } else if (this.gridMode) {
                    return;
                } else {
                    onKeyReleased(AppConfig.keyLeft);
                    return;
                }
            case 2:
                if (this.swapHorizontal) {
                    onKeyReleased(AppConfig.keyLeft);
                    return;
                } else if (this.gridMode) {
                    return;
                } else {
                    onKeyReleased(AppConfig.keyRight);
                    return;
                }
            case 4:
                // On the scroll bar gesture 4 moves forward, by a page in grid mode or while the
                // down key is held; on the list body it moves back, by a page while the up key is
                // held, and grid mode ignores it.
                if (this.scrollBarTouched) {
                    if (this.gridMode) {
                        handlePageKey(AppConfig.keyDown);
                    } else if (HexinMidlet.GetUI().isDownKeyDown()) {
                        pageDown();
                    } else {
                        scroll(true);
                    }
                } else if (this.gridMode) {
                    return;
                } else {
                    if (HexinMidlet.GetUI().isUpKeyDown()) {
                        pageUp();
                    } else {
                        scroll(false);
                    }
                }
                // Row mode keeps the scroll bar in step with the new top row.
                if (!this.gridMode && this.scrollBar != null && this.scrollBarVisible) {
                    this.scrollBar.adjustRange(sumLinesBefore(0, this.topRow, 0), sumLinesBefore(0, this.rowCount, 0), this.visibleRows);
                }
                HexinMidlet.GetUI().repaint();
                return;
            case 8:
                // Gesture 8 mirrors gesture 4 with the directions swapped.
                if (this.scrollBarTouched) {
                    if (this.gridMode) {
                        handlePageKey(AppConfig.keyUp);
                    } else if (HexinMidlet.GetUI().isUpKeyDown()) {
                        pageUp();
                    } else {
                        scroll(false);
                    }
                } else if (this.gridMode) {
                    return;
                } else {
                    if (HexinMidlet.GetUI().isDownKeyDown()) {
                        pageDown();
                    } else {
                        scroll(true);
                    }
                }
                if (!this.gridMode && this.scrollBar != null && this.scrollBarVisible) {
                    this.scrollBar.adjustRange(sumLinesBefore(0, this.topRow, 0), sumLinesBefore(0, this.rowCount, 0), this.visibleRows);
                }
                HexinMidlet.GetUI().repaint();
                return;
            default:
                return;
        }
    }
}
