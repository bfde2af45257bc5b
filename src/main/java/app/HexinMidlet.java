/*
 * Runs a MIDlet's lifecycle, its startup chain, its back-navigation stack, its request and reply
 * handling, and its timer table. startApp shows a splash, loads configuration and starts a 200 ms
 * java.util.Timer task. splashTimeOut later calls startMIDlet, whose thread runs run(). run()
 * either opens the UI directly, when a saved "resource" store exists, or steps through
 * connectServer, runNetworkStep, runLoginStep, runPostStep and enterMainUI. Outgoing requests get
 * a 20-byte header from GetRequestStream, and OnReceive parses the matching reply header, decrypts
 * the body and dispatches on its data type. The static instance, netManager and the static timer
 * arrays are shared by the static helpers, so the constructor must run first.
 */
package app;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Timer;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import unnamed.AppContext;
import unnamed.Dialog;
import unnamed.InputBoxDialog;
import unnamed.ItemInfo;
import unnamed.Logger;
import unnamed.Region;
import unnamed.ServerSelector;
import unnamed.TimedTask;

public class HexinMidlet extends MIDlet implements Runnable
{

    /**
     * Publishes this object through the static instance field, which GetMidlet, GetUI,
     * scheduleTimer and GetCryptType read. The static netManager is replaced on every
     * construction. ui stays null until initUI builds it.
     */
    public HexinMidlet()
    {
        ui = null;
        netManager = new ConnectionManager(this);
        instance = this;
        display = Display.getDisplay(this);
    }

    public boolean isConnected()
    {
        return connected;
    }

    /**
     * The screen type is 1 for the startup splash (startApp calls showSplash(1)) and 2 for the
     * exit splash (exit calls showSplash(2)). After startHexinApp clears m_pSplash, this method
     * does nothing.
     */
    public void splashTimeOut()
    {
        if(m_pSplash != null)
        {
            switch(m_pSplash.getScreenType())
            {
            case 1:
                // The startup splash advances only after initUI has set resourceLoaded and ui.
                // Until then it falls through, so a later call can retry.
                if(isLoadResource() && ui != null)
                {
                    startMIDlet();
                    return;
                }
                break;

            case 2:
                // Tears everything down before notifyDestroyed: the Java timer, the ticker, then
                // the open connection.
                if(timer != null)
                {
                    timer.cancel();
                    timer = null;
                }
                ScrollTicker.stop();
                if(netManager.getConnection() != null)
                    netManager.getConnection().close();
                notifyDestroyed();
                break;

            default:
                break;
            }
        }
    }

    /**
     * Returns true only when it dropped and restarted the connection, for a polling link under
     * netMode 7 with openWapToNet. OnReceive returns at once in that case. Otherwise it opens the
     * main UI and switches to the view for key, returning false.
     */
    private boolean handleHotKey(char key)
    {
        boolean reconnected = false;
        if(AppConfig.openWapToNet && AppConfig.netMode == 7 && BaseScreen.isPollingLink())
        {
            connected = false;
            isLogIn = false;
            ScrollTicker.started = false;
            reconnected = true;
            // Resets the request id counter so that ids restart from 1 on the new connection and
            // stale replies fail the id check in OnReceive.
            m_nId = 0;
            AppConfig.setBlockSocket(0);
            TimedTask connection;
            if((connection = netManager.getConnection()) != null)
            {
                AppContext.getInstance();
                connection.close();
            }
            connection.restart();
        } else
        {
            startHexinApp();
            ui.setView(key, true);
        }
        return reconnected;
    }

    public boolean isLoadResource()
    {
        return resourceLoaded;
    }

    /**
     * ui is built only once, but resources are reloaded and the main view selected on every call.
     * resourceLoaded is volatile and is written last, so splashTimeOut sees true only after the
     * view has been set.
     */
    public void initUI()
    {
        if(ui == null)
        {
            ui = CreateUI(display);
            ui.rebuildViews();
        }
        AppConfig.loadResources();
        ui.setView((char)PGID_MAIN, false);
        resourceLoaded = true;
    }

    /**
     * Each call starts a separate thread running run(). Calling it twice would run the connection
     * chain twice.
     */
    public void startMIDlet()
    {
        new Thread(this).start();
    }

    private void switchDisplay(Alert alert, Displayable displayable)
    {
        getDisplay().setCurrent(displayable);
    }

    /**
     * Display.getDisplay is called on first use only and then cached.
     */
    public Display getDisplay()
    {
        if(cachedDisplay == null)
            cachedDisplay = Display.getDisplay(this);
        return cachedDisplay;
    }

    /**
     * Each call discards the previous dialog and returns a new empty one built on cachedDisplay,
     * which holds a value only after getDisplay has run.
     */
    public InputBoxDialog getInputBox()
    {
        if(inputBox != null)
            inputBox = null;
        inputBox = new InputBoxDialog(cachedDisplay, ui, "", "", 20, 0);
        return inputBox;
    }

    /**
     * On a fresh start it does the full startup. On resume after pauseApp it only restores the
     * screen that was current when paused. Both paths start the timer and clear paused.
     */
    public void startApp()
    {
        if(!paused)
        {
            // The microedition.pim.version property exists only on devices that implement the JSR
            // 75 PIM API.
            if(System.getProperty("microedition.pim.version") == null)
                isSupportPim = false;
            showSplash(1);
            AppConfig.loadLogoInfo();
            AppConfig.loadConfig();
            // The disclaimer appears only on the first load and only when enabled. Otherwise the
            // splash is shown directly.
            if(AppConfig.firstLoad && AppConfig.showDisclaimer)
            {
                CloseDialogListener disclaimer;
                disclaimer = new CloseDialogListener(this, getDisplay(), m_pSplash, "\u514D\u8D23\u6761\u6B3E", AppConfig.disclaimerContent);
                disclaimer.showScreen(null, disclaimer.getForm());
            } else
            {
                switchDisplay(null, m_pSplash);
            }
            AppContext.getInstance().init();
            // Restores a DES session key saved earlier in the "DesKey" record store, so encrypted
            // replies can be read without a new key exchange.
            SerialDesKey(true);
        } else
        {
            switchDisplay(null, pausedDisplayable);
        }
        startTimer();
        paused = false;
    }

    /**
     * Guarded by hexinAppStarted, so only the first call swaps the display to ui. Clearing
     * m_pSplash stops later splashTimeOut calls from acting. serviceRepaints forces the queued
     * repaint to finish before returning.
     */
    public void startHexinApp()
    {
        if(!hexinAppStarted)
        {
            hexinAppStarted = true;
            getDisplay().setCurrent(ui);
            m_pSplash = null;
            ui.helpShown = false;
            paused = false;
            ui.repaint();
            ui.serviceRepaints();
        }
    }

    /**
     * A "resource" store is written by OnReceive and SaveNodes. When it exists, network setup is
     * skipped and the UI opens immediately.
     */
    public void run()
    {
        if(PacketBuffer.hasStore("resource"))
        {
            startHexinApp();
            return;
        }
        connectServer();
    }

    /**
     * netMode decides whether the network form must be shown. Mode 1 always shows it. Mode 2 keeps
     * the stored saveNetConfig. Mode 3 shows it only without a passport. Mode 4 fills in the
     * default socket when none is set (-1) and skips it. Mode 7 picks socket 0 with a passport, or
     * the default socket without one, and jumps straight to runLoginStep. Any other value keeps
     * the stored flag.
     */
    public void connectServer()
    {
        switch(AppConfig.netMode)
        {
        case 1:
            AppConfig.saveNetConfig = false;
            runNetworkStep();
            return;

        case 2:
            runNetworkStep();
            return;

        case 3:
            AppConfig.saveNetConfig = AppConfig.hasPassport();
            runNetworkStep();
            return;

        case 4:
            if(AppConfig.getBlockSocket() == -1)
                AppConfig.setBlockSocket(AppConfig.defaultConnection);
            AppConfig.saveNetConfig = true;
            runNetworkStep();
            return;

        case 7:
            if(AppConfig.hasPassport())
                AppConfig.setBlockSocket(0);
            else
                AppConfig.setBlockSocket(AppConfig.defaultConnection);
            AppConfig.saveNetConfig = true;
            runLoginStep();
            return;
        }
        runNetworkStep();
    }

    /**
     * When the form is shown the chain stops here. proceedToLogin lets another class resume it at
     * runLoginStep.
     */
    private void runNetworkStep()
    {
        if(!AppConfig.saveNetConfig)
        {
            MidletConfirmListener networkForm;
            networkForm = new MidletConfirmListener(this, getDisplay(), ui);
            networkForm.show();
            return;
        } else
        {
            runLoginStep();
            return;
        }
    }

    /**
     * serverMode works like netMode but drives the server form. Mode 5 stops without showing
     * anything. Mode 6 skips straight to the main UI.
     */
    private void runLoginStep()
    {
        switch(AppConfig.serverMode)
        {
        case 1:
            AppConfig.saveServerConfig = false;
            runPostStep();
            return;

        case 2:
            runPostStep();
            return;

        case 3:
            AppConfig.saveServerConfig = AppConfig.hasPassport();
            runPostStep();
            return;

        case 4:
            AppConfig.saveServerConfig = true;
            runPostStep();
            return;

        case 5:
            return;

        case 6:
            enterMainUI();
            return;
        }
        runPostStep();
    }

    /**
     * A shown server form ends the chain. proceedToMainUI resumes it at enterMainUI.
     */
    private void runPostStep()
    {
        if(!AppConfig.saveServerConfig)
        {
            MidletCancelListener serverForm;
            serverForm = new MidletCancelListener(this, getDisplay(), ui);
            serverForm.showServerForm();
            return;
        } else
        {
            enterMainUI();
            return;
        }
    }

    /**
     * The display is switched only when ui exists and is not already current. The connection
     * manager is dispatched in every case.
     */
    private void enterMainUI()
    {
        Displayable displayable = getDisplay().getCurrent();
        if(ui != null && displayable != ui)
            switchDisplay(null, ui);
        netManager.dispatch();
    }

    /**
     * The current screen is remembered so that startApp can put it back on resume.
     */
    public void pauseApp()
    {
        paused = true;
        pausedDisplayable = getDisplay().getCurrent();
        if(ui != null)
            ui.spinnerActive = false;
    }

    public void destroyApp(boolean unconditional)
    {
    }

    public void ResetStack()
    {
        m_sStackIndex = 0;
        stackMap.clear();
    }

