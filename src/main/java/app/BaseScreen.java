package app;

import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.ActionHandler;
import unnamed.Button;
import unnamed.Cells;
import unnamed.CheckBoxItem;
import unnamed.Component;
import unnamed.ContentPanel;
import unnamed.DataTableView;
import unnamed.Dialog;
import unnamed.ForecastChart;
import unnamed.ForecastChart2;
import unnamed.FriendRecommendForm;
import unnamed.HttpTransport;
import unnamed.InputPopup;
import unnamed.LetterIndexList;
import unnamed.Logger;
import unnamed.MultiGrid;
import unnamed.OptionSelector;
import unnamed.PagedListView;
import unnamed.RecommendListener;
import unnamed.RectListener;
import unnamed.Region;
import unnamed.SelectableTextItem;
import unnamed.SplitGrid;
import unnamed.T9TextField;
import unnamed.TabBar2;
import unnamed.TimedTask;

/**
 * 主界面: the one full-screen canvas of the client. It holds the page shown and its view, the title and
 * ticker line, the soft keys and the option menu, the popups and dialogs; it sends the requests of the
 * page and applies the results HexinMidlet hands it.
 */
public abstract class BaseScreen extends FullScreenCanvas implements RectListener, RecommendListener, ActionHandler
{

    /**
     * Both soft keys start with the default labels; updateSoftKeyLabels replaces them once a page
     * with a soft-key folder is shown.
     */
    public BaseScreen(Display display)
    {
        this.display = display;
        menuCommand = new SelectableTextItem();
        exitCommand = new SelectableTextItem();
        menuCommand.setLabel("\u83DC\u5355");
        exitCommand.setLabel("\u9000\u51FA");
        // The metrics must be known before any view is built, since contentTop and contentBottom
        // read them.
        AppConfig.refreshMetrics(this);
        HexinMidlet.SetRealtimeTimer();
    }

    // ------------------------------------------------------------------ hooks of the subclass

    public abstract ResultTable createData();

    protected abstract String getFooterText();

    protected abstract void paintForeground(Graphics g);

    protected abstract Button createPageView();

    protected abstract boolean handleDirectKey(int keyCode);

    protected abstract int getVisibleEnd();

    protected abstract int indexAtPixel(int x);

    protected abstract void paintOverlay(Graphics g, int screen);

    protected abstract String getTitleText();

    protected abstract void switchPage(CatalogItem node);

    protected abstract boolean onCustomKey(int itemIndex);

    protected abstract void handleInputKey(int keyCode);

    public abstract void refreshChart();

    public abstract boolean isStockPage();

    protected abstract void scrollBy(boolean isUp);

    protected abstract void selectDefaultTech();

    protected abstract boolean hasExtraButton();

    protected abstract void selectTech(int key);

    public abstract void showHelp(int index);

    // ------------------------------------------------------------------ static helpers

    /**
     * True on the polling links (HTTP, WAP): there the client posts the real-time, ticker and file-update requests
     * on its timers; on the persistent socket the server pushes them (decided here; the stand-in server does the same).
     */
    public static boolean isPollingLink()
    {
        // False while no network manager exists yet, so nothing is polled before the first
        // connection.
        return HexinMidlet.netManager != null && HexinMidlet.netManager.getConnection() instanceof HttpTransport;
    }

    /** Pages that show server data take real-time rows: not menus, not local commands. */
    public static boolean isKeyActive(char page)
    {
        CatalogItem node = AppConfig.getNode(page);
        // A page id with no node is never active.
        return node != null && node.getKind() != 4 && node.getKind() != 7;
    }

    public static boolean isBusy()
    {
        BaseScreen screen = HexinMidlet.GetUI();
        return screen != null && screen.busy;
    }

    public static boolean hasFlags(int value, int mask)
    {
        // All bits of the mask must be set: value 0x6 with mask 0x4 is true, with mask 0xC false.
        // A mask of 0 is always true.
        return (value & mask) == mask;
    }

    public static boolean hasMaskedFlags(int value, int mask, int expect)
    {
        // Only the masked bits are compared: value 0x35, mask 0xF0, expect 0x30 gives true.
        return (value & mask) == expect;
    }

    /** The tip of the login reply may come wrapped in a tag: keep its text only. */
    public static String extractTag(String s)
    {
        if(s == null)
            return null;
        // For "<b>hello</b>", start is 2 and end is 8, so the text is "hello". Without a leading
        // '<', or without a closing '<' after the first '>', the string is returned whole.
        int start = s.indexOf('>');
        int end = s.lastIndexOf('<');
        if(s.startsWith("<") && start > 0 && end > start)
            return s.substring(start + 1, end);
        return s;
    }

    public static void drawFooter(Graphics g, String text)
    {
        int bounds[] = AppConfig.getLayoutBounds();
        g.setColor(AppConfig.layout.getBgColor());
        g.fillRect(bounds[0], bounds[1], bounds[2], bounds[3]);
        g.setColor(AppConfig.layout.getFontColor());
        g.setFont(AppConfig.getBigFont());
        // A null text only clears the footer, so paintContent can draw its own string with the
        // tip's offset.
        if(text != null)
            g.drawString(text, bounds[0] + 2, bounds[1], Graphics.TOP | Graphics.LEFT);
    }

    public static void drawTitle(Graphics g, String text)
    {
        int height = AppConfig.getSpaceHeight();
        g.setColor(AppConfig.layout.getBgColor());
        g.fillRect(0, 0, AppConfig.screenWidth, height);
        g.setColor(AppConfig.layout.getFontColor());
        g.setFont(AppConfig.getBigFont());
        if(text != null)
            g.drawString(text, AppConfig.screenWidth / 2, (height - AppConfig.fontHeight) / 2, Graphics.TOP | Graphics.HCENTER);
    }

    /** Draws the soft buttons of a grid page (MultiGrid, SplitGrid) in the bottom bar. */
    public static void paintSoftButtons(Graphics g, Button buttons[])
    {
        if(buttons == null)
            return;
        // Null entries in the array are skipped.
        for(int i = 0; i < buttons.length; i++)
            if(buttons[i] != null)
                buttons[i].paint(g);
    }

    /** The icon of a grid cell: the image record store named after its id, else a blank default icon. */
    public static Image getIcon(int id)
    {
        // A negative id never reads the store and takes the default icon directly.
        if(id >= 0)
            try
            {
                byte data[] = PacketBuffer.loadFromStore("icon" + id);
                if(data != null)
                    return Image.createImage(data, 0, data.length);
            }
            catch(Exception exception) { }
        if(defaultIcon == null)
            defaultIcon = Image.createImage(AppConfig.fontHeight * 2, AppConfig.fontHeight * 2);
        return defaultIcon;
    }

    /**
     * The soft-key folder of a page: a kind-6 node (itself, or among its children) whose first child is
     * the folder holding the left and right soft-key commands; -1 when the page has none.
     */
    public static int findSoftKeyFolder(CatalogItem node)
    {
        if(node == null)
            return -1;
        // The node itself is checked first. Then only its direct children are checked, and the
        // first kind-6 child with children wins.
        if(node.getKind() == 6 && node.getLength() > 0)
            return node.chars[0];
        for(int i = 0; i < node.getLength(); i++)
        {
            CatalogItem child = AppConfig.getNode(node.chars[i]);
            if(child != null && child.getKind() == 6 && child.getLength() > 0)
                return child.chars[0];
        }
        return -1;
    }

    // ------------------------------------------------------------------ pages

    public char getCurrentPage()
    {
        return currentPage;
    }

    public char getCurrentKey()
    {
        return currentPage;
    }

    public CatalogItem getCurrentNode()
    {
        return AppConfig.getNode(currentPage);
    }

    public boolean isCurrentKeyValid()
    {
        // A form (view 4) is never taken as the current key, even on an active page.
        return isKeyActive(currentPage) && viewMode != 4;
    }

    /** After CreateUI: the views that do not depend on a page. */
    public void rebuildViews()
    {
        listCtrl = new SelectableList(contentTop(), 0, contentBottom(), AppConfig.screenWidth);
        setFullScreenMode(true);
    }

