/*
 * Shows a list of strings below a two-row touch alphabet and pages the list sideways in columns.
 * It can narrow the list to entries whose uppercase key starts with a tapped letter or typed text.
 * setData loads display texts and keys, computePages splits the list into numbered pages in
 * m_pageInfo, and paint draws the page named by currentPage while recording each column's x in
 * m_columnStarts. Key handlers move m_selectedIndex by a row or a column and turn pages at page
 * starts; pointer handlers hit-test the letter cells, the scroll bar ends and the recorded
 * columns. Chosen positions are mapped back to indexes of the full list before handleKeyIndex is
 * called, through m_visibleIds when filtered.
 */
package unnamed;

import app.AppConfig;
import app.HexinMidlet;
import app.UiPainter;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Also serves as the command handler that receives search text from a CalcScreen or T9TextField
 * source through onCommand.
 */
public final class LetterIndexList extends app.ListCtrl implements ActionHandler
{
    /**
     * Two letter pages of two rows each: m_secondLetterPage picks rows 0-1 or rows 2-3. A null
     * cell is drawn as the page-switch arrow, and tapping it flips the page instead of filtering.
     * Cell width is the area width divided by the length of row 0, so every row must have that
     * length.
     */
    private static final String[][] letterGrid =
    {
        {"A", "B", "C", "D", "E", "F", "G"},
        {"H", "I", "J", "K", "L", "M", null},
        {"N", "O", "P", "Q", "R", "S", "T"},
        {"U", "V", "W", "X", "Y", "Z", null}
    };

    /**
     * Half a font height, added to the font height to form each list row's height and used as the
     * top padding of every column.
     */
    private static final int m_rowInset = app.AppConfig.getFontHeight() / 2;
    /**
     * Gap between list columns; computePages adds the same getFontWidth value, so page breaks and
     * painted column positions agree.
     */
    private static final int m_columnGap = app.AppConfig.getFontWidth();

    /**
     * Rows per column, equal to content height divided by m_rowHeight; recomputed by both
     * computePages and paint, and zero until one of them runs.
     */
    private int m_rowPerPage = 0;
    private int m_rowHeight = 0;

    /**
     * Display texts in data order; their indexes are the ones passed to handleKeyIndex.
     */
    private Vector items = null;
    /**
     * Uppercased keys parallel to items; filterByPrefix matches against these, not against the
     * display text.
     */
    private Vector m_initials = null;
    /**
     * Height taken from the bottom of m_contentArea for the scroll bar, or zero while the bar is
     * hidden; each shrink of the content area by this value is paired with a later grow by it.
     */
    private int scrollBarHeight = 0;
    /**
     * The two letter rows just below the top spacing; the content area below them holds the list
     * down to the bottom, less the scroll bar.
     */
    private Rect m_alphabetArea = null;
    private Rect m_contentArea = null;

    /**
     * When filtered, the shown texts are held here and m_visibleIds holds, at the same positions,
     * their indexes into items as decimal strings. A no-match result holds one placeholder text
     * with no id, so selecting it does nothing.
     */
    private Vector m_visibleItems = null;
    private Vector m_visibleIds = null;
    /**
     * Set by filterByPrefix and cleared by setData; decides which list paint, the keys and the
     * taps read.
     */
    private boolean m_isFiltered = false;

    /**
     * false shows grid rows 0 and 1, true shows rows 2 and 3 and also reverses the arrow.
     */
    private boolean m_secondLetterPage = false;
    private boolean m_startLeft = false;
    /**
     * Number of the page on screen and key into m_pageInfo; every computePages call resets it to
     * 0.
     */
    private int currentPage = 0;
    private int m_pageCount = 0;
    /**
     * Page number string to first item index string, for example "1" to "10"; paint stops drawing
     * the list when currentPage has no entry.
     */
    private Hashtable m_pageInfo = new Hashtable();
    /**
     * Left x of each column drawn on the current page, as strings, rebuilt by every paint; taps on
     * the list are matched against the last paint.
     */
    private Vector m_columnStarts = new Vector();
    /**
     * Longest key length seen by setData; it is not reset, so it keeps the largest value across
     * calls.
     */
    private int m_maxLenOfItem = 0;
    private T9TextField m_t9TextField = null;
    /**
     * Last T9 label that was filtered on; an event 2 carrying the same label is ignored.
     */
    private String m_searchStr = null;

    /** 选中行号 */
    private int m_selectedIndex = -1;
    /**
     * Restored by the first Down or Right press when nothing is selected, with 0 used in place of
     * a negative value.
     */
    private int m_savedIndex = -1;

    /** 选中页号 */
    private int selectedPage = -1;

    /** 触摸事件专用变量,大于0时表示有效值. */
    private int touchX = -1;
    /** 触摸事件专用变量,大于0时表示有效值. */
    private int touchY = -1;