    /**
     * Keeps only the bottom entry. That row is copied before the array is reallocated, and its
     * list control is re-stored under the new row. stackMap keys are int[] objects matched by
     * identity, so the old row would no longer find it. Example: with m_sStackIndex 4 the index
     * becomes 1.
     */
    public void clearStack()
    {
        if(m_sStackIndex <= 1)
            return;
        int first[] = new int[5];
        first[0] = m_aysStack[0][0];
        first[1] = m_aysStack[0][1];
        first[2] = m_aysStack[0][2];
        first[3] = m_aysStack[0][3];
        first[4] = m_aysStack[0][4];
        Object firstList = stackMap.get(m_aysStack[0]);
        m_aysStack = new int[16][5];
        stackMap.clear();
        m_aysStack[0] = first;
        stackMap.put(m_aysStack[0], firstList);
        m_sStackIndex = 1;
    }

    /**
     * Returns column 2 (the saved selected row) of the first entry whose page matches, or -1 when
     * the page is not stacked.
     */
    public int GetStackPageSel(int page)
    {
        for(int j = 0; j < m_sStackIndex; j++)
            if(m_aysStack[j][0] == page)
                return m_aysStack[j][2];

        return -1;
    }

    /**
     * A hit also truncates the stack just above the found entry. Example: stack pages [0,5,9,12],
     * IsInStack(9) sets the index to 3 and drops 12.
     */
    public boolean IsInStack(char page)
    {
        for(int i = 0; i < m_sStackIndex; i++)
            if(m_aysStack[i][0] == page)
            {
                m_sStackIndex = (short)(i + 1);
                return true;
            }

        return false;
    }

    /**
     * Pushing the main page always empties the stack first, so main stays at the bottom. Any other
     * page is ignored unless the bottom entry is main and the stack is non-empty.
     */
    public void Push(char page, char searchPage, Object listCtrl, char selectedRow, int statusFlags, int paramFlags)
    {
        if(page == PGID_MAIN)
            m_sStackIndex = 0;
        else
        if(m_aysStack[0][0] != PGID_MAIN || m_sStackIndex == 0)
            return;
        // Revisiting a stacked page unwinds to it and overwrites its row instead of adding a
        // duplicate. Example: stack [0,3,7], Push(3, ...) leaves [0,3] with row 1 refreshed.
        for(int k = 0; k < m_sStackIndex; k++)
            if(m_aysStack[k][0] == page)
            {
                m_sStackIndex = (short)(k + 1);
                m_aysStack[k][1] = searchPage;
                m_aysStack[k][2] = selectedRow;
                m_aysStack[k][3] = statusFlags;
                m_aysStack[k][4] = paramFlags;
                stackMap.put(m_aysStack[k], listCtrl);
                return;
            }

        // New pages are appended only while fewer than 16 entries exist. Further pushes are
        // dropped silently.
        if(m_sStackIndex < m_aysStack.length)
        {
            m_aysStack[m_sStackIndex][0] = page;
            m_aysStack[m_sStackIndex][1] = searchPage;
            m_aysStack[m_sStackIndex][2] = selectedRow;
            m_aysStack[m_sStackIndex][3] = statusFlags;
            m_aysStack[m_sStackIndex][4] = paramFlags;
            stackMap.put(m_aysStack[m_sStackIndex++], listCtrl);
        }
    }

    /**
     * Walks down past every entry whose page equals the screen's current page, so the result is
     * the previous different page. Example: stack [0,3,7], index 3, current page 7: the index
     * drops to 2 (page 7, skipped), then 1 (page 3). Page 3 is returned and the index stays 1, so
     * its row lies just above the count until it is pushed again.
     */
    public char Pop()
    {
        BaseScreen screen;
        do
        {
            if(--m_sStackIndex < 0)
            {
                m_sStackIndex = 0;
                return (char)PGID_MAIN;
            }
        } while(m_aysStack[m_sStackIndex][0] == (screen = GetUI()).getCurrentPage());
        // Restores what Push saved into the screen. This requires a non-null list control stored
        // for that row, because selectedRow is written through it.
        screen.listCtrl = (ListCtrl)stackMap.get(m_aysStack[m_sStackIndex]);
        screen.stackPage = (char)m_aysStack[m_sStackIndex][0];
        screen.searchPage = (char)m_aysStack[m_sStackIndex][1];
        screen.listCtrl.selectedRow = (char)m_aysStack[m_sStackIndex][2];
        screen.statusFlags = m_aysStack[m_sStackIndex][3];
        screen.paramFlags = m_aysStack[m_sStackIndex][4];
        return (char)m_aysStack[m_sStackIndex][0];
    }

    /**
     * Page of the top counted entry, or 0 when the stack is empty.
     */
    public char GetTopStack()
    {
        return (char)(m_sStackIndex <= 0 ? 0 : m_aysStack[m_sStackIndex - 1][0]);
    }

    /**
     * Reads the row at m_sStackIndex itself, one past the top. After Pop that is the entry just
     * restored, so this returns its saved search page.
     */
    public char GetStackPage()
    {
        return (char)(m_sStackIndex < 0 ? 0 : m_aysStack[m_sStackIndex][1]);
    }

    /**
     * A reply still carrying the old id then fails the id match in OnReceive's default case and is
     * dropped.
     */
    public void ignoreNextPackage()
    {
        m_nId++;
    }

    /**
     * Read from the application descriptor attribute "hexin_id"; null when the attribute is
     * absent.
     */
    public String GetHexinID()
    {
        return getAppProperty("hexin_id");
    }

    public String GetHexinInfo()
    {
        return getAppProperty("HexinInfo");
    }

    public boolean Login()
    {
        return Login(false);
    }

    /**
     * The waiting text appears only while isSendLoginPacket is false, which OnReceive resets on
     * every reply. A failed build reports an error and sets the flag, which suppresses the waiting
     * text on the next attempt.
     */
    public boolean Login(boolean fullLogin)
    {
        Logger.debug("Login", "-----");
        if(!isSendLoginPacket)
            ui.showWaitText("\u767B\u5F55\u8BF7\u6C42\u4E2D....");
        PacketBuffer packet;
        if((packet = getLoginPacket(fullLogin)) == null)
        {
            GetUI().showErrorMessage("\u7CFB\u7EDF\u4FE1\u606F", "\u767B\u5F55\u51FA\u73B0\u5F02\u5E38");
            loginBuilding = false;
            isSendLoginPacket = true;
            return false;
        } else
        {
            packet.send(netManager.getConnection());
            loginBuilding = false;
            return true;
        }
    }

    /**
     * The text block is built only for a full login or when no passport is stored. Otherwise an
     * empty string goes before the passport bytes. Any exception yields null, which Login reports
     * as a failure.
     */
    public PacketBuffer getLoginPacket(boolean fullLogin)
    {
        StringBuffer buffer = null;
        try
        {
            byte passport[] = AppConfig.getPassport();
            if(fullLogin || passport == null)
            {
                buffer = new StringBuffer(512);
                // Lines use key=value pairs ended by CRLF. The password line is added only when a
                // user name is present.
                if(m_strUserName != null && m_strUserName.length() > 0)
                {
                    buffer.append("name=").append(m_strUserName).append("\r\n");
                    if(m_strUserPass != null && m_strUserPass.length() > 0)
                        buffer.append("pwd=").append(m_strUserPass).append("\r\n");
                }
                String imei;
                if((imei = AppConfig.getImei()) != null && imei.length() > 0)
                    buffer.append("imei=").append(imei).append("\r\n");
                String hexinId;
                if((hexinId = GetHexinID()) != null && hexinId.length() > 0)
                    buffer.append("hexin_id=").append(hexinId).append("\r\n");
                buffer.append(getInitInfo());
                String hexinInfo;
                if((hexinInfo = GetHexinInfo()) != null)
                    buffer.append(hexinInfo).append("||");
            }
            // loginBuilding makes GetCryptType return 0 while the header is built, so the login
            // request never carries encryption bits.
            loginBuilding = true;
            PacketBuffer packet = GetRequestStream(REQUEST_LOGIN);
            if(buffer != null)
                PacketBuffer.writeString(packet, buffer.toString());
            else
                PacketBuffer.writeString(packet, "");
            PacketBuffer.writeBytes(packet, passport);
            loginBuilding = false;
            return packet;
        }
        catch(Exception e)
        {
            loginBuilding = false;
            return null;
        }
    }

    /**
     * Builds a "||"-separated list of key=value pairs describing the client. The first pair has no
     * leading separator. Example: screenWidth 240 and smallFontWidth 6 give CurveWidth=230.
     */
    public String getInitInfo()
    {
        StringBuffer buffer;
        (buffer = new StringBuffer()).append("AppletVersion=").append(GetAppVer());
        buffer.append("||ResourceVersion=").append(AppConfig.configVersion);
        buffer.append("||ScreenWidth=").append(AppConfig.screenWidth);
        buffer.append("||ScreenHeight=").append(AppConfig.getContentHeight(true));
        buffer.append("||CurveWidth=").append(AppConfig.screenWidth - AppConfig.smallFontWidth - 4);
        // The reported font height is the larger of the configured height plus one and the theme
        // font's real height. Example: fontHeight 12 and a 16-pixel theme font give 16.
        buffer.append("||SmallFontHeight=").append(Math.max(AppConfig.fontHeight + 1, ThemeStyle.getFont().getHeight()));
        buffer.append("||SmallFontWidth=").append(AppConfig.fontWidth);
        buffer.append("||CommonFontHeight=").append(Math.max(AppConfig.fontHeight + 1, ThemeStyle.getFont().getHeight()));
        buffer.append("||CommonFontWidth=").append(AppConfig.fontWidth);
        buffer.append("||TOUCHSCREEN=").append(true);
        buffer.append("||RealData=").append(AppConfig.needRealData ? "true" : "false");
        buffer.append("||supportexit=1");
        buffer.append(GetUI().getFooterText());
        buffer.append("||").append(AppConfig.buildParams());
        return buffer.toString();
    }