    /**
     * Shows page {@code page}. Local pages (0xFFxx) run their command; a folder (kind 4) shows its children
     * as a menu list; any other node asks the server with COMMAND 0x10000|page when the user opened it, and
     * the reply decides the view: a "tb" table, a "cv" chart (kind 3 and 8 pages are charts from the start),
     * a text (kind 2) or a form (type-3 stream).
     */
    public void setView(char page, boolean byUser)
    {
        // Ids from PGID_ABOUT upward are local, except PGID_CURPAGE, which stands for the page
        // shown and is resolved just below.
        if(page >= HexinMidlet.PGID_ABOUT && page != HexinMidlet.PGID_CURPAGE)
        {
            runLocalPage(page);
            return;
        }
        if(page == HexinMidlet.PGID_CURPAGE)
            page = currentPage;
        CatalogItem node = AppConfig.getNode(page);
        if(node == null)
            return;
        int kind = node.getKind();
        if(kind == 7)
        {
            // The low 16 bits of a kind-7 node's flags give its target. A local target is opened
            // by recursion. Otherwise the server is asked, and only when the user opened it. The
            // current page never changes here.
            int code = node.flags & 0xffff;
            if(code >= HexinMidlet.PGID_ABOUT)
                setView((char)code, byUser);
            else
            if(byUser)
                sendRequest(0x10000 | page, null, true);
            return;
        }
        // The menu, popup and code input of the old page are closed before the new one is set up.
        menuVisible = false;
        popupShown = false;
        inputActive = false;
        // After a login the page kept by scheduleReturn replaces the one asked for. It is used
        // once, then cleared.
        if(restoreLastNode && lastNode >= 0)
        {
            // after a login: the node scheduleReturn asked for
            restoreLastNode = false;
            page = (char)lastNode;
            lastNode = -1;
            node = AppConfig.getNode(page);
            kind = node.getKind();
        }
        currentPage = page;
        titleText = null;
        formFlags = 0;
        // The soft-key folder, menu root and labels are reset for every page, including menus.
        softKeyFolder = findSoftKeyFolder(node);
        menuRootId = page;
        updateSoftKeyLabels();
        // the first-page and version requests go out only where the page itself asks nothing (a menu)
        requestsEnabled = kind == 4 && HexinMidlet.isLogIn && AppConfig.requestAppVer;
        if(kind == 4)
        {
            showMenuList(node);
            return;
        }
        // A folder returns above, so searchPage and requestPageId only ever name pages that ask
        // the server.
        searchPage = page;
        requestPageId = page;
        if(kind == 3 || kind == 8)
        {
            viewMode = 1;
            switchPage(node);
        } else
        if(kind == 2)
        {
            viewMode = 2;
            // A stored copy of the text is shown at once; the server's reply replaces it.
            String cached = HexinMidlet.ReadText(page);
            showText(HexinMidlet.m_strTitle, cached);
        }
        // Non-menu pages are pushed here; menu pages are pushed in showMenuList. Either way goBack
        // can Pop them.
        HexinMidlet.GetMidlet().Push(page, searchPage, listCtrl, (char)listCtrl.selectedRow, statusFlags, paramFlags);
        // Without byUser, a chart or text page keeps what it shows and asks nothing.
        if(byUser)
            sendRequest(0x10000 | page, null, true);
        repaint();
    }

    private void showMenuList(CatalogItem node)
    {
        viewMode = 0;
        String names[][] = new String[node.getLength()][1];
        for(int i = 0; i < names.length; i++)
        {
            CatalogItem child = AppConfig.getNode(node.chars[i]);
            // Rows are numbered from 1 so that keys '1' to '9' match rows 0 to 8 (see
            // keyReleased). A missing child leaves only its number.
            names[i][0] = (i + 1) + "." + (child == null ? "" : child.name);
        }
        // When going back, the existing list is kept, so the row selected before stays selected.
        if(!backNavigation || listCtrl == null)
        {
            listCtrl = new SelectableList(contentTop(), 0, contentBottom(), AppConfig.screenWidth);
            listCtrl.setNumericSelect(true);
            listCtrl.setData(names, null);
        }
        // The flag is cleared here as well as in goBack, so a later menu opened by the user always
        // gets a fresh list.
        backNavigation = false;
        listView = listCtrl;
        requestPageId = currentPage;
        // The menu page is pushed with its list and selected row.
        HexinMidlet.GetMidlet().Push(currentPage, searchPage, listCtrl, (char)listCtrl.selectedRow, statusFlags, paramFlags);
        repaint();
    }

    /** The pages with ids 0xFFxx are the client's own: settings, system menu toggles and the info texts. */
    private void runLocalPage(char page)
    {
        menuVisible = false;
        switch(page)
        {
        // 65535 is the main page and 65534 is back; the other cases toggle a setting, open a
        // settings screen or show an info text.
        case 65535:
            setView((char)HexinMidlet.PGID_MAIN, false);
            break;

        case 65534:
            goBack();
            break;

        case 65510:
            (new SettingSavedScreen(this, display, this)).show();
            break;

        case 65506:
            (new ConnectAfterSaveScreen(this, display, this, false)).showServerForm();
            break;

        case 65509:
            // Each toggle flips its flag, renames its menu label, saves the configuration and
            // redraws the menu on the same row.
            AppConfig.needRealData = !AppConfig.needRealData;
            AppConfig.refreshRealTimeLabel();
            AppConfig.saveConfig();
            refreshMenuList();
            break;

        case 65507:
            AppConfig.saveAccount = !AppConfig.saveAccount;
            AppConfig.refreshSaveAccountLabel();
            AppConfig.saveConfig();
            refreshMenuList();
            break;

        case 65518:
            AppConfig.fullScreen = !AppConfig.fullScreen;
            AppConfig.refreshFullScreenLabel();
            AppConfig.saveConfig();
            setFullScreenMode(true);
            refreshMenuList();
            break;

        case 65514:
            AppConfig.showClearConfirm(display, this);
            break;

        case 65505:
            confirmExit(true);
            break;

        case 65503:
            (new FullScreenScreen(this, display, this, AppConfig.updateUrl)).show();
            break;

        case 65504:
        case 65502:
        case 65501:
            // The three info pages map to buttonTexts entries 0, 2 and 3 in turn; entry 1 is never
            // read here.
            int index = page == 65504 ? 0 : page == 65502 ? 2 : 3;
            String texts[] = AppConfig.buttonTexts;
            // Without menu names the title is empty; labelOf needs menuNames and menuPageIds to be
            // parallel.
            String title = AppConfig.menuNames == null ? "" : labelOf(page);
            display.setCurrent(new ReturnScreen(this, title, texts == null ? "" : texts[index]));
            break;

        default:
            break;
        }
        repaint();
    }

    /** A system menu toggle renamed its node: the menu list on screen shows the new name, on the same row. */
    private void refreshMenuList()
    {
        CatalogItem node = getCurrentNode();
        // Only a menu page on screen is rebuilt.
        if(node == null || node.getKind() != 4)
            return;
        int row = listCtrl.selectedRow;
        showMenuList(node);
        // showMenuList may build a new list, so the old row is set again afterwards.
        listCtrl.setSelected(row);
    }

    private static String labelOf(char page)
    {
        // The first matching id wins; no match gives an empty label.
        for(int i = 0; i < AppConfig.menuPageIds.length; i++)
            if(AppConfig.menuPageIds[i] == page)
                return AppConfig.menuNames[i];
        return "";
    }

    /** Back through the page stack (HexinMidlet's Push/Pop). */
    public void goBack()
    {
        // An open overlay (the touch keyboard) is closed first, and the page stays as it is.
        if(overlayActive)
        {
            onDestroy();
            return;
        }
        // The main page is the bottom of the stack: back does nothing there.
        if(currentPage == HexinMidlet.PGID_MAIN)
            return;
        char page = HexinMidlet.GetMidlet().Pop();
        // backNavigation makes showMenuList keep the old list and its selection.
        backNavigation = true;
        CatalogItem node = AppConfig.getNode(page);
        // Menus are not asked again on the way back; other pages send their request again.
        setView(page, node != null && node.getKind() != 4);
        backNavigation = false;
    }

    /** Keeps the view of the page so that a local form (the indicator parameters) can be laid over it. */
    protected void pushPageState()
    {
        savedViewMode = viewMode;
        savedView = listView;
        savedSoftKeyFolder = softKeyFolder;
        savedTitle = titleText;
        savedPage = currentPage;
    }

