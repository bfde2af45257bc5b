/*
 * Table screen that shows a ListCursor grid fed by a DataModel inside a ScrollPanel. It adds a
 * vertical page bar at the right and a horizontal side bar at the bottom when the grid is wider
 * than the space. setData loads the values and clamps the selection, and computePages works out
 * rows per page, page count and current page. Both then call updateLayout, which sizes the bars
 * and shrinks the list and panel to leave room for them. Whether the UI reports an up or down key
 * held decides if the page bar counts pages or rows. Pointer events go to a bar first, then to the
 * panel in panel-local coordinates, otherwise to the superclass.
 */
package unnamed;

import app.HexinMidlet;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class PagedListView extends app.SelectableList  implements ActionHandler{
    /**
     * Horizontal bar along the bottom. It exists only while the list content is wider than the
     * available width.
     */
    private Scrollbar sideBar;//滚动条
    private boolean sideBarVisible = false;
    private int pageCount;
    private int pageIndex;
    /**
     * Reset to 0 whenever the side bar is hidden, so layout subtracts nothing for it.
     */
    private int sideBarHeight = app.AppConfig.layout.getScrollerHeight();
    /**
     * computePages sets this to 0 when no page bar is needed, and setData restores the configured
     * width.
     */
    private int pageBarWidth = app.AppConfig.layout.getScrollerWidth();
    private ScrollPanel scrollBox; 
    private DataModel pageModel;
    private ListCursor listView;

    public PagedListView(int top, int left, int width, int height) {
        super(top, left,width, height);
        pageIndex = 0;
        pageCount = 0;
        // The list area starts below a spacing band and gives up that band's height.
        Rect rect = new Rect(left, top+app.AppConfig.getSpaceHeight(), width(), height()-app.AppConfig.getSpaceHeight());
        scrollBox = new ScrollPanel();
        scrollBox.copyBounds(rect);
        scrollBox.setListener(HexinMidlet.GetUI());
        scrollBox.disablePadding(0);
        scrollBox.setItemGap(0);
        listView = new ListCursor(rect, footerText);
        listView.setScrollable(true);
        listView.setRowHeight(app.AppConfig.layout.getTableLineHeight());
        pageModel = new DataModel();
        // The model notifies listView of changes, and listView reports its events back through
        // onCommand.
        pageModel.addListener(listView);
        listView.setModel(pageModel);
        listView.setActionHandler(this);
        scrollBox.addItem(listView);
    }

    public final void computePages(int totalRows, int selectedRowIndex) {
        // Example: content height 300 with line height 19 gives 300/20 - 1 = 14 rows per page, or
        // 13 when the model has labels.
        visibleRows = app.AppConfig.getContentHeight(true)/(app.AppConfig.layout.getTableLineHeight()+1)-1; 
        if (pageModel.hasLabels()) {
            visibleRows --;
        }
        // On the first selection this caps rows per page at the model's column count.
        if (pageModel.getColumnCount() > 0 && selectedRowIndex == 0) {
            visibleRows = visibleRows < pageModel.getColumnCount() ? visibleRows : pageModel.getColumnCount();
        }
        // Ceiling division, for example 30 rows at 13 per page gives 2 + 1 = 3 pages. With
        // selectedRowIndex 12, pageIndex is 13/13 = 1. If visibleRows is not positive, the old
        // values remain.
        if (visibleRows > 0) {
            pageCount =  totalRows / visibleRows;
            pageCount += totalRows % visibleRows != 0 ? 1 : 0;
            pageIndex = (selectedRowIndex + 1) / visibleRows;
        }

        if (pageCount > 1 && pageIndex >= 0 && pageIndex < pageCount) {
            scrollBarVisible = true;
            // The bar's kind is fixed when it is created: page-based (pageCount) if an up or down
            // key is held, otherwise row-based (totalRows, visibleRows). Later calls only move it.
            if(scrollBar == null){
                int[] barBounds = new int[]{right - pageBarWidth, top+app.AppConfig.getSpaceHeight(), pageBarWidth, height() - app.AppConfig.getSpaceHeight()};
                if (HexinMidlet.GetUI().isUpKeyDown() || HexinMidlet.GetUI().isDownKeyDown()) {
                    scrollBar = new Scrollbar(barBounds, pageCount, 0, false, false);
                } else {
                    scrollBar = new Scrollbar(barBounds, totalRows, visibleRows, false);
                }
            }
            scrollBar.setPosition(pageIndex);
        } else {
            // With a single page, the bar width drops to 0 so updateLayout gives the list the full
            // width.
            pageBarWidth = 0;
            scrollBarVisible = false;
            scrollBar = null;
        }
        updateLayout();
        scrollBox.invalidate();
        scrollBox.setFocusedIndex(0);
    }

    public  final boolean onKeyPressed(int key) {
        return super.onKeyPressed(key);
    }

    public  final boolean onKeyReleased(int key) {
        // Page keys use the superclass paging. Every other key goes to the panel.
        if (key == app.AppConfig.keyPageDown || key == app.AppConfig.keyPageUp) {
            return super.onKeyReleased(key);
        }
        return scrollBox.onKeyReleased(key);
    }

    /**
     * swapHorizontal is set true over the side bar or outside the panel and false inside the
     * panel, and the page bar leaves it unchanged. Coordinates become panel-local except in the
     * outside case.
     */
    public  final boolean recordGesture(int x, int y) {
        if (sideBarVisible && sideBar != null && sideBar.contains(x, y)) {
            swapHorizontal = true;
            return super.recordGesture(x - scrollBox.getX(), y - scrollBox.getY());
        } else if (scrollBarVisible && scrollBar != null && scrollBar.contains(x, y)) {
            return super.recordGesture(x - scrollBox.getX(), y - scrollBox.getY());
        } else if ( scrollBox.contains(x, y)){
            swapHorizontal = false;
            return super.recordGesture(x - scrollBox.getX(), y - scrollBox.getY());
        } else {
            swapHorizontal = true;
            return super.recordGesture(x, y);
        }
    }

    /**
     * Presses on either bar are consumed with no action, because bar handling happens on release.
     */
    public  final boolean onPointerPressed(int x, int y) {
        if (sideBarVisible && sideBar != null && sideBar.contains(x, y)) {
            return true;
        } else if (scrollBarVisible && scrollBar != null && scrollBar.contains(x, y)) {
            return true;
        }  else if (this.scrollBox.contains(x, y)){
            x -= this.scrollBox.getX();
            y -= this.scrollBox.getY();
            this.scrollBox.onPointerPressed(x, y);
            return true;
        } else {
            return super.onPointerPressed(x, y);
        }
    }

    public  final boolean onPointerReleased(int x, int y) {
        if (sideBarVisible && sideBar != null && sideBar.contains(x, y)) {
            int hit;
            // Hit code 2 acts as the right key and 1 as the left key, routed through onKeyReleased
            // to the panel. The bar then updates itself from the pointer.
            if((hit = sideBar.hitTest(x, y)) == 2) {
                onKeyReleased(app.AppConfig.keyRight);
            } else if(1 == hit) {
                onKeyReleased(app.AppConfig.keyLeft);
            }
            sideBar.onPointer(x, y);
            return true;
        } else if (scrollBarVisible && scrollBar != null && scrollBar.contains(x, y)) {
            int hit = scrollBar.hitTest(x, y);
            // With no up or down key held, bar hits page the list by key. Otherwise this view's
            // own pageDown or pageUp runs.
            if(!HexinMidlet.GetUI().isUpKeyDown() &&  !HexinMidlet.GetUI().isDownKeyDown()) {
                if(2 == hit) {
                    listView.handleKey(app.AppConfig.keyPageDown);
                } else if(1 == hit) {
                    listView.handleKey(app.AppConfig.keyPageUp);
                }
            } else if(2 == hit) {
                pageDown();
            } else if(1 == hit) {
                pageUp();
            }
            scrollBar.onPointer(x, y);
            return true;
        } else if (this.scrollBox.contains(x, y)) {
            x -= this.scrollBox.getX();
            y -= this.scrollBox.getY();
            this.scrollBox.onPointerReleased(x, y);
            return true;
        } else {
            return super.onPointerReleased(x, y);
        }
    }

    public synchronized final void paint(Graphics g) {
        if (hasTitle()) {
            super.paintTitle(g);
            app.BaseScreen.drawFooter(g, footerText);
        } else {
            g.setColor(1052688);
            int extraHeight;
            if ((null != HexinMidlet.GetUI().getCurrentNode()) && 
                    HexinMidlet.GetUI().getCurrentNode().isHidden()) {
                // The background fill also covers the title bar height, plus one line when the
                // UI's current node is hidden.
                extraHeight = app.AppConfig.getLineHeight();
            } else {
                extraHeight = 0;
            }
            g.fillRect(left, top, width(), height() + app.AppConfig.getTitleBarHeight() + extraHeight);
            this.scrollBox.paintInBounds(g, HexinMidlet.GetUI(),  app.AppConfig.layout, this.scrollBox.bounds, true);
            app.BaseScreen.drawFooter(g, footerText);
            if (sideBarVisible) {
                // Example: visibleEnd 12 and visibleRows 5 give 7. If scrollOffset is also 5, it
                // drops by 12 - 5 to 0.
                int scrollOffset = listView.getScrollOffset();
                int visibleEnd = listView.getVisibleEnd();
                int sideIndex = visibleEnd - listView.getVisibleRows();
                if(scrollOffset == listView.getVisibleRows()) {
                    sideIndex -= visibleEnd - scrollOffset;
                }
                sideBar.setPosition(sideIndex);
                sideBar.paint(g);
            }
            if (scrollBarVisible) {
                // In page mode the bar shows pageIndex. Otherwise its range is recomputed from the
                // list position on every paint.
                if(HexinMidlet.GetUI().isUpKeyDown() ||  HexinMidlet.GetUI().isDownKeyDown()) {
                    scrollBar.setPosition(pageIndex);
                } else {
                    scrollBar.adjustRange(listView.getPosition(), pageModel.getColumnCount(), visibleRows);
                }
                scrollBar.paint(g);
            }
        }
    }

    public final int getSelectedIndex() {
        if (pageModel != null) {
            return pageModel.getSelectedColumn();
        }
        return -1;
    }

    public final void setHeaders(String[] names) {
        pageModel.setLabels(names);
    }

    public final void setSelectedIndex(int row) {
        // An out-of-range index, negative included, falls back to 0.
        if (row >= 0 && row < pageModel.getColumnCount()) {
            pageModel.setSelectedColumn(row);
        } else {
            pageModel.setSelectedColumn(0);
        }
    }

    public final void setData(String[][] valuesText, int[][] colors) {
        // Restores the width that computePages may have set to 0.
        pageBarWidth = app.AppConfig.layout.getScrollerWidth();
        // First-column names are shortened in place before the model stores the array.
        validateValues(valuesText);

        pageModel.setData(valuesText,colors);
        int selectedColumn = pageModel.getSelectedColumn();
        int selectedRow = pageModel.getSelectedRow();
        // Keeps the previous selection inside the new data. For example, column 9 with 5 arrays
        // becomes 4, and the row is clamped to the first array's last index.
        if(selectedColumn >= valuesText.length) {
            selectedColumn = valuesText.length - 1;
        }
        if(null != valuesText && valuesText.length > 0 && null != valuesText[0] && selectedRow >= valuesText[0].length) {
            selectedRow = valuesText[0].length - 1;
        }
        pageModel.setSelectedRow(selectedRow);
        pageModel.setSelectedColumn(selectedColumn);
        // This check uses the full width. updateLayout then repeats it with the page bar removed,
        // and its result is what stands.
        if (listView.getContentSize() > bounds.getWidth()) {
            sideBarVisible = true;
            if (sideBar == null) {
                sideBarHeight = app.AppConfig.layout.getScrollerHeight();
                int[] barBounds = new int[]{left, bottom - sideBarHeight, width(), sideBarHeight};
                int range = pageModel.getRowCount() - listView.getVisibleRows();
                int position = pageModel.getSelectedRow();
                sideBar = new Scrollbar(barBounds, range, position, true, false);
            }
        } else {
            sideBarHeight = 0;
            sideBarVisible = false;
            sideBar = null;
        }

        updateLayout();
        scrollBox.invalidate();
        scrollBox.setFocusedIndex(0);

    }

    /**
     * Bounds change only while at least one bar is visible. Otherwise the list and panel keep
     * their previous rectangles.
     */
    private void updateLayout() {
        int availableWidth = bounds.getWidth();
        if (scrollBarVisible) {
            availableWidth -= pageBarWidth;
        }
        if(listView.getContentSize() > availableWidth) {
            sideBarVisible = true;
            if (sideBar == null) {
                sideBarHeight = app.AppConfig.layout.getScrollerHeight();
                int[] barBounds = new int[]{left, bottom - sideBarHeight, width(), sideBarHeight};
                // The side bar's range is the number of rows that cannot be shown at once.
                int range = pageModel.getRowCount() - listView.getVisibleRows();
                int position = pageModel.getSelectedRow();
                sideBar = new Scrollbar(barBounds, range, position, true, false);
            }
        } else {
            sideBarHeight = 0;
            sideBarVisible = false;
            sideBar = null;
        }

        if (sideBarVisible || scrollBarVisible) {
            Rect rect = new Rect(left, top+app.AppConfig.getSpaceHeight(), width(), height() - app.AppConfig.getSpaceHeight());
            if (scrollBar != null) {
                int[] pageBarBounds = new int[]{right -pageBarWidth, top+app.AppConfig.getSpaceHeight(), pageBarWidth, height() - app.AppConfig.getSpaceHeight() - sideBarHeight};
                // Page mode sets the bar's bounds and a pageCount range at pageIndex. Row mode
                // derives the range from the selected column, column count and rows per page.
                // Either way the bar's height excludes the side bar.
                if (HexinMidlet.GetUI().isUpKeyDown() || HexinMidlet.GetUI().isDownKeyDown()) {
                    scrollBar.setRange(pageBarBounds, pageCount, pageIndex);
                } else {
                    scrollBar.adjustRange(pageModel.getSelectedColumn(), pageModel.getColumnCount(), visibleRows);
                }
            }
            rect.setHeight(rect.getHeight() - sideBarHeight);
            int range;
            if (sideBar != null) {
                int[] sideBarBounds = new int[]{left, bottom - sideBarHeight, width() - pageBarWidth, sideBarHeight};
                range = pageModel.getRowCount() - listView.getVisibleRows();
                // The position is visibleEnd minus the visible rows when visibleEnd is positive,
                // otherwise 0.
                int position=listView.getVisibleEnd();
                if(position > 0) {
                    position -= listView.getVisibleRows();
                }
                sideBar.setRange(sideBarBounds, range, position);
            }
            // The width shrinks by pageBarWidth, which is 0 after computePages finds no page bar
            // is needed.
            rect.setWidth(rect.getWidth() - pageBarWidth);
            listView.copyBounds(rect);
            scrollBox.copyBounds(rect);
            if(pageCount > 1 && pageIndex >= 0 && pageIndex < pageCount) {
                listView.relayout();
            }

        }
    }
    /**
     * Applies only when the first array has at least 3 entries. Each array's first entry that is
     * longer than the minimum length and wider than the limit is shortened, either with an
     * ellipsis or by plain truncation.
     */
    protected final void validateValues(String[][] valuesText) {
        if(valuesText == null) {
            return;
        }
        int line = valuesText.length;
        int columns = 0;
        if(line >0) {
            columns = valuesText[0].length;
        }
        if(columns < 3){
            return;
        }
        Font font = app.AppConfig.getBigFont();
        int minLength = 4;
        int maxWidth;
        if(!app.AppConfig.tableNameSlh) {
            // Four glyph widths (shift by 2) plus the width of "...". The minimum length becomes
            // 5.
            maxWidth = (font.stringWidth("同") << 2) + font.stringWidth("...");
            ++minLength;
        } else {
            maxWidth =0;
            // In this mode the limit is the widest configured currency name, or a fixed sample
            // string when none are configured.
            if (app.AppConfig.currencyNames != null) {
                for (int i = 0; i < app.AppConfig.currencyNames.length; i++) {
                    if (maxWidth < font.stringWidth(app.AppConfig.currencyNames[i])) {
                        maxWidth = font.stringWidth(app.AppConfig.currencyNames[i]);
                    }
                }
            }else{
                maxWidth = font.stringWidth("澳元/美元");
            }
        }
        for(int row = 0; row < valuesText.length; ++row) {
            if(valuesText[row][0] != null && valuesText[row][0].length() > minLength && font.stringWidth(valuesText[row][0]) > maxWidth) {
                if(!app.AppConfig.tableNameSlh) {
                    valuesText[row][0]= app.TextUtil.ellipsize(valuesText[row][0], maxWidth, font);
                } else {
                    valuesText[row][0]= app.TextUtil.truncateText(valuesText[row][0], maxWidth, font);
                }
            }
        }
    }

    /**
     * With an up or down key held, the superclass scrolls. Otherwise the list receives a page key.
     */
    public final void scroll(boolean up) {
        if (HexinMidlet.GetUI().isUpKeyDown() || HexinMidlet.GetUI().isDownKeyDown()) {
            super.scroll(up);
        } else {
            if (up) {
                listView.handleKey(app.AppConfig.keyPageUp);
            } else {
                listView.handleKey(app.AppConfig.keyPageDown);
            }
        }
    }

    /**
     * 19 passes the selected column to the UI and is the only code reported as handled. 20
     * refreshes the row-mode bar and selection and repaints. 21 and 22 page up and down.
     */
    public final boolean onCommand(Component component, int ev) {
        boolean cmdDone = false;
        switch(ev) {
        case 19:
            cmdDone = true;
            HexinMidlet.GetUI().handleKeyIndex((short)pageModel.getSelectedColumn());
            break;
        case 20:
            if(scrollBarVisible && scrollBar != null && !HexinMidlet.GetUI().isUpKeyDown() && !HexinMidlet.GetUI().isDownKeyDown()) {
                scrollBar.adjustRange(listView.getPosition(), pageModel.getColumnCount(), visibleRows);
            }
            setSelected(pageModel.getSelectedColumn());
            requestRepaint();
            break;
        case 21:
            pageUp();
            break;
        case 22:
            pageDown();
            break;
        default:
            break;
        }
        return cmdDone;
    }
}