    /**
     * Header layout is a 2-byte header length, 4-byte packet id, 4-byte flags, 2-byte page, 4-byte
     * zero and 4-byte elapsed time: 2+4+4+2+4+4 = 20 bytes, the value written first. OnReceive
     * reads the same first five fields back.
     */
    public PacketBuffer GetRequestStream(int requestType)
    {
        PacketBuffer packet = PacketBuffer.createPacket();
        requestFlags = requestType;
        // The char cast keeps the low 16 bits, the command id. Example: REQUEST_COMMAND | 0x25
        // gives requestCode 0x25.
        requestCode = (char)requestType;
        curPageId = ui.getCurrentKey();
        // requestFlags, requestCode and curPageId must be set before this call, because
        // GetCryptType reads all three.
        requestFlags |= GetCryptType();
        PacketBuffer.writeIntTo(packet, 20, 2);
        int packetId;
        // Resource requests always use the fixed DATAID_IMAGE id. Every other request takes the
        // next m_nId, which the matching reply must echo.
        if(REQUEST_RES == requestType)
            packetId = DATAID_IMAGE;
        else
            packetId = ++m_nId;
        PacketBuffer.writeIntTo(packet, packetId, 4);
        PacketBuffer.writeIntTo(packet, requestFlags, 4);
        // While a permission sample is pending, the request names the page saved by
        // handleExemplarPermission instead of the current page.
        if(receiveExemplarData)
            PacketBuffer.writeIntTo(packet, reqPageID, 2);
        else
            PacketBuffer.writeIntTo(packet, curPageId, 2);
        PacketBuffer.writeIntTo(packet, 0, 4);
        StatsCollector stats = AppConfig.getFeedbackStats();
        int elapsed = -1;
        // Reports the last round-trip time in milliseconds, or -1 when the last reply time is
        // earlier than the last request time.
        if(stats.lastReplyTime >= stats.lastRequestTime)
            elapsed = (int)(stats.lastReplyTime - stats.lastRequestTime);
        PacketBuffer.writeIntTo(packet, elapsed, 4);
        return packet;
    }

    public int getLastPackageID()
    {
        return lastPackageId;
    }

    public int getRealTimePackageID()
    {
        return realTimePackageId;
    }

    public static boolean IsRealtimeData(int packetId)
    {
        if(packetId == DATAID_REALTIME)
            return true;
        return false;
    }

    /**
     * Returning false tells OnReceive to stop processing the packet. That happens for a permission
     * reply and for any parse exception.
     */
    private boolean handleExemplarPermission(char page, int flags, int offset, byte data[], int packetId)
    {
        try
        {
            // Applies only to text replies for nodes inside nodeTable whose order is one of three
            // listed values. The bounds check comes before indexing.
            if(AppConfig.nodeTable != null && page < AppConfig.nodeTable.length && (flags & DATA_TYPE_MASK) == DATA_TYPE_TEXT && (AppConfig.nodeTable[page].order == 3725 || AppConfig.nodeTable[page].order == 888 || AppConfig.nodeTable[page].order == 889))
            {
                reqNoPermission = true;
                receiveExemplarData = false;
                reqPageID = page;
                int pos = offset;
                String title = "";
                // Strings are 2-byte-length-prefixed with 2 bytes per character, so skipping one
                // advances pos by 2 + 2 × length.
                String text = PacketBuffer.readString(data, offset);
                pos += 2;
                String body = null;
                if(text != null)
                {
                    pos += text.length() << 1;
                    String newline = "\r\n";
                    String cmdKey = "cmd=";
                    if(text.indexOf(newline) >= 0)
                    {
                        title = TextUtil.substringTo(text, 0, newline);
                        String lowerBody;
                        // The first line becomes the title and the rest the body. The integer
                        // after "cmd=" (matched case-insensitively on a lowercased copy) up to the
                        // next CRLF becomes permissinPageType.
                        permissinPageType = Integer.parseInt(TextUtil.substringTo(lowerBody = (body = text.substring(title.length() + newline.length())).toLowerCase(), lowerBody.indexOf(cmdKey) + cmdKey.length(), newline));
                    }
                }
                String message;
                if((message = PacketBuffer.readString(data, pos)) != null)
                    message.length();
                GetUI().getPermissionTip().setTitle(title);
                GetUI().getPermissionTip().setMessage(message);
                ui.searchPage = (char)ui.exemplarPage;
                sendSampleData = true;
                ui.showDialog(title, body + "\r\n" + message, false);
                return false;
            }
        }
        catch(Exception e)
        {
            return false;
        }
        // For ordinary replies the flags advance one step: a reply after a permission notice turns
        // on receiveExemplarData, and the next reply turns it off. Realtime and -4 packets leave
        // them unchanged.
        if(packetId != DATAID_REALTIME && packetId != -4)
        {
            if(reqNoPermission)
            {
                reqNoPermission = false;
                receiveExemplarData = true;
            } else
            if(receiveExemplarData)
            {
                receiveExemplarData = false;
                reqNoPermission = false;
            }
        }
        return true;
    }

    /**
     * The two show flags are only ever set here, never cleared, so a box opened for one type keeps
     * using it. The repaint hint is computed before the flags change: it is true only when neither
     * had been showing.
     */
    public void processLandMineInfo(int type, int unused, byte data[], int offset)
    {
        if(gralInofBox != null)
            gralInofBox.setNeedsRepaint(!isShowGral && !isShowLandmine);
        if(type == BaseScreen.TYPE_GRAL)
            isShowGral = true;
        if(type == BaseScreen.TYPE_LANDMINE)
            isShowLandmine = true;
        if(!isShowGral && !isShowLandmine)
            return;
        int pos = offset;
        String message;
        try
        {
            String title;
            // The title is skipped as 2 bytes per character plus its 2-byte length, leaving pos at
            // the message string. A parse error drops the packet.
            if((title = PacketBuffer.readString(data, pos)) != null)
                pos += title.length() << 1;
            pos += 2;
            message = PacketBuffer.readString(data, pos);
        }
        catch(Exception e)
        {
            return;
        }
        // Sets status bit 1 and clears bit 8, because -9 is ~8. Example: 0x0C becomes 0x05.
        ui.statusFlags |= 1;
        ui.statusFlags = ui.statusFlags & -9;
        ui.refreshStatus();
        int current = 0;
        int total = 0;
        if(gralInofBox == null)
        {
            // The box fills the lower two-thirds of the screen. Example: height 320 gives top 320
            // - 213 = 107 and box height 213.
            int top = AppConfig.screenHeight - (AppConfig.screenHeight << 1) / 3;
            int height = AppConfig.screenHeight - top;
            Region region = new Region(0, top, AppConfig.screenWidth, height);
            String buttons[] = {
                "<<\u4E0A\u4E00\u6761", "\u4E0B\u4E00\u6761>>"
            };
            boolean buttonStates[] = {
                true, false
            };
            String label;
            if(isShowGral)
            {
                label = "\u5B9E\u65F6\u89E3\u76D8";
                current = currentGralItem;
                total = itemCount;
            } else
            {
                label = "\u4FE1\u606F\u5730\u96F7";
                current = currentLandmineItem;
                total = landmineItemCount;
            }
            try
            {
                // When the Dialog constructor throws, it is built again with a fixed fallback
                // message instead of the server text.
                gralInofBox = new Dialog(ui, region, buttons, label + "(" + current + "/" + total + ")", message);
            }
            catch(Exception e)
            {
                gralInofBox = new Dialog(ui, region, buttons, label + "(" + current + "/" + total + ")", "\u65E0\u6CD5\u4ECE\u670D\u52A1\u5668\u5F97\u5230\u6570\u636E");
            }
            gralInofBox.setNeedsRepaint(true);
        } else
        {
            String label;
            if(isShowGral)
            {
                label = "\u5B9E\u65F6\u89E3\u76D8";
                current = currentGralItem;
                total = itemCount;
            } else
            {
                label = "\u4FE1\u606F\u5730\u96F7";
                current = currentLandmineItem;
                total = landmineItemCount;
            }
            gralInofBox.setTitle(label + "(" + current + "/" + total + ")");
            try
            {
                gralInofBox.setMessage(message);
            }
            catch(Exception e)
            {
                gralInofBox.setMessage("\u65E0\u6CD5\u4ECE\u670D\u52A1\u5668\u5F97\u5230\u6570\u636E");
            }
        }
        if(gralInofBox != null)
        {
            boolean hasPrev = false;
            boolean hasNext = false;
            if(total <= 1)
            {
                hasPrev = false;
                hasNext = false;
            } else
            if(current >= total)
                hasPrev = true;
            else
            if(current > 1 && current < total)
            {
                hasPrev = true;
                hasNext = true;
            } else
            if(current == 1 && 1 < total)
                hasNext = true;
            boolean buttonStates[] = {
                hasPrev, hasNext
            };
        }
        gralInofBox.show();
    }