    protected void popPage(int mode)
    {
        // With nothing saved, this acts as an ordinary back.
        if(savedView == null && savedViewMode == 0)
        {
            goBack();
            return;
        }
        viewMode = savedViewMode;
        listView = savedView;
        softKeyFolder = savedSoftKeyFolder;
        titleText = savedTitle;
        currentPage = savedPage;
        // The form laid over the page is dropped and the saved state is cleared, so a second pop
        // goes back instead.
        formPanel = null;
        savedView = null;
        savedViewMode = 0;
        updateSoftKeyLabels();
        repaint();
    }

    public void refreshNode(int index)
    {
        if(index == currentPage && viewMode == 0)
            backNavigation = false;
    }

    public void backupPage()
    {
        pushPageState();
    }

    public void scheduleReturn(int node)
    {
        // This is taken up by the next setView of a non-local, non-kind-7 page.
        lastNode = node;
        restoreLastNode = true;
    }

    // ------------------------------------------------------------------ requests

    /** Sends request {@code code} with the body {@code params} (a PacketBuffer string); waits for the reply when asked. */
    public void sendRequest(int code, String params, boolean wait)
    {
        // The connection is read at every send, because it can change between the socket and the
        // polling links.
        TimedTask link = HexinMidlet.netManager.getConnection();
        if(link == null)
        {
            // not connected yet (a start from the stored resource): log in; the login reply reopens this page
            HexinMidlet.netManager.dispatch();
            return;
        }
        // Opening (0x10000) and hotkey (0x20000) requests record the page they were for.
        if((code & 0xf0000) == 0x10000 || (code & 0xf0000) == 0x20000)
            lastRequestPage = (char)(code & 0xffff);
        // The class is taken from the mask 0xF0000, so the refresh code 0x8010000|page falls in
        // class 0x10000. A refresh therefore stores itself as the last request.
        if((code & 0xf0000) <= 0x30000)
        {
            // the real-time refresh repeats the page's own request, not the ticker, file or SETVAR ones
            lastRequestCode = code;
            lastRequestParams = params;
        }
        HexinMidlet midlet = HexinMidlet.GetMidlet();
        // The order is fixed: the request header, then the random data, then the body string.
        PacketBuffer packet = midlet.GetRequestStream(code);
        midlet.WriteRandomData(packet);
        PacketBuffer.writeString(packet, params);
        if(wait)
        {
            // Bit 8 of statusFlags marks a reply awaited; refreshStatus and cancelRequestWait read
            // and clear it.
            statusFlags |= 8;
            busy = true;
            showWaitText("\u8BF7\u6C42\u6570\u636E\u4E2D...");
        }
        // The start time is stamped just before the send, after the packet is built.
        AppConfig.startTime = System.currentTimeMillis();
        packet.send(link);
    }

    public void postRequest(int code, String params)
    {
        sendRequest(code, params, false);
    }

    /**
     * A form request: CTRL 0x40000 after a field commit, COMMAND 0x10000|id for a button. The body is
     * "ctrlid=<control>\r\n" and "ctrl<i>=<value>\r\n" for each input control of the form.
     */
    public void sendRequestId(int code, int control)
    {
        // A CTRL code without a page id gets the current page.
        if((code & 0xffff) == 0 && (code & 0xf0000) == 0x40000)
            code |= currentPage;
        StringBuffer params = new StringBuffer();
        params.append("ctrlid=").append(control).append("\r\n");
        // Indices follow the form's item positions. Items of other types add no line but still
        // take their index. A text field "600000" at 0 and a selector on index 2 at 1, for control
        // 3, give "ctrlid=3\r\nctrl0=600000\r\nctrl1=2\r\n". With no form, only ctrlid is sent.
        for(int i = 0; formPanel != null && i < formItemCount; i++)
        {
            Component item = formPanel.getItem(i);
            String value = null;
            if(item instanceof T9TextField)
                value = ((T9TextField)item).getLabel();
            else
            if(item instanceof OptionSelector)
                value = String.valueOf(((OptionSelector)item).getSelectedIndex());
            else
            if(item instanceof CheckBoxItem)
                value = ((CheckBoxItem)item).isChecked() ? "1" : "0";
            if(value != null)
                params.append("ctrl").append(i).append("=").append(value).append("\r\n");
        }
        sendRequest(code, params.toString(), true);
    }

    /** The real-time refresh: COMMAND 0x8010000 for the chart or table shown, whatever request (paging, search, ticker) went last; a page answered by a dialog, tip, SMS, link or 实时解盘 is asked once; a restricted page (HTTP) is asked again while its sample is awaited (sendSampleData). */
    public void sendBackRequest()
    {
        // Nothing is sent before any request, on a form or a text, or when the table shown belongs
        // to another page. While sendSampleData is set, all of these are overridden.
        if((lastRequestCode == 0 || viewMode == 4 || viewMode == 2 || viewMode == 0 && dataPageId != requestPageId) && !HexinMidlet.sendSampleData)
            return;
        // A chart sends its title text as the body; every other view repeats the last body.
        postRequest(0x8010000 | requestPageId, viewMode == 1 ? getTitleText() : lastRequestParams);
    }

    protected void sendFirstRequest()
    {
        postRequest(HexinMidlet.REQUEST_INITDATA | currentPage, null);
    }

    protected void sendVersionRequest()
    {
        postRequest(HexinMidlet.REQUEST_APPVER, "AppletVersion=" + HexinMidlet.GetMidlet().GetAppVer());
    }

    public void submitHotkey(String text)
    {
        inputActive = false;
        // A blank input only closes the box; the code is sent trimmed.
        if(text != null && text.trim().length() > 0)
            sendRequest(0x20000 | requestPageId, "hotkey=" + text.trim() + "\r\n", true);
        repaint();
    }

    public void submitInput()
    {
        if(inputActive && inputBox != null)
            submitHotkey(inputBox.getInputText());
    }

    public void closeInput()
    {
        inputActive = false;
        overlayActive = false;
        repaint();
    }

    public void cancelTimeout()
    {
        HexinMidlet.Cancel(HexinMidlet.TIMER_EDIT_REQ);
    }

    public void cancelRequestWait()
    {
        // This clears the same bit 8 that sendRequest sets.
        statusFlags &= ~8;
        busy = false;
        waitText = null;
        repaint();
    }

    public boolean requestNextPage()
    {
        // Paging is asked only when the last table said more rows exist that way.
        if(!hasFlags(paramFlags, HexinMidlet.TABLE_HAS_LAST_DATA))
            return false;
        sendRequest(0x30000 | requestPageId, "keydown=pagedown\r\n", true);
        return true;
    }

    public boolean requestPreviousPage()
    {
        if(!hasFlags(paramFlags, HexinMidlet.TABLE_HAS_PREV_DATA))
            return false;
        sendRequest(0x30000 | requestPageId, "keydown=pageup\r\n", true);
        return true;
    }

    /** A row of a data table opens what the server gives for it; a menu row opens its node. */
    public void onItemSelected(short row)
    {
        CatalogItem node = getCurrentNode();
        if(node == null)
            return;
        if(node.getKind() == 4)
        {
            // A row index outside the menu's children is ignored.
            if(row >= 0 && row < node.getLength())
                setView(node.chars[row], true);
            return;
        }
        // Table rows are sent only from view 0 or 3; charts, texts and forms send nothing.
        if(viewMode == 0 || viewMode == 3)
            sendRequest(0x30000 | requestPageId, "keydown=enter\r\nrow=" + row + "\r\n", true);
    }

    public boolean handleKeyIndex(short index)
    {
        CatalogItem node = getCurrentNode();
        if(node == null || index < 0)
            return false;
        // On a menu, an index past the last child is not consumed, so the key can go elsewhere.
        if(node.getKind() == 4 && index >= node.getLength())
            return false;
        onItemSelected(index);
        return true;
    }

    public void requestIcons(IntStack ids)
    {
        StringBuffer files = new StringBuffer("RES_FILE=");
        StringBuffer versions = new StringBuffer("VER=");
        // Ids 3 and 7 give "RES_FILE=icon3,icon7,\nVER=0,0,". Each list keeps its trailing comma,
        // and every version is 0. An empty stack gives "RES_FILE=\nVER=".
        for(int i = 0; i < ids.size(); i++)
        {
            files.append("icon").append(ids.get(i)).append(',');
            versions.append("0,");
        }
        postRequest(0x80000, files.append('\n').append(versions).toString());
    }