    /**
     * x and y are not used; the control sits at 0,0 with size w by h. The content area starts at
     * the alphabet's bottom, so the alphabet area is built first, and scrollBarHeight is still 0
     * here, so the list reaches the bottom.
     */
    public LetterIndexList(int x, int y, int w, int h)
    {
        super(0, 0, w, h);
        m_alphabetArea = new Rect(bounds.getLeft(), bounds.getTop() + AppConfig.getSpaceHeight(), bounds.getWidth(), AppConfig.layout.getAlphabetCellHeight() << 1);
        m_contentArea = new Rect(bounds.getLeft(), m_alphabetArea.getBottom(), bounds.getWidth(), bounds.getTop() + bounds.getHeight() - m_alphabetArea.getBottom() - scrollBarHeight);
    }

    public final void paint(Graphics g)
    {
        g.setFont(AppConfig.getBigFont());
        g.setColor(AppConfig.layout.getBackColor());
        // Clears the whole screen, not only this control's bounds.
        g.fillRect(0, 0, AppConfig.screenWidth, AppConfig.screenHeight);

        // 绘制底部按钮条和提示栏
        app.BaseScreen.drawFooter(g, footerText);

        // 1.绘制字母区域.
        int currX = this.bounds.getLeft();
        int currY = this.bounds.getTop() + (AppConfig.getSpaceHeight());
        int outsideWidth = this.bounds.getWidth();
        int xN = currX + outsideWidth;

        // Integer division: a width of 240 gives cells 34 wide, leaving 2 pixels past the seventh
        // column.
        int cellWidth = outsideWidth / letterGrid[0].length;

        int cellHeight = AppConfig.layout.getAlphabetCellHeight();

        // 动作.1.填充区域
        int[] colors = new int[]
                       {
                           AppConfig.layout.getAlphabetFtFocusColor(), AppConfig.layout.getAlphabetBoardColor(),
                           AppConfig.layout.getHintColor()
                       };
        // One gradient band covers both letter rows at once.
        UiPainter.fillGradientBands(g, currX, currY, outsideWidth, cellHeight << 1, true, colors[0], colors[1], colors[2]);

        // 动作.2.绘制格子线条
        g.setColor(AppConfig.layout.getAlphabetCellColor());
        // Draws one line under the first row and one under the second.
        currY += cellHeight;
        g.drawLine(currX, currY, xN, currY);
        currY += cellHeight;
        g.drawLine(currX, currY, xN, currY);

        // Six inner vertical lines split the seven columns, each running across both rows.
        for (int i = 1; i < letterGrid[0].length; i++)
        {
            currX += cellWidth;
            g.drawLine(currX, currY - (cellHeight << 1), currX, currY);
        }

        // 2.绘制字母
        Font oldFont = g.getFont();
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));
        // Text is centred on the width of "A" in the big font, while letters are drawn in the bold
        // large system font set above.
        currX = this.bounds.getLeft() + (cellWidth - AppConfig.getBigFont().stringWidth("A")) / 2;
        currY = bounds.getTop() + AppConfig.getSpaceHeight() + (cellHeight - AppConfig.getFontHeight()) / 2;
        int beginRow = m_secondLetterPage ? 2 : 0;

        // x and y track the cell rectangle for the press highlight, apart from currX and currY,
        // which track text position.
        int x1 = this.bounds.getLeft();
        int y1 = this.bounds.getTop() + (AppConfig.getSpaceHeight());
        int x2 = x1 + outsideWidth;
        int x = x1;
        int y = y1;
        for (int j = 0; j < 2; j++)
        {
            String[] letters = letterGrid[beginRow + j];

            for (int i = 0; i < letters.length; i++)
            {
                // 被按下的字母格绘制背景.动作.3.背景
                if (touchX > x && touchX < x + cellWidth && touchY > y && touchY < y + cellHeight)
                {
                    colors = new int[]
                             {
                                 AppConfig.layout.getButtonBgColor(), AppConfig.layout.getButtonIdleColor(), AppConfig.layout.getHintColor()
                             };
                    UiPainter.fillGradientBands(g, x, y, cellWidth, cellHeight, true, colors[0], colors[1], colors[2]);
                }

                String letter = letters[i];

                // A letter advances both the text and cell positions by one cell width.
                if (letter != null)
                {
                    g.setColor(AppConfig.layout.getAlphabetBgColor());
                    g.drawString(letter, currX, currY, Graphics.TOP | Graphics.LEFT);
                    currX += cellWidth;
                    x += cellWidth;
                }

                else
                {
                    g.setColor(AppConfig.layout.getAlphabetFtColor());

                    // The 8-pixel arrow sits in the last column; on the second page it is shifted
                    // a further 8 pixels left.
                    if (m_secondLetterPage)
                    {
                        currX = x2 - (cellWidth - 8) / 2 - 8;
                    }

                    else
                    {
                        currX = x2 - (cellWidth - 8) / 2;
                    }

                    // Vertical centre of the second letter row, 1.5 cell heights below the area's
                    // top.
                    currY = y1 + 3 * (cellHeight) / 2;
                    // 绘制箭头
                    UiPainter.drawHorizontalArrow(g, m_secondLetterPage, currX, currY, 8);
                    // The null cell is last in its row, so nothing follows it.
                    break;
                }
            }

            // Moves back to the left edge for the next letter row.
            currX -= letters.length * cellWidth;
            currY += cellHeight;

            x -= letters.length * cellWidth;
            y += cellHeight;
        }

        g.setFont(oldFont);

        // rowCount is set by setData; with no data only the alphabet is drawn.
        if (rowCount > 0)
        {
            // 4.绘制列表
            Font listFont = g.getFont();
            int margin = 1;
            int listLeft = this.m_contentArea.getLeft() + margin;
            int listRight = this.m_contentArea.getRight();
            int listTop = this.m_contentArea.getTop();
            int contentHeight = this.m_contentArea.getHeight();

            // 每页可显示行数累加行高
            this.m_rowHeight = listFont.getHeight() + m_rowInset;
            // Same formula as computePages, so painted columns hold as many rows as the page table
            // assumes while both use the big font.
            this.m_rowPerPage = contentHeight / m_rowHeight;

            int anchor = Graphics.TOP | Graphics.LEFT;
            int startIndex = 0;

            try
            {
                // A page missing from m_pageInfo, as after computePages on an empty list, makes
                // parseInt throw, and the catch stops drawing the list.
                startIndex = Integer.parseInt((String) m_pageInfo.get("" + currentPage));
            }

            catch (Exception e)
            {
                HexinMidlet.GetUI().repaintFlag = true;
                return;
            }

            // 当前列的最初横/纵坐标
            int columnX = listLeft;
            int rowY = listTop + m_rowInset;
            // 列中列宽值
            int series = 0;
            int rowIndex = 0;

            int rowNum = 0;
            rowNum = (m_isFiltered ? m_visibleItems.size() : items.size());

            String listItem = null;
            int n = startIndex;

            m_columnStarts.removeAllElements();
            m_columnStarts.addElement("" + columnX);

            // Draws from the page start onward until a column would start at or past the right
            // edge.
            for (; n < rowNum; n++)
            {
                rowIndex = n;

                // rowIndex is absolute and page starts are multiples of m_rowPerPage, so every
                // column starts on such a multiple. Example: 5 rows per page and a page starting
                // at 10 give columns starting at 10, 15 and 20.
                if (series > 0 && rowIndex % m_rowPerPage == 0)
                {
                    // Next column x is the previous x plus the widest text in the previous column
                    // plus the gap.
                    columnX += (series + LetterIndexList.m_columnGap);

                    // A column that would start past the right edge belongs to the next page, so
                    // drawing stops.
                    if (columnX >= listRight)
                    {
                        break;
                    }

                    series = 0;
                    // 换到下一列,纵坐标回到列顶
                    rowY = listTop + m_rowInset;
                    // 记录列起始横坐标
                    m_columnStarts.addElement(columnX + "");
                }

                listItem = (m_isFiltered ? (String) m_visibleItems.elementAt(rowIndex) : (String) items.elementAt(rowIndex));

                // 计算后续绘制时一个Item特有的宽度属性
                series = Math.max(series, listFont.stringWidth(listItem));

                // Highlights the pressed row and the keyboard selection; the hit box uses the
                // column's widest width found so far.
                if ((touchX > columnX && touchX < columnX + series && touchY > rowY && touchY < rowY + this.m_rowHeight) || rowIndex == m_selectedIndex)
                {
                    // 绘制项目背景
                    g.setColor(AppConfig.layout.getTableBorderColor());
                    g.fillRect(columnX - 1, rowY - 1, series + 2, listFont.getHeight() + 2);
                }

                g.setColor(AppConfig.layout.getAlphabetBoardFocusColor());
                g.drawString(listItem, columnX, rowY, anchor);

                rowY += this.m_rowHeight;
            }

            if (scrollBarVisible && scrollBar != null)
            {
                scrollBar.paint(g);
            }
        }

        HexinMidlet.GetUI().repaintFlag = true;

    }

    /**
     * 按键事件回调.
     * @param keyCode 按键键值.
     * @return <code>true</code> 说明成功处理了该按键事件,
     */
    public final boolean onKeyPressed(int keyCode)
    {
        boolean result = super.onKeyPressed(keyCode);

        return result;
    }

    public final boolean onKeyReleased(int keyCode)
    {
        // resp stays true for handled keys unless a move is refused; redraw asks for a repaint at
        // the end.
        boolean resp = true, redraw = false;

        // 1.判断HotKey事件
        if (keyCode == AppConfig.keySoftLeft || keyCode == AppConfig.keyOk)
        {
            // 对于选择这样的操作,应根据当前模式处理列表区域.
            int viewCount = m_isFiltered ? m_visibleIds.size() : items.size();

            // The bound comes from m_visibleIds when filtered, so the no-match placeholder, which
            // has no id, cannot be chosen.
            if (m_selectedIndex >= 0 && m_selectedIndex < viewCount)
            {
                // handleKeyIndex gets the index into the full list, cast to short.
                int realPos = m_isFiltered ? Integer.parseInt((String) m_visibleIds.elementAt(m_selectedIndex)) : m_selectedIndex;
                HexinMidlet.GetUI().handleKeyIndex((short) realPos);
            }
        }

        else if (keyCode == AppConfig.keyDown)
        {
            int viewCount = m_isFiltered ? m_visibleItems.size() : items.size();

            // The first Down with nothing selected only places the selection, at m_savedIndex or 0
            // and on selectedPage or page 0, without moving.
            if (m_selectedIndex < 0 && viewCount > 0)
            {
                m_selectedIndex = Math.max(m_savedIndex, 0);
                currentPage = Math.max(selectedPage, 0);
                requestRepaint();
                return true;
            }

            // At the last item, or with nothing to select, nothing moves.
            if (!(m_selectedIndex >= 0 && m_selectedIndex < viewCount - 1))
            {
                return resp;
            }

            m_selectedIndex++;
            // tempIndex is the next page's first index, or the last index when on the last page.
            // Example: page 1 starts at 10, so moving from 9 to 10 turns to page 1 and steps the
            // scroll bar.
            int tempIndex = (currentPage == m_pageCount - 1 ? viewCount - 1 : Integer.parseInt((String) m_pageInfo.get("" + (currentPage + 1))));

            if (m_selectedIndex == tempIndex && currentPage < m_pageCount - 1)
            {
                ++currentPage;

                if (scrollBar != null)
                {
                    scrollBar.moveStep(AppConfig.keyDown);
                }
            }

            redraw = true;
        }

        // 选中项移到当前页起始项之前时,滚动条向上滚动一格
        else if (keyCode == AppConfig.keyUp)
        {
            int viewCount = m_isFiltered ? m_visibleItems.size() : items.size();

            if (m_selectedIndex < 0)
            {
                return resp;
            }

            // Only leaving the top row of a column can leave the page, since column tops are
            // multiples of m_rowPerPage. Example: 5 rows, page 1 starting at 10: from 10 the index
            // becomes 9, below 10, so the page goes back to 0.
            if ((m_selectedIndex % m_rowPerPage) == 0)
            {
                if (!(m_selectedIndex > 0 && m_selectedIndex <= viewCount - 1))
                {
                    return resp;
                }

                m_selectedIndex--;
                int tempIndex = Integer.parseInt((String) m_pageInfo.get("" + currentPage));

                if (m_selectedIndex < tempIndex)
                {
                    --currentPage;

                    if (scrollBar != null)
                    {
                        scrollBar.moveStep(AppConfig.keyUp);
                    }
                }
            }

            else
            {
                // Moving inside a column never changes the page.
                m_selectedIndex--;
            }

            redraw = true;
        }

        else if (keyCode == AppConfig.keyRight)
        {
            int totalCount = m_isFiltered ? m_visibleItems.size() : items.size();

            // As with Down, the first press with nothing selected only places the selection.
            if (m_selectedIndex < 0 && totalCount > 0)    //全部没有选中和选中在字母区都是本条件
            {
                m_selectedIndex = Math.max(m_savedIndex, 0);
                currentPage = Math.max(selectedPage, 0);
                requestRepaint();
                return true;
            }

            if (!(m_selectedIndex >= 0 && m_selectedIndex < totalCount - 1))
            {
                return resp;
            }

            // offset is the next page's first index, or the last index on the last page.
            int offset = (currentPage == m_pageCount - 1 ? totalCount - 1 : Integer.parseInt((String) m_pageInfo.get(("" + (currentPage + 1)))));

            // A jump past the end is refused: nothing moves and false is returned.
            if ((m_selectedIndex + m_rowPerPage) >= totalCount)
            {
                resp = false;
            }

            else
            {
                // Moves one column right. Example: 5 rows per column and 12 items: 3 moves to 8,
                // and a further Right is refused because 13 is at least 12.
                m_selectedIndex += m_rowPerPage;

                // The page turns when the target reaches the next page's start; on the last page
                // the second test keeps it from turning.
                if ((m_selectedIndex >= offset) && m_selectedIndex < totalCount - 1)
                {
                    ++currentPage;

                    if (scrollBar != null)
                    {
                        scrollBar.moveStep(AppConfig.keyDown);
                    }
                }

                redraw = true;
            }
        }

        else if (keyCode == AppConfig.keyLeft)
        {
            // Index 0 or no selection does not move, and a target below 0 is ignored; both still
            // return true.
            if (m_selectedIndex > 0)
            {
                if ((m_selectedIndex - m_rowPerPage) >= 0)
                {
                    m_selectedIndex -= m_rowPerPage;
                    // Stepping back before the current page's start turns back one page.
                    int tempIndex = Integer.parseInt((String) m_pageInfo.get(("" + currentPage)));

                    if (m_selectedIndex < tempIndex)
                    {
                        --currentPage;

                        if (scrollBar != null)
                        {
                            scrollBar.moveStep(AppConfig.keyUp);
                        }
                    }

                    redraw = true;
                }
            }
        }

        else
        {
            return false;
        }

        // 3.刷新屏幕
        if (redraw)
        {
            requestRepaint();
        }

        return resp;
    }

    /** 向上翻页操作. */
    protected final void pageUp()
    {
        // 不做处理.
    }

    /**
     * Empty; pages change through the arrow keys and scroll bar taps instead.
     */
    protected final void pageDown()
    {
        // 不做处理.
    }

    // *-------------------------------------------------- *
    // 触摸及手势处理
    // *-------------------------------------------------- *
    public final boolean onPointerPressed(int x, int y)
    {
        // Stores the press point for the highlight and for the match on release; a press on the
        // list also drops the keyboard selection.
        super.onPointerPressed(x, y);

        if (m_alphabetArea != null && m_alphabetArea.contains(x, y))
        {
            touchX = x;
            touchY = y;
            // Only the letter region is repainted.
            repaintRegion(m_alphabetArea.getLeft(), m_alphabetArea.getTop(), m_alphabetArea.getWidth(), m_alphabetArea.getHeight());
            return true;
        }

        if (m_contentArea.contains(x, y))
        {
            // 按下列表区域时取消原有选中项
            m_selectedIndex = -1;
            touchX = x;
            touchY = y;
            repaintRegion(m_contentArea.getLeft(), m_contentArea.getTop(), m_contentArea.getWidth(), m_contentArea.getHeight());
            return true;
        }

        return false;
    }

    public final boolean onPointerReleased(int x, int y)
    {
        super.onPointerReleased(x, y);

        if (m_alphabetArea != null && m_alphabetArea.contains(x, y))
        {
            // 1.计算被选中字母
            int cellWidth = this.m_alphabetArea.getWidth() / letterGrid[0].length;
            int cellHeight = AppConfig.layout.getAlphabetCellHeight();
            // Cell found from the release point. Example: with cells 34 wide, x 100 past the left
            // edge gives column 2.
            int col = (x - this.m_alphabetArea.getLeft()) / cellWidth;
            int row = (y - this.m_alphabetArea.getTop()) / cellHeight;
            // 网格有边线,存在重复项,加判断过滤
            int cellLeft = this.m_alphabetArea.getLeft() + cellWidth * col;
            int cellRight = this.m_alphabetArea.getLeft() + cellWidth * (col + 1);
            int cellTop = this.m_alphabetArea.getTop() + cellHeight * row;
            int cellBottom = this.m_alphabetArea.getTop() + cellHeight * (row + 1);

            // The press point must also lie strictly inside that cell, so a press and release in
            // different cells, or on a grid line, chooses nothing.
            if (this.touchX > cellLeft && this.touchX < cellRight && this.touchY > cellTop && this.touchY < cellBottom)
            {
                // Inside the area row is 0 or 1, since the area is two cells tall.
                if (row >= 0 && row <= 2 && col >= 0 && col < letterGrid[0].length)
                {
                    // 如果m_secondLetterPage等于true，则应该取letterGrid的第3、4行来显示.
                    int beginRow = m_secondLetterPage ? 2 : 0;
                    int realRow = row + beginRow;
                    String c = letterGrid[realRow][col];

                    // 3.为null则说明需要切换字母页面.
                    if (c == null)
                    {
                        // The arrow flips the letter page; the repaint below shows the other
                        // letters.
                        this.m_secondLetterPage = !m_secondLetterPage;
                    }

                    // 4.不为null则说明需要重新刷新List组件.筛选内容.
                    else
                    {
                        // Filters the list by the letter; filterByPrefix repaints the list itself.
                        filterByPrefix(c);
                    }
                }
            }

            // 恢复鼠标按下时的临时状态
            this.touchX = -1;
            this.touchY = -1;
            // 重绘字母区域
            repaintRegion(m_alphabetArea.getLeft(), m_alphabetArea.getTop(), m_alphabetArea.getWidth(), m_alphabetArea.getHeight());
            return true;
        }

        // Scroll bar taps count only with more than one page. A tap left of the track goes back a
        // page and one right of it goes forward; a tap on the track, or past the first or last
        // page, returns false with nothing changed.
        if (m_pageCount > 1 && scrollBar != null && scrollBar.contains(x, y))
        {
            // 点击滚动条两端时翻页
            int trackLeft = scrollBar.getTrackX();
            int trackRight = trackLeft + scrollBar.getTrackWidth();

            if (x < trackLeft && currentPage > 0)
            {
                currentPage--;
            }

            else
            {
                if (x <= trackRight || currentPage < 0 || currentPage >= m_pageCount - 1)
                {
                    return false;
                }

                currentPage++;
            }

            scrollBar.setPosition(currentPage);
            // The repaint also covers the scroll bar strip below the list.
            repaintRegion(m_contentArea.getLeft(), m_contentArea.getTop(), m_contentArea.getWidth(), m_contentArea.getHeight() + scrollBarHeight);
            return true;
        }

        if (this.m_contentArea.contains(x, y))
        {
            // Columns come from the x values of the latest paint; a tap in the gap between two
            // columns matches none.
            for (int i = 0, s = this.m_columnStarts.size(); i < s; i++)
            {
                // 使用各列起始横坐标来筛选被选中列
                int begin = Integer.parseInt((String) m_columnStarts.elementAt(i));
                // The last column reaches the content's right edge; the others end one gap before
                // the next column's start.
                int end = i == s - 1 ? m_contentArea.getRight() : (Integer.parseInt((String) m_columnStarts.elementAt(i + 1)) - m_columnGap);

                if (x > begin && x < end)
                {
                    // 被选中列=i,
                    int column = i;
                    // 列表中被选中行号
                    int selectedRow = (y - m_contentArea.getTop()) / m_rowHeight;
                    // 此次选中行号
                    int selectedLineNumberInPage = m_rowPerPage * column + selectedRow;

                    try
                    {
                        int pageStartIndex = Integer.parseInt((String) m_pageInfo.get("" + currentPage));
                        int finalIndex = 0;

                        if (m_isFiltered)
                        {
                            // The visible position maps to a full-list index; a position past the
                            // visible list, including a tap on the placeholder, throws and is
                            // caught below.
                            finalIndex = Integer.parseInt((String) m_visibleIds.elementAt(pageStartIndex + selectedLineNumberInPage));
                        }

                        else
                        {
                            finalIndex = selectedLineNumberInPage + pageStartIndex;
                        }

                        // Rows below the last item of the final column are ignored.
                        if (finalIndex >= 0 && finalIndex < items.size())
                        {
                            HexinMidlet.GetUI().handleKeyIndex((short) finalIndex);
                        }
                    }

                    catch (Exception e)
                    {
                        // Returns at once, leaving touchX and touchY as the press set them.
                        return false;
                    }

                    break;
                }
            }

            // 恢复鼠标按下时的临时状态
            this.touchX = -1;
            this.touchY = -1;
            // 重绘内容区域
            repaintRegion(m_contentArea.getLeft(), m_contentArea.getTop(), m_contentArea.getWidth(), m_contentArea.getHeight());
            return true;
        }

        return false;
    }

    public final boolean recordGesture(int x, int y)
    {
        return super.recordGesture(x, y);
    }

    public final void onGesture(int type)
    {
        switch (type)
        {
            // Every gesture type clears the pressed state and repaints.
            default:
            {

                // 恢复鼠标按下时的临时状态,重绘.
                this.touchX = -1;
                this.touchY = -1;
                requestRepaint();
            }
        }
    }

    /**
     * Each record holds the display text first and the key second, and the key is uppercased.
     * Resets to the unfiltered list with the first item selected; validateValues runs before any
     * record is read.
     */
    public final synchronized void setData(String[][] items, int[][] exts)
    {
        validateValues(items);
        m_isFiltered = false;

        int size = items.length;

        // The vectors are made on the first call and emptied on later ones.
        if (this.items == null)
        {
            this.items = new Vector(size);
            m_initials = new Vector(size);
        }

        else
        {
            this.items.removeAllElements();
            m_initials.removeAllElements();
        }

        // paint and filterByPrefix both read rowCount.
        this.rowCount = items.length;

        for (int i = 0; i < this.rowCount; i++)
        {
            String[] record = items[i];

            this.items.addElement(record[0]);
            m_initials.addElement(record[1].toUpperCase());
            m_maxLenOfItem = Math.max(m_maxLenOfItem, record[1].length());
        }

        // 分析页划分
        int pages = computePages(this.items);

        if (pages > 1)
        {
            this.scrollBarHeight = AppConfig.layout.getScrollerHeight();

            // The content area shrinks only when the bar changes from hidden to shown, so repeated
            // calls with the bar showing keep its height.
            if (!scrollBarVisible)
            {
                m_contentArea.setHeight(m_contentArea.getHeight() - scrollBarHeight);
            }

            // 设置滚动条属性
            scrollBarVisible = true;
            // Counted again now that the list area is shorter, so the page count fits the space
            // above the bar.
            m_pageCount = computePages(this.items);
            int region[] =
            {
                this.bounds.getLeft(), this.bounds.getTop() + this.bounds.getHeight() - this.scrollBarHeight, this.bounds.getWidth(), this.scrollBarHeight,
            };

            if (this.scrollBar == null)
            {
                // A new bar starts at page 0; an existing one gets the new range at currentPage,
                // which computePages has set to 0.
                currentPage = 0;
                this.scrollBar = new Scrollbar(region, this.m_pageCount, currentPage, true, false);
                this.scrollBar.setPosition(0);
            }

            else
            {
                this.scrollBar.setRange(region, this.m_pageCount, currentPage);
            }
        }

        else
        {
            // Hiding the bar gives its height back to the list area.
            if (scrollBarVisible)
            {
                m_contentArea.setHeight(m_contentArea.getHeight() + scrollBarHeight);
            }

            this.scrollBarVisible = false;
            this.scrollBarHeight = 0;
        }

        m_selectedIndex = 0;
    }

    /**
     * 用于计算每页显示行数与总页数
     * @return 总页数
     */
    private int computePages(Vector items)
    {
        // Every call resets the paging state; an empty list returns 0 and leaves m_pageInfo empty.
        currentPage = 0;
        m_pageCount = 0;
        m_pageInfo.clear();

        if (items == null || items.size() <= 0)
        {
            return m_pageCount;
        }

        Font fontFt = AppConfig.getBigFont();

        // 列表区域的右边界和高度.
        int maxX = m_contentArea.getRight();
        int maxY = m_contentArea.getHeight();

        // 每页可显示行数累加行高
        m_rowHeight = fontFt.getHeight() + m_rowInset;
        // Example: a list area 200 high with rows 24 high gives 8 rows per column.
        m_rowPerPage = maxY / m_rowHeight;

        int linePerPage = m_rowPerPage;

        // 总长度
        int totalLen = items.size();

        // A list that fits one column is a single page starting at 0; the increment at the end
        // makes the count 1.
        if (totalLen <= linePerPage)
        {
            m_pageCount = 0;
            m_pageInfo.put(m_pageCount + "", "0");
        }

        else
        {
            m_pageInfo.put(m_pageCount + "", "0");
            // 当前列的起始横坐标值
            int currX = this.bounds.getLeft();
            int series = 0;
            int lastPageEnd = 0;

            /*
             * 按列显示,每列又会分N页而使列表在列的字段方向不能拖动.==>列+页
             * m_pageInfo内容存储格式:页号：页起始索引
             */

            for (int rowIndex = 0; rowIndex < totalLen; rowIndex++)
            {
                // A new column starts every linePerPage rows.
                if (series > 0 && rowIndex % linePerPage == 0)
                {
                    // 换到下一列,横坐标值需要重新计算
                    currX += (series + AppConfig.getFontWidth());
                    series = 0;
                    lastPageEnd = rowIndex;
                }

                // 计算后续绘制时一个Item特有的宽度属性
                series = Math.max(series, fontFt.stringWidth((String) items.elementAt(rowIndex)));

                // A column passing the right edge starts a new page at that column's first row.
                // Example: 5 rows, 12 items 60 wide, gap 10, right edge 150: columns at 0 and 70
                // fit, the one at 140 ends at 200, so page 1 starts at 10.
                if (currX + series > maxX)
                {
                    ++m_pageCount;
                    // 横坐标值需要重新计算
                    currX = this.bounds.getLeft();
                    m_pageInfo.put(m_pageCount + "", lastPageEnd + "");
                }
            }
        }

        // Turns the last page number into a count: pages 0 and 1 give 2.
        ++m_pageCount;
        return m_pageCount;
    }

    /**
     * 按照字符前缀来过滤列表显示数据(仅在内存中重建需要的数据源).
     * @param prefix 检索词.
     * @return true：有匹配条目 false：无匹配项.
     */
    private boolean filterByPrefix(String prefix)
    {
        // A null or empty prefix changes nothing and returns false.
        if (prefix == null || prefix.length() == 0)
        {
            return false;
        }

        boolean matched = false;
        // Keys were uppercased in setData, so matching ignores case.
        prefix = prefix.toUpperCase();

        // 1.设置模式
        this.m_isFiltered = true;

        // 1.创建可视列表,其大小可能小于数据源.
        if (this.m_visibleItems == null)
        {
            this.m_visibleItems = new Vector();
            this.m_visibleIds = new Vector();
        }

        else
        {
            this.m_visibleItems.removeAllElements();
            this.m_visibleIds.removeAllElements();
        }

        // 1.遍历筛选数据源,并添加符合条件的较小数据.
        for (int i = 0; i < rowCount; i++)
        {
            String name = (String) m_initials.elementAt(i);

            if (name.startsWith(prefix))
            {
                m_visibleItems.addElement(items.elementAt(i));
                m_visibleIds.addElement("" + i);
            }
        }

        // 2.使显示子表.
        // 关键处理:修改滚动条和文档区域
        this.scrollBarVisible = false;

        if (scrollBarHeight > 0)
        {
            m_contentArea.setHeight(m_contentArea.getHeight() + scrollBarHeight);
        }

        this.scrollBarHeight = 0;

        // 使其能显示数据..
        if (m_visibleItems.isEmpty())
        {
            String[] texts = new String[]
                             {
                                 "\u3000\u5bf9\u4e0d\u8d77\uff0c\u672a\u627e\u5230\u5339\u914d\u9879\u3002"
                             };
            m_visibleItems.addElement(texts[0]);
        }

        else
        {
            matched = true;
        }

        // Also resets currentPage to 0.
        int pages = computePages(this.m_visibleItems);

        if (pages > 1)
        {
            scrollBarVisible = true;
            scrollBarHeight = AppConfig.layout.getScrollerHeight();
            m_contentArea.setHeight(m_contentArea.getHeight() - scrollBarHeight);
            // 设置滚动条属性
            m_pageCount = computePages(this.m_visibleItems);
            int region[] =
            {
                this.bounds.getLeft(), this.bounds.getTop() + this.bounds.getHeight() - this.scrollBarHeight, this.bounds.getWidth(), this.scrollBarHeight,
            };
            // The bar is set to page 0 to match currentPage.
            this.scrollBar.setRange(region, this.m_pageCount, 0);
        }

        // 重绘内容区域
        repaintRegion(m_contentArea.getLeft(), m_contentArea.getTop(), m_contentArea.getWidth(), m_contentArea.getHeight());
        return matched;
    }

    public final boolean onCommand(Component cmp, int eventId)
    {
        // A null source is not handled.
        if (cmp == null)
        {
            return false;
        }

        boolean resp = false;

        if (cmp instanceof app.CalcScreen)
        {
            app.CalcScreen source = (app.CalcScreen) cmp;

            switch (eventId)
            {
                // Event 5 filters by the screen's text and counts as handled whether or not
                // anything matched.
                case 5: // 对于子表需要实现动态改变.
                {
                    String valueSearch = source.getText();
                    filterByPrefix(valueSearch);
                    resp = true;
                    break;
                }
            }
        }

        else if (cmp instanceof T9TextField)
        {
            T9TextField source = (T9TextField) cmp;

            switch (eventId)
            {
                // Event 24 clears the selection and repaints when the label has text and is not
                // pending empty; otherwise it returns false.
                case 24:
                {
                    String valueSearch = source.getLabel();

                    if (valueSearch == null || valueSearch.length() <= 0 || source.isEmptyPending())
                    {
                        break;
                    }

                    selectedIndexReset();
                    resp = true;
                    requestRepaint();
                    break;
                }
                // 对于子表需要实现动态改变.
                case 2:

                {
                    // 此处增加防止每次按键均要执行该操作
                    String valueSearch = source.getLabel();

                    if (valueSearch == null || valueSearch.length() <= 0)
                    {
                        break;
                    }

                    // Text that was already filtered on does nothing and returns false.
                    if (valueSearch.equals(m_searchStr))
                    {
                        break;
                    }

                    m_searchStr = valueSearch;
                    source.setEmptyPending(false);
                    resp = filterByPrefix(m_searchStr);

                    // 定位到新数据源的第一个正式项
                    if (resp)
                    {
                        // computePages has reset currentPage to 0, so this selects page 0's first
                        // entry, index 0, the first match.
                        this.m_selectedIndex = Integer.parseInt((String) m_pageInfo.get("" + currentPage));
                    }

                    else
                    {
                        this.m_selectedIndex = -1;
                    }

                    // Reports handled whether or not anything matched.
                    resp = true;
                    break;
                }

                default:
                {
                    resp = false;
                }
            }
        }

        return resp;
    }

    /** 取消当前选中项. */
    private void selectedIndexReset()
    {
        m_selectedIndex = -1;
    }

    /**
     * 返回条目第二列字符串的最大长度.
     */
    public final int getMaxItemLength()
    {
        return this.m_maxLenOfItem;
    }

}