    public void OnReceive(byte data[], int length)
    {
        // progress marker reported when processing fails
        int step = 0;
        Logger.debug("OnReceive", " ");
        TimedTask probe;
        // While a speed-test probe owns the connection, any reply only marks the probe successful
        // and nothing is parsed.
        if((probe = RetryManager.getInstance().getConnection()) != null && probe.isSpeedTest())
        {
            RetryManager.getInstance().setStatus(true, 0);
            return;
        }
        // The first reply after a connect persists the chosen server and thread count once.
        if(!connected)
        {
            AppConfig.connectThreadCount = 1;
            AppConfig.selectedServer = true;
            AppConfig.saveConfig();
            connected = true;
        }
        try
        {
            if(BaseScreen.isPollingLink() && !ScrollTicker.started)
                ScrollTicker.started = true;
            // The header fields read below take 2+4+4+2+4 = 16 bytes, so shorter packets are
            // ignored.
            if(length < 16)
                return;
            isSendLoginPacket = false;
            if(AppConfig.feedbackEnabled)
                AppConfig.getFeedbackStats().onReplyReceived(data, 0, length);
            ByteArrayInputStream in;
            // Reads the header in the order GetRequestStream writes it. The body begins at
            // headerLength bytes from the start.
            int headerLength = PacketBuffer.readIntFrom(in = new ByteArrayInputStream(data), 2);
            int packetId = PacketBuffer.readIntFrom(in, 4);
            int flags = PacketBuffer.readIntFrom(in, 4);
            char page = (char)PacketBuffer.readIntFrom(in, 2);
            int bodyLength = PacketBuffer.readIntFrom(in, 4);
            Logger.debug("OnReceive", "Id=" + packetId);
            // Pages of the two info-box types are handed to processLandMineInfo and bypass the id
            // and permission checks, except for packet id -4.
            if(packetId != -4 && (page == BaseScreen.TYPE_LANDMINE || page == BaseScreen.TYPE_GRAL))
            {
                processLandMineInfo(page, 0, data, headerLength);
                return;
            }
            lastPackageId = packetId;
            sendSampleData = false;
            if(!handleExemplarPermission(page, flags, headerLength, data, packetId))
                return;
            // PGID_CURPAGE means the reply targets whatever page is showing.
            if(page == PGID_CURPAGE)
                page = ui.getCurrentKey();
            switch(packetId)
            {
            case -4:
                // Packet id -4 carries ticker configuration, applied only once logged in and only
                // with a body.
                if(isLogIn && bodyLength > 0)
                    ScrollTicker.loadConfig(in, headerLength, data);
                return;

            case DATAID_NOREQUEST:
                break;

            case DATAID_REALTIME:
                // Realtime pushes are accepted only for the page currently shown, when that key is
                // active, realtime data is wanted and the UI is not busy.
                char currentPage = ui.getCurrentPage();
                if(!BaseScreen.isKeyActive(currentPage) || page != currentPage || !AppConfig.needRealData)
                    return;
                if(ui.busy)
                    return;
                break;

            case DATAID_IMAGE:
                // The image id is used only for resource-type data. Each such reply advances the
                // update manager.
                if((flags & DATA_TYPE_MASK) == DATA_TYPE_RES)
                {
                    UpdateManager.getInstance().next();
                    if(!UpdateManager.getInstance().getEnded() && UpdateManager.getInstance().getFinished() && bodyLength <= 0)
                        checkImageList();
                } else
                {
                    return;
                }
                break;

            default:
                // Solicited replies must carry the id of the most recent request. Older or
                // out-of-order replies are dropped here.
                if(m_nId != packetId)
                {
                    Logger.debug("onReceive", "m_nId is different.cur=" + m_nId + "|receive=" + packetId);
                    return;
                }
                if(AppConfig.showSpeed && AppConfig.debugEnabled)
                {
                    long elapsed;
                    // Example: startTime 1000 and now 1450 give spentTime 450 and move startTime
                    // to 1450. A non-positive elapsed value leaves spentTime unchanged.
                    if((elapsed = System.currentTimeMillis() - AppConfig.startTime) > 0L)
                        AppConfig.spentTime = elapsed;
                    AppConfig.startTime = elapsed + AppConfig.startTime;
                    AppConfig.counter = page;
                }
                ui.statusFlags = ui.statusFlags & -9;
                ui.refreshStatus();
                break;
            }
            // From here the reply is accepted. The previous paramFlags are kept, and the grail
            // flags are cleared before processRealTitle can set them again.
            ui.statusFlags |= 1;
            ui.prevParamFlags = ui.paramFlags;
            ui.paramFlags = flags;
            hasGrailInfo = false;
            hasNewGrailInfo = false;
            BaseScreen.pendingState = 0;
            int offset = headerLength;
            step = 2;
            // Decryption happens in place over everything after the header. CRYPT_RSA, CRYPT_XOR
            // and any other value drop the packet.
            switch(flags & CRYPT_MASK)
            {
            case CRYPT_NONE:
                break;

            case CRYPT_DES:
                // Without a session key, the default key built by SetDefDesKey is installed and
                // persisted before decrypting.
                if(!HasDes())
                {
                    InitDes(defaultDesKey);
                    SerialDesKey(false);
                }
                m_pDes.process(data, offset, length - offset, false);
                break;

            case CRYPT_NOT:
                // XOR with 0xffffffff flips all 8 bits of each byte. Example: 0x3A becomes 0xC5.
                for(int n = offset; n < length; n++)
                    data[n] ^= 0xffffffff;

                break;

            default:
                return;
            }
            step = 3;
            boolean dlgPage;
            // m_bDlgPage remembers whether the previous reply was a dialog, so a run of dialog
            // replies backs up the underlying page only once.
            if((dlgPage = BaseScreen.hasMaskedFlags(flags, DATA_SHOWTYPE_MASK, DATA_SHOW_DLG)) && !m_bDlgPage)
                ui.backupPage();
            step = 4;
            int dataType = flags & DATA_TYPE_MASK;
            int newPage = 0;
            // A reply for another page switches the view, except for resource data. The stack
            // markers 0xFFFF and 0xFFFE and login, config and menu data do not switch through the
            // node path, though 0xFFFF still calls setView directly.
            if(page != ui.getCurrentPage() && dataType != DATA_TYPE_RES)
            {
                newPage = 1;
                if(ui.dialogShown && !m_bDlgPage)
                    ui.backupPage();
                if(page != '\uFFFF' && page != '\uFFFE' && dataType != DATA_TYPE_LOGIN && dataType != DATA_TYPE_CONFIG && dataType != DATA_TYPE_MENU)
                {
                    CatalogItem node;
                    // specialNode is raised only for the duration of setView, for nodes whose bits
                    // under 0x3800000 equal exactly 0x1000000.
                    if((node = AppConfig.getNode(page)) != null && (node.flags & 0x3800000) == 0x1000000)
                        ui.specialNode = true;
                    ui.setView(page, false);
                    ui.specialNode = false;
                    ui.pageChanged = false;
                }
                if(page == '\uFFFF')
                    ui.setView(page, false);
            }
            m_bDlgPage = dlgPage;
            ui.dialogShown = false;
            // Header-only replies just repaint.
            if(bodyLength <= 0)
            {
                ui.repaint();
                return;
            }
            int hasSms = 0;
            String smsNumber = null;
            String smsText = null;
            int hasTip = 0;
            String tip = null;
            step = 5;
            switch(dataType)
            {
            case DATA_TYPE_FILE:
                step = 42;
                m_pFile = GetUI().getResultTable();
                if(m_pFile == null)
                {
                    step = 43;
                    m_pFile = GetUI().getResultTable();
                } else
                if(newPage != 0 || !BaseScreen.hasMaskedFlags(flags, DATA_REALTIME_MASK, DATA_REALTIME_ADD))
                {
                    step = 44;
                    m_pFile.reset();
                }
                step = 45;
                m_pFile.parse(data, offset);
                step = 46;
                ui.onDataLoaded(flags, page, m_pFile);
                ui.repaint();
                step = 47;
                break;

            case DATA_TYPE_TEXT:
            case DATA_TYPE_APPVER:
            {
                int isAppVer;
                if((isAppVer = dataType == DATA_TYPE_APPVER ? 1 : 0) != 0)
                    ui.tipShown = true;
                CatalogItem node;
                // Static text for a node whose kind is not 2 is ignored. Application-version text
                // skips this check.
                if(isAppVer == 0 && (flags & DATA_TYPE_EXT_MASK) == TEXT_STATIC && (node = AppConfig.getNode(page)) != null && node.getKind() != 2)
                    return;
                step = 6;
                String title = PacketBuffer.readString(data, offset);
                step = 7;
                if(title != null)
                {
                    // processRealTitle then strips the metadata lines and returns only the first
                    // title line.
                    offset += title.length() << 1;
                    title = processRealTitle(title);
                }
                step = 8;
                offset += 2;
                String text = PacketBuffer.readString(data, offset);
                step = 9;
                if(text != null)
                    text.length();
                step = 10;
                if(isAppVer != 0 && text == null)
                    return;
                startHexinApp();
                ui.applyTextResult(flags, page, title, text);
                break;
            }

            // The login body is a 1-byte state flags field, a 2-byte random value, a 2-byte
            // passport length plus the passport, a tip string, a 2-byte resource length plus
            // resources, one byte, a 2-byte address length in characters plus the addresses, and
            // an optional text block. offset is tracked alongside the stream because the later
            // parts are read by absolute position in data.
            case DATA_TYPE_LOGIN:
            {
                step = 11;
                if(AppConfig.feedbackEnabled)
                    AppConfig.getFeedbackStats().updateStats(AppConfig.defaultCode, 0);
                netManager.getConnection().setDelay(30000);
                ui.statusFlags = ui.statusFlags & -33;
                step = 12;
                int loginFlags = PacketBuffer.readIntFrom(in, 1);
                offset++;
                step = 13;
                // m_nRandom is later echoed in encrypted requests by WriteRandomData.
                m_nRandom = PacketBuffer.readIntFrom(in, 2);
                offset += 2;
                step = 14;
                int passportLength = PacketBuffer.readIntFrom(in, 2);
                offset += passportLength + 2;
                step = 15;
                boolean passportSaved = false;
                // The passport is saved only when its length is positive and the packet is long
                // enough to hold it.
                if(passportLength > 0 && length >= passportLength + 3)
                {
                    step = 16;
                    m_szPassport = new byte[passportLength];
                    step = 17;
                    in.read(m_szPassport, 0, passportLength);
                    step = 18;
                    AppConfig.savePassport(m_szPassport, 0, m_szPassport.length);
                    passportSaved = true;
                }
                updateFileList(passportSaved);
                // Each STATE_ mask tests one bit of the login flags byte. A delete request clears
                // the passport even if it was just saved above.
                if((loginFlags & STATE_PASS_MASK) == STATE_PASS_DEL)
                    AppConfig.clearPassport();
                if((loginFlags & STATE_IAP_MASK) == STATE_IAP_WAP)
                {
                    ConnectionManager.wapConnect = true;
                    AppConfig.saveConfig();
                } else
                if((loginFlags & STATE_IAP_MASK) == STATE_IAP_DEFALT)
                {
                    ConnectionManager.wapConnect = false;
                    AppConfig.saveConfig();
                }
                // An info update forces a fresh full login when no browse parameters exist.
                // Otherwise the connection is closed and restarted.
                if((loginFlags & STATE_INFO_MASK) == STATE_INFO_UPDATE)
                {
                    if(!AppConfig.hasForBrowseParam())
                    {
                        AppConfig.clearPassport();
                        Login(true);
                        return;
                    }
                    netManager.getConnection().close();
                    netManager.getConnection().restart();
                    return;
                }
                if(AppConfig.hasPassport())
                    isLogIn = true;
                step = 19;
                tip = PacketBuffer.readString(in);
                offset += 2;
                step = 20;
                if(tip != null)
                {
                    hasTip = 1;
                    offset += tip.length() << 1;
                }
                step = 21;
                if(loginFlags != 0 && hasTip != 0 && isLogIn && !ConnectionManager.wapConnect)
                    ui.showMessage("\u63D0\u793A\u4FE1\u606F", tip);
                step = 22;
                // State 3 is the connection state that the realtime and ticker timers require
                // before sending.
                netManager.getConnection().setState(3);
                // Setting both bits gives 0x300 = 768, so falling into the config case takes the
                // branch that saves the resource block.
                flags |= 0x300;
                step = 23;
                int resourceLength = PacketBuffer.readIntFrom(in, 2);
                offset += 2;
                PacketBuffer.readUnsigned(data, offset + resourceLength, 1);
                int addressLength;
                // The address length counts characters, so the copy takes twice as many bytes.
                if((addressLength = PacketBuffer.readUnsigned(data, offset + resourceLength + 1, 2)) > 0 && addressLength < data.length - offset + resourceLength + 1 + 2)
                {
                    byte addressData[] = new byte[addressLength << 1];
                    System.arraycopy(data, offset + resourceLength + 1 + 2, addressData, 0, addressLength << 1);
                    // In write mode the XOR-transformed bytes are saved to the "address" store,
                    // loaded, and the connection is pointed at the current server. In temp mode
                    // the raw bytes are loaded for this session only, without saving.
                    if((loginFlags & STATE_INI_MASK) == STATE_INI_WRITE)
                    {
                        PacketBuffer.saveToStore("address", TextUtil.xorEvenBytes(addressData), 0, addressLength << 1);
                        AppContext servers;
                        (servers = AppContext.getInstance()).loadData(TextUtil.xorEvenBytes(addressData));
                        TimedTask connection;
                        if((connection = netManager.getConnection()) != null)
                            connection.setServer(servers.getItem(servers.getCurrentIndex()));
                    } else
                    if((loginFlags & STATE_INI_MASK) == STATE_INI_TEMP)
                        AppContext.getInstance().loadData(addressData);
                }
                if(AppConfig.hasPassport())
                    ui.showPassport(new String(AppConfig.getPassport()));
                // Bit 0x40 (STATE_RELPASS_MASK) marks a trailing text block. Only an SMS-type
                // block is used, giving a number and a message for sendSms at the end.
                if((loginFlags & 0x40) == 64)
                {
                    int pos = offset + resourceLength + 1 + 2;
                    PacketBuffer.readUnsigned(data, pos, 2);
                    pos += 2;
                    int textType = PacketBuffer.readUnsigned(data, pos, 2);
                    pos += 2;
                    if(textType == TEXT_SMS)
                    {
                        if((smsNumber = PacketBuffer.readString(data, pos)) != null && smsNumber.length() > 0)
                        {
                            pos += smsNumber.length() << 1;
                            smsNumber = processRealTitle(smsNumber);
                        }
                        pos += 2;
                        if((smsText = PacketBuffer.readString(data, pos)) != null && smsText.length() > 0)
                        {
                            smsText.length();
                            hasSms = 1;
                        }
                    }
                }
                // For a busy server, the current server entry is reused when no new addresses
                // arrived. Then a re-login follows on a polling link, or a reconnect otherwise.
                if((loginFlags & STATE_SERVER_MASK) == STATE_SERVER_BUSY)
                {
                    AppContext servers;
                    ItemInfo server;
                    if(addressLength <= 0 && (server = (servers = AppContext.getInstance()).getItem(servers.getCurrentIndex())) != null)
                    {
                        netManager.getConnection().setServer(server);
                    }
                    netManager.disconnect();
                    if(BaseScreen.isPollingLink())
                    {
                        Login();
                        return;
                    } else
                    {
                        netManager.getConnection().connect();
                        return;
                    }
                }
                if(resourceLength <= 0)
                {
                    step = 24;
                    // With no resources in the reply, the hot-key path runs unless the page is a
                    // stack marker while the main page is shown. break jumps to the tip and SMS
                    // handling below.
                    if(page != '\uFFFF' && page != '\uFFFE' || ui.getCurrentPage() != PGID_MAIN)
                    {
                        if(ui.lastNode != -1 && AppConfig.getNode(ui.lastNode) != null)
                            ui.restoreLastNode = true;
                        if(handleHotKey(page))
                            return;
                        break;
                    }
                    return;
                }
                step = 25;
                // Replacing bodyLength limits the store write in the 768 branch to the resource
                // bytes. The case then falls into the config handling.
                bodyLength = resourceLength;
            }
                // fall through

            case DATA_TYPE_MENU:
            case DATA_TYPE_CONFIG:
                step = 26;
                // Only bits 8 and 9 are tested. 0 replaces a node from the stream and shows it;
                // 256 and 512 do nothing; 768 stores the resource block.
                switch(flags & 0x300)
                {
                case 0:
                    step = 32;
                    int nodeId = AppConfig.replaceNode(curPageId, in);
                    step = 33;
                    if(nodeId > 0)
                    {
                        step = 34;
                        // Node ids at or beyond the base node count mark a custom zixun view, and
                        // the flag is raised only around setView.
                        if(nodeId >= AppConfig.nodeCount && AppConfig.hasCustomZixun())
                            ui.customZixun = true;
                        ui.setView((char)nodeId, true);
                        ui.customZixun = false;
                    }
                    break;

                case 256:
                case 512:
                    break;

                case 768:
                    step = 27;
                    // This is the same "resource" store whose presence lets run() skip network
                    // setup on the next start.
                    PacketBuffer.saveToStore("resource", data, offset, bodyLength);
                    step = 28;
                    AppConfig.loadResources();
                    step = 29;
                    ui.statusFlags = ui.statusFlags & -17;
                    step = 30;
                    if((page != '\uFFFF' && page != '\uFFFE' || ui.getCurrentPage() != PGID_MAIN) && handleHotKey(page))
                        return;
                    step = 31;
                    break;

                default:
                    ui.setView(page, true);
                    break;
                }
                break;

            case DATA_TYPE_CTRL:
                step = 48;
                ui.handleStreamData(page, in);
                break;

            case DATA_TYPE_DES:
                step = 49;
                // A key-delivery reply that is not DES-encrypted clears the stored key. Otherwise
                // a 16-byte key is read, installed and persisted.
                if((flags & CRYPT_MASK) != CRYPT_DES)
                {
                    step = 50;
                    ClearDesKey();
                    step = 51;
                } else
                {
                    step = 52;
                    byte desKey[] = new byte[16];
                    step = 53;
                    in.read(desKey, 0, 16);
                    step = 54;
                    InitDes(desKey);
                    step = 55;
                    SerialDesKey(false);
                    step = 56;
                    CatalogItem node;
                    // For current nodes with order 102 or 103, the last request is resent under
                    // the new key. A lastRequestPage of 0xFFFF means none is recorded, so the
                    // reply's page is used.
                    if((node = ui.getCurrentNode()) != null && (node.order == 102 || node.order == 103))
                    {
                        char requestPage = ui.lastRequestPage == '\uFFFF' ? page : ui.lastRequestPage;
                        ui.sendRequest(REQUEST_COMMAND | requestPage, null, true);
                    }
                }
                break;

            case DATA_TYPE_RES:
            {
                // The resource block is a 1-byte entry count. Types 1 and 2 carry a 2-byte file
                // id, a 2-byte length and data, saved under the decimal id. Type 3 is handed to
                // the update manager, and other types are skipped with no data read.
                int count = PacketBuffer.readIntFrom(in, 1);
                for(int i = 0; i < count; i++)
                {
                    switch((byte)PacketBuffer.readIntFrom(in, 1))
                    {
                    case 1:
                    case 2:
                        int fileId = PacketBuffer.readIntFrom(in, 2);
                        int n;
                        byte fileData[] = new byte[n = PacketBuffer.readIntFrom(in, 2)];
                        in.read(fileData, 0, n);
                        PacketBuffer.saveToStore("" + fileId, fileData, 0, n);
                        break;

                    case 3:
                        UpdateManager.getInstance().loadPackage(in);
                        break;

                    default:
                        break;
                    }
                }

                if(!UpdateManager.getInstance().getEnded() && UpdateManager.getInstance().getFinished())
                    checkImageList();
                break;
            }

            default:
                break;
            }
            step = 57;
            // The tip from a login reply is shown here after extractTag, once the whole packet has
            // been handled.
            if(hasTip != 0)
            {
                String tipText = BaseScreen.extractTag(tip);
                ui.showMessage("\u63D0\u793A\u4FE1\u606F", tipText);
            }
            Logger.debug("SendSMS", "\u672A\u8FDB\u5165");
            if(hasSms != 0 && smsNumber != null && smsText != null)
            {
                Logger.debug("SendSMS", "\u8FDB\u5165");
                ui.sendSms(smsNumber, smsText);
            }
            return;
        }
        catch(Exception exception)
        {
            // The error title ends with the step value, which shows how far processing got.
            // Example: a failure while copying the passport shows 17.
            GetUI().showErrorMessage("\u5F02\u5E386-" + step, "\u6570\u636E\u5904\u7406\u51FA\u9519,\u8BF7\u9000\u51FA\u7A0B\u5E8F\u91CD\u8BD5\uFF01" + exception.toString());
        }
    }