    // ------------------------------------------------------------------ results

    public ResultTable getResultTable()
    {
        return createData();
    }

    /** A "tb" table: the view the node's style asks for, filled from the table. */
    public synchronized void onDataLoaded(int flags, char page, ResultTable data)
    {
        // The wait ends even when the data is not a table.
        busy = false;
        if(!(data instanceof StockDataFile))
            return;
        StockDataFile table = (StockDataFile)data;
        String values[][] = new String[table.getRowCount()][];
        int colors[][] = new int[values.length][];
        for(int i = 0; i < values.length; i++)
        {
            values[i] = table.strValues[i];
            colors[i] = new int[table.getColCount()];
            for(int j = 0; j < colors[i].length; j++)
                colors[i][j] = CELL_COLORS[table.decimals[i][j] % CELL_COLORS.length];
        }
        // A new view is built when none exists, when another view is shown, or when the page
        // changed. Otherwise the view is reused and keeps its selection.
        if(chartView == null || listView != chartView || page != dataPageId)
        {
            chartView = createTableView(AppConfig.getNode(page));
            chartView.setHasHeader(true);
        }
        titleText = table.title;
        if(table.getSectionNames() != null)
            chartView.setHeaders(table.getSectionNames());
        int row = chartView.selectedRow;
        fillTableView(table, values, colors);
        // The old selection is kept only if the new data still has that row.
        if(row < values.length)
            chartView.setSelected(row);
        dataPageId = page;
        // The table becomes both the list and the view shown.
        listCtrl = chartView;
        listView = chartView;
        viewMode = 0;
        repaint();
    }

    /**
     * The view of a "tb" table, by the style of its node (CatalogItem.options & 0x3f; 7 adds the 刷新 button and
     * 10 the 手机通讯录 button to a plain table). The styles of the special views (decided here; the stand-in
     * server's 特色视图 nodes use them):
     * 11 MultiGrid: small tables side by side, three rows each (Cells.columns = the number of them);
     * 12 SplitGrid: even rows on the left, odd rows on the right;
     * 13 PagedListView: a page of the server's rows, header fields 34056 = rows in all, 34055 = first row shown;
     * 14 DataTableView: the 委买/委卖 order queue (columns 1, 10, 34103..34106); the node with order 415 asks again every 5 s;
     * 15 LetterIndexList: columns name and pinyin initials, no column names (setHeaders would empty the list), filtered by the A-Z grid;
     * 16 ContentPanel: PieChart and TradeVolumeChart, one row each for 4 buy and 4 sell classes (name in column 1, share "n%" in column 3);
     * 17 ForecastChart: one row, the column names are its keys (zhpj_old, zhpj_new, pre, first_target, ...);
     * 18 ForecastChart2: one row a year, columns "year" and "mgsy", header fields 34049..34052;
     * 19 TabBar2: the column names are the tabs and the column ids their pages.
     * Any other style: a SelectableList.
     */
    private ListCtrl createTableView(CatalogItem node)
    {
        int top = contentTop();
        int bottom = contentBottom();
        int right = AppConfig.screenWidth;
        // With no node, the plain list is used. Styles come from the low six bits (0 to 63); 11 to
        // 19 pick a special view.
        switch(node == null ? 0 : node.options & 0x3f)
        {
        case 11:
            return new MultiGrid(top, 0, bottom, right);

        case 12:
            return new SplitGrid(top, 0, bottom, right);

        case 13:
            return new PagedListView(top, 0, bottom, right);

        case 14:
            return new DataTableView(top, 0, bottom, right);

        case 15:
            return new LetterIndexList(top, 0, bottom, right);

        case 16:
            // Styles 16 and 17 end at the content height with the bottom bar hidden, not at
            // contentBottom.
            return new ContentPanel(top, 0, AppConfig.getContentHeight(true), right);

        case 17:
            return new ForecastChart(top, 0, AppConfig.getContentHeight(true), right);

        case 18:
            return new ForecastChart2(top, 0, bottom, right);

        case 19:
            return new TabBar2(top, 0, bottom, right);

        default:
            return new SelectableList(top, 0, bottom, right);
        }
    }

    /** Gives the rows to the view the way it takes them: MultiGrid needs its number of grids first, DataTableView its column ids after. */
    private void fillTableView(StockDataFile table, String values[][], int colors[][])
    {
        if(chartView instanceof MultiGrid)
        {
            Cells cells = new Cells();
            // The number of grids is the row count divided by pageRows and rounded up, at least 1:
            // 7 rows with pageRows 3 give 3, and 0 rows give 1.
            cells.columns = Math.max(1, (values.length + chartView.pageRows - 1) / chartView.pageRows);
            chartView.setCells(cells);
        }
        chartView.setData(values, colors);
        if(chartView instanceof DataTableView)
            ((DataTableView)chartView).load(table.getColumnCodes());
    }

    /** Type 1/8 texts by their subtype: page text, dialog, tip, SMS, link, phone number, upgrade notice. */
    public void applyTextResult(int flags, char page, String title, String text)
    {
        busy = false;
        HexinMidlet midlet = HexinMidlet.GetMidlet();
        // Low nibble 8 is the upgrade notice. The text is stored before FullScreenScreen is shown,
        // and no other subtype is checked.
        if((flags & 0xf) == 8)
        {
            AppConfig.updateInfo = text;
            (new FullScreenScreen(this, display, this, AppConfig.updateUrl)).show();
            return;
        }
        // The subtype sits in bits 4 to 7: 0x10 dialog, 0x20 tip, 0x30 SMS (the title is the
        // number), 0x40 link, 0x50 phone. Anything else is page text.
        switch(flags & 0xf0)
        {
        case 16:
            showDialog(title, text, true);
            // the answer to opening the page is all it shows: closing it goes back (StockChartScreen.keyReleased)
            noticeShown = noticeClosable = lastRequestCode == (0x10000 | requestPageId) && lastRequestParams == null;
            break;

        case 32:
            showTip(text);
            break;

        case 48:
            sendSms(title, text);
            break;

        case 64:
            midlet.GotoURL(text);
            break;

        case 80:
            midlet.callPhoneNomber(text);
            break;

        default:
            // The text is stored under the page id; setView shows it from the store the next time
            // before the reply comes.
            HexinMidlet.SaveText((short)page, title, text);
            textFlags = flags;
            viewMode = 2;
            showText(title, text);
            break;
        }
        repaint();
    }

    private void showText(String title, String text)
    {
        // One text panel is made and reused for every text page.
        if(textPanel == null)
            textPanel = new ControlledList(contentTop(), 0, contentBottom(), AppConfig.screenWidth);
        textPanel.setCaption(title);
        textPanel.setText(text == null ? "" : text);
        titleText = title;
        listView = textPanel;
    }

