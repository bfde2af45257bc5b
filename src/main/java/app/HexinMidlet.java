package app;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Timer;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import unnamed.ServerList;
import unnamed.Dialog;
import unnamed.InputBoxDialog;
import unnamed.ItemInfo;
import unnamed.Logger;
import unnamed.Region;
import unnamed.ServerSelector;
import unnamed.Transport;

public class HexinMidlet extends MIDlet implements Runnable
{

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

    public void splashTimeOut()
    {
        if(m_pSplash != null)
        {
            switch(m_pSplash.getScreenType())
            {
            case 1:
                if(isLoadResource() && ui != null)
                {
                    startMIDlet();
                    return;
                }
                break;

            case 2:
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

    private boolean handleHotKey(char key)
    {
        boolean flag = false;
        if(AppConfig.openWapToNet && AppConfig.netMode == 7 && BaseScreen.isNetworkReady())
        {
            connected = false;
            isLogIn = false;
            ScrollTicker.started = false;
            flag = true;
            m_nId = 0;
            AppConfig.setBlockSocket(0);
            Transport timedtask;
            if((timedtask = netManager.getConnection()) != null)
            {
                ServerList.getInstance();
                timedtask.close();
            }
            timedtask.restart();
        } else
        {
            startHexinApp();
            ui.setView2(key, true);
        }
        return flag;
    }

    public boolean isLoadResource()
    {
        return resourceLoaded;
    }

    public void initUI()
    {
        if(ui == null)
        {
            ui = CreateUI(display);
            ui.rebuildViews();
        }
        AppConfig.loadResources();
        ui.setView2((char)PGID_MAIN, false);
        resourceLoaded = true;
    }

    public void startMIDlet()
    {
        new Thread(this).start();
    }

    private void switchDisplay(Alert alert, Displayable displayable)
    {
        getDisplay().setCurrent(displayable);
    }

    public Display getDisplay()
    {
        if(cachedDisplay == null)
            cachedDisplay = Display.getDisplay(this);
        return cachedDisplay;
    }

    public InputBoxDialog getInputBox()
    {
        if(inputBox != null)
            inputBox = null;
        inputBox = new InputBoxDialog(cachedDisplay, ui, "", "", 20, 0);
        return inputBox;
    }

    public void startApp()
    {
        if(!paused)
        {
            if(System.getProperty("microedition.pim.version") == null)
                isSupportPim = false;
            showSplash(1);
            AppConfig.loadLogoInfo();
            AppConfig.loadConfig();
            if(AppConfig.firstLoad && AppConfig.showDisclaimer)
            {
                CloseDialogListener closedialoglistener;
                closedialoglistener = new CloseDialogListener(this, getDisplay(), m_pSplash, "\u514D\u8D23\u6761\u6B3E", AppConfig.disclaimerContent);
                closedialoglistener.showScreen(null, closedialoglistener.getForm());
            } else
            {
                switchDisplay(null, m_pSplash);
            }
            ServerList.getInstance().init();
            SerialDesKey(true);
        } else
        {
            switchDisplay(null, pausedDisplayable);
        }
        startTimer();
        paused = false;
    }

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

    public void run()
    {
        if(PacketBuffer.hasStore("resource"))
        {
            startHexinApp();
            return;
        }
        connectServer();
    }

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

    private void runNetworkStep()
    {
        if(!AppConfig.saveNetConfig)
        {
            MidletConfirmListener midletcancellistener;
            midletcancellistener = new MidletConfirmListener(this, getDisplay(), ui);
            midletcancellistener.show();
            return;
        } else
        {
            runLoginStep();
            return;
        }
    }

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

    private void runPostStep()
    {
        if(!AppConfig.saveServerConfig)
        {
            MidletCancelListener midletconfirmlistener;
            midletconfirmlistener = new MidletCancelListener(this, getDisplay(), ui);
            midletconfirmlistener.showServerForm();
            return;
        } else
        {
            enterMainUI();
            return;
        }
    }

    private void enterMainUI()
    {
        Displayable displayable = getDisplay().getCurrent();
        if(ui != null && displayable != ui)
            switchDisplay(null, ui);
        netManager.dispatch();
    }

    public void pauseApp()
    {
        paused = true;
        pausedDisplayable = getDisplay().getCurrent();
        if(ui != null)
            ui.spinnerActive = false;
    }

    public void destroyApp(boolean flag)
    {
    }

    public void ResetStack()
    {
        m_sStackIndex = 0;
        stackMap.clear();
    }

    public void clearStack()
    {
        if(m_sStackIndex <= 1)
            return;
        int ai[] = new int[5];
        ai[0] = m_aysStack[0][0];
        ai[1] = m_aysStack[0][1];
        ai[2] = m_aysStack[0][2];
        ai[3] = m_aysStack[0][3];
        ai[4] = m_aysStack[0][4];
        Object obj = stackMap.get(m_aysStack[0]);
        m_aysStack = new int[16][5];
        stackMap.clear();
        m_aysStack[0] = ai;
        stackMap.put(m_aysStack[0], obj);
        m_sStackIndex = 1;
    }

    public int GetStackPageSel(int i)
    {
        for(int j = 0; j < m_sStackIndex; j++)
            if(m_aysStack[j][0] == i)
                return m_aysStack[j][2];

        return -1;
    }

    public boolean IsInStack(char c)
    {
        for(int i = 0; i < m_sStackIndex; i++)
            if(m_aysStack[i][0] == c)
            {
                m_sStackIndex = (short)(i + 1);
                return true;
            }

        return false;
    }

    public void Push(char c, char c1, Object obj, char c2, int i, int j)
    {
        if(c == PGID_MAIN)
            m_sStackIndex = 0;
        else
        if(m_aysStack[0][0] != PGID_MAIN || m_sStackIndex == 0)
            return;
        for(int k = 0; k < m_sStackIndex; k++)
            if(m_aysStack[k][0] == c)
            {
                m_sStackIndex = (short)(k + 1);
                m_aysStack[k][1] = c1;
                m_aysStack[k][2] = c2;
                m_aysStack[k][3] = i;
                m_aysStack[k][4] = j;
                stackMap.put(m_aysStack[k], obj);
                return;
            }

        if(m_sStackIndex < m_aysStack.length)
        {
            m_aysStack[m_sStackIndex][0] = c;
            m_aysStack[m_sStackIndex][1] = c1;
            m_aysStack[m_sStackIndex][2] = c2;
            m_aysStack[m_sStackIndex][3] = i;
            m_aysStack[m_sStackIndex][4] = j;
            stackMap.put(m_aysStack[m_sStackIndex++], obj);
        }
    }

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
        screen.listCtrl = (ListCtrl)stackMap.get(m_aysStack[m_sStackIndex]);
        screen.stackPage = (char)m_aysStack[m_sStackIndex][0];
        screen.searchPage = (char)m_aysStack[m_sStackIndex][1];
        screen.listCtrl.selectedRow = (char)m_aysStack[m_sStackIndex][2];
        screen.statusFlags = m_aysStack[m_sStackIndex][3];
        screen.paramFlags = m_aysStack[m_sStackIndex][4];
        return (char)m_aysStack[m_sStackIndex][0];
    }

    public char GetTopStack()
    {
        return (char)(m_sStackIndex <= 0 ? 0 : m_aysStack[m_sStackIndex - 1][0]);
    }

    public char GetStackPage()
    {
        return (char)(m_sStackIndex < 0 ? 0 : m_aysStack[m_sStackIndex][1]);
    }

    public void ignoreNextPackage()
    {
        m_nId++;
    }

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

    public boolean Login(boolean flag)
    {
        Logger.debug("Login", "-----");
        if(!isSendLoginPacket)
            ui.showWaitText("\u767B\u5F55\u8BF7\u6C42\u4E2D....");
        PacketBuffer packetbuffer;
        if((packetbuffer = getLoginPacket(flag)) == null)
        {
            GetUI().showErrorMessage("\u7CFB\u7EDF\u4FE1\u606F", "\u767B\u5F55\u51FA\u73B0\u5F02\u5E38");
            loginBuilding = false;
            isSendLoginPacket = true;
            return false;
        } else
        {
            packetbuffer.send(netManager.getConnection());
            loginBuilding = false;
            return true;
        }
    }

    public PacketBuffer getLoginPacket(boolean flag)
    {
        StringBuffer stringbuffer = null;
        try
        {
            byte abyte0[] = AppConfig.getPassport();
            if(flag || abyte0 == null)
            {
                stringbuffer = new StringBuffer(512);
                if(m_strUserName != null && m_strUserName.length() > 0)
                {
                    stringbuffer.append("name=").append(m_strUserName).append("\r\n");
                    if(m_strUserPass != null && m_strUserPass.length() > 0)
                        stringbuffer.append("pwd=").append(m_strUserPass).append("\r\n");
                }
                String s2;
                if((s2 = AppConfig.getImei()) != null && s2.length() > 0)
                    stringbuffer.append("imei=").append(s2).append("\r\n");
                String s3;
                if((s3 = GetHexinID()) != null && s3.length() > 0)
                    stringbuffer.append("hexin_id=").append(s3).append("\r\n");
                stringbuffer.append(getInitInfo());
                String s4;
                if((s4 = GetHexinInfo()) != null)
                    stringbuffer.append(s4).append("||");
            }
            loginBuilding = true;
            PacketBuffer packetbuffer = GetRequestStream(458752);
            if(stringbuffer != null)
                PacketBuffer.writeString(packetbuffer, stringbuffer.toString());
            else
                PacketBuffer.writeString(packetbuffer, "");
            PacketBuffer.writeBytes(packetbuffer, abyte0);
            loginBuilding = false;
            return packetbuffer;
        }
        catch(Exception _ex)
        {
            loginBuilding = false;
            return null;
        }
    }

    public String getInitInfo()
    {
        StringBuffer stringbuffer;
        (stringbuffer = new StringBuffer()).append("AppletVersion=").append(GetAppVer());
        stringbuffer.append("||ResourceVersion=").append(AppConfig.configVersion);
        stringbuffer.append("||ScreenWidth=").append(AppConfig.screenWidth);
        stringbuffer.append("||ScreenHeight=").append(AppConfig.getContentHeight(true));
        stringbuffer.append("||CurveWidth=").append(AppConfig.screenWidth - AppConfig.smallFontWidth - 4);
        stringbuffer.append("||SmallFontHeight=").append(Math.max(AppConfig.fontHeight + 1, ThemeStyle.getFont().getHeight()));
        stringbuffer.append("||SmallFontWidth=").append(AppConfig.fontWidth);
        stringbuffer.append("||CommonFontHeight=").append(Math.max(AppConfig.fontHeight + 1, ThemeStyle.getFont().getHeight()));
        stringbuffer.append("||CommonFontWidth=").append(AppConfig.fontWidth);
        stringbuffer.append("||TOUCHSCREEN=").append(true);
        stringbuffer.append("||RealData=").append(AppConfig.needRealData ? "true" : "false");
        stringbuffer.append("||supportexit=1");
        stringbuffer.append(GetUI().getFooterText());
        stringbuffer.append("||").append(AppConfig.buildParams());
        return stringbuffer.toString();
    }

    public PacketBuffer GetRequestStream(int i)
    {
        PacketBuffer packetbuffer = PacketBuffer.createPacket();
        requestFlags = i;
        requestCode = (char)i;
        curPageId = ui.getCurrentKey();
        requestFlags |= GetCryptType();
        PacketBuffer.writeIntTo(packetbuffer, 20, 2);
        int j;
        if(524288 == i)
            j = 0x7fffffff;
        else
            j = ++m_nId;
        PacketBuffer.writeIntTo(packetbuffer, j, 4);
        PacketBuffer.writeIntTo(packetbuffer, requestFlags, 4);
        if(receiveExemplarData)
            PacketBuffer.writeIntTo(packetbuffer, reqPageID, 2);
        else
            PacketBuffer.writeIntTo(packetbuffer, curPageId, 2);
        PacketBuffer.writeIntTo(packetbuffer, 0, 4);
        StatsCollector statscollector = AppConfig.getFeedbackStats();
        int k = -1;
        if(statscollector.lastReplyTime >= statscollector.lastRequestTime)
            k = (int)(statscollector.lastReplyTime - statscollector.lastRequestTime);
        PacketBuffer.writeIntTo(packetbuffer, k, 4);
        return packetbuffer;
    }

    public int getLastPackageID()
    {
        return lastPackageId;
    }

    public int getRealTimePackageID()
    {
        return realTimePackageId;
    }

    public static boolean IsRealtimeData(int i)
    {
        if(i == -1)
            return true;
        return false;
    }

    private boolean handleExemplarPermission(char c, int i, int j, byte abyte0[], int k)
    {
        try
        {
            if(AppConfig.nodeTable != null && c < AppConfig.nodeTable.length && (i & 0xf) == 1 && (AppConfig.nodeTable[c].order == 3725 || AppConfig.nodeTable[c].order == 888 || AppConfig.nodeTable[c].order == 889))
            {
                reqNoPermission = true;
                receiveExemplarData = false;
                reqPageID = c;
                int l = j;
                String s = "";
                String s3 = PacketBuffer.readString(abyte0, j);
                l += 2;
                String s4 = null;
                if(s3 != null)
                {
                    l += s3.length() << 1;
                    String s1 = "\r\n";
                    String s2 = "cmd=";
                    if(s3.indexOf(s1) >= 0)
                    {
                        s = TextUtil.substringTo(s3, 0, s1);
                        String s5;
                        permissinPageType = Integer.parseInt(TextUtil.substringTo(s5 = (s4 = s3.substring(s.length() + s1.length())).toLowerCase(), s5.indexOf(s2) + s2.length(), s1));
                    }
                }
                String s6;
                if((s6 = PacketBuffer.readString(abyte0, l)) != null)
                    s6.length();
                GetUI().getPermissionTip().setTitle(s);
                GetUI().getPermissionTip().setMessage(s6);
                ui.searchPage = (char)ui.exemplarPage;
                sendSampleData = true;
                ui.showDialog(s, s4 + "\r\n" + s6, false);
                return false;
            }
        }
        catch(Exception _ex)
        {
            return false;
        }
        if(k != -1 && k != -4)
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

    public void processLandMineInfo(int i, int j, byte abyte0[], int k)
    {
        if(gralInofBox != null)
            gralInofBox.setNeedsRepaint(!isShowGral && !isShowLandmine);
        if(i == BaseScreen.TYPE_GRAL)
            isShowGral = true;
        if(i == BaseScreen.TYPE_LANDMINE)
            isShowLandmine = true;
        if(!isShowGral && !isShowLandmine)
            return;
        int j1 = k;
        String s;
        try
        {
            String s1;
            if((s1 = PacketBuffer.readString(abyte0, j1)) != null)
                j1 += s1.length() << 1;
            j1 += 2;
            s = PacketBuffer.readString(abyte0, j1);
        }
        catch(Exception _ex)
        {
            return;
        }
        ui.statusFlags |= 1;
        ui.statusFlags = ui.statusFlags & -9;
        ui.refreshStatus();
        int l2 = 0;
        int i3 = 0;
        if(gralInofBox == null)
        {
            int l3 = AppConfig.screenHeight - (AppConfig.screenHeight << 1) / 3;
            int k3 = AppConfig.screenHeight - l3;
            Region region = new Region(0, l3, AppConfig.screenWidth, k3);
            String as2[] = {
                "<<\u4E0A\u4E00\u6761", "\u4E0B\u4E00\u6761>>"
            };
            boolean aflag[] = {
                true, false
            };
            String s6;
            if(isShowGral)
            {
                s6 = "\u5B9E\u65F6\u89E3\u76D8";
                l2 = currentGralItem;
                i3 = itemCount;
            } else
            {
                s6 = "\u4FE1\u606F\u5730\u96F7";
                l2 = currentLandmineItem;
                i3 = landmineItemCount;
            }
            try
            {
                gralInofBox = new Dialog(ui, region, as2, s6 + "(" + l2 + "/" + i3 + ")", s);
            }
            catch(Exception _ex)
            {
                gralInofBox = new Dialog(ui, region, as2, s6 + "(" + l2 + "/" + i3 + ")", "\u65E0\u6CD5\u4ECE\u670D\u52A1\u5668\u5F97\u5230\u6570\u636E");
            }
            gralInofBox.setNeedsRepaint(true);
        } else
        {
            String s8;
            if(isShowGral)
            {
                s8 = "\u5B9E\u65F6\u89E3\u76D8";
                l2 = currentGralItem;
                i3 = itemCount;
            } else
            {
                s8 = "\u4FE1\u606F\u5730\u96F7";
                l2 = currentLandmineItem;
                i3 = landmineItemCount;
            }
            gralInofBox.setTitle(s8 + "(" + l2 + "/" + i3 + ")");
            try
            {
                gralInofBox.setMessage(s);
            }
            catch(Exception _ex)
            {
                gralInofBox.setMessage("\u65E0\u6CD5\u4ECE\u670D\u52A1\u5668\u5F97\u5230\u6570\u636E");
            }
        }
        if(gralInofBox != null)
        {
            boolean flag = false;
            boolean flag1 = false;
            if(i3 <= 1)
            {
                flag = false;
                flag1 = false;
            } else
            if(l2 >= i3)
                flag = true;
            else
            if(l2 > 1 && l2 < i3)
            {
                flag = true;
                flag1 = true;
            } else
            if(l2 == 1 && 1 < i3)
                flag1 = true;
            boolean aflag3[] = {
                flag, flag1
            };
        }
        gralInofBox.show();
    }

    public void OnReceive(byte abyte0[], int i)
    {
        // progress marker reported when processing fails
        int step = 0;
        Logger.debug("OnReceive", " ");
        Transport timedtask;
        if((timedtask = SpeedTester.getInstance().getConnection()) != null && timedtask.isSpeedTest())
        {
            SpeedTester.getInstance().setStatus(true, 0);
            return;
        }
        if(!connected)
        {
            AppConfig.connectThreadCount = 1;
            AppConfig.selectedServer = true;
            AppConfig.saveConfig();
            connected = true;
        }
        try
        {
            if(BaseScreen.isNetworkReady() && !ScrollTicker.started)
                ScrollTicker.started = true;
            if(i < 16)
                return;
            isSendLoginPacket = false;
            if(AppConfig.feedbackEnabled)
                AppConfig.getFeedbackStats().onReplyReceived(abyte0, 0, i);
            ByteArrayInputStream bytearrayinputstream;
            int j2 = PacketBuffer.readIntFrom(bytearrayinputstream = new ByteArrayInputStream(abyte0), 2);
            int i3 = PacketBuffer.readIntFrom(bytearrayinputstream, 4);
            int j3 = PacketBuffer.readIntFrom(bytearrayinputstream, 4);
            char c1 = (char)PacketBuffer.readIntFrom(bytearrayinputstream, 2);
            int k3 = PacketBuffer.readIntFrom(bytearrayinputstream, 4);
            Logger.debug("OnReceive", "Id=" + i3);
            if(i3 != -4 && (c1 == BaseScreen.TYPE_LANDMINE || c1 == BaseScreen.TYPE_GRAL))
            {
                processLandMineInfo(c1, 0, abyte0, j2);
                return;
            }
            lastPackageId = i3;
            sendSampleData = false;
            if(!handleExemplarPermission(c1, j3, j2, abyte0, i3))
                return;
            if(c1 == '\uFFF0')
                c1 = ui.getCurrentKey();
            switch(i3)
            {
            case -4:
                if(isLogIn && k3 > 0)
                    ScrollTicker.loadConfig(bytearrayinputstream, j2, abyte0);
                return;

            case -2:
                break;

            case -1:
                char c2 = ui.getCurrentPage();
                if(!BaseScreen.isKeyActive(c2) || c1 != c2 || !AppConfig.needRealData)
                    return;
                if(ui.busy)
                    return;
                break;

            case 0x7fffffff:
                if((j3 & 0xf) == 7)
                {
                    UpdateManager.getInstance().next();
                    if(!UpdateManager.getInstance().getEnded() && UpdateManager.getInstance().getFinished() && k3 <= 0)
                        checkImageList();
                } else
                {
                    return;
                }
                break;

            default:
                if(m_nId != i3)
                {
                    Logger.debug("onReceive", "m_nId is different.cur=" + m_nId + "|receive=" + i3);
                    return;
                }
                if(AppConfig.showSpeed && AppConfig.debugEnabled)
                {
                    long l3;
                    if((l3 = System.currentTimeMillis() - AppConfig.startTime) > 0L)
                        AppConfig.spentTime = l3;
                    AppConfig.startTime = l3 + AppConfig.startTime;
                    AppConfig.counter = c1;
                }
                ui.statusFlags = ui.statusFlags & -9;
                ui.refreshStatus();
                break;
            }
            ui.statusFlags |= 1;
            ui.prevParamFlags = ui.paramFlags;
            ui.paramFlags = j3;
            hasGrailInfo = false;
            hasNewGrailInfo = false;
            BaseScreen.pendingState = 0;
            int j1 = j2;
            step = 2;
            switch(j3 & 0xf0000000)
            {
            case 0:
                break;

            case 0x10000000:
                if(!HasDes())
                {
                    InitDes(defaultDesKey);
                    SerialDesKey(false);
                }
                m_pDes.process(abyte0, j1, i - j1, false);
                break;

            case 0x30000000:
                for(int k4 = j1; k4 < i; k4++)
                    abyte0[k4] ^= 0xffffffff;

                break;

            default:
                return;
            }
            step = 3;
            boolean flag;
            if((flag = BaseScreen.hasMaskedFlags(j3, 0x8000000, 0x8000000)) && !m_bDlgPage)
                ui.backupPage();
            step = 4;
            int k = j3 & 0xf;
            int l1 = 0;
            if(c1 != ui.getCurrentPage() && k != 7)
            {
                l1 = 1;
                if(ui.dialogShown && !m_bDlgPage)
                    ui.backupPage();
                if(c1 != '\uFFFF' && c1 != '\uFFFE' && k != 6 && k != 5 && k != 2)
                {
                    CatalogItem item2;
                    if((item2 = AppConfig.getNode(c1)) != null && (item2.flags & 0x3800000) == 0x1000000)
                        ui.specialNode = true;
                    ui.setView2(c1, false);
                    ui.specialNode = false;
                    ui.pageChanged = false;
                }
                if(c1 == '\uFFFF')
                    ui.setView2(c1, false);
            }
            m_bDlgPage = flag;
            ui.dialogShown = false;
            if(k3 <= 0)
            {
                ui.repaint();
                return;
            }
            int hasSms = 0;
            String s = null;
            String s3 = null;
            int hasTip = 0;
            String s4 = null;
            step = 5;
            switch(k)
            {
            case 0:
                step = 42;
                m_pFile = GetUI().getResultTable();
                if(m_pFile == null)
                {
                    step = 43;
                    m_pFile = GetUI().getResultTable();
                } else
                if(l1 != 0 || !BaseScreen.hasMaskedFlags(j3, 0x100000, 0x100000))
                {
                    step = 44;
                    m_pFile.reset();
                }
                step = 45;
                m_pFile.parse(abyte0, j1);
                step = 46;
                ui.onDataLoaded(j3, c1, m_pFile);
                ui.repaint();
                step = 47;
                break;

            case 1:
            case 8:
            {
                int isAppVer;
                if((isAppVer = k == 8 ? 1 : 0) != 0)
                    ui.tipShown = true;
                CatalogItem item2;
                if(isAppVer == 0 && (j3 & 0xf0) == 0 && (item2 = AppConfig.getNode(c1)) != null && item2.getKind() != 2)
                    return;
                step = 6;
                String s1 = PacketBuffer.readString(abyte0, j1);
                step = 7;
                if(s1 != null)
                {
                    j1 += s1.length() << 1;
                    s1 = processRealTitle(s1);
                }
                step = 8;
                j1 += 2;
                String s5 = PacketBuffer.readString(abyte0, j1);
                step = 9;
                if(s5 != null)
                    s5.length();
                step = 10;
                if(isAppVer != 0 && s5 == null)
                    return;
                startHexinApp();
                ui.applyTextResult(j3, c1, s1, s5);
                break;
            }

            case 6:
            {
                step = 11;
                if(AppConfig.feedbackEnabled)
                    AppConfig.getFeedbackStats().updateStats(AppConfig.defaultCode, 0);
                netManager.getConnection().setDelay(30000);
                ui.statusFlags = ui.statusFlags & -33;
                step = 12;
                int loginFlags = PacketBuffer.readIntFrom(bytearrayinputstream, 1);
                j1++;
                step = 13;
                m_nRandom = PacketBuffer.readIntFrom(bytearrayinputstream, 2);
                j1 += 2;
                step = 14;
                int j4 = PacketBuffer.readIntFrom(bytearrayinputstream, 2);
                j1 += j4 + 2;
                step = 15;
                boolean passportSaved = false;
                if(j4 > 0 && i >= j4 + 3)
                {
                    step = 16;
                    m_szPassport = new byte[j4];
                    step = 17;
                    bytearrayinputstream.read(m_szPassport, 0, j4);
                    step = 18;
                    AppConfig.savePassport(m_szPassport, 0, m_szPassport.length);
                    passportSaved = true;
                }
                updateFileList(passportSaved);
                if((loginFlags & 8) == 8)
                    AppConfig.clearPassport();
                if((loginFlags & 0x10) == 16)
                {
                    ConnectionManager.wapConnect = true;
                    AppConfig.saveConfig();
                } else
                if((loginFlags & 0x10) == 0)
                {
                    ConnectionManager.wapConnect = false;
                    AppConfig.saveConfig();
                }
                if((loginFlags & 0x20) == 32)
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
                s4 = PacketBuffer.readString(bytearrayinputstream);
                j1 += 2;
                step = 20;
                if(s4 != null)
                {
                    hasTip = 1;
                    j1 += s4.length() << 1;
                }
                step = 21;
                if(loginFlags != 0 && hasTip != 0 && isLogIn && !ConnectionManager.wapConnect)
                    ui.showMessage("\u63D0\u793A\u4FE1\u606F", s4);
                step = 22;
                netManager.getConnection().setState(3);
                j3 |= 0x300;
                step = 23;
                int j5 = PacketBuffer.readIntFrom(bytearrayinputstream, 2);
                j1 += 2;
                PacketBuffer.readUnsigned(abyte0, j1 + j5, 1);
                int i5;
                if((i5 = PacketBuffer.readUnsigned(abyte0, j1 + j5 + 1, 2)) > 0 && i5 < abyte0.length - j1 + j5 + 1 + 2)
                {
                    byte abyte3[] = new byte[i5 << 1];
                    System.arraycopy(abyte0, j1 + j5 + 1 + 2, abyte3, 0, i5 << 1);
                    if((loginFlags & 4) == 4)
                    {
                        PacketBuffer.saveToStore("address", TextUtil.xorEvenBytes(abyte3), 0, i5 << 1);
                        ServerList appcontext;
                        (appcontext = ServerList.getInstance()).loadData(TextUtil.xorEvenBytes(abyte3));
                        Transport timedtask1;
                        if((timedtask1 = netManager.getConnection()) != null)
                            timedtask1.setServer(appcontext.getItem(appcontext.getCurrentIndex()));
                    } else
                    if((loginFlags & 4) == 0)
                        ServerList.getInstance().loadData(abyte3);
                }
                if(AppConfig.hasPassport())
                    ui.showMessage2(new String(AppConfig.getPassport()));
                if((loginFlags & 0x40) == 64)
                {
                    int k5 = j1 + j5 + 1 + 2;
                    PacketBuffer.readUnsigned(abyte0, k5, 2);
                    k5 += 2;
                    int i6 = PacketBuffer.readUnsigned(abyte0, k5, 2);
                    k5 += 2;
                    if(i6 == 48)
                    {
                        if((s = PacketBuffer.readString(abyte0, k5)) != null && s.length() > 0)
                        {
                            k5 += s.length() << 1;
                            s = processRealTitle(s);
                        }
                        k5 += 2;
                        if((s3 = PacketBuffer.readString(abyte0, k5)) != null && s3.length() > 0)
                        {
                            s3.length();
                            hasSms = 1;
                        }
                    }
                }
                if((loginFlags & 2) == 2)
                {
                    ServerList appcontext1;
                    ItemInfo iteminfo2;
                    if(i5 <= 0 && (iteminfo2 = (appcontext1 = ServerList.getInstance()).getItem(appcontext1.getCurrentIndex())) != null)
                    {
                        netManager.getConnection().setServer(iteminfo2);
                    }
                    netManager.disconnect();
                    if(BaseScreen.isNetworkReady())
                    {
                        Login();
                        return;
                    } else
                    {
                        netManager.getConnection().connect();
                        return;
                    }
                }
                if(j5 <= 0)
                {
                    step = 24;
                    if(c1 != '\uFFFF' && c1 != '\uFFFE' || ui.getCurrentPage() != PGID_MAIN)
                    {
                        if(ui.lastNode != -1 && AppConfig.getNode(ui.lastNode) != null)
                            ui.restoreLastNode = true;
                        if(handleHotKey(c1))
                            return;
                        break;
                    }
                    return;
                }
                step = 25;
                k3 = j5;
            }
                // fall through

            case 2:
            case 5:
                step = 26;
                switch(j3 & 0x300)
                {
                case 0:
                    step = 32;
                    int nodeId = AppConfig.replaceNode(curPageId, bytearrayinputstream);
                    step = 33;
                    if(nodeId > 0)
                    {
                        step = 34;
                        if(nodeId >= AppConfig.nodeCount && AppConfig.hasCustomZixun())
                            ui.customZixun = true;
                        ui.setView2((char)nodeId, true);
                        ui.customZixun = false;
                    }
                    break;

                case 256:
                case 512:
                    break;

                case 768:
                    step = 27;
                    PacketBuffer.saveToStore("resource", abyte0, j1, k3);
                    step = 28;
                    AppConfig.loadResources();
                    step = 29;
                    ui.statusFlags = ui.statusFlags & -17;
                    step = 30;
                    if((c1 != '\uFFFF' && c1 != '\uFFFE' || ui.getCurrentPage() != PGID_MAIN) && handleHotKey(c1))
                        return;
                    step = 31;
                    break;

                default:
                    ui.setView2(c1, true);
                    break;
                }
                break;

            case 3:
                step = 48;
                ui.handleStreamData(c1, bytearrayinputstream);
                break;

            case 4:
                step = 49;
                if((j3 & 0xf0000000) != 0x10000000)
                {
                    step = 50;
                    ClearDesKey();
                    step = 51;
                } else
                {
                    step = 52;
                    byte abyte1[] = new byte[16];
                    step = 53;
                    bytearrayinputstream.read(abyte1, 0, 16);
                    step = 54;
                    InitDes(abyte1);
                    step = 55;
                    SerialDesKey(false);
                    step = 56;
                    CatalogItem item2;
                    if((item2 = ui.getCurrentNode()) != null && (item2.order == 102 || item2.order == 103))
                    {
                        char c = ui.lastRequestPage == '\uFFFF' ? c1 : ui.lastRequestPage;
                        ui.sendRequest(0x10000 | c, null, true);
                    }
                }
                break;

            case 7:
            {
                int k2 = PacketBuffer.readIntFrom(bytearrayinputstream, 1);
                for(int i2 = 0; i2 < k2; i2++)
                {
                    switch((byte)PacketBuffer.readIntFrom(bytearrayinputstream, 1))
                    {
                    case 1:
                    case 2:
                        int i1 = PacketBuffer.readIntFrom(bytearrayinputstream, 2);
                        int k4;
                        byte abyte2[] = new byte[k4 = PacketBuffer.readIntFrom(bytearrayinputstream, 2)];
                        bytearrayinputstream.read(abyte2, 0, k4);
                        PacketBuffer.saveToStore("" + i1, abyte2, 0, k4);
                        break;

                    case 3:
                        UpdateManager.getInstance().loadPackage(bytearrayinputstream);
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
            if(hasTip != 0)
            {
                String s6 = BaseScreen.extractTag(s4);
                ui.showMessage("\u63D0\u793A\u4FE1\u606F", s6);
            }
            Logger.debug("SendSMS", "\u672A\u8FDB\u5165");
            if(hasSms != 0 && s != null && s3 != null)
            {
                Logger.debug("SendSMS", "\u8FDB\u5165");
                ui.sendSms(s, s3);
            }
            return;
        }
        catch(Exception exception)
        {
            GetUI().showErrorMessage("\u5F02\u5E386-" + step, "\u6570\u636E\u5904\u7406\u51FA\u9519,\u8BF7\u9000\u51FA\u7A0B\u5E8F\u91CD\u8BD5\uFF01" + exception.toString());
        }
    }

    public void checkImageList()
    {
        UpdateManager.getInstance().markEnded();
        if(BaseScreen.isNetworkReady())
        {
            startImageUpdateTimer();
            return;
        }
        String s;
        if((s = UpdateManager.getInstance().getMissingImages()) != null)
            ui.sendRequest(0x80000, s, false);
    }

    public void updateFile(String s)
    {
        ui.sendRequest(0x80000, UpdateManager.getInstance().buildResourceList(s), true);
    }

    public void updateFileList(boolean flag)
    {
        if(AppConfig.hasPassport())
        {
            UpdateManager.getInstance().reset();
            if(BaseScreen.isNetworkReady())
            {
                if(!flag)
                    UpdateManager.getInstance().setFilter("address");
                startFileUpdateTimer();
            } else
            {
                if(flag)
                {
                    ui.sendRequest(0x80000, UpdateManager.getInstance().buildResourceList("address"), false);
                } else
                {
                    UpdateManager.getInstance().setFilter("address");
                }
                ui.sendRequest(0x80000, UpdateManager.getInstance().buildResourceList("all"), false);
                return;
            }
        }
    }

    public void SaveNodes()
    {
        try
        {
            PacketBuffer packetbuffer = new PacketBuffer(1024);
            int i = 0;
            if(AppConfig.nodeTable != null)
                i = AppConfig.nodeTable.length;
            PacketBuffer.writeString(packetbuffer, AppConfig.configVersion);
            PacketBuffer.writeIntTo(packetbuffer, BaseScreen.resourceTable.length, 2);
            for(int j = 0; j < BaseScreen.resourceTable.length; j++)
                PacketBuffer.writeIntTo(packetbuffer, BaseScreen.resourceTable[j], 4);

            PacketBuffer.writeIntTo(packetbuffer, i, 2);
            for(int k = 0; k < i; k++)
                AppConfig.nodeTable[k].write(packetbuffer);

            packetbuffer.save("resource");
            return;
        }
        catch(Exception _ex)
        {
            return;
        }
    }

    private void showSplash(int i)
    {
        if(m_pSplash != null)
            m_pSplash.stopTimer();
        m_pSplash = new SplashCanvas(this);
        m_pSplash.setScreenType(i);
    }

    public static void SaveText(short word0, String s, String s1)
    {
        try
        {
            String s2 = "" + word0;
            PacketBuffer packetbuffer = new PacketBuffer(1024);
            PacketBuffer.writeString(packetbuffer, s);
            PacketBuffer.writeString(packetbuffer, s1);
            packetbuffer.save(s2);
            return;
        }
        catch(Exception _ex)
        {
            return;
        }
    }

    public static String ReadText(char c)
    {
        try
        {
            String s = "" + (short)c;
            ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(PacketBuffer.loadFromStore(s));
            m_strTitle = PacketBuffer.readString(bytearrayinputstream);
            return PacketBuffer.readString(bytearrayinputstream);
        }
        catch(Exception _ex)
        {
            return null;
        }
    }

    public static String processRealTitle(String s)
    {
        String s1 = "\r\n";
        String s4;
        try
        {
            s4 = TextUtil.substringTo(s, 0, s1);
        }
        catch(Exception exception)
        {
            return s;
        }
        if(s4 == null)
            return s;
        int i = s4.length() + 2;
        String s5;
        if((s5 = TextUtil.substringTo(s, i, s1)) != null)
            i += s5.length() + 2;
        String s2;
        if((s2 = TextUtil.substringTo(s, i, s1)) != null)
        {
            String s6 = s2.substring(s2.indexOf("=") + 1, s2.length());
            try
            {
                itemCount = Integer.parseInt(s6);
                if(currentGralItem == -1)
                    currentGralItem = itemCount;
            }
            catch(Exception _ex)
            {
                itemCount = 0;
            }
            hasGrailInfo = itemCount > 0;
            i += s2.length() + 2;
        }
        String s3;
        if((s3 = TextUtil.substringTo(s, i, s1)) != null)
        {
            newGrailInfoTime = s3;
            if(lastGrailInfoTime.equals(""))
            {
                hasNewGrailInfo = true;
            } else
            if(lastGrailInfoTime.equals(s3))
            {
                hasNewGrailInfo = false;
            } else
            {
                String s7 = s3.substring(s3.indexOf("=") + 1, s3.length());
                try
                {
                    Integer.parseInt(lastGrailInfoTime.substring(0, 4));
                    Integer.parseInt(s7.substring(0, 4));
                }
                catch(Exception _ex)
                {
                    hasNewGrailInfo = false;
                    return s4;
                }
                try
                {
                    Integer.parseInt(lastGrailInfoTime.substring(0, 4));
                    Integer.parseInt(s7.substring(0, 4));
                }
                catch(Exception _ex)
                {
                    hasNewGrailInfo = false;
                    return s4;
                }
                hasNewGrailInfo = true;
            }
        }
        return s4;
    }

    public static void Cancel(int i)
    {
        scheduleOnce(i, -1L);
    }

    private static int findTimerSlot(int i)
    {
        for(int j = 0; j < 20 && timerIds[j] != 0; j++)
            if(timerIds[j] == i)
                return j;

        return -1;
    }

    private static void removeTimerSlot(int i)
    {
        synchronized(timerIds)
        {
            for(; i < 19 && timerIds[i] != 0; i++)
            {
                timerIds[i] = timerIds[i + 1];
                timerTimes[i] = timerTimes[i + 1];
                timerArgs[i] = timerArgs[i + 1];
            }

            timerIds[i] = 0;
            timerTimes[i] = 0L;
            timerArgs[i] = 0L;
        }
    }

    protected static synchronized void scheduleTimer(int i, long l, long l1)
    {
        if(instance.timer == null)
            instance.startTimer();
        if(l < 0L)
        {
            int j;
            if((j = findTimerSlot(i)) >= 0)
                removeTimerSlot(j);
            return;
        }
        int j;
        if((j = findTimerSlot(i)) >= 0)
            removeTimerSlot(j);
        synchronized(timerIds)
        {
            long l2 = System.currentTimeMillis() + l;
            int k = 0;
            while(k < 19)
            {
                if(timerIds[k] != 0 && timerTimes[k] <= l2)
                {
                    k++;
                    continue;
                }
                for(int m = 19; m > k; m--)
                {
                    timerIds[m] = timerIds[m - 1];
                    timerTimes[m] = timerTimes[m - 1];
                    timerArgs[m] = timerArgs[m - 1];
                }

                timerIds[k] = i;
                timerTimes[k] = l2;
                timerArgs[k] = l1;
                break;
            }
        }
    }

    private static synchronized void scheduleOnce(int i, long l)
    {
        scheduleTimer(i, l, -1L);
    }

    private void startTimer()
    {
        if(timer == null)
            timer = new Timer();
        timer.schedule(new MidletTimerTask(this), 200L, 200L);
        if(AppConfig.feedbackEnabled)
            startFeedBackTimer();
    }

    public static void runTimer()
    {
        long l = System.currentTimeMillis();
        while(timerIds[0] != 0)
        {
            int i = timerIds[0];
            if(l < timerTimes[0])
                break;
            if(timerArgs[0] > 0L)
                scheduleTimer(timerIds[0], timerArgs[0], timerArgs[0]);
            else
                scheduleOnce(timerIds[0], -1L);
            GetMidlet().TimeOut(i);
        }
    }

    public void TimeOut(int i)
    {
        switch(i)
        {
        case 7:
            return;

        case 3:
            if(m_nCtrlID >= 0)
            {
                ui.sendRequestId(0x40000, m_nCtrlID);
                m_nCtrlID = -1;
            }
            break;

        case 2:
            break;

        case 8:
            if(!ui.checkRequestTimeout())
            {
                BaseScreen.tipOffset += 5;
                ui.repaint(ui.clipRect[0], ui.clipRect[1], ui.clipRect[2], ui.clipRect[3]);
                return;
            }
            break;

        case 5:
            ui.timedOut = true;
            ui.repaint();
            return;

        case 4:
            Logger.debug("RealTime Request", "");
            if(!AppConfig.needRealData || !BaseScreen.isNetworkReady() || ui == null || !ui.isCurrentKeyValid() || netManager.getConnection().getState() != 3 || receiveExemplarData)
                break;
            String s;
            CatalogItem item2;
            if((item2 = ui.getCurrentNode()) != null && (item2.flags & 0x200000) == 0x200000)
            {
                s = GetUI().getTitleText();
                ui.postRequest(0x8010000 | ui.searchPage, s);
                break;
            }
            ui.sendBackRequest();
            realTimePackageId = m_nId;
            return;

        case 6:
            if(ui == null)
                break;
            display.setCurrent(ui);
            ui.repaint();
            return;

        case 10:
            Logger.debug("Ticker Request", "");
            if(BaseScreen.isNetworkReady() && isLogIn && !receiveExemplarData && netManager.getConnection().getState() == 3)
            {
                s = "tickerdataid=" + ScrollTicker.itemCount;
                ui.postRequest(0xc0000 | ui.getCurrentPage(), s);
            }
            break;

        case 11:
            if(BaseScreen.isNetworkReady() && !UpdateManager.getInstance().getFinished())
            {
                String s1;
                if((s1 = UpdateManager.getInstance().currentResource()) != null)
                    ui.postRequest(0x80000, s1);
                startFileUpdateTimer();
            }
            break;

        case 12:
            ui.submitInput();
            return;

        case 13:
            AppConfig.getFeedbackStats().active = true;
            startFeedBackTimer();
            return;

        case 14:
            if(ui.pagingActive || ui.scrolling || isShowGral)
                break;
            ui.repaint(0, 0, AppConfig.screenWidth, AppConfig.getSpaceHeight());
            AppConfig.blinkState = !AppConfig.blinkState;
            break;

        case 15:
            if(BaseScreen.isNetworkReady() && UpdateManager.getInstance().getEnded())
            {
                String s2;
                if((s2 = UpdateManager.getInstance().getMissingImages()) != null)
                    ui.postRequest(0x80000, s2);
                startImageUpdateTimer();
            }
            break;
        }
    }

    public static void startFeedBackTimer()
    {
        scheduleOnce(13, (int)AppConfig.getFeedbackStats().timeoutMs);
    }

    public static void startFileUpdateTimer()
    {
        scheduleOnce(11, 59000L);
    }

    public static void startImageUpdateTimer()
    {
        scheduleOnce(15, 59000L);
    }

    public static void SetSessionTimer(int i)
    {
        scheduleOnce(1, i);
    }

    public static void SetButtonTimer()
    {
        scheduleOnce(2, 3000L);
    }

    public static void SetCtrlTimer(int i)
    {
        m_nCtrlID = i;
        scheduleOnce(3, 1000L);
    }

    public static void SetRealtimeTimer()
    {
        scheduleTimer(4, 15000L, 15000L);
    }

    public static void SetTickerTimer()
    {
        scheduleTimer(10, 60000L, 60000L);
    }

    public static void SetEditTimer()
    {
        scheduleOnce(5, 1000L);
    }

    public static void SetEditRequestTimer()
    {
        scheduleOnce(12, 1000L);
    }

    public static void SetGrailTimer()
    {
        scheduleOnce(14, 1000L);
    }

    public RsaCipher GetRsa()
    {
        if(m_pRsa == null)
        {
            byte abyte0[] = new byte[3];
            byte abyte1[] = new byte[64];
            abyte0[0] = 1;
            abyte0[1] = 0;
            abyte0[2] = 1;
            InputStream inputstream = getClass().getResourceAsStream("/pubkey.png");
            byte abyte2[] = new byte[600];
            try
            {
                inputstream.read(abyte2);
                System.arraycopy(abyte2, 194, abyte1, 0, 64);
            }
            catch(Exception _ex) { }
            try
            {
                inputstream.close();
            }
            catch(Exception _ex) { }
            m_pRsa = new RsaCipher();
            m_pRsa.init(true, new RsaKey(1, abyte1), new RsaKey(abyte0));
        }
        return m_pRsa;
    }

    public boolean HasDes()
    {
        if(m_pDes == null || m_pDes.getKey() == null)
            return false;
        return true;
    }

    public void InitDes(byte abyte0[])
    {
        if(abyte0 == null || abyte0.length < 16)
            return;
        if(m_pDes == null)
        {
            m_pDes = new DesCipher(abyte0);
            return;
        } else
        {
            m_pDes.setKey(abyte0);
            return;
        }
    }

    public void SerialDesKey(boolean flag)
    {
        try
        {
            if(flag)
            {
                InitDes(PacketBuffer.loadFromStore("DesKey"));
                return;
            }
            if(m_pDes == null)
            {
                ClearDesKey();
                return;
            }
            byte abyte0[];
            if((abyte0 = m_pDes.getKey()) == null)
            {
                ClearDesKey();
                return;
            }
            PacketBuffer.saveToStore("DesKey", abyte0, 0, abyte0.length);
            return;
        }
        catch(Exception _ex)
        {
            return;
        }
    }

    public void ClearDesKey()
    {
        PacketBuffer.deleteStores("DesKey");
        m_pDes = null;
    }

    public int GetCryptType()
    {
        if(loginBuilding)
            return 0;
        if(!BaseScreen.hasFlags(requestFlags, 0x50000) && !BaseScreen.hasFlags(requestFlags, 0x10000))
            return 0;
        if(AppConfig.nodeTable == null || AppConfig.nodeTable.length <= curPageId || AppConfig.nodeTable.length <= requestCode)
            return 0;
        if(!BaseScreen.hasFlags(AppConfig.nodeTable[requestCode].flags, 0x10000000) && !BaseScreen.hasFlags(AppConfig.nodeTable[curPageId].flags, 0x10000000))
            return 0;
        if(instance.HasDes())
            return 0x10000000;
        else
            return 0x20000000;
    }

    public byte[] RSAPublicEncrypt(byte abyte0[], int i, int j)
    {
        return GetRsa().encrypt(abyte0, i, j);
    }

    public void WriteRandomData(PacketBuffer packetbuffer)
    {
        try
        {
            switch(GetCryptType())
            {
            case 268435456:
                PacketBuffer.writeIntTo(packetbuffer, m_nId, 2);
                PacketBuffer.writeIntTo(packetbuffer, m_nRandom, 2);
                PacketBuffer.writeIntTo(packetbuffer, requestCode, 2);
                return;

            case 536870912:
                PacketBuffer.writeIntTo(packetbuffer, m_nRandom, 2);
                return;
            }
            return;
        }
        catch(Exception _ex) { }
    }

    public void SetDefDesKey(byte abyte0[], int i, int j)
    {
        if(defaultDesKey == null || defaultDesKey.length < 16)
            defaultDesKey = new byte[16];
        int k;
        for(k = 0; k < 16; k++)
            defaultDesKey[k] = 0;

        for(k = 0; k < j; k++)
            defaultDesKey[k % 16] ^= abyte0[k + i];

    }

    public static byte[] VerifyData(byte abyte0[], int i, int j, int k)
    {
        byte ab1[] = new byte[k];
        for(int l = 0; l < k; l++)
            ab1[l] = 0;

        for(int l1 = 0; l1 < j; l1++)
            ab1[l1 % k] ^= abyte0[l1 + i];

        return ab1;
    }

    public void callPhoneNomber(String s)
    {
        if(s != null)
        {
            try
            {
                platformRequest("tel:" + s.trim());
            }
            catch(Exception _ex)
            {
                return;
            }
        }
    }

    public void GotoURL(String s)
    {
        try
        {
            AppConfig.updateNoExit = true;
            if(true == false)
                exit();
            platformRequest(s);
        }
        catch(Exception _ex)
        {
            return;
        }
    }

    public void exit()
    {
        try
        {
            showSplash(2);
            switchDisplay(null, m_pSplash);
        }
        catch(Exception _ex) { }
    }

    public static HexinMidlet GetMidlet()
    {
        return instance;
    }

    public static BaseScreen GetUI()
    {
        return instance.ui;
    }

    public String GetAppVer()
    {
        return AppConfig.verMajor + "." + AppConfig.verMinor + "." + AppConfig.verBuild;
    }

    public void CheckDlgStack()
    {
    }

    public void RemoveTopStack()
    {
        if(m_sStackIndex > 1)
            m_sStackIndex--;
    }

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
    private Hashtable stackMap = new Hashtable();
    public int m_aysStack[][] = new int[16][5];
    public short m_sStackIndex = 0;
    private int lastPackageId = 0;
    private int realTimePackageId = 0;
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
    private static final int timerIds[] = new int[20];
    private static final long timerTimes[] = new long[20];
    private static final long timerArgs[] = new long[20];
    private Timer timer;
    private byte defaultDesKey[] = new byte[16];
    public static final String m_strDesFileName = "DesKey";
    public DesCipher m_pDes;
    public RsaCipher m_pRsa;

    public static final int CRYPT_MASK = 0xf0000000;
    public static final int CRYPT_NONE = 0;
    public static final int CRYPT_DES = 0x10000000;
    public static final int CRYPT_RSA = 0x20000000;
    public static final int CRYPT_NOT = 0x30000000;
    public static final int CRYPT_XOR = 0x40000000;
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
    public static int PGID_MAIN = 0;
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
    public static final int DATAID_REALTIME = -1;
    public static final int DATAID_NOREQUEST = -2;
    public static final int DATAID_IMAGE = 0x7fffffff;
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