    /**
     * Marks the update as ended first. On a polling link the missing images are fetched later by
     * the image timer, otherwise they are requested at once.
     */
    public void checkImageList()
    {
        UpdateManager.getInstance().markEnded();
        if(BaseScreen.isPollingLink())
        {
            startImageUpdateTimer();
            return;
        }
        String images;
        if((images = UpdateManager.getInstance().getMissingImages()) != null)
            ui.sendRequest(REQUEST_RES, images, false);
    }

    public void updateFile(String name)
    {
        ui.sendRequest(REQUEST_RES, UpdateManager.getInstance().buildResourceList(name), true);
    }

    /**
     * Does nothing without a passport. On a polling link the file-update timer fetches the
     * resources one at a time. Otherwise a newly saved passport requests the address list first,
     * else the "address" filter is set, and then all resources are requested.
     */
    public void updateFileList(boolean passportSaved)
    {
        if(AppConfig.hasPassport())
        {
            UpdateManager.getInstance().reset();
            if(BaseScreen.isPollingLink())
            {
                if(!passportSaved)
                    UpdateManager.getInstance().setFilter("address");
                startFileUpdateTimer();
            } else
            {
                if(passportSaved)
                {
                    ui.sendRequest(REQUEST_RES, UpdateManager.getInstance().buildResourceList("address"), false);
                } else
                {
                    UpdateManager.getInstance().setFilter("address");
                }
                ui.sendRequest(REQUEST_RES, UpdateManager.getInstance().buildResourceList("all"), false);
                return;
            }
        }
    }

    /**
     * Store layout: config version string, 2-byte resource count, 4 bytes per resource entry,
     * 2-byte node count, then each node. Any exception is ignored.
     */
    public void SaveNodes()
    {
        try
        {
            PacketBuffer packet = new PacketBuffer(1024);
            int count = 0;
            if(AppConfig.nodeTable != null)
                count = AppConfig.nodeTable.length;
            PacketBuffer.writeString(packet, AppConfig.configVersion);
            PacketBuffer.writeIntTo(packet, BaseScreen.resourceTable.length, 2);
            for(int j = 0; j < BaseScreen.resourceTable.length; j++)
                PacketBuffer.writeIntTo(packet, BaseScreen.resourceTable[j], 4);

            PacketBuffer.writeIntTo(packet, count, 2);
            for(int k = 0; k < count; k++)
                AppConfig.nodeTable[k].write(packet);

            packet.save("resource");
            return;
        }
        catch(Exception e)
        {
            return;
        }
    }

    /**
     * The old splash's timer is stopped before it is replaced.
     */
    private void showSplash(int screenType)
    {
        if(m_pSplash != null)
            m_pSplash.stopTimer();
        m_pSplash = new SplashCanvas(this);
        m_pSplash.setScreenType(screenType);
    }