    /**
     * Type 3, the form stream (this layout is decided here; the stand-in server writes the same):
     * [u8 kind] 0 = a new form: [u16 mode][title string][u8 count][u8 focus] and count x
     * ([i32 style][u16 x][u16 y][u16 w][u16 h][text string]); 1 = an update of the form shown:
     * [u8 count][u8 focus] and count x ([u8 changed][i32 flags][value string]). A new form may be followed by
     * its first update (the trade login's: OrderPanel fills in the saved account on an update).
     */
    public void handleStreamData(char page, ByteArrayInputStream in)
    {
        busy = false;
        try
        {
            int kind = PacketBuffer.readIntFrom(in, 1);
            // An update that arrives with no form on screen is read as a new form.
            if(kind == 0 || formPanel == null)
            {
                int mode = PacketBuffer.readIntFrom(in, 2);
                formTitle = PacketBuffer.readString(in);
                // Counts are held in a byte: a u8 above 127 turns negative here, the array
                // allocation throws, and the catch below shows the message.
                formItemCount = (byte)PacketBuffer.readIntFrom(in, 1);
                formFocus = (byte)PacketBuffer.readIntFrom(in, 1);
                formItemTypes = new int[formItemCount];
                formItemRects = new char[formItemCount][4];
                formItemTexts = new String[formItemCount];
                for(int i = 0; i < formItemCount; i++)
                {
                    formItemTypes[i] = PacketBuffer.readIntFrom(in, 4);
                    for(int j = 0; j < 4; j++)
                        formItemRects[i][j] = (char)PacketBuffer.readIntFrom(in, 2);
                    formItemTexts[i] = PacketBuffer.readString(in);
                }
                viewMode = 4;
                titleText = formTitle;
                // The form's height depends on whether the page's node is hidden.
                formPanel = new OrderPanel(0, 0, AppConfig.getContentHeight(getCurrentNode() != null && getCurrentNode().isHidden()), AppConfig.screenWidth);
                formPanel.setMode(mode);
                formPanel.populateItems(formItemCount, formFocus, formItemTypes, formItemRects, formItemTexts);
                // When bytes remain after a new form, the next byte is the kind of a following
                // update.
                kind = in.available() > 0 ? PacketBuffer.readIntFrom(in, 1) : 0;
            }
            if(kind != 0)
            {
                // An update carries its own count, independent of the form's item count.
                byte count = (byte)PacketBuffer.readIntFrom(in, 1);
                byte focus = (byte)PacketBuffer.readIntFrom(in, 1);
                int itemFlags[] = new int[count];
                String values[] = new String[count];
                boolean changed[] = new boolean[count];
                for(int i = 0; i < count; i++)
                {
                    changed[i] = PacketBuffer.readIntFrom(in, 1) != 0;
                    itemFlags[i] = PacketBuffer.readIntFrom(in, 4);
                    values[i] = PacketBuffer.readString(in);
                }
                formPanel.updateItems(count, focus, itemFlags, values, changed);
            }
            listView = formPanel;
        }
        catch(Exception exception)
        {
            // Any read or build failure ends in an error alert; the repaint below still runs.
            showErrorMessage("\u7CFB\u7EDF\u4FE1\u606F", exception.toString());
        }
        repaint();
    }

    /** The numbers ticked in 好友推荐 ("n1;n2;") go to the server for the contacts page. */
    public void onRecommend(String numbers)
    {
        popupVisible = false;
        commLogVisible = false;
        // An empty selection only closes the contacts popup.
        if(numbers != null && numbers.length() > 0)
            sendRequest(0x30000 | requestPageId, "keydown=recommend\r\nmobile=" + numbers + "\r\n", true);
        repaint();
    }

    /** The soft-key bar: hidden in 全屏模式. */
    public OptionMenu getCommandBar()
    {
        if(commandBar == null)
            commandBar = new OptionMenu(this, null, 0);
        // Visibility is set again on every call, so a 全屏模式 toggle takes effect at the next call.
        commandBar.setVisible(!AppConfig.fullScreen);
        return commandBar;
    }

    public OptionMenu getMenuBar()
    {
        return menuVisible ? optionMenu : null;
    }

    public void onOptionChanged(int index)
    {
        repaint();
    }

    public void onDestroy()
    {
        overlayActive = false;
        repaint();
    }

    // ------------------------------------------------------------------ messages

    public void refreshStatus()
    {
        // The busy flag always follows bit 8. The wait text is dropped as soon as no reply is
        // awaited.
        busy = (statusFlags & 8) != 0;
        if(!busy)
            waitText = null;
        // The ticker timer is started once for each screen, the first time the ticker has started.
        if(ScrollTicker.started && !tickerRequested)
        {
            tickerRequested = true;
            HexinMidlet.SetTickerTimer();
        }
        repaint();
    }

    public void showWaitText(String text)
    {
        waitText = text;
        repaint();
    }

    public void showProgress(String text)
    {
        progressText = text;
        repaint();
    }

    public void closeProgress()
    {
        progressText = null;
        repaint();
    }

    public void showMessage(String title, String text)
    {
        showDialog(title, text, true);
    }

    /** The passport of the login: only shown in debug mode. */
    public void showPassport(String text)
    {
        if(AppConfig.debugEnabled)
            showMessage("\u901A\u884C\u8BC1", text);
    }

    public void showErrorMessage(String title, String text)
    {
        // The busy state and the wait and progress texts are cleared, so nothing stays drawn
        // behind the alert.
        busy = false;
        waitText = null;
        progressText = null;
        Alert alert = new Alert(title, text, null, AlertType.ERROR);
        alert.setTimeout(Alert.FOREVER);
        // The alert stays until dismissed, then returns to this canvas.
        display.setCurrent(alert, this);
    }

    public void showAlert(String title, String text)
    {
        showErrorMessage(title, text);
    }

    public void reportError(String title, String text)
    {
        Logger.debug(title, text);
    }

    public void showDialog(String title, String text, boolean closable)
    {
        busy = false;
        if(popup == null)
            popup = newDialog(title, text);
        popup.setTitle(title);
        popup.setMessage(text);
        popup.setNeedsRepaint(true);
        popupShown = true;
        popupClosable = closable;
        repaint();
        // the restricted page's permission text (not closable by OK) waits for its sample: over HTTP ask for it now
        if(!closable && isPollingLink())
            sendBackRequest();
    }

    /** The restricted-page notice: the dialog that showDialog shows next. */
    public Dialog getPermissionTip()
    {
        if(popup == null)
            popup = newDialog("", "");
        return popup;
    }

    private Dialog newDialog(String title, String text)
    {
        // The dialog takes the lower two thirds: a height of 320 gives top 107 and a dialog 213
        // high.
        int top = AppConfig.screenHeight - (AppConfig.screenHeight << 1) / 3;
        return new Dialog(this, new Region(0, top, AppConfig.screenWidth, AppConfig.screenHeight - top), null, title, text);
    }

    private void showTip(String text)
    {
        tipText = text;
        tipOffset = 0;
        // The tip is clipped to the footer bounds, read when it starts.
        clipRect = AppConfig.getLayoutBounds();
        HexinMidlet.scheduleTimer(HexinMidlet.TIMER_TIP, HexinMidlet.TIP_PAINT, HexinMidlet.TIP_PAINT);
    }

    /** The tip line scrolls until it has left the footer; then the tip timer stops. */
    public boolean checkTipDone()
    {
        // For a tip 120 wide on a 240-wide screen, it is done once tipOffset passes 360. A null
        // tip ends the timer at once.
        if(tipText == null || tipOffset > AppConfig.getBigFont().stringWidth(tipText) + AppConfig.screenWidth)
        {
            tipText = null;
            HexinMidlet.Cancel(HexinMidlet.TIMER_TIP);
            return true;
        }
        return false;
    }

    /** An SMS the server asks for goes to the phone's messaging through platformRequest. */
    public void sendSms(String number, String text)
    {
        try
        {
            // The text is appended as given. Any failure, including a null number, is dropped
            // without a message.
            HexinMidlet.GetMidlet().platformRequest("sms:" + number.trim() + "?body=" + text);
        }
        catch(Exception exception) { }
    }

    protected void confirmExit(boolean ask)
    {
        if(!ask)
        {
            HexinMidlet.GetMidlet().exit();
            return;
        }
        (new KeyCommandScreen(this, display, this, "\u7CFB\u7EDF\u63D0\u793A", "\u786E\u5B9A\u8981\u9000\u51FA\u7A0B\u5E8F\u5417?", (char)HexinMidlet.PGID_EXIT)).show();
    }

    /** Keys forwarded from dialogs and confirmations; the confirmed exit arrives here as PGID_EXIT. */
    public void handleKey(int keyCode, boolean pressed)
    {
        // Only the release of PGID_EXIT exits, never its press.
        if(keyCode == HexinMidlet.PGID_EXIT && !pressed)
        {
            confirmExit(false);
            return;
        }
        trackKey(keyCode, pressed);
    }

    protected void trackKey(int keyCode, boolean pressed)
    {
        if(keyCode == AppConfig.keyUp)
            upKeyDown = pressed;
        else
        if(keyCode == AppConfig.keyDown)
            downKeyDown = pressed;
    }

    public boolean isUpKeyDown()
    {
        return upKeyDown;
    }

    public boolean isDownKeyDown()
    {
        return downKeyDown;
    }