    /**
     * The record store is named after the decimal value of the signed id. Any failure is ignored.
     */
    public static void SaveText(short id, String title, String text)
    {
        try
        {
            String storeName = "" + id;
            PacketBuffer packet = new PacketBuffer(1024);
            PacketBuffer.writeString(packet, title);
            PacketBuffer.writeString(packet, text);
            packet.save(storeName);
            return;
        }
        catch(Exception e)
        {
            return;
        }
    }

    /**
     * Casting to short makes names match SaveText for ids above 32767. Example: char 0xFFF0 gives
     * short -16 and store "-16". The title goes into the static m_strTitle, and any failure, such
     * as a missing store, returns null.
     */
    public static String ReadText(char id)
    {
        try
        {
            String storeName = "" + (short)id;
            ByteArrayInputStream in = new ByteArrayInputStream(PacketBuffer.loadFromStore(storeName));
            m_strTitle = PacketBuffer.readString(in);
            return PacketBuffer.readString(in);
        }
        catch(Exception e)
        {
            return null;
        }
    }

    /**
     * Expects CRLF-separated lines: a title, one skipped line, a "key=count" line and a "key=time"
     * line. Only the title is returned. Example: "A\r\nB\r\nn=5\r\nt=X\r\n" returns "A" and sets
     * itemCount to 5. Without a first CRLF the raw text is returned unchanged.
     */
    public static String processRealTitle(String rawTitle)
    {
        String newline = "\r\n";
        String title;
        try
        {
            title = TextUtil.substringTo(rawTitle, 0, newline);
        }
        catch(Exception e)
        {
            return rawTitle;
        }
        if(title == null)
            return rawTitle;
        // Each step adds 2 to skip the CRLF after the line just read.
        int pos = title.length() + 2;
        String line;
        if((line = TextUtil.substringTo(rawTitle, pos, newline)) != null)
            pos += line.length() + 2;
        String countLine;
        if((countLine = TextUtil.substringTo(rawTitle, pos, newline)) != null)
        {
            String count = countLine.substring(countLine.indexOf("=") + 1, countLine.length());
            try
            {
                // currentGralItem is seeded from the count only the first time, while it still
                // holds -1. A count that does not parse sets itemCount to 0, so hasGrailInfo
                // becomes false.
                itemCount = Integer.parseInt(count);
                if(currentGralItem == -1)
                    currentGralItem = itemCount;
            }
            catch(Exception e)
            {
                itemCount = 0;
            }
            hasGrailInfo = itemCount > 0;
            pos += countLine.length() + 2;
        }
        String timeLine;
        if((timeLine = TextUtil.substringTo(rawTitle, pos, newline)) != null)
        {
            newGrailInfoTime = timeLine;
            // The time counts as new when none was seen before. An identical line is not new. A
            // different line is new only if the first four characters of both the stored time and
            // the parsed time read as integers.
            if(lastGrailInfoTime.equals(""))
            {
                hasNewGrailInfo = true;
            } else
            if(lastGrailInfoTime.equals(timeLine))
            {
                hasNewGrailInfo = false;
            } else
            {
                String time = timeLine.substring(timeLine.indexOf("=") + 1, timeLine.length());
                try
                {
                    Integer.parseInt(lastGrailInfoTime.substring(0, 4));
                    Integer.parseInt(time.substring(0, 4));
                }
                catch(Exception e)
                {
                    hasNewGrailInfo = false;
                    return title;
                }
                try
                {
                    Integer.parseInt(lastGrailInfoTime.substring(0, 4));
                    Integer.parseInt(time.substring(0, 4));
                }
                catch(Exception e)
                {
                    hasNewGrailInfo = false;
                    return title;
                }
                hasNewGrailInfo = true;
            }
        }
        return title;
    }

    /**
     * A negative delay makes scheduleTimer remove the entry without adding one.
     */
    public static void Cancel(int timerId)
    {
        scheduleOnce(timerId, -1L);
    }

    /**
     * Slots are packed from index 0 and a 0 id ends the list, so the scan stops at the first empty
     * slot. Timer id 0 can never be stored.
     */
    private static int findTimerSlot(int timerId)
    {
        for(int j = 0; j < 20 && timerIds[j] != 0; j++)
            if(timerIds[j] == timerId)
                return j;

        return -1;
    }

    /**
     * Shifts the later entries down one place and clears the freed last slot, so the table stays
     * packed and sorted.
     */
    private static void removeTimerSlot(int slot)
    {
        synchronized(timerIds)
        {
            for(; slot < 19 && timerIds[slot] != 0; slot++)
            {
                timerIds[slot] = timerIds[slot + 1];
                timerTimes[slot] = timerTimes[slot + 1];
                timerArgs[slot] = timerArgs[slot + 1];
            }

            timerIds[slot] = 0;
            timerTimes[slot] = 0L;
            timerArgs[slot] = 0L;
        }
    }

    /**
     * The table holds at most one entry per id, sorted by due time. An existing entry is removed
     * first, and the new one is placed after all entries due at the same time or earlier. Example:
     * [(4,1000),(10,5000)] plus id 3 due at 3000 gives [(4,1000),(3,3000),(10,5000)].
     */
    protected static synchronized void scheduleTimer(int timerId, long delay, long period)
    {
        if(instance.timer == null)
            instance.startTimer();
        if(delay < 0L)
        {
            int slot;
            if((slot = findTimerSlot(timerId)) >= 0)
                removeTimerSlot(slot);
            return;
        }
        int slot;
        if((slot = findTimerSlot(timerId)) >= 0)
            removeTimerSlot(slot);
        synchronized(timerIds)
        {
            long dueTime = System.currentTimeMillis() + delay;
            int pos = 0;
            // Insertion positions run from 0 to 18. The shift overwrites slot 19, and when the
            // first 19 slots all hold earlier entries the new one is not added.
            while(pos < 19)
            {
                if(timerIds[pos] != 0 && timerTimes[pos] <= dueTime)
                {
                    pos++;
                    continue;
                }
                for(int m = 19; m > pos; m--)
                {
                    timerIds[m] = timerIds[m - 1];
                    timerTimes[m] = timerTimes[m - 1];
                    timerArgs[m] = timerArgs[m - 1];
                }

                timerIds[pos] = timerId;
                timerTimes[pos] = dueTime;
                // timerArgs stores the repeat period. A value of -1 marks a one-shot entry.
                timerArgs[pos] = period;
                break;
            }
        }
    }

    private static synchronized void scheduleOnce(int timerId, long delay)
    {
        scheduleTimer(timerId, delay, -1L);
    }

    /**
     * Schedules StartupTimerTask every 200 ms on the shared Timer, creating the Timer on first
     * use. The feedback timer is armed only when feedback is enabled.
     */
    private void startTimer()
    {
        if(timer == null)
            timer = new Timer();
        timer.schedule(new StartupTimerTask(this), 200L, 200L);
        if(AppConfig.feedbackEnabled)
            startFeedBackTimer();
    }

    /**
     * Fires head entries while they are due at the captured time. Each is rescheduled (period now
     * plus period, from the current time) or removed before its callback runs, so TimeOut may
     * re-arm the same id. Re-armed entries are due after now, which ends the loop. Example:
     * REALTIME fires every 15000 ms.
     */
    public static void runTimer()
    {
        long now = System.currentTimeMillis();
        while(timerIds[0] != 0)
        {
            int timerId = timerIds[0];
            if(now < timerTimes[0])
                break;
            if(timerArgs[0] > 0L)
                scheduleTimer(timerIds[0], timerArgs[0], timerArgs[0]);
            else
                scheduleOnce(timerIds[0], -1L);
            GetMidlet().TimeOut(timerId);
        }
    }

    public void TimeOut(int timerId)
    {
        switch(timerId)
        {
        case TIMER_POINTER:
            return;

        case TIMER_CTRLSEND:
            // A pending control id is sent once, then reset to -1, which means nothing is pending.
            if(m_nCtrlID >= 0)
            {
                ui.sendRequestId(REQUEST_CTRL, m_nCtrlID);
                m_nCtrlID = -1;
            }
            break;

        case TIMER_BUTTON:
            break;

        case TIMER_TIP:
            if(!ui.checkTipDone())
            {
                // Scrolls the tip 5 pixels per tick and repaints only its clip rectangle until
                // checkTipDone reports the end.
                BaseScreen.tipOffset += 5;
                ui.repaint(ui.clipRect[0], ui.clipRect[1], ui.clipRect[2], ui.clipRect[3]);
                return;
            }
            break;

        case TIMER_EDIT:
            ui.timedOut = true;
            ui.repaint();
            return;

        case TIMER_REALTIME:
            Logger.debug("RealTime Request", "");
            // Skipped unless realtime is wanted, the link polls, a valid key is shown, the
            // connection is in state 3 after login, and no permission sample is pending.
            if(!AppConfig.needRealData || !BaseScreen.isPollingLink() || ui == null || !ui.isCurrentKeyValid() || netManager.getConnection().getState() != 3 || receiveExemplarData)
                break;
            String params;
            CatalogItem node;
            if((node = ui.getCurrentNode()) != null && (node.flags & 0x200000) == 0x200000)
            {
                params = GetUI().getTitleText();
                // 0x8010000 is REQUEST_COMMAND_REALTIME (0x8000000) plus REQUEST_COMMAND
                // (0x10000), combined with the search page.
                ui.postRequest(0x8010000 | ui.searchPage, params);
                break;
            }
            ui.sendBackRequest();
            // Records the id used by sendBackRequest, which getRealTimePackageID returns.
            realTimePackageId = m_nId;
            return;

        case TIMER_INIT:
            if(ui == null)
                break;
            display.setCurrent(ui);
            ui.repaint();
            return;

        case TIMER_TICKER_REQUEST:
            Logger.debug("Ticker Request", "");
            if(BaseScreen.isPollingLink() && isLogIn && !receiveExemplarData && netManager.getConnection().getState() == 3)
            {
                // Sends the ticker item count so the server can tell which ticker data the client
                // holds.
                params = "tickerdataid=" + ScrollTicker.itemCount;
                ui.postRequest(REQUEST_TYPE_TICKER | ui.getCurrentPage(), params);
            }
            break;

        case TIMER_FILEUPDATE:
            // While files remain, posts the current resource and re-arms itself every 59 s on
            // polling links.
            if(BaseScreen.isPollingLink() && !UpdateManager.getInstance().getFinished())
            {
                String resource;
                if((resource = UpdateManager.getInstance().currentResource()) != null)
                    ui.postRequest(REQUEST_RES, resource);
                startFileUpdateTimer();
            }
            break;

        case TIMER_EDIT_REQ:
            ui.submitInput();
            return;

        case TIMER_FEED_BACK:
            AppConfig.getFeedbackStats().active = true;
            startFeedBackTimer();
            return;

        case TIMER_GRAIL:
            // Toggles blinkState and repaints the top area unless paging, scrolling or the gral
            // box is showing.
            if(ui.pagingActive || ui.scrolling || isShowGral)
                break;
            ui.repaint(0, 0, AppConfig.screenWidth, AppConfig.getSpaceHeight());
            AppConfig.blinkState = !AppConfig.blinkState;
            break;

        case TIMER_IMAGEUPDATE:
            // Polls for missing images every 59 s after the update has ended, on polling links
            // only.
            if(BaseScreen.isPollingLink() && UpdateManager.getInstance().getEnded())
            {
                String images;
                if((images = UpdateManager.getInstance().getMissingImages()) != null)
                    ui.postRequest(REQUEST_RES, images);
                startImageUpdateTimer();
            }
            break;
        }
    }

    public static void startFeedBackTimer()
    {
        // The feedback timeout is cast to int before use as the delay.
        scheduleOnce(TIMER_FEED_BACK, (int)AppConfig.getFeedbackStats().timeoutMs);
    }

    public static void startFileUpdateTimer()
    {
        scheduleOnce(TIMER_FILEUPDATE, FILEUPDATE_TIME);
    }

    public static void startImageUpdateTimer()
    {
        scheduleOnce(TIMER_IMAGEUPDATE, IMAGEUPDATE_TIME);
    }

    public static void SetSessionTimer(int delay)
    {
        scheduleOnce(TIMER_SESSION, delay);
    }

    public static void SetButtonTimer()
    {
        scheduleOnce(TIMER_BUTTON, BUTTON_TIME);
    }

    public static void SetCtrlTimer(int ctrlId)
    {
        m_nCtrlID = ctrlId;
        scheduleOnce(TIMER_CTRLSEND, CTRL_TIME);
    }

    public static void SetRealtimeTimer()
    {
        // Periodic: runTimer re-arms it every 15000 ms until cancelled.
        scheduleTimer(TIMER_REALTIME, REALTIME_TIME, REALTIME_TIME);
    }

    public static void SetTickerTimer()
    {
        scheduleTimer(TIMER_TICKER_REQUEST, TICKER_REQUESTTIME, TICKER_REQUESTTIME);
    }

    public static void SetEditTimer()
    {
        scheduleOnce(TIMER_EDIT, EDIT_TIME);
    }

    public static void SetEditRequestTimer()
    {
        scheduleOnce(TIMER_EDIT_REQ, 1000L);
    }

    public static void SetGrailTimer()
    {
        scheduleOnce(TIMER_GRAIL, 1000L);
    }

    /**
     * The cipher is built on first use with a fixed three-byte exponent and a 64-byte modulus
     * copied from offset 194 of the bundled "/pubkey.png" resource, read into a 600-byte buffer.
     * Read and close errors are ignored.
     */
    public RsaCipher GetRsa()
    {
        if(m_pRsa == null)
        {
            byte exponent[] = new byte[3];
            byte modulus[] = new byte[64];
            exponent[0] = 1;
            exponent[1] = 0;
            exponent[2] = 1;
            InputStream in = getClass().getResourceAsStream("/pubkey.png");
            byte data[] = new byte[600];
            try
            {
                in.read(data);
                System.arraycopy(data, 194, modulus, 0, 64);
            }
            catch(Exception e) { }
            try
            {
                in.close();
            }
            catch(Exception e) { }
            m_pRsa = new RsaCipher();
            m_pRsa.init(true, new RsaKey(1, modulus), new RsaKey(exponent));
        }
        return m_pRsa;
    }

    /**
     * True only when a cipher exists and holds a key.
     */
    public boolean HasDes()
    {
        if(m_pDes == null || m_pDes.getKey() == null)
            return false;
        return true;
    }

    /**
     * Null keys and keys shorter than 16 bytes are ignored. An existing cipher is rekeyed rather
     * than replaced.
     */
    public void InitDes(byte key[])
    {
        if(key == null || key.length < 16)
            return;
        if(m_pDes == null)
        {
            m_pDes = new DesCipher(key);
            return;
        } else
        {
            m_pDes.setKey(key);
            return;
        }
    }

    /**
     * With load true the key is read back from the "DesKey" store. Otherwise the current key is
     * saved, or the store is deleted when there is no key. Exceptions are ignored.
     */
    public void SerialDesKey(boolean load)
    {
        try
        {
            if(load)
            {
                InitDes(PacketBuffer.loadFromStore("DesKey"));
                return;
            }
            if(m_pDes == null)
            {
                ClearDesKey();
                return;
            }
            byte key[];
            if((key = m_pDes.getKey()) == null)
            {
                ClearDesKey();
                return;
            }
            PacketBuffer.saveToStore("DesKey", key, 0, key.length);
            return;
        }
        catch(Exception e)
        {
            return;
        }
    }

    /**
     * Dropping the cipher makes HasDes false, so GetCryptType falls back to CRYPT_RSA for
     * encrypted requests.
     */
    public void ClearDesKey()
    {
        PacketBuffer.deleteStores("DesKey");
        m_pDes = null;
    }

    /**
     * Encryption applies only outside login building, to command-type requests, and when the
     * requested node or the current page node has flag 0x10000000. Both node indices are
     * bounds-checked first. The session DES key is preferred, with RSA when no key exists.
     */
    public int GetCryptType()
    {
        if(loginBuilding)
            return 0;
        if(!BaseScreen.hasFlags(requestFlags, REQUEST_CTRL_OK) && !BaseScreen.hasFlags(requestFlags, REQUEST_COMMAND))
            return 0;
        if(AppConfig.nodeTable == null || AppConfig.nodeTable.length <= curPageId || AppConfig.nodeTable.length <= requestCode)
            return 0;
        if(!BaseScreen.hasFlags(AppConfig.nodeTable[requestCode].flags, 0x10000000) && !BaseScreen.hasFlags(AppConfig.nodeTable[curPageId].flags, 0x10000000))
            return 0;
        if(instance.HasDes())
            return CRYPT_DES;
        else
            return CRYPT_RSA;
    }

    public byte[] RSAPublicEncrypt(byte data[], int offset, int length)
    {
        return GetRsa().encrypt(data, offset, length);
    }

    /**
     * Uses the crypt type of the request just built by GetRequestStream, so it must follow that
     * call. DES writes the id, the random value and the command code (2 bytes each). RSA writes
     * the random value only.
     */
    public void WriteRandomData(PacketBuffer packet)
    {
        try
        {
            switch(GetCryptType())
            {
            case CRYPT_DES:
                PacketBuffer.writeIntTo(packet, m_nId, 2);
                PacketBuffer.writeIntTo(packet, m_nRandom, 2);
                PacketBuffer.writeIntTo(packet, requestCode, 2);
                return;

            case CRYPT_RSA:
                PacketBuffer.writeIntTo(packet, m_nRandom, 2);
                return;
            }
            return;
        }
        catch(Exception e) { }
    }

    /**
     * Folds the input into 16 bytes by XOR. Example: with 20 bytes, bytes 16 to 19 are XORed into
     * positions 0 to 3.
     */
    public void SetDefDesKey(byte data[], int offset, int length)
    {
        if(defaultDesKey == null || defaultDesKey.length < 16)
            defaultDesKey = new byte[16];
        int k;
        for(k = 0; k < 16; k++)
            defaultDesKey[k] = 0;

        for(k = 0; k < length; k++)
            defaultDesKey[k % 16] ^= data[k + offset];

    }

    /**
     * The same XOR fold into size bytes. Example: size 4 over 6 bytes gives result[0] = d0^d4 and
     * result[1] = d1^d5. A size of 0 with positive length throws ArithmeticException from the
     * modulo.
     */
    public static byte[] VerifyData(byte data[], int offset, int length, int size)
    {
        byte result[] = new byte[size];
        for(int i = 0; i < size; i++)
            result[i] = 0;

        for(int j = 0; j < length; j++)
            result[j % size] ^= data[j + offset];

        return result;
    }

    /**
     * Does nothing for null. The trimmed number is passed as a tel: URI, and platform errors are
     * ignored.
     */
    public void callPhoneNomber(String number)
    {
        if(number != null)
        {
            try
            {
                platformRequest("tel:" + number.trim());
            }
            catch(Exception e)
            {
                return;
            }
        }
    }

    public void GotoURL(String url)
    {
        try
        {
            AppConfig.updateNoExit = true;
            if(true == false)
                exit();
            // updateNoExit is set before the platform request. Failures are ignored.
            platformRequest(url);
        }
        catch(Exception e)
        {
            return;
        }
    }

    /**
     * Only shows the exit splash. The teardown and notifyDestroyed happen later in splashTimeOut's
     * type-2 branch.
     */
    public void exit()
    {
        try
        {
            showSplash(2);
            switchDisplay(null, m_pSplash);
        }
        catch(Exception e) { }
    }

    public static HexinMidlet GetMidlet()
    {
        return instance;
    }

    public static BaseScreen GetUI()
    {
        return instance.ui;
    }

    /**
     * Formats the version as major.minor.build.
     */
    public String GetAppVer()
    {
        return AppConfig.verMajor + "." + AppConfig.verMinor + "." + AppConfig.verBuild;
    }

    public void CheckDlgStack()
    {
    }

    /**
     * Never removes the bottom entry, which Push keeps as the main page.
     */
    public void RemoveTopStack()
    {
        if(m_sStackIndex > 1)
            m_sStackIndex--;
    }

    /**
     * Every UI is a StockChartScreen.
     */
    public static BaseScreen CreateUI(Display display)
    {
        return new StockChartScreen(display);
    }

    // Continues the startup sequence with the server step
    static void proceedToLogin(HexinMidlet midlet)
    {
        midlet.runLoginStep();
    }

    // Continues the startup sequence by showing the main UI
    static void proceedToMainUI(HexinMidlet midlet)
    {
        midlet.enterMainUI();
    }