    /** The soft-key labels of the page: its soft-key folder's two commands, else 菜单 / 退出 or 返回. */
    protected void updateSoftKeyLabels()
    {
        CatalogItem folder = softKeyFolder >= 0 ? AppConfig.getNode(softKeyFolder) : null;
        // A soft-key folder needs at least two children: the first is left, the second right.
        if(folder != null && folder.getLength() >= 2)
        {
            menuCommand.setLabel(AppConfig.getNode(folder.chars[0]).name);
            exitCommand.setLabel(AppConfig.getNode(folder.chars[1]).name);
        } else
        {
            menuCommand.setLabel("\u83DC\u5355");
            // The right key reads exit on the main page and back everywhere else.
            exitCommand.setLabel(currentPage == HexinMidlet.PGID_MAIN ? "\u9000\u51FA" : "\u8FD4\u56DE");
        }
    }

    public void refreshHelp()
    {
        helpShown = false;
        popupShown = false;
        repaint();
    }

    protected void handleHelpKey(int keyCode)
    {
        helpShown = false;
        repaint();
    }

    /** 信息地雷 item {@code index} of the chart: the server answers on page TYPE_LANDMINE. */
    protected void showLandmineInfo(int index)
    {
        sendRequest(0x30000 | requestPageId, "keydown=landmine\r\nitem=" + index + "\r\n", false);
    }

    /** The 信息地雷 / 实时解盘 box: <<上一条 and 下一条>> on the soft keys, OK or cancel closes it. */
    protected void dispatchBoxKey(Component content, int keyCode, boolean pressed)
    {
        HexinMidlet midlet = HexinMidlet.GetMidlet();
        // Presses go to the box's content; the soft keys act only on release.
        if(pressed)
        {
            content.onKeyPressed(keyCode);
            return;
        }
        if(keyCode == AppConfig.keySoftLeft || keyCode == AppConfig.keySoftRight)
        {
            boolean next = keyCode == AppConfig.keySoftRight;
            if(midlet.isShowLandmine)
            {
                int item = HexinMidlet.currentLandmineItem + (next ? 1 : -1);
                // Steps outside 1 to the item count are ignored. Landmine items are asked in
                // reverse: item 1 sends count-1, and the last item sends 0.
                if(item >= 1 && item <= HexinMidlet.landmineItemCount)
                {
                    HexinMidlet.currentLandmineItem = item;
                    showLandmineInfo(HexinMidlet.landmineItemCount - item);
                }
            } else
            {
                int item = HexinMidlet.currentGralItem + (next ? 1 : -1);
                if(item >= 1 && item <= HexinMidlet.itemCount)
                {
                    HexinMidlet.currentGralItem = item;
                    sendRequest(0x30000 | requestPageId, "keydown=gral\r\nitem=" + item + "\r\n", false);
                }
            }
        } else
        if(keyCode == AppConfig.keyOk || keyCode == AppConfig.keyCancel)
        {
            // OK or cancel closes both boxes and drops the shown box.
            midlet.isShowLandmine = false;
            midlet.isShowGral = false;
            midlet.gralInofBox = null;
        } else
        {
            content.onKeyReleased(keyCode);
        }
        repaint();
    }

    protected void dispatchKey(Component target, int keyCode, boolean pressed)
    {
        if(target == null)
            return;
        if(pressed)
            target.onKeyPressed(keyCode);
        else
            target.onKeyReleased(keyCode);
    }

    protected String loadHelpText(int index, String name)
    {
        return name + index;
    }

    /** The help text of an indicator: record store "klin<n>" sent by the server's file update. */
    protected String readResourceText(String store)
    {
        byte data[] = PacketBuffer.loadFromStore(store);
        // A missing store throws with its name, so the caller can tell which text is absent.
        if(data == null)
            throw new IllegalStateException(store);
        try
        {
            return new String(data, "UTF-8");
        }
        catch(Exception exception)
        {
            // If UTF-8 cannot be decoded, the platform's default encoding is used.
            return new String(data);
        }
    }

    // ------------------------------------------------------------------ keys

    protected boolean handleNavKey(int keyCode)
    {
        // Only the two soft keys are handled here; any other key returns false.
        if(keyCode != AppConfig.keySoftLeft && keyCode != AppConfig.keySoftRight)
            return false;
        boolean left = keyCode == AppConfig.keySoftLeft;
        CatalogItem folder = softKeyFolder >= 0 ? AppConfig.getNode(softKeyFolder) : null;
        if(folder != null && folder.getLength() >= 2)
        {
            setView(folder.chars[left ? 0 : 1], true);
            return true;
        }
        if(left)
        {
            int root = menuRootId;
            CatalogItem node = AppConfig.getNode(root);
            // The menu opens from the page's own node. A folder, an empty node or a missing node
            // falls back to the node found for 18, and if none exists the key is not handled.
            if(node == null || node.getKind() == 4 || node.getLength() == 0)
                root = AppConfig.findNodeIndex(18);
            if(root < 0)
                return false;
            // A new menu is built on every open.
            optionMenu = new OptionMenu(this, AppConfig.nodeTable, root);
            menuVisible = true;
            repaint();
            return true;
        }
        // Without a folder, the right key asks to exit on the main page and goes back elsewhere.
        if(currentPage == HexinMidlet.PGID_MAIN)
            confirmExit(true);
        else
            goBack();
        return true;
    }

    protected boolean handleFormKey(int keyCode)
    {
        if(viewMode == 4 && formPanel != null)
            return formPanel.onKeyReleased(keyCode);
        return false;
    }

    protected int handleTextKey(int keyCode)
    {
        // A return of 0 means the key was consumed; any other value means it was not.
        if(viewMode == 2 && textPanel != null)
        {
            // the text scrolls first; at its end the server's next or previous page is asked
            if((keyCode == AppConfig.keyDown || keyCode == AppConfig.keyUp) && textPanel.onKeyReleased(keyCode))
            {
                repaint();
                return 0;
            }
            // Paging to the server happens only at the last page of the text, or the first for up,
            // and only when the server said more exists.
            if(keyCode == AppConfig.keyDown && textPanel.pageIndex >= textPanel.pageCount() - 1 && hasFlags(textFlags, HexinMidlet.TEXT_HAS_LAST_DATA))
            {
                sendRequest(0x30000 | requestPageId, "keydown=pagedown\r\n", true);
                return 0;
            }
            if(keyCode == AppConfig.keyUp && textPanel.pageIndex == 0 && hasFlags(textFlags, HexinMidlet.TEXT_HAS_PREV_DATA))
            {
                sendRequest(0x30000 | requestPageId, "keydown=pageup\r\n", true);
                return 0;
            }
        }
        return keyCode;
    }

    protected void keyPressed(int keyCode)
    {
        // Presses are ignored while the menu, a popup or a form is up; those act on release.
        if(menuVisible || popupShown || viewMode == 4)
            return;
        if(listView != null && listView.onKeyPressed(keyCode))
            repaint();
    }

    protected void keyReleased(int keyCode)
    {
        // The order of checks sets priority: popup, contacts, soft keys, cancel, form, chart keys,
        // text, code input, list, then menu digits.
        if(popupShown)
        {
            // OK and the left key close only a closable popup. The right key and cancel always
            // close it.
            if((keyCode == AppConfig.keyOk || keyCode == AppConfig.keySoftLeft) && popupClosable || keyCode == AppConfig.keySoftRight || keyCode == AppConfig.keyCancel)
            {
                popupShown = false;
            } else
            if(popup != null)
                dispatchKey(popup.getContent(), keyCode, false);
            repaint();
            return;
        }
        if(isCommLogShown())
        {
            if(keyCode == AppConfig.keyCancel || keyCode == AppConfig.keySoftRight)
                popupVisible = false;
            else
                commLogView.onKeyReleased(keyCode);
            repaint();
            return;
        }
        if(handleNavKey(keyCode))
            return;
        if(keyCode == AppConfig.keyCancel && currentPage != HexinMidlet.PGID_MAIN)
        {
            goBack();
            return;
        }
        if(handleFormKey(keyCode))
        {
            repaint();
            return;
        }
        if(viewMode == 1 && handleDirectKey(keyCode))
            return;
        if(handleTextKey(keyCode) == 0)
            return;
        // ASCII digits and letters open the code input, but only on table and chart pages.
        if((viewMode == 0 || viewMode == 1) && !isMenuPage() && (keyCode >= 48 && keyCode <= 57 || keyCode >= 97 && keyCode <= 122 || keyCode >= 65 && keyCode <= 90))
        {
            openInput(keyCode);
            return;
        }
        if(listView != null && listView.onKeyReleased(keyCode))
        {
            repaint();
            return;
        }
        // Keys '1' to '9' pick menu rows 0 to 8; '0' picks nothing.
        if(keyCode >= 49 && keyCode <= 57 && isMenuPage())
            handleKeyIndex((short)(keyCode - 49));
    }