    private BaseScreen ui;
    public SplashCanvas m_pSplash;
    private Display display;
    private static HexinMidlet instance;
    public static final String Notice = "";
    public static final String NoticeWap = "\u6B64\u6B21\u8FDE\u63A5\u60A8\u5FC5\u987B\u4F7F\u7528CMWAP\u65B9\u5F0F\u62E8\u53F7";
    public static boolean isLogIn = false;
    public static ServerSelector choiceServer;
    private boolean connected = false;
    public static ConnectionManager netManager;
    private boolean paused = false;
    private volatile boolean resourceLoaded = false;
    private Display cachedDisplay = null;
    private InputBoxDialog inputBox = null;
    public static boolean isSupportPim = true;
    private boolean hexinAppStarted = false;
    private Displayable pausedDisplayable = null;
    /**
     * Maps each stack row array, matched by identity, to the list control saved with it.
     */
    private Hashtable stackMap = new Hashtable();
    /**
     * Up to 16 rows of {page, search page, selected row, status flags, param flags}.
     */
    public int m_aysStack[][] = new int[16][5];
    /**
     * Number of counted stack entries. Pop may leave the last restored row just above it.
     */
    public short m_sStackIndex = 0;
    private int lastPackageId = 0;
    private int realTimePackageId = 0;
    /**
     * Id of the latest numbered request. Only replies echoing it pass the default-case check in
     * OnReceive.
     */
    public int m_nId = 0;
    private int requestFlags;
    private char curPageId = '\0';
    private char requestCode = '\0';
    public byte m_szPassport[] = null;
    public String m_strUserName = null;
    public String m_strUserPass = null;
    public String m_strImei = null;
    private boolean pendingFlag = false;
    private boolean loginBuilding = false;
    public boolean isSendLoginPacket = false;
    public ResultTable m_pFile = null;
    /**
     * reqNoPermission and receiveExemplarData form the one-reply permission-sample cycle run by
     * handleExemplarPermission.
     */
    public static boolean reqNoPermission = false;
    public static boolean receiveExemplarData = false;
    public static char reqPageID = '\0';
    public static int permissinPageType = 0;
    public boolean isShowGral = false;
    public boolean isShowLandmine = false;
    public static boolean sendSampleData = false;
    public static boolean hasNewGrailInfo = false;
    public static int newGrailInfoTage = -1;
    public static boolean hasGrailInfo = false;
    public static String lastGrailInfoTime = "";
    public static String newGrailInfoTime = "";
    public static int currentGralItem = -1;
    public static int itemCount = -1;
    public static int currentLandmineItem = -1;
    public static int landmineItemCount = -1;
    public static String m_strTitle;
    public Dialog gralInofBox;
    /**
     * Random value from the last login reply, echoed by WriteRandomData.
     */
    public int m_nRandom = 0;
    public boolean m_bDlgPage = false;
    public static final int SESSION_SHORTTIME = 30000;
    public static final int BUTTON_TIME = 3000;
    public static final int CTRL_TIME = 1000;
    public static final int EDIT_TIME = 1000;
    public static final int REALTIME_TIME = 15000;
    public static final int APPINIT_TIME = 500;
    public static final int POINTER_TIME = 1000;
    public static final int TICKER_REQUESTTIME = 60000;
    public static final int TIP_PAINT = 200;
    public static final int TICKER_PAINT = 500;
    public static final int FILEUPDATE_TIME = 59000;
    public static final int IMAGEUPDATE_TIME = 59000;
    public static final int TIMER_SESSION = 1;
    public static final int TIMER_BUTTON = 2;
    public static final int TIMER_CTRLSEND = 3;
    public static final int TIMER_REALTIME = 4;
    public static final int TIMER_EDIT = 5;
    public static final int TIMER_INIT = 6;
    public static final int TIMER_POINTER = 7;
    public static final int TIMER_TIP = 8;
    public static final int TIMER_TICKER = 9;
    public static final int TIMER_TICKER_REQUEST = 10;
    public static final int TIMER_FILEUPDATE = 11;
    public static final int TIMER_EDIT_REQ = 12;
    public static final int TIMER_FEED_BACK = 13;
    public static final int TIMER_GRAIL = 14;
    public static final int TIMER_IMAGEUPDATE = 15;
    public static int m_nCtrlID = -1;
    /**
     * Sorted timer ids, with 0 meaning an empty slot. The matching due times and periods are kept
     * at the same index.
     */
    private static final int timerIds[] = new int[20];
    private static final long timerTimes[] = new long[20];
    private static final long timerArgs[] = new long[20];
    private Timer timer;
    /**
     * Built by SetDefDesKey and used when a DES reply arrives with no session key.
     */
    private byte defaultDesKey[] = new byte[16];
    public static final String m_strDesFileName = "DesKey";
    public DesCipher m_pDes;
    public RsaCipher m_pRsa;

    /**
     * The top four bits of the flags hold the crypt type.
     */
    public static final int CRYPT_MASK = 0xf0000000;
    public static final int CRYPT_NONE = 0;
    public static final int CRYPT_DES = 0x10000000;
    public static final int CRYPT_RSA = 0x20000000;
    public static final int CRYPT_NOT = 0x30000000;
    public static final int CRYPT_XOR = 0x40000000;
    /**
     * Request types occupy bits 16 to 19 (0xF0000). The low 16 bits (COMMAND_ID_MASK) carry the
     * command or page id.
     */
    public static final int REQUEST_MASK = 983040;
    public static final int REQUEST_INITDATA = 0;
    public static final int REQUEST_COMMAND = 65536;
    public static final int REQUEST_HOTKEY = 131072;
    public static final int REQUEST_KEYDOWN = 196608;
    public static final int REQUEST_CTRL = 262144;
    public static final int REQUEST_CTRL_OK = 327680;
    public static final int REQUEST_STOP_REALTIME = 393216;
    public static final int REQUEST_LOGIN = 458752;
    public static final int REQUEST_RES = 524288;
    public static final int REQUEST_SETVAR = 589824;
    public static final int REQUEST_SUBMIT = 917504;
    public static final int REQUEST_SPEED = 983040;
    public static final int COMMAND_ID_MASK = 65535;
    public static final int REQUEST_COMMAND_REALTIME = 0x8000000;
    public static final int REQUEST_TYPE_TICKER = 786432;
    public static final int REQUEST_POSSPART = 851968;
    public static final int REQUEST_APPVER = 720896;
    public static final int DATA_SHOWTYPE_MASK = 0x8000000;
    public static final int DATA_SHOW_PAGE = 0;
    public static final int DATA_SHOW_DLG = 0x8000000;
    public static final int DATA_REALTIME_MASK = 0x100000;
    public static final int DATA_REALTIME_ADD = 0x100000;
    /**
     * The low four bits of the reply flags give the data type. DATA_TYPE_EXT_MASK (0xF0) gives the
     * text subtype.
     */
    public static final int DATA_TYPE_MASK = 15;
    public static final int DATA_TYPE_FILE = 0;
    public static final int DATA_TYPE_TEXT = 1;
    public static final int DATA_TYPE_MENU = 2;
    public static final int DATA_TYPE_CTRL = 3;
    public static final int DATA_TYPE_DES = 4;
    public static final int DATA_TYPE_CONFIG = 5;
    public static final int DATA_TYPE_LOGIN = 6;
    public static final int DATA_TYPE_RES = 7;
    public static final int DATA_TYPE_EXT_MASK = 240;
    public static final int DATA_TYPE_APPVER = 8;
    public static final int TEXT_STATIC = 0;
    public static final int TEXT_DLG = 16;
    public static final int TEXT_TIP = 32;
    public static final int TEXT_SMS = 48;
    public static final int TEXT_HTTP = 64;
    public static final int TEXT_TEL = 80;
    public static final int TEXT_HAS_DATA_MASK = 3840;
    public static final int TEXT_HAS_PREV_DATA = 256;
    public static final int TEXT_HAS_LAST_DATA = 512;
    public static final int TABLE_HAS_PREV_DATA = 16;
    public static final int TABLE_HAS_LAST_DATA = 32;
    public static final int NODEID_MAIN = 0;
    /**
     * Not final, so it can be reassigned. Push, Pop and the hot-key paths compare against its
     * current value.
     */
    public static int PGID_MAIN = 0;
    /**
     * Special page ids count down from 0xFFFF. The first two act as stack markers in OnReceive.
     */
    public static final int PGID_STACK_FIRST = 0xffff;
    public static final int PGID_STACK_SECOND = 65534;
    public static final int PGID_LOGIN = 65521;
    public static final int PGID_CURPAGE = 65520;
    public static final int PGID_CONNECT = 65519;
    public static final int PGID_FULLSCREEN = 65518;
    public static final int PGID_NET_NET = 65517;
    public static final int PGID_NET_WAP = 65516;
    public static final int PGID_NET_WAP_PROXY = 65515;
    public static final int PGID_RESTORE = 65514;
    public static final int PGID_SETKEY = 65513;
    public static final int PGID_CONN = 65512;
    public static final int PGID_TECHCONFIG = 65511;
    public static final int PGID_CHOOSENET = 65510;
    public static final int PGID_REALTIEMSWITCH = 65509;
    public static final int PGID_SAVEACCOUNT = 65507;
    public static final int PGID_SAVECONFIG = 65508;
    public static final int PGID_CHOOSESERVER = 65506;
    public static final int PGID_EXIT = 65505;
    public static final int PGID_PRODUCT = 65504;
    public static final int PGID_UPDATE = 65503;
    public static final int PGID_HELP = 65502;
    public static final int PGID_ABOUT = 65501;
    /**
     * DATAID values are packet ids with fixed meanings: realtime push, unsolicited push, and
     * resource or image data.
     */
    public static final int DATAID_REALTIME = -1;
    public static final int DATAID_NOREQUEST = -2;
    public static final int DATAID_IMAGE = 0x7fffffff;
    /**
     * STATE_ masks each test one bit of the login reply's flags byte, with the paired constants
     * giving the bit's two values.
     */
    public static final int STATE_OK = 0;
    public static final int STATE_USER_MASK = 1;
    public static final int STATE_USER_INVALID = 0;
    public static final int STATE_USER_VALID = 1;
    public static final int STATE_SERVER_MASK = 2;
    public static final int STATE_SERVER_OK = 0;
    public static final int STATE_SERVER_BUSY = 2;
    public static final int STATE_INI_MASK = 4;
    public static final int STATE_INI_TEMP = 0;
    public static final int STATE_INI_WRITE = 4;
    public static final int STATE_PASS_MASK = 8;
    public static final int STATE_PASS_SET = 0;
    public static final int STATE_PASS_DEL = 8;
    public static final int STATE_IAP_MASK = 16;
    public static final int STATE_IAP_DEFALT = 0;
    public static final int STATE_IAP_WAP = 16;
    public static final int STATE_INFO_MASK = 32;
    public static final int STATE_INFO_KEEP = 0;
    public static final int STATE_INFO_UPDATE = 32;
    public static final int STATE_RELPASS_MASK = 64;
    public static final int TEXT_COUNT = 1000;
}