    protected void keyRepeated(int keyCode)
    {
        // A repeat acts as a full press and release, so a held arrow keeps moving.
        keyPressed(keyCode);
        keyReleased(keyCode);
    }

    private boolean isMenuPage()
    {
        CatalogItem node = getCurrentNode();
        // A page with no node counts as a menu.
        return node == null || node.getKind() == 4;
    }

    /** Digits or letters (pinyin initials) on a quote page open the code input (输入代码或简拼). */
    private void openInput(int keyCode)
    {
        inputBox = new InputPopup();
        inputActive = true;
        // The key that opened the box is fed to it, so its character shows at once.
        inputBox.onKeyPressed(keyCode);
        inputBox.onKeyReleased(keyCode);
        repaint();
    }

    /** A tap on the code input opens the touch keyboard (CalcScreen: 600/601/000/300/002 for a 6-character code) on its field. */
    public void openKeyboard(T9TextField field)
    {
        if(keyboard == null)
            keyboard = new CalcScreen(this);
        keyboard.openForm(field, this);
        overlayActive = true;
        repaint();
    }

    /** The touch keyboard's 确认 (5) submits the code input; after it and after 隐藏 (4) CalcScreen calls goBack, which closes it. */
    public boolean onCommand(Component source, int action)
    {
        if(action == 5)
            submitInput();
        // Every action is reported as handled.
        return true;
    }

    // ------------------------------------------------------------------ pointer

    protected void pointerPressed(int x, int y)
    {
        // This is reset by showNotify, so a release whose press happened on another displayable is
        // ignored.
        pressed = true;
        if(overlayActive && keyboard != null)
        {
            keyboard.onPointerPressed(x, y);
            return;
        }
        if(isCommLogShown())
        {
            commLogView.onPointerPressed(x, y);
            repaint();
            return;
        }
        if(menuVisible && optionMenu != null)
        {
            optionMenu.onPointerPressed(x, y);
            repaint();
            return;
        }
        if(inputActive && inputBox != null)
        {
            inputBox.onPointerPressed(x, y);
            repaint();
            return;
        }
        if(listView != null && listView.contains(x, y))
        {
            listView.onPointerPressed(x, y);
            repaint();
        }
    }

    protected void pointerReleased(int x, int y)
    {
        if(!pressed)
            return;
        if(overlayActive && keyboard != null)
        {
            keyboard.onPointerReleased(x, y);
            repaint();
            return;
        }
        if(popupShown)
        {
            // A tap closes any popup, closable or not.
            popupShown = false;
            if(noticeShown && noticeClosable)
                keyReleased(AppConfig.keyCancel);
            repaint();
            return;
        }
        // A tap in the bottom bar acts as the left or right soft key, by the half of the screen it
        // lands in.
        if(y >= AppConfig.screenHeight - AppConfig.getTitleBarHeight())
        {
            keyReleased(x < AppConfig.screenWidth / 2 ? AppConfig.keySoftLeft : AppConfig.keySoftRight);
            return;
        }
        if(menuVisible && optionMenu != null)
        {
            // a tapped item runs through keyReleased(keyOk) inside the menu; only a miss closes it here
            if(!optionMenu.onPointerReleased(x, y) && !optionMenu.contains(x, y))
                menuVisible = false;
            repaint();
            return;
        }
        if(isCommLogShown())
        {
            commLogView.onPointerReleased(x, y);
            repaint();
            return;
        }
        if(pageButton != null && pageButton.isFocusable() && pageButton.contains(x, y))
        {
            runPageButton();
            return;
        }
        if(inputActive && inputBox != null)
        {
            inputBox.onPointerReleased(x, y);
            repaint();
            return;
        }
        if(listView != null && listView.contains(x, y))
        {
            listView.onPointerReleased(x, y);
            repaint();
        }
    }

    protected void pointerDragged(int x, int y)
    {
        if(listView != null && listView.contains(x, y) && listView.recordGesture(x, y))
            repaint();
    }

    protected void showNotify()
    {
        super.showNotify();
        pressed = false;
    }

    /** The page's extra button in the title bar: 刷新 (action 16) or 手机通讯录 (action 19). */
    private void runPageButton()
    {
        // Only actions 16 and 19 do anything, and 19 only where the PIM API is supported.
        if(pageButton.getActionId() == 16)
            sendRequest(0x30000 | requestPageId, "keydown=refresh\r\n", true);
        else
        if(pageButton.getActionId() == 19 && HexinMidlet.isSupportPim)
        {
            commLogVisible = true;
            popupVisible = true;
            commLogView = new FriendRecommendForm(contentTop(), 0, contentBottom(), AppConfig.screenWidth);
            // Bit 8 of fullScreenFlags is set while the contacts list loads.
            fullScreenFlags |= 8;
            showWaitText("\u6B63\u5728\u8BFB\u53D6\u901A\u8BAF\u5F55...");
            (new LoadThread(this)).start();
        }
        repaint();
    }

    // ------------------------------------------------------------------ paint

    protected void sizeChanged(int w, int h)
    {
        // The metrics are refreshed first. Only a menu list is rebuilt to the new size; other
        // views keep theirs.
        AppConfig.refreshMetrics(this);
        CatalogItem node = getCurrentNode();
        if(viewMode == 0 && node != null && node.getKind() == 4)
            showMenuList(node);
        repaint();
    }

    public void onRectChanged(int x, int y, int width, int height)
    {
        repaint(x, y, width, height);
    }

    protected void paint(Graphics g)
    {
        g.setFont(AppConfig.getBigFont());
        paintContent(g);
        // Chart overlays are drawn for both parts, and only in chart view.
        if(viewMode == 1)
        {
            paintOverlay(g, 0);
            paintOverlay(g, 1);
        }
        // Drawing order is stacking order. Bars and foreground go over the content, then contacts,
        // menu, input, keyboard, popup, help, box, and the progress box last.
        paintTitleBar(g);
        paintSpeed(g);
        paintForeground(g);
        paintSoftKeys(g);
        if(isCommLogShown())
            commLogView.paint(g);
        if(menuVisible && optionMenu != null)
            optionMenu.paint(g);
        if(inputActive && inputBox != null)
            inputBox.paint(g);
        if(overlayActive && keyboard != null)
            keyboard.paint(g);
        if(popupShown && popup != null)
            popup.paint(g);
        if(helpShown && helpDialog != null)
            helpDialog.paint(g);
        HexinMidlet midlet = HexinMidlet.GetMidlet();
        if((midlet.isShowGral || midlet.isShowLandmine) && midlet.gralInofBox != null)
            midlet.gralInofBox.paint(g);
        if(progressText != null)
            paintCenteredBox(g, progressText);
    }

    public void paintContent(Graphics g)
    {
        paintFrame(g);
        if(viewMode == 4 && formPanel != null)
            formPanel.paint(g);
        else
        if(listView != null)
            listView.paint(g);
        // The wait text takes precedence over a running tip.
        String footer = waitText != null ? waitText : tipText;
        if(footer != null)
        {
            // Only the tip is clipped to the footer and shifted left by tipOffset; the clip is
            // reset to the whole canvas after.
            if(footer == tipText)
                g.setClip(clipRect[0], clipRect[1], clipRect[2], clipRect[3]);
            drawFooter(g, null);
            g.drawString(footer, 2 - (footer == tipText ? tipOffset : 0), AppConfig.getContentHeight(true), Graphics.TOP | Graphics.LEFT);
            g.setClip(0, 0, getWidth(), getHeight());
        }
    }

    protected void paintFrame(Graphics g)
    {
        g.setColor(AppConfig.layout.getBackColor());
        g.fillRect(0, 0, getWidth(), getHeight());
    }

    private void paintTitleBar(Graphics g)
    {
        String title = titleText;
        if(title == null && getCurrentNode() != null)
            title = getCurrentNode().name;
        // The main page, or a missing or empty title, shows the application name.
        if(currentPage == HexinMidlet.PGID_MAIN || title == null || title.length() == 0)
            title = AppConfig.appName;
        drawTitle(g, null);
        g.setColor(AppConfig.layout.getFontColor());
        int height = AppConfig.getSpaceHeight();
        // On the main page the ticker takes the title's place whenever it paints.
        if(currentPage != HexinMidlet.PGID_MAIN || !ScrollTicker.paint(g, 0, 0, AppConfig.screenWidth, height))
            g.drawString(title, AppConfig.screenWidth / 2, (height - AppConfig.fontHeight) / 2, Graphics.TOP | Graphics.HCENTER);
        // The button is made again on every paint and is never shown over a form. pointerReleased
        // tests the last one painted.
        pageButton = viewMode == 4 ? null : createPageView();
        if(pageButton != null && pageButton.isFocusable())
            pageButton.paint(g);
        // The red mark blinks with blinkState, and the timer is set again on every paint while new
        // info waits.
        if(HexinMidlet.hasNewGrailInfo && AppConfig.blinkState)
        {
            g.setColor(0xff0000);
            g.fillRect(2, 2, 6, 6);
        }
        if(HexinMidlet.hasNewGrailInfo)
            HexinMidlet.SetGrailTimer();
    }

    /** Debug mode (AppConfig.toggleDebug) with showspeed: the time the last reply took, in the title bar. */
    private void paintSpeed(Graphics g)
    {
        if(!AppConfig.showSpeed || !AppConfig.debugEnabled)
            return;
        g.setColor(AppConfig.layout.getFontColor());
        g.drawString(AppConfig.spentTime + "ms", 10, (AppConfig.getSpaceHeight() - AppConfig.fontHeight) / 2, Graphics.TOP | Graphics.LEFT);
    }

    private boolean isCommLogShown()
    {
        return commLogVisible && popupVisible && commLogView != null;
    }

    private void paintSoftKeys(Graphics g)
    {
        if(AppConfig.fullScreen)
            return;
        int height = AppConfig.getTitleBarHeight();
        int y = AppConfig.screenHeight - height;
        g.setColor(AppConfig.layout.getBgColor());
        g.fillRect(0, y, AppConfig.screenWidth, height);
        g.setFont(AppConfig.getBigFont());
        int textY = y + (height - AppConfig.fontHeight) / 2;
        int color = AppConfig.layout.getFontColor();
        menuCommand.paint(g, 4, textY, color);
        // The right label is placed by the width of the default exit label, whatever label is
        // shown.
        int rightWidth = g.getFont().stringWidth("\u9000\u51FA");
        exitCommand.paint(g, AppConfig.screenWidth - rightWidth - 4, textY, color);
    }

    private void paintCenteredBox(Graphics g, String text)
    {
        Font font = AppConfig.getBigFont();
        // The box is 16 wider than the text but at most the screen width minus 8. A text 100 wide
        // on a 240 screen gives a box 116 wide at x 62.
        int width = Math.min(font.stringWidth(text) + 16, AppConfig.screenWidth - 8);
        int height = font.getHeight() + 12;
        int x = (AppConfig.screenWidth - width) / 2;
        int y = (AppConfig.screenHeight - height) / 2;
        g.setColor(AppConfig.layout.getDialogBgColor());
        g.fillRect(x, y, width, height);
        g.setColor(AppConfig.layout.getDialogTitleColor());
        g.drawRect(x, y, width, height);
        g.drawString(text, AppConfig.screenWidth / 2, y + 6, Graphics.TOP | Graphics.HCENTER);
    }

    private static int contentTop()
    {
        return AppConfig.getSpaceHeight();
    }

    private static int contentBottom()
    {
        return AppConfig.getContentHeight(false);
    }

    // ------------------------------------------------------------------ state

    /** Page id of the pushed 实时解盘 items (decided here; the stand-in server uses the same). */
    public static final char TYPE_GRAL = '\uFFD0';
    /** Page id of the pushed 信息地雷 items (decided here; the stand-in server uses the same). */
    public static final char TYPE_LANDMINE = '\uFFD1';
    /** The colour of a table cell by the low nibble of its decimal byte. */
    private static final int CELL_COLORS[] = {
        0xffffff, 0xff0000, 0x00ff00, 0xffff00, 0x00ffff, 0xff00ff
    };
    public static int resourceTable[] = new int[0];
    public static int pendingState = 0;
    public static int tipOffset = 0;
    public static boolean commLogVisible = false;
    public static boolean rememberSelection = false;
    public static boolean popupVisible = false;
    private static Image defaultIcon = null;

    protected Display display;
    protected char currentPage = '\uFFFF';
    public char stackPage;
    public char searchPage;
    public char lastRequestPage = '\uFFFF';
    protected char requestPageId;
    protected int dataPageId = -1;
    protected int viewMode = 0;
    public ListCtrl listCtrl;
    protected GestureTracker listView;
    protected ListCtrl chartView;
    private PagedTextPanel textPanel;
    protected OrderPanel formPanel;
    protected OptionMenu optionMenu;
    private OptionMenu commandBar;
    protected boolean menuVisible = false;
    protected boolean handlingMenu = false;
    protected Dialog popup;
    protected Dialog helpDialog;
    protected boolean popupShown = false;
    private boolean popupClosable = true;
    protected Component keyListeners;
    protected InputPopup inputBox;
    protected boolean inputActive = false;
    protected String titleText;
    protected SelectableTextItem menuCommand;
    protected SelectableTextItem exitCommand;
    private Button pageButton;
    protected int lastRequestCode = 0;
    protected String lastRequestParams;
    private String waitText;
    private String progressText;
    private String tipText;
    private int textFlags;
    private boolean upKeyDown = false;
    private boolean downKeyDown = false;
    private boolean backNavigation = false;
    private boolean tickerRequested = false;
    private int savedViewMode = 0;
    private GestureTracker savedView;
    private int savedSoftKeyFolder = -1;
    private String savedTitle;
    private char savedPage;

    public boolean helpShown = false;
    public boolean spinnerActive = false;
    public boolean busy = false;
    public boolean dialogShown = false;
    public boolean specialNode = false;
    public boolean pageChanged = false;
    public boolean tipShown = false;
    public boolean restoreLastNode = false;
    public boolean customZixun = false;
    public boolean timedOut = false;
    public boolean pagingActive = false;
    public boolean scrolling = false;
    public boolean grailPending = false;
    public boolean keyboardOpened = false;
    public boolean overlayActive = false;
    public boolean repaintFlag = false;
    public boolean active = false;
    public int statusFlags = 0;
    public int paramFlags = 0;
    public int prevParamFlags = 0;
    public int exemplarPage = 0;
    public int lastNode = -1;
    public int fullScreenFlags = 0;
    public int displayFlags = 0;
    public int recordFormat = 0;
    public int clipRect[] = new int[4];
    public String pageTitle;
    public ContactLoader contactLoader;
    public FriendRecommendForm commLogView;
    public RecommendListener ctrlPanel = this;
    public CalcScreen keyboard;
    public StockDataFile stockInfo;

    protected String formTitle;
    protected byte formItemCount;
    protected byte formFocus;
    protected int formItemTypes[];
    protected char formItemRects[][];
    protected String formItemTexts[];
    protected char formItemIcons[];
    protected int formItemExtras[];
    protected int formFlags = 0;
    protected int softKeyFolder = -1;
    protected boolean paramPageShown = false;
    /** A key or the pointer was pressed on this canvas since it was shown: a release whose press went to a form does nothing. */
    protected boolean pressed = false;
    protected boolean noticeShown = false;
    protected boolean noticeClosable = false;
    protected boolean exemplarRequested = false;
    protected boolean dataReceived = false;
    protected boolean requestsPending = true;
    protected boolean requestsEnabled = false;
    protected char pageState = '\0';
    protected int menuRootId = 0;
    protected boolean kpdDefault = false;
    protected boolean secondaryKeysEnabled = false;
    protected boolean secondaryKeyBlocked = false;
    protected boolean exitConfirmEnabled = true;
}
