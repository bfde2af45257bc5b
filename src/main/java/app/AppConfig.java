/*
 * Keeps the application's settings in static fields and moves them between storage, UI metrics and
 * the menu node table. loadConfig merges three key=value sources into one lowercase-keyed table
 * and copies the keys it knows into fields; saveConfig writes a subset back to the "config"
 * record, and each key it writes is read back by loadConfig. loadLogoInfo reads tagged text from
 * the "logoinfo" record and builds sysMenuIds and defaultNodes. loadResources and rebuildNodes
 * then append copies of those defaults after the nodes read from the "resource" record, and
 * replaceNode splices new nodes in and rebuilds. Because defaultNodes is created only in
 * loadLogoInfo, that method has to run before loadResources, and refreshMetrics needs a canvas
 * that already has its final size.
 */
package app;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.TimeZone;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;

import unnamed.AppContext;
import unnamed.ItemInfo;
import unnamed.Logger;
import unnamed.NetworkSettingsForm;
import unnamed.ServerInfo;

/**
 * Holds only static state and static methods, so every caller shares one copy of each setting, the
 * passport cache and the node table.
 */
public final class AppConfig
{

    /**
     * Formats the current hour and minute in the fixed GMT+08:00 zone as "HH:mm", padding each
     * part below 10 with a leading zero. For example, 9 hours and 5 minutes gives "09:05" and
     * 14:30 gives "14:30".
     */
    public static String getCurrentTime()
    {
        TimeZone timezone = TimeZone.getTimeZone("GMT+08:00");
        StringBuffer stringbuffer = new StringBuffer();
        Calendar calendar = Calendar.getInstance(timezone);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        if(hour < 10)
            stringbuffer.append((new StringBuffer()).append("0").append(hour).toString());
        else
            stringbuffer.append(hour);
        stringbuffer.append(":");
        int minute = calendar.get(Calendar.MINUTE);
        if(minute < 10)
            stringbuffer.append((new StringBuffer()).append("0").append(minute).toString());
        else
            stringbuffer.append(minute);
        String result = stringbuffer.toString();
        return result;
    }

    /**
     * forBrowseParam starts null and is set only by loadConfig when a non-empty "forbrowse" key is
     * present, so true here means that key was configured.
     */
    public static boolean hasForBrowseParam()
    {
        if(forBrowseParam != null && forBrowseParam.length() > 0)
            return true;
        return false;
    }

    /**
     * Loads the "passport" record lazily and caches it in g_byPassport. A failed or empty load
     * leaves the cache null, so each later call tries the store again until a value is found.
     */
    public static byte[] getPassport()
    {
        if(g_byPassport == null)
            try
            {
                g_byPassport = PacketBuffer.loadFromStore("passport");
            }
            catch(Exception exception)
            {
                g_byPassport = null;
            }
        return g_byPassport;
    }

    /**
     * Goes through getPassport, so this check can itself trigger the first load from the record
     * store.
     */
    public static boolean hasPassport()
    {
        if(getPassport() != null)
            return true;
        return false;
    }

    /**
     * Writes the bytes to the "passport" record and then clears the cache, so the next getPassport
     * reads back what was stored. If saveToStore throws, the exception is swallowed before the
     * cache is cleared, and the previously cached passport stays in use.
     */
    public static void savePassport(byte data[], int offset, int length)
    {
        try
        {
            PacketBuffer.saveToStore("passport", data, 0, length);
            g_byPassport = null;
        }
        catch(Exception exception) { }
    }

    /**
     * Removes both the stored record and the cached copy, so hasPassport returns false until a new
     * passport is saved.
     */
    public static void clearPassport()
    {
        PacketBuffer.deleteStores("passport");
        g_byPassport = null;
    }

    /**
     * Drops the cached passport so the next getPassport call reloads it from the store; the result
     * is null in every case.
     */
    static byte[] resetPassport(byte data[])
    {
        g_byPassport = null;
        return null;
    }

    /**
     * Builds the request parameter block as CRLF-terminated lines in a fixed order: net, app, qs,
     * for, type, sourceid, spcode, channelid, progid, qsid. qsParam defaults to "", so unless "qs"
     * is configured its slot is an empty line.
     */
    public static String buildParams()
    {
        StringBuffer params = new StringBuffer();
        String newline = "\r\n";
        params.append((new StringBuffer()).append("net=").append(netType).toString()).append(newline);
        params.append(appParam).append(newline);
        params.append(qsParam).append(newline);
        // The "forbrowse" value is sent only when no passport exists and one is configured;
        // otherwise forParam is used. For example, with no passport and forbrowse set to x, the
        // line is "for=x", and once a passport is saved it goes back to forParam.
        if(getPassport() != null || !hasForBrowseParam())
            params.append(forParam).append(newline);
        else
            params.append(forBrowseParam).append(newline);
        // platformType is fixed at class initialisation from the microedition.platform property,
        // unless loadConfig replaces it with a configured "type" value.
        params.append(platformType).append(newline);
        params.append(sourceIdParam).append(newline);
        params.append(spCodeParam).append(newline);
        params.append(channelIdParam).append(newline);
        params.append((new StringBuffer()).append("progid=").append(progId).toString()).append(newline);
        params.append(qsidParam).append(newline);
        return params.toString();
    }

    /**
     * Compares the input with passportKey, ignoring case; null or empty input returns false
     * without comparing. On a match it flips the Logger's enabled state every time and reports
     * true.
     */
    public static boolean toggleDebug(String input)
    {
        if(input != null && !input.equals("") && input.toLowerCase().equals(passportKey.toLowerCase()))
        {
            // debugEnabled is flipped only when showSpeed was turned on by the "showspeed" tag in
            // loadLogoInfo.
            if(showSpeed)
                debugEnabled = !debugEnabled;
            Logger.setEnabled(!Logger.isEnabled());
            return true;
        }
        return false;
    }

    /**
     * Serialises the persistent settings as KEY=value CRLF lines, stores them in the "config"
     * record and then saves AppContext. Any exception aborts the rest silently, so a failed config
     * write also skips AppContext.save. loadConfig lowercases keys, so "WAP_CONNECT" here is read
     * back as "wap_connect".
     */
    public static void saveConfig()
    {
        try
        {
            StringBuffer stringbuffer = new StringBuffer();
            String newline = "\r\n";
            stringbuffer.append("WAP_CONNECT=").append(ConnectionManager.wapConnect).append(newline);
            stringbuffer.append("NEEDREALDATA=").append(needRealData).append(newline);
            stringbuffer.append("SAVEACCOUNT=").append(saveAccount).append(newline);
            stringbuffer.append("SAVETXPWD=").append(saveTxPwd).append(newline);
            // A pending link choice in nextBlockSocket is saved instead of the link in use, unless
            // it is -2. The NET line just below keys off the same nextBlockSocket test, so
            // nextNetType is written only together with a pending link.
            stringbuffer.append("BLOCKSOCKET=").append(nextBlockSocket == -2 ? blockSocket : nextBlockSocket).append(newline);
            stringbuffer.append("NET=").append(nextBlockSocket == -2 ? netType : nextNetType).append(newline);
            stringbuffer.append("FULLSCREEN=").append(fullScreen).append(newline);
            stringbuffer.append("APP_NAME=").append(appName).append(newline);
            stringbuffer.append("SERVER_INFO=").append(serverInfo).append(newline);
            stringbuffer.append("SelectNetEnable=").append(ConnectionManager.selectNetEnable).append(newline);
            stringbuffer.append("saveNetconfig=").append(saveNetConfig).append(newline);
            stringbuffer.append("saveServerconfig=").append(saveServerConfig).append(newline);
            stringbuffer.append("firstLoad=").append(firstLoad).append(newline);
            stringbuffer.append("SELECTED_SERVER=").append(selectedServer).append(newline);
            stringbuffer.append("CONNECT_THREAD_COUNT=").append(connectThreadCount).append(newline);
            char chars[];
            // The byte buffer is twice the character count, because each character takes two bytes
            // in the loop below; 100 characters need 200 bytes.
            byte data[] = new byte[(chars = stringbuffer.toString().toCharArray()).length << 1];
            int offset = 0;
            // each character is stored as two bytes
            for(int i = 0; i < chars.length; i++)
            {
                PacketBuffer.writeIntTo(chars[i], data, offset, 2);
                offset += 2;
            }
            // The record holds the text after TextUtil.xorEvenBytes, and loadConfig runs the same
            // call on what it reads back before parsing the lines.
            byte encoded[] = TextUtil.xorEvenBytes(data);
            PacketBuffer.saveToStore("config", encoded, 0, encoded.length);
            AppContext.getInstance().save();
        }
        catch(Exception exception) { }
    }

    /**
     * Merges settings from three sources into one Hashtable and then applies the recognised keys
     * to fields. Each source sits in its own try, so a failing source only prints its stack trace
     * and the next one still runs.
     */
    public static void loadConfig()
    {
        StringBuffer buffer = new StringBuffer();
        // Keys are lowercased on insert and Hashtable.put replaces earlier values, so later
        // sources win. For example, NET=1 in config.ini and NET=3 in the saved record leave "net"
        // as "3".
        Hashtable settings = new Hashtable();
        // sources in order: bundled config.ini, application properties, saved record store
        for(int i = 0; i < 3; i++)
            try
            {
                byte data[];
                int length;
                int offset;
                // The bundled file is read from "/config.ini", or from "<configure>/config.ini"
                // when the application property "configure" is set.
                if(i == 0)
                {
                    String path;
                    if((path = HexinMidlet.GetMidlet().getAppProperty("configure")) == null)
                        path = "/config.ini";
                    else
                        path = (new StringBuffer()).append(path).append("/config.ini").toString();
                    // getResourceAsStream returns null for a missing resource; the read below then
                    // throws, and the catch moves on to the next source.
                    InputStream in = HexinMidlet.GetMidlet().getClass().getResourceAsStream(path);
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    int read;
                    // Reads the whole resource one byte at a time into memory before decoding, so
                    // the complete file is needed before any line is parsed.
                    while((read = in.read()) != -1) 
                        out.write(read);
                    data = TextUtil.xorEvenBytes(out.toByteArray());
                    length = data.length;
                    // Parsing of the bundled file starts at offset 2, so the first two decoded
                    // bytes are never treated as part of a line; the saved record starts at offset
                    // 0.
                    offset = 2;
                } else
                if(i == 1)
                {
                    // The property source is listed as configCount plus config1..configN
                    // properties, each holding "key=value". A missing configCount skips this
                    // source, and a non-numeric one throws and is caught.
                    String countValue;
                    if((countValue = HexinMidlet.GetMidlet().getAppProperty("configCount")) == null)
                        continue;
                    int count = Integer.parseInt(countValue);
                    for(int index = 1; index <= count; index++)
                    {
                        String key = (new StringBuffer()).append("config").append(String.valueOf(index)).toString();
                        String property;
                        int pos;
                        // An entry is kept only when '=' appears after position 0; for example
                        // "net=2" maps "net" to "2", while "=2" or a value without '=' is dropped.
                        if((property = HexinMidlet.GetMidlet().getAppProperty(key)) != null && (pos = property.indexOf('=')) > 0)
                            settings.put(property.substring(0, pos).toLowerCase(), property.substring(pos + 1));
                    }

                    // Property entries go straight into the table, so this continue skips the line
                    // parser below, which is used only by the two byte sources.
                    continue;
                } else
                {
                    // A null result after decoding the saved record skips this source, leaving the
                    // values from the first two sources in place.
                    if((data = TextUtil.xorEvenBytes(PacketBuffer.loadFromStore("config"))) == null)
                        continue;
                    length = data.length;
                    offset = 0;
                }
                while(offset < length)
                {
                    // readLine puts the next line into buffer and returns the offset after it, so
                    // the loop ends once the returned offset reaches the data length.
                    offset = TextUtil.readLine(buffer, data, offset, length);
                    String line;
                    int pos;
                    // Empty lines, lines starting with '#', and lines without '=' after the first
                    // character are skipped; the key is the text before the first '=', lowercased,
                    // and the value is everything after it.
                    if((line = buffer.toString()) != null && !line.equals("") && line.charAt(0) != '#' && (pos = line.indexOf('=')) > 0)
                        settings.put(line.substring(0, pos).toLowerCase(), line.substring(pos + 1));
                }

            }
            catch(Exception exception)
            {
                exception.printStackTrace();
            }

        // UpdateManager sees the full merged table before any field below is assigned.
        UpdateManager.loadDeviceConfig(settings);
        String appNameValue;
        // Every key from here on is applied only when present and non-empty, so a missing key
        // leaves the field at its default. String values go through stripQuotes, numbers through
        // parseInt (bad text becomes 0) and flags through parseBoolean (anything other than "true"
        // becomes false).
        if((appNameValue = (String)settings.get("app_name")) != null && appNameValue.length() > 0)
            appName = stripQuotes(appNameValue);
        String serverInfoValue;
        if((serverInfoValue = (String)settings.get("server_info")) != null && serverInfoValue.length() > 0)
            serverInfo = stripQuotes(serverInfoValue);
        // The "for" value is stored with its "for=" prefix so buildParams can append it unchanged;
        // for="abc" becomes "for=abc".
        String forValue;
        if((forValue = (String)settings.get("for")) != null && forValue.length() > 0)
            forParam = (new StringBuffer()).append("for=").append(stripQuotes(forValue)).toString();
        String forBrowseValue;
        if((forBrowseValue = (String)settings.get("forbrowse")) != null && forBrowseValue.length() > 0)
            forBrowseParam = (new StringBuffer()).append("for=").append(stripQuotes(forBrowseValue)).toString();
        String qsValue;
        if((qsValue = (String)settings.get("qs")) != null && qsValue.length() > 0)
            qsParam = (new StringBuffer()).append("qs=").append(stripQuotes(qsValue)).toString();
        String qsidValue;
        if((qsidValue = (String)settings.get("qsid")) != null && qsidValue.length() > 0)
            qsidParam = (new StringBuffer()).append("qsid=").append(stripQuotes(qsidValue)).toString();
        String sourceIdValue;
        if((sourceIdValue = (String)settings.get("sourceid")) != null && sourceIdValue.length() > 0)
            sourceIdParam = (new StringBuffer()).append("sourceid=").append(stripQuotes(sourceIdValue)).toString();
        String spCodeValue;
        if((spCodeValue = (String)settings.get("spcode")) != null && spCodeValue.length() > 0)
            spCodeParam = (new StringBuffer()).append("spcode=").append(stripQuotes(spCodeValue)).toString();
        String channelIdValue;
        if((channelIdValue = (String)settings.get("channelid")) != null && channelIdValue.length() > 0)
            channelIdParam = (new StringBuffer()).append("channelid=").append(stripQuotes(channelIdValue)).toString();
        String progIdValue;
        // progId is kept as a number and given its "progid=" prefix in buildParams.
        if((progIdValue = (String)settings.get("progid")) != null && progIdValue.length() > 0)
            progId = parseInt(progIdValue);
        String appValue;
        if((appValue = (String)settings.get("app")) != null && appValue.length() > 0)
            appParam = (new StringBuffer()).append("app=").append(stripQuotes(appValue)).toString();
        String typeValue;
        if((typeValue = (String)settings.get("type")) != null && typeValue.length() > 0)
            platformType = (new StringBuffer()).append("type=").append(stripQuotes(typeValue)).toString();
        String blockSocketValue;
        // blockSocket and netType are assigned straight from parseInt, so values outside the sets
        // accepted by setBlockSocket and setNetType are kept as read.
        if((blockSocketValue = (String)settings.get("blocksocket")) != null && blockSocketValue.length() > 0)
            blockSocket = parseInt(blockSocketValue);
        String netValue;
        if((netValue = (String)settings.get("net")) != null && netValue.length() > 0)
            netType = parseInt(netValue);
        String wapConnectValue;
        if((wapConnectValue = (String)settings.get("wap_connect")) != null && wapConnectValue.length() > 0)
            ConnectionManager.wapConnect = parseBoolean(wapConnectValue);
        String needRealDataValue;
        if((needRealDataValue = (String)settings.get("needrealdata")) != null && needRealDataValue.length() > 0)
            needRealData = parseBoolean(needRealDataValue);
        String saveAccountValue;
        if((saveAccountValue = (String)settings.get("saveaccount")) != null && saveAccountValue.length() > 0)
            saveAccount = parseBoolean(saveAccountValue);
        String saveTxPwdValue;
        if((saveTxPwdValue = (String)settings.get("savetxpwd")) != null && saveTxPwdValue.length() > 0)
            saveTxPwd = parseBoolean(saveTxPwdValue);
        String selectNetValue;
        if((selectNetValue = (String)settings.get("selectnetenable")) != null && selectNetValue.length() > 0)
            ConnectionManager.selectNetEnable = parseBoolean(selectNetValue);
        String saveNetValue;
        if((saveNetValue = (String)settings.get("savenetconfig")) != null && saveNetValue.length() > 0)
            saveNetConfig = parseBoolean(saveNetValue);
        String saveServerValue;
        if((saveServerValue = (String)settings.get("saveserverconfig")) != null && saveServerValue.length() > 0)
            saveServerConfig = parseBoolean(saveServerValue);
        String screenWidthValue;
        if((screenWidthValue = (String)settings.get("screenwidth")) != null && screenWidthValue.length() > 0)
            screenWidth = parseInt(screenWidthValue);
        String screenHeightValue;
        if((screenHeightValue = (String)settings.get("screenheight")) != null && screenHeightValue.length() > 0)
            screenHeight = parseInt(screenHeightValue);
        String fontHeightText;
        if((fontHeightText = (String)settings.get("fontheight")) != null && fontHeightText.length() > 0)
            fontHeight = parseInt(fontHeightText);
        String fontWidthText;
        if((fontWidthText = (String)settings.get("fontwidth")) != null && fontWidthText.length() > 0)
            fontWidth = parseInt(fontWidthText);
        String smallHeightText;
        if((smallHeightText = (String)settings.get("smallfontheight")) != null && smallHeightText.length() > 0)
            smallFontHeight = parseInt(smallHeightText);
        String smallWidthText;
        if((smallWidthText = (String)settings.get("smallfontwidth")) != null && smallWidthText.length() > 0)
            smallFontWidth = parseInt(smallWidthText);
        String fontSizeText;
        if((fontSizeText = (String)settings.get("fontsize")) != null && fontSizeText.length() > 0)
            fontSize = parseInt(fontSizeText);
        String alphaSizeText;
        if((alphaSizeText = (String)settings.get("alphafontsize")) != null && alphaSizeText.length() > 0)
            alphaFontSize = parseInt(alphaSizeText);
        String fontWidthAgain;
        if((fontWidthAgain = (String)settings.get("fontwidth")) != null && fontWidthAgain.length() > 0)
            fontWidth = parseInt(fontWidthAgain);
        String fileBlockText;
        if((fileBlockText = (String)settings.get("file_block")) != null && fileBlockText.length() > 0)
            fileBlockSize = parseInt(fileBlockText);
        String maxFileText;
        if((maxFileText = (String)settings.get("maxfilesize")) != null && maxFileText.length() > 0)
            maxFileSize = parseInt(maxFileText);
        String sysCmdText;
        if((sysCmdText = (String)settings.get("m_bsyscmd")) != null && sysCmdText.length() > 0)
            parseBoolean(sysCmdText);
        String hasCmdText;
        if((hasCmdText = (String)settings.get("m_bhascmd")) != null && hasCmdText.length() > 0)
            hasCmd = parseBoolean(hasCmdText);
        String fullPaintText;
        if((fullPaintText = (String)settings.get("m_bfullpaint")) != null && fullPaintText.length() > 0)
            fullPaint = parseBoolean(fullPaintText);
        String fullScreenText;
        if((fullScreenText = (String)settings.get("fullscreen")) != null && fullScreenText.length() > 0)
            fullScreen = parseBoolean(fullScreenText);
        String commandHeightText;
        if((commandHeightText = (String)settings.get("commandhight")) != null && commandHeightText.length() > 0)
            parseInt(commandHeightText);
        String okText;
        if((okText = (String)settings.get("ok")) != null && okText.length() > 0)
            keyOk = parseInt(okText);
        String cancelText;
        if((cancelText = (String)settings.get("cancel")) != null && cancelText.length() > 0)
            keyCancel = parseInt(cancelText);
        String upText;
        if((upText = (String)settings.get("up")) != null && upText.length() > 0)
            keyUp = parseInt(upText);
        String downText;
        if((downText = (String)settings.get("down")) != null && downText.length() > 0)
            keyDown = parseInt(downText);
        String leftText;
        if((leftText = (String)settings.get("left")) != null && leftText.length() > 0)
            keyLeft = parseInt(leftText);
        String rightText;
        if((rightText = (String)settings.get("right")) != null && rightText.length() > 0)
            keyRight = parseInt(rightText);
        String softLeftText;
        if((softLeftText = (String)settings.get("soft_left")) != null && softLeftText.length() > 0)
            keySoftLeft = parseInt(softLeftText);
        String softRightText;
        if((softRightText = (String)settings.get("soft_right")) != null && softRightText.length() > 0)
            keySoftRight = parseInt(softRightText);
        String pageUpText;
        if((pageUpText = (String)settings.get("page_up")) != null && pageUpText.length() > 0)
            keyPageUp = parseInt(pageUpText);
        String pageDownText;
        if((pageDownText = (String)settings.get("page_down")) != null && pageDownText.length() > 0)
            keyPageDown = parseInt(pageDownText);
        String editClearText;
        if((editClearText = (String)settings.get("edit_clear")) != null && editClearText.length() > 0)
            keyEditClear = parseInt(editClearText);
        String decimalText;
        if((decimalText = (String)settings.get("decimal")) != null && decimalText.length() > 0)
            keyDecimal = parseInt(decimalText);
        String starText;
        if((starText = (String)settings.get("star")) != null && starText.length() > 0)
            keyStar = parseInt(starText);
        String wellText;
        if((wellText = (String)settings.get("well")) != null && wellText.length() > 0)
            keyWell = parseInt(wellText);
        String defaultConnectionText;
        if((defaultConnectionText = (String)settings.get("defaultconnection")) != null && defaultConnectionText.length() > 0)
            defaultConnection = parseInt(defaultConnectionText);
        String firstLoadText;
        if((firstLoadText = (String)settings.get("firstload")) != null && firstLoadText.length() > 0)
            firstLoad = parseBoolean(firstLoadText);
        String netModeText;
        if((netModeText = (String)settings.get("netmode")) != null && netModeText.length() > 0)
            netMode = parseInt(netModeText);
        String serverModeText;
        if((serverModeText = (String)settings.get("servermode")) != null && serverModeText.length() > 0)
            serverMode = parseInt(serverModeText);
        String systemInputText;
        if((systemInputText = (String)settings.get("systeminput")) != null && systemInputText.length() > 0)
            systemInput = parseBoolean(systemInputText);
        String logEnableText;
        // A "logenable" key overrides the Logger state, including any change made earlier by
        // toggleDebug.
        if((logEnableText = (String)settings.get("logenable")) != null && logEnableText.length() > 0)
            Logger.setEnabled(parseBoolean(logEnableText));
        String uiDelayText;
        if((uiDelayText = (String)settings.get("uidelay")) != null && uiDelayText.length() > 0)
            uiDelay = parseInt(uiDelayText);
        String logLevelText;
        if((logLevelText = (String)settings.get("loglevel")) != null && logLevelText.length() > 0)
            Logger.setLevel(parseInt(logLevelText));
        String threadCountText;
        if((threadCountText = (String)settings.get("connect_thread_count")) != null && threadCountText.length() > 0)
            connectThreadCount = parseInt(threadCountText);
        String selectedServerText;
        if((selectedServerText = (String)settings.get("selected_server")) != null && selectedServerText.length() > 0)
            selectedServer = parseBoolean(selectedServerText);
        // Custom list settings are read from the same merged table; see loadZixunConfig.
        loadZixunConfig(settings);
        // settings is created at the top and is never null here, so this block runs only when at
        // least one key was loaded from any source.
        if(settings != null && settings.size() > 0)
        {
            String pageSpaceText;
            if((pageSpaceText = (String)settings.get("cjtj_ypage_space")) != null && pageSpaceText.length() > 0)
                parseInt(pageSpaceText);
            String cellWidthText;
            if((cellWidthText = (String)settings.get("expresscell_width")) != null && cellWidthText.length() > 0)
                parseInt(cellWidthText);
            String cellHeightText;
            if((cellHeightText = (String)settings.get("expresscell_height")) != null && cellHeightText.length() > 0)
                parseInt(cellHeightText);
            String curvePaddingText;
            if((curvePaddingText = (String)settings.get("curve_margin_padding")) != null && curvePaddingText.length() > 0)
                parseInt(curvePaddingText);
            String updateAddressText;
            if((updateAddressText = (String)settings.get("update_address")) != null && updateAddressText.length() > 0)
                updateAddressEnable = parseBoolean(updateAddressText);
            String heightOffsetText;
            if((heightOffsetText = (String)settings.get("screen_height_offset")) != null && heightOffsetText.length() > 0)
                parseInt(heightOffsetText);
            String marginXText;
            if((marginXText = (String)settings.get("popinput_param_marginx")) != null && marginXText.length() > 0)
                popInputMarginX = parseInt(marginXText);
            String marginYText;
            if((marginYText = (String)settings.get("popinput_param_marginy")) != null && marginYText.length() > 0)
                popInputMarginY = parseInt(marginYText);
            String popSpaceText;
            if((popSpaceText = (String)settings.get("popinput_param_space")) != null && popSpaceText.length() > 0)
                popInputSpace = parseInt(popSpaceText);
            String keyboardDiffText;
            if((keyboardDiffText = (String)settings.get("keyboard_diff")) != null && keyboardDiffText.length() > 0)
                keyboardDiff = parseInt(keyboardDiffText);
            String requestAppVerText;
            if((requestAppVerText = (String)settings.get("request_appver")) != null && requestAppVerText.length() > 0)
                requestAppVer = parseBoolean(requestAppVerText);
            String jumpButtonText;
            if((jumpButtonText = (String)settings.get("onekey_login_jumpto_main_buttonindex")) != null && jumpButtonText.length() > 0)
                onekeyJumpButton = parseInt(jumpButtonText);
            String fqDefaultText;
            if((fqDefaultText = (String)settings.get("fq_default")) != null && fqDefaultText.length() > 0)
                fqDefault = parseBoolean(fqDefaultText);
            String wapToNetText;
            if((wapToNetText = (String)settings.get("openwaptonet")) != null && wapToNetText.length() > 0)
                openWapToNet = parseBoolean(wapToNetText);
        }
        // Looks up the operator entry for the loaded netType, and its address replaces
        // serverAddress only when it is not null.
        NetworkSettingsForm networkSettings = new NoOpTask();
        ServerInfo operator;
        if((operator = networkSettings.findOperator(netType)).getAddress() != null)
            serverAddress = operator.getAddress();
        // The platform name is kept as read, and the single name tested here, compared in upper
        // case, clears standardPlatform.
        String platformName = System.getProperty("microedition.platform");
        platform = platformName;
        if(platformName != null && platformName.toUpperCase().equals("JBED-FASTBCC"))
            standardPlatform = false;
    }

    /**
     * Creates the StatsCollector on the first call and returns the same instance afterwards, so
     * feedbackNodeId changes made later by loadLogoInfo are not picked up. The comma-separated ids
     * are parsed one by one, and only non-negative numbers are pushed; "3,x,7" pushes 3 and 7.
     */
    public static StatsCollector getFeedbackStats()
    {
        if(feedbackStats == null)
        {
            StatsCollector statsCollector = feedbackStats = new StatsCollector();
            String ids[];
            String nodeIds = feedbackNodeId;
            if(nodeIds != null && (ids = TextUtil.splitString(nodeIds, ",")) != null)
            {
                for(int i = 0; i < ids.length; i++)
                {
                    // -1 marks an entry that is null or not a number, and the id >= 0 test below
                    // drops it.
                    int id = -1;
                    if(ids[i] != null)
                        try
                        {
                            id = Integer.parseInt(ids[i]);
                        }
                        catch(Exception exception)
                        {
                        }
                    if(id >= 0)
                        statsCollector.idList.push(id);
                }

            }
        }
        return feedbackStats;
    }

    /**
     * Returns null for a missing table or an index outside 0..length-1 instead of throwing.
     */
    public static CatalogItem getNode(int index)
    {
        if(nodeTable != null && index >= 0 && index < nodeTable.length)
            return nodeTable[index];
        else
            return null;
    }

    /**
     * Linear scan that returns the first slot whose node has the given order, skipping null slots;
     * -1 means no match or no table.
     */
    public static int findNodeIndex(int order)
    {
        if(nodeTable != null)
        {
            int length = nodeTable.length;
            for(int i = 0; i < length; i++)
            {
                CatalogItem node;
                if((node = nodeTable[i]) != null && node.order == order)
                    return i;
            }

        }
        return -1;
    }

    /**
     * Appends copies of defaultNodes[1..] after the first count nodes and links the system menu
     * entries under the node with order 18. For example, with count 20 the offset is 19 and
     * defaultNodes[k] lands at 19+k, so nodeTable must hold count + defaultNodes.length - 1 slots.
     * defaultNodes[0] is never copied, because the order-18 node lists the system menu children
     * instead.
     */
    private static void rebuildNodes(int count)
    {
        // Without downloaded nodes the defaults themselves become the table, so default child
        // indexes need no shift.
        if(nodeTable == null || nodeTable.length == 0 || count == 0)
        {
            nodeTable = defaultNodes;
            refreshLabels();
            return;
        }
        // Only the first count entries are searched. With no order-18 node the method returns
        // early, leaving nodeOffset unchanged and the labels not refreshed.
        int sysIndex = -1;
        for(int k = 0; k < count; k++)
        {
            if(nodeTable[k].order != 18)
                continue;
            sysIndex = k;
            break;
        }

        if(sysIndex < 0)
            return;
        int offset = count - 1;
        CatalogItem node;
        char children[];
        // The merged child list has room for the node's own children plus one slot per sysMenuIds
        // entry.
        char merged[] = new char[(children = (node = nodeTable[sysIndex]).chars).length + sysMenuIds.length];
        boolean shifted = false;
        int pos = 0;
        for(; pos < children.length; pos++)
        {
            merged[pos] = children[pos];
            // A child index at or above nodeCount already points into the defaults region from an
            // earlier rebuild, so it is moved by the change in count instead of the entries being
            // appended again. With nodeCount 20 and a new count of 23, index 21 becomes 24.
            if(children[pos] >= nodeCount)
            {
                children[pos] += count - nodeCount;
                shifted = true;
            }
            (new StringBuffer()).append("SysSon:").append(pos).append("=").append((int)merged[pos]).append("node:").append(nodeTable[merged[pos]]).toString();
        }

        // After a shift the adjusted original array is kept and no system menu ids are appended,
        // because they are already present.
        if(shifted)
        {
            merged = children;
        } else
        {
            // append the system menu entries after the downloaded children
            for(int j = 0; j < sysMenuIds.length; j++)
            {
                // A system menu id k points at the copy of defaultNodes[k], which sits at offset +
                // k; with offset 19, id 3 becomes 22.
                merged[pos] = (char)(sysMenuIds[j] + offset);
                (new StringBuffer()).append("j:").append(j).append("=").append((int)merged[pos]).toString();
                pos++;
            }

        }
        node.chars = merged;
        int index = 1;
        do
        {
            if(index >= defaultNodes.length)
                break;
            CatalogItem copy;
            // Each copied default node has its child indexes moved by offset, so indexes into
            // defaultNodes become indexes into nodeTable.
            for(int j = (copy = defaultNodes[index].copy()).getLength() - 1; j >= 0; j--)
            {
                copy.chars[j] += offset;
                (new StringBuffer()).append("i:").append(index).append(" j:").append(j).append("=").append((int)copy.chars[j]).toString();
            }

            nodeTable[offset + index] = copy;
            index++;
        } while(true);
        // nodeOffset is what the refresh*Label methods add to their fixed default indexes.
        nodeOffset = offset;
        refreshLabels();
    }

    /**
     * Rewrites the three toggle labels so they match fullScreen, saveAccount and needRealData
     * after a rebuild.
     */
    private static void refreshLabels()
    {
        refreshFullScreenLabel();
        refreshSaveAccountLabel();
        refreshRealTimeLabel();
    }

    /**
     * Renames the node at defaultNodes index 4, shifted by nodeOffset, to one of two fixed texts
     * chosen by needRealData; nodeTable has to be built first.
     */
    public static void refreshRealTimeLabel()
    {
        nodeTable[4 + nodeOffset].name = needRealData ? "\u5b9e\u65f6\u6570\u636e\u5df2\u5f00\u542f" : "\u5b9e\u65f6\u6570\u636e\u5df2\u505c\u6b62";
    }

    /**
     * Same pattern for saveAccount at default index 5.
     */
    public static void refreshSaveAccountLabel()
    {
        nodeTable[5 + nodeOffset].name = saveAccount ? "\u59d4\u6258\u5e10\u53f7\u4fdd\u5b58\u5df2\u5f00\u542f" : "\u59d4\u6258\u5e10\u53f7\u4fdd\u5b58\u5df2\u5173\u95ed";
    }

    /**
     * Same pattern for fullScreen at default index 7; the two texts differ only by a "(*)" suffix.
     */
    public static void refreshFullScreenLabel()
    {
        nodeTable[7 + nodeOffset].name = fullScreen ? "\u5168\u5c4f\u6a21\u5f0f(*)" : "\u5168\u5c4f\u6a21\u5f0f";
    }

    /**
     * Lazily loads and caches the "hand" record. A failure prints its stack trace and leaves the
     * cache null, so the next call tries again.
     */
    public static byte[] getHandData()
    {
        if(handData == null)
            try
            {
                handData = PacketBuffer.loadFromStore("hand");
            }
            catch(Exception exception)
            {
                exception.printStackTrace();
            }
        return handData;
    }

    /**
     * Returns the height measured at class initialisation from the starting fontSize; a fontSize
     * later changed by loadConfig shows up in getBigFont().getHeight() but not here.
     */
    public static int getBigFontHeight()
    {
        return fontHeightValue;
    }

    /**
     * Looks the font up again on every call with the current fontSize, which must be one of the
     * MIDP size constants (SIZE_MEDIUM 0, SIZE_SMALL 8, SIZE_LARGE 16), or Font.getFont throws
     * IllegalArgumentException.
     */
    public static Font getBigFont()
    {
        fontBig = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, fontSize);
        return fontBig;
    }

    /**
     * fontSmall was created at class initialisation from the starting alphaFontSize and is not
     * rebuilt here.
     */
    public static Font getSmallFont()
    {
        return fontSmall;
    }

    /**
     * Returns the layout's button bar height.
     */
    public static int getTitleBarHeight()
    {
        return layout.getButtonBarHeight();
    }

    /**
     * Returns the layout's title height.
     */
    public static int getSpaceHeight()
    {
        return layout.getTitleHeight();
    }

    public static String getServerInfo()
    {
        return serverInfo;
    }

    /**
     * Recomputes font and screen metrics from the live fonts and canvas, overwriting any
     * screenwidth, screenheight or font size values loaded by loadConfig.
     */
    public static void refreshMetrics(Canvas canvas)
    {
        Font bigFont = getBigFont();
        int bigHeight = bigFont.getHeight();
        fontHeight = bigHeight;
        // fontWidth and alphaCharWidth come from the widths of two sample characters in the big
        // font; smallFontWidth uses 'A' in the small font.
        fontWidth = bigFont.charWidth('\u540C');
        alphaCharWidth = bigFont.charWidth('A');
        Font smallFont = fontSmall;
        int smallHeight = smallFont.getHeight();
        smallFontHeight = smallHeight;
        smallFontWidth = smallFont.charWidth('A');
        topBarHeight = layout.getButtonBarHeight();
        screenWidth = canvas.getWidth();
        screenHeight = canvas.getHeight();
    }

    /**
     * Subtracts the button bar height from screenHeight, and with exceptBottomLine also one text
     * line of fontHeight + 1. With height 320, a bar of 30 and fontHeight 14, the result is 275
     * with the flag and 290 without.
     */
    public static int getContentHeight(boolean exceptBottomLine)
    {
        if(exceptBottomLine)
            return screenHeight - layout.getButtonBarHeight() - (fontHeight + 1);
        else
            return screenHeight - layout.getButtonBarHeight();
    }

    /**
     * Returns {x, y, width, height} for the bottom text line that sits just above the button bar;
     * with the numbers above it is {0, 275, 240, 15}, ending at 290.
     */
    public static int[] getLayoutBounds()
    {
        return (new int[] {
            0, getContentHeight(true), screenWidth, fontHeight + 1
        });
    }

    public static int getFontHeight()
    {
        return fontHeight;
    }

    public static int getFontWidth()
    {
        return fontWidth;
    }

    public static int getItemHeight()
    {
        return layout.getListLineHeight();
    }

    /**
     * One text line is the font height plus one pixel, the same amount getContentHeight reserves
     * for the bottom line.
     */
    public static int getLineHeight()
    {
        return fontHeight + 1;
    }

    /**
     * Tries the system property names in order and keeps the first non-null value. An exception,
     * such as a security refusal, ends the search and returns what was found so far, which is null
     * when no property was read.
     */
    public static String getImei()
    {
        String imei = null;
        try
        {
            if((imei = System.getProperty("IMEI")) == null)
                imei = System.getProperty("imei");
            if(imei == null)
                imei = System.getProperty("phone.IMEI");
            if(imei == null)
                imei = System.getProperty("com.nokia.mid.imei");
            if(imei == null)
                imei = System.getProperty("com.sonyericsson.imei");
            if(imei == null)
                imei = System.getProperty("com.sonyericsson.IMEI");
        }
        catch(Exception exception) { }
        return imei;
    }

    /**
     * Builds a diagnostic text made of labelled sections; breaks inside a section use "\r" and
     * each section ends with "\n".
     */
    public static String getSystemInfo()
    {
        StringBuffer stringbuffer = new StringBuffer();
        String newline = "\n";
        String cr = "\r";
        String crlf = "\r\n";
        stringbuffer.append("\u5BA2\u6237\u7AEF\u7248\u672C\u53F7:");
        stringbuffer.append(clientVersion).append(newline);
        stringbuffer.append("\u7F16\u8BD1\u7248\u672C\u53F7:");
        stringbuffer.append(compileVersion).append(newline);
        stringbuffer.append("\u7528\u6237\u7248\u672C\u53F7:");
        stringbuffer.append(userVersion).append(newline);
        stringbuffer.append("\u914D\u7F6E\u7248\u672C\u53F7:");
        stringbuffer.append(configVersion).append(newline);
        stringbuffer.append("\u521D\u59CB\u5316\u4FE1\u606F:").append(cr);
        String text = HexinMidlet.GetMidlet().getInitInfo();
        // In the init info, CRLF pairs and "||" separators are turned into single "\r" breaks so
        // they stay inside this section.
        text = TextUtil.replaceAll(text, crlf, cr);
        text = TextUtil.replaceAll(text, "||", cr);
        stringbuffer.append(text).append(newline);
        stringbuffer.append("\u624B\u673A\u5185\u5B58\uFF1A").append(cr);
        // Free and total heap are shown in whole kilobytes as "free K/total K"; 512000 free bytes
        // shows as 500K.
        stringbuffer.append((new StringBuffer()).append(Runtime.getRuntime().freeMemory() / 1024L).append("K/").append(Runtime.getRuntime().totalMemory() / 1024L).append("K").toString()).append(newline);
        if(HexinMidlet.GetMidlet().isConnected())
            stringbuffer.append("\u5F53\u524D\u8FDE\u63A5:");
        else
            stringbuffer.append("\u51C6\u5907\u8FDE\u63A5:");
        // For blockSocket 2 and 3 the server is described by its url and author; for any other
        // value, by its source and description.
        ItemInfo server = AppContext.getInstance().getCurrentServer();
        if(blockSocket != 2 && blockSocket != 3)
            stringbuffer.append(server.getSource()).append(":").append(server.getDescription()).append(newline);
        else
            stringbuffer.append(server.getUrl()).append(":").append(server.getAuthor()).append(newline);
        stringbuffer.append("\u8FDE\u63A5\u7C7B\u578B:");
        // Values that setBlockSocket accepts but that are not listed here, such as the default -1,
        // print "unknow".
        if(blockSocket == 0)
            stringbuffer.append("net").append(newline);
        else
        if(blockSocket == 2)
            stringbuffer.append("http").append(newline);
        else
        if(blockSocket == 3)
            stringbuffer.append("wap").append(newline);
        else
        if(blockSocket == 4)
            stringbuffer.append("wifi").append(newline);
        else
            stringbuffer.append("unknow").append(newline);
        stringbuffer.append("\u901A\u884C\u8BC1:").append(cr);
        if(hasPassport())
        {
            text = new String(getPassport());
            // Shows the passport from "signauthver" onward; when that text is absent indexOf gives
            // -1, Math.max turns it into 0 and the whole passport is shown. For
            // "abc\nsignauthver=1" the shown text starts at index 4.
            int start = Math.max(0, text.indexOf("signauthver"));
            text = text.substring(start);
            text = TextUtil.replaceAll(text, newline, cr);
            stringbuffer.append(text).append(newline);
        } else
        {
            stringbuffer.append("\u65E0\u901A\u884C\u8BC1").append(newline);
        }
        stringbuffer.append("\u670D\u52A1\u5668\u5217\u8868:").append(cr);
        stringbuffer.append(AppContext.getInstance().getServerList());
        String result = stringbuffer.toString();
        return result;
    }

    /**
     * Opens the confirmation screen with a fixed title and message, passing the display and the
     * screen to come back to.
     */
    public static void showClearConfirm(Display display, Displayable displayable)
    {
        (new RestoreDefaultsScreen(display, displayable, "\u7cfb\u7edf\u63d0\u793a", "\u60a8\u5373\u5c06\u5220\u9664\u7cfb\u7edf\u4fdd\u5b58\u7684\u4fe1\u606f,\u5220\u9664\u540e\u4f1a\u81ea\u52a8\u5173\u95ed\u7a0b\u5e8f,\u60a8\u60f3\u8981\u7ee7\u7eed\u5417? \n")).show();
    }

    /**
     * Returns the layout's scroller width.
     */
    public static int getVisibleItemCount()
    {
        return layout.getScrollerWidth();
    }

    public static int getNetType()
    {
        return netType;
    }

    /**
     * Accepts only 0 to 3; any other value is ignored and the current netType stays, so
     * setNetType(4) changes nothing.
     */
    public static void setNetType(int type)
    {
        boolean valid = false;
        switch(type)
        {
        default:
            break;

        case 0:
        case 1:
        case 2:
        case 3:
            valid = true;
            break;
        }
        if(valid)
            netType = type;
    }

    public static String getServerAddress()
    {
        return serverAddress;
    }

    public static void setServerAddress(String address)
    {
        serverAddress = address;
    }

    public static int getBlockSocket()
    {
        return blockSocket;
    }

    /**
     * Accepts -1, 0, 2, 3 and 4; 1 and any other value are ignored, keeping the current
     * blockSocket.
     */
    public static void setBlockSocket(int type)
    {
        boolean valid = false;
        switch(type)
        {
        default:
            break;

        case -1: 
        case 0:
        case 2:
        case 3:
        case 4:
            valid = true;
            break;
        }
        if(valid)
            blockSocket = type;
    }

    /**
     * True only when the custom list is enabled and both the configured count and the item array
     * are non-empty.
     */
    public static boolean hasCustomZixun()
    {
        if(customZixun && zixunCount > 0 && zixunItems != null && zixunItems.length > 0)
            return true;
        return false;
    }

    /**
     * Reads a 2-byte count n and then n serialized nodes: the first replaces nodeId, keeping its
     * old name, and the other n-1 are appended after the first nodeCount nodes. For example, with
     * nodeCount 20, a table of 34 and n = 4, the new array holds 37, new nodes go to 20..22, and
     * rebuildNodes(23) puts the defaults at 23..36. Returns -1 for an out-of-range nodeId;
     * otherwise returns nodeId, possibly moved to a new node.
     */
    public static int replaceNode(int nodeId, InputStream in)
    {
        try
        {
            if(nodeId < 0 || nodeId >= nodeTable.length)
                return -1;
            int added = PacketBuffer.readIntFrom(in, 2);
            // Sized so that the rebuild has room for count + defaultNodes.length - 1 slots, as
            // loadResources does.
            CatalogItem nodes[] = new CatalogItem[(nodeTable.length + added) - 1];
            int index;
            // Only the downloaded nodes are copied; the defaults region is refilled by
            // rebuildNodes.
            for(index = 0; index < nodeCount; index++)
                nodes[index] = nodeTable[index];

            CatalogItem node;
            (node = CatalogItem.readFrom(in)).name = nodes[nodeId].name;
            nodes[nodeId] = node;
            // nodeCount itself is not changed, so rebuildNodes sees the difference between total
            // and nodeCount and shifts child indexes that already point into the defaults region.
            int total = (nodeCount + added) - 1;
            int itemCount = zixunItems == null ? zixunCount : zixunItems.length;
            // limit keeps the loop inside zixunItems even if zixunCount and the array length
            // differ.
            int limit = Math.min(zixunCount, itemCount);
            boolean custom = hasCustomZixun();
            for(; index < total; index++)
            {
                node = CatalogItem.readFrom(in);
                nodes[index] = node;
                // Matching against the custom list happens only when it is enabled and the parent
                // index lies inside the downloaded nodes.
                if(!custom || zixunParentIndex < 0 || zixunParentIndex >= nodeCount)
                    continue;
                CatalogItem parent = nodeTable[zixunParentIndex];
                for(int k = 0; k < limit; k++)
                {
                    Span range = zixunItems[k];
                    // A new node matches an item when its name contains the item's end value as
                    // decimal text; with end 305, a name containing "305" matches and is renamed
                    // to the item's name.
                    String id = (new StringBuffer()).append(range.end).append("").toString();
                    if(node.name.indexOf(id) < 0)
                        continue;
                    node.name = range.name;
                    node.value = range.name;
                    // The parent's child slot named by the item's start is pointed at the new
                    // node, and when that slot is the parent's current page selection, the
                    // returned nodeId follows it.
                    if(range.start >= 0 && range.start < parent.chars.length)
                    {
                        HexinMidlet.GetUI().refreshNode(nodeId);
                        parent.chars[range.start] = (char)index;
                        if(HexinMidlet.GetMidlet().GetStackPageSel(zixunParentIndex) == range.start)
                            nodeId = index;
                    }
                }

            }

            // The new table is installed only after every node has been read; an exception before
            // this point leaves nodeTable as it was and returns the current nodeId.
            nodeTable = nodes;
            rebuildNodes(total);
        }
        catch(Exception exception) { }
        return nodeId;
    }

    /**
     * Reads the custom list settings. The item keys are numbered from 0, so zixun_count=2 reads
     * zixun_index0/1, zixun_id0/1 and zixun_name0/1 into each Span's start, end and name.
     */
    private static void loadZixunConfig(Hashtable hashtable)
    {
        String customValue;
        if((customValue = (String)hashtable.get("customzixun")) != null && customValue.length() > 0)
            customZixun = parseBoolean(customValue);
        // The parent index and items are read only while customZixun is true; values set before
        // stay when the key is absent.
        if(customZixun)
        {
            String parentValue;
            if((parentValue = (String)hashtable.get("zixun_parent_node_index")) != null && parentValue.length() > 0)
                zixunParentIndex = parseInt(parentValue);
            String countValue;
            if((countValue = (String)hashtable.get("zixun_count")) != null && countValue.length() > 0)
                zixunCount = parseInt(countValue);
            // A Span is created for every slot even when its keys are missing, so replaceNode can
            // index each one without a null check.
            if(zixunCount > 0)
            {
                zixunItems = new Span[zixunCount];
                for(int i = 0; i < zixunCount; i++)
                {
                    zixunItems[i] = new Span();
                    String indexValue;
                    if((indexValue = (String)hashtable.get((new StringBuffer()).append("zixun_index").append(i).toString())) != null && indexValue.length() > 0)
                        zixunItems[i].start = parseInt(indexValue);
                    String idValue;
                    if((idValue = (String)hashtable.get((new StringBuffer()).append("zixun_id").append(i).toString())) != null && idValue.length() > 0)
                        zixunItems[i].end = parseInt(idValue);
                    String nameValue;
                    if((nameValue = (String)hashtable.get((new StringBuffer()).append("zixun_name").append(i).toString())) != null && nameValue.length() > 0)
                        zixunItems[i].name = nameValue;
                }

            }
        }
    }

    /**
     * Parses the "logoinfo" record as UTF-8 tagged text and applies each tag it finds. A missing
     * record returns at once, and any uncaught exception skips every tag after it. This is also
     * the only place that builds sysMenuIds and defaultNodes, which loadResources and rebuildNodes
     * need.
     */
    public static void loadLogoInfo()
    {
        try
        {
            byte byteLogo[];
            if((byteLogo = PacketBuffer.loadFromStore("logoinfo")) == null)
                return;
            String content = new String(byteLogo, "UTF-8");
            // All later lookups read from the text inside the logoinfo tag, not from the whole
            // record.
            String info = TextUtil.getTagContent(content, "logoinfo");
            String socketTipValue;
            if((socketTipValue = TextUtil.getTagContent(info, "sockettip")) != null)
                connectingTip = socketTipValue;
            String httpTipValue;
            if((httpTipValue = TextUtil.getTagContent(info, "httptip")) != null)
                httpTip = httpTipValue;
            String wapTipValue;
            if((wapTipValue = TextUtil.getTagContent(info, "waptip")) != null)
                wapTip = wapTipValue;
            String appNameValue;
            if((appNameValue = TextUtil.getTagContent(info, "appname")) != null)
                appName = appNameValue;
            String showTextValue = TextUtil.getTagContent(info, "showText");
            // Flags read without a null check, such as this one, become false when getTagContent
            // gives null, even where the field's default is true.
            showText = parseBoolean(showTextValue);
            String showTitleValue;
            if((showTitleValue = TextUtil.getTagContent(info, "showSplashTitle")) != null)
                showSplashTitleFlag = parseBoolean(showTitleValue);
            String splashTitleValue;
            if((splashTitleValue = TextUtil.getTagContent(info, "splashTitle")) != null)
                splashTitle = splashTitleValue;
            String hexinLogoValue = TextUtil.getTagContent(info, "showSplashHexinLogo");
            showSplashHexinLogo = parseBoolean(hexinLogoValue);
            String positionValue = TextUtil.getTagContent(info, "splashLogoPosition");
            if(positionValue != null)
                splashLogoPosition = parseInt(positionValue);
            String waitTimeValue = TextUtil.getTagContent(info, "splashWaitTime");
            if(waitTimeValue != null)
                splashWaitTime = parseInt(waitTimeValue);
            String splashTipValue = TextUtil.getTagContent(info, "showsplashtip");
            showSplashTip = parseBoolean(splashTipValue);
            // Each colour value drops its first two characters and parses the rest as hex, so
            // "0x00FF00" gives 65280. A missing or bad value throws, which keeps the defaults, and
            // also skips the tip colour in the same block.
            try
            {
                String bgColorValue = TextUtil.getTagContent(info, "initbgcolor");
                String bgColorHex = bgColorValue.substring(2);
                initBgColor = Integer.parseInt(bgColorHex, 16);
                String tipColorValue = TextUtil.getTagContent(info, "inittipcolor");
                String tipColorHex = tipColorValue.substring(2);
                initTipColor = Integer.parseInt(tipColorHex, 16);
            }
            catch(Exception exception) { }
            String initTipValue = TextUtil.getTagContent(info, "initsplashtip");
            initSplashTip = initTipValue;
            try
            {
                String bgColorValue = TextUtil.getTagContent(info, "exitbgcolor");
                String bgColorHex = bgColorValue.substring(2);
                exitBgColor = Integer.parseInt(bgColorHex, 16);
                String tipColorValue = TextUtil.getTagContent(info, "exittipcolor");
                String tipColorHex = tipColorValue.substring(2);
                exitTipColor = Integer.parseInt(tipColorHex, 16);
            }
            catch(Exception exception) { }
            String exitTipValue = TextUtil.getTagContent(info, "exitsplashtip");
            exitSplashTip = exitTipValue;
            String updateUrlValue;
            if((updateUrlValue = TextUtil.getTagContent(info, "update_url")) != null)
                updateUrl = updateUrlValue;
            TextUtil.getTagContent(info, "souniu_url");
            TextUtil.getTagContent(info, "sms_info");
            String noExitValue;
            if((noExitValue = TextUtil.getTagContent(info, "isupdatenoexit")) != null && noExitValue.length() > 0)
                updateNoExit = parseBoolean(noExitValue);
            String showDisclaimerValue;
            if((showDisclaimerValue = TextUtil.getTagContent(info, "showdisclaimer")) != null)
                showDisclaimer = parseBoolean(showDisclaimerValue);
            String disclaimerValue;
            if((disclaimerValue = TextUtil.getTagContent(info, "disclaimercontent")) != null)
                disclaimerContent = disclaimerValue;
            String trafficValue = TextUtil.getTagContent(info, "shownetworktraffic");
            if(trafficValue != null)
                parseBoolean(trafficValue);
            TextUtil.getTagContent(info, "networktraffictips");
            String showButtonValue = TextUtil.getTagContent(info, "showbutton");
            // The button texts and update info are built only when showbutton is true; otherwise
            // buttonTexts keeps its earlier value.
            if(showButton = parseBoolean(showButtonValue))
            {
                buttonTexts = (new String[] {
                    "", "", "", ""
                });
                String introduction;
                if((introduction = TextUtil.getTagContent(info, "productIntroduction")) != null && introduction.length() > 0)
                {
                    // Real CRLF pairs are removed, then the two-character sequences backslash-r
                    // and backslash-n become actual line breaks, so the tag text uses escapes for
                    // its line breaks.
                    introduction = TextUtil.replaceAll(introduction, "\r\n", "");
                    introduction = TextUtil.replaceAll(introduction, "\\r", "\r");
                    introduction = TextUtil.replaceAll(introduction, "\\n", "\n");
                    buttonTexts[0] = introduction;
                }
                // Uses updateUrl, which is read earlier from the update_url tag, so that tag has
                // to come before this line.
                buttonTexts[1] = (new StringBuffer()).append("\u8F6F\u4EF6\u4E0B\u8F7D\u5730\u5740 ").append(updateUrl).toString();
                String help;
                if((help = TextUtil.getTagContent(info, "help")) != null && help.length() > 0)
                {
                    help = TextUtil.replaceAll(help, "\r\n", "");
                    help = TextUtil.replaceAll(help, "\\r", "\r");
                    help = TextUtil.replaceAll(help, "\\n", "\n");
                    buttonTexts[2] = help;
                }
                String about;
                if((about = TextUtil.getTagContent(info, "about")) != null && about.length() > 0)
                {
                    about = TextUtil.replaceAll(about, "\r\n", "");
                    about = TextUtil.replaceAll(about, "\\r", "\r");
                    about = TextUtil.replaceAll(about, "\\n", "\n");
                    buttonTexts[3] = about;
                }
                String updateInfoValue;
                if((updateInfoValue = TextUtil.getTagContent(info, "update_info")) != null)
                    updateInfo = updateInfoValue;
                String updateInfo2Value;
                if((updateInfo2Value = TextUtil.getTagContent(info, "update_info2")) != null)
                    updateInfo2 = updateInfo2Value;
            }
            String titleLogoValue;
            if((titleLogoValue = TextUtil.getTagContent(info, "titlelogoname")) != null)
                titleLogoName = titleLogoValue;
            String contactErrorValue;
            if((contactErrorValue = TextUtil.getTagContent(info, "contactlist_errorinfo")) != null)
                contactListErrorInfo = contactErrorValue;
            String addTitleLogoValue = TextUtil.getTagContent(info, "addTitleLogo");
            showTitleLogo = parseBoolean(addTitleLogoValue);
            String textLogoFirstValue = TextUtil.getTagContent(info, "textlogofirst");
            textLogoFirst = parseBoolean(textLogoFirstValue);
            String netFailValue;
            if((netFailValue = TextUtil.getTagContent(info, "netfail")) != null)
                netFailTip = netFailValue;
            String changeAddressValue;
            if((changeAddressValue = TextUtil.getTagContent(info, "changeaddress")) != null)
                changeAddressTip = changeAddressValue;
            String scrollTextValue;
            if((scrollTextValue = TextUtil.getTagContent(info, "paomadeng")) != null)
                scrollText = scrollTextValue;
            String userVersionValue;
            if((userVersionValue = TextUtil.getTagContent(info, "userver")) != null)
                userVersion = userVersionValue;
            String textLogoCountValue;
            if((textLogoCountValue = TextUtil.getTagContent(info, "textlogocount")) != null && textLogoCountValue.length() > 0)
            {
                // Logo lines use 1-based tags, so textlogocount=2 reads textlogo1 and textlogo2
                // into slots 0 and 1.
                int count = parseInt(textLogoCountValue);
                textLogos = new String[count];
                for(int i = 0; i < count; i++)
                    textLogos[i] = TextUtil.getTagContent(info, (new StringBuffer()).append("textlogo").append(i + 1).toString());

            }
            String exitLogoCountValue;
            if((exitLogoCountValue = TextUtil.getTagContent(info, "exittextlogocount")) != null && exitLogoCountValue.length() > 0)
            {
                int count = parseInt(exitLogoCountValue);
                exitTextLogos = new String[count];
                for(int i = 0; i < count; i++)
                    exitTextLogos[i] = TextUtil.getTagContent(info, (new StringBuffer()).append("exittextlogo").append(i + 1).toString());

            }
            String showTimeValue = TextUtil.getTagContent(info, "showtime");
            showTime = parseBoolean(showTimeValue);
            String feedbackValue = TextUtil.getTagContent(info, "feedback");
            feedbackEnabled = parseBoolean(feedbackValue);
            String feedbackNodeValue;
            // feedbackNodeId is parsed later by the first getFeedbackStats call.
            if((feedbackNodeValue = TextUtil.getTagContent(info, "feedback.nodeid")) != null)
                feedbackNodeId = feedbackNodeValue;
            String feedbackTimeValue = TextUtil.getTagContent(info, "feedback.time");
            if(feedbackTimeValue != null)
                feedbackTime = parseInt(feedbackTimeValue);
            String netTimeValue = TextUtil.getTagContent(info, "netTime");
            if(netTimeValue != null)
                netTime = parseInt(netTimeValue);
            String wapTimeValue = TextUtil.getTagContent(info, "wapTime");
            if(wapTimeValue != null)
                wapTime = parseInt(wapTimeValue);
            String menuCountValue = TextUtil.getTagContent(info, "menuCount");
            // parseInt turns a missing menuCount into 0, so no menu arrays are created, and menus
            // are built only when showButton is also true.
            int menuCount = parseInt(menuCountValue);
            if(menuCount > 0 && showButton)
            {
                menuPageIds = new int[menuCount];
                menuNames = new String[menuCount];
                for(int i = 0; i < menuCount; i++)
                {
                    String menuIdValue = TextUtil.getTagContent(info, (new StringBuffer()).append("menuid").append(i + 1).toString());
                    int menuId;
                    if((menuId = parseInt(menuIdValue)) <= 0)
                        continue;
                    // Ids 1 to 7 map to a page id and to menuLabels[id - 1]; an unknown id skips
                    // both, leaving page id 0 and a null name. For example, menuid2=5 sets
                    // menuPageIds[1] to PGID_RESTORE and menuNames[1] to menuLabels[4].
                    switch(menuId)
                    {
                    default:
                        continue;

                    case 1:
                        menuPageIds[i] = HexinMidlet.PGID_PRODUCT;
                        break;

                    case 2:
                        menuPageIds[i] = HexinMidlet.PGID_UPDATE;
                        break;

                    case 3:
                        menuPageIds[i] = HexinMidlet.PGID_CHOOSESERVER;
                        break;

                    case 4:
                        menuPageIds[i] = HexinMidlet.PGID_CHOOSENET;
                        break;

                    case 5:
                        menuPageIds[i] = HexinMidlet.PGID_RESTORE;
                        break;

                    case 6:
                        menuPageIds[i] = HexinMidlet.PGID_HELP;
                        break;

                    case 7:
                        menuPageIds[i] = HexinMidlet.PGID_ABOUT;
                        break;
                    }
                    menuNames[i] = menuLabels[menuId - 1];
                }

            }
            String sysMenuCountValue = TextUtil.getTagContent(info, "sysmenuCount");
            int sysMenuCount;
            // System menu ids are indexes into defaultNodes, read from 1-based tags; a missing or
            // non-positive id leaves its slot at 0.
            if((sysMenuCount = parseInt(sysMenuCountValue)) > 0)
            {
                sysMenuIds = new char[sysMenuCount];
                for(int i = 0; i < sysMenuCount; i++)
                {
                    String sysMenuIdValue = TextUtil.getTagContent(info, (new StringBuffer()).append("sysmenuid").append(i + 1).toString());
                    int sysMenuId;
                    if((sysMenuId = parseInt(sysMenuIdValue)) > 0)
                        sysMenuIds[i] = (char)sysMenuId;
                }

            }
            // The child lists below are indexes into defaultNodes; rebuildNodes adds its offset to
            // them when it copies the nodes after downloaded ones.
            char menuChildren[][] = {
                new char[] {
                    '\013', '\n'
                }, new char[] {
                    '\f', '\n'
                }
            };
            char selectChildren[][] = {
                new char[] {
                    '\t'
                }, new char[] {
                    '\r'
                }
            };
            // The fixed default menu. Entry 0 lists sysMenuIds as its children and carries appName
            // as read above, and entries 4, 5 and 7 are the ones the refresh*Label methods rename.
            defaultNodes = (new CatalogItem[] {
                new CatalogItem(25165824, "", appName, sysMenuIds), new CatalogItem(134283238, "\u7f51\u7edc\u9009\u62e9", "", null), new CatalogItem(134283234, "\u670d\u52a1\u5668\u9009\u62e9", "", null), new CatalogItem(134283239, "\u53c2\u6570\u8bbe\u7f6e", "", null), new CatalogItem(134283237, "\u5b9e\u65f6\u6570\u636e", "", null), new CatalogItem(134283235, "\u59d4\u6258\u5e10\u53f7\u4fdd\u5b58", "", null), new CatalogItem(134283242, "\u6062\u590d\u7f3a\u7701", "", null), new CatalogItem(134283246, "\u5168\u5c4f\u6a21\u5f0f", "", null), new CatalogItem(579076096, "\u7f51\u7edc\u9009\u62e9", appName, selectChildren[0]), new CatalogItem(25559040, "", "", menuChildren[0]), 
                new CatalogItem(134283233, "\u9000\u51fa", "", null), new CatalogItem(134283240, "\u786e\u5b9a", "", null), new CatalogItem(134283236, "\u4fdd\u5b58", "", null), new CatalogItem(25559040, "", "", menuChildren[1]), new CatalogItem(579076096, "", "", selectChildren[1])
            });
            TextUtil.getTagContent(info, "user_notice");
            String noticeTouchValue;
            if((noticeTouchValue = TextUtil.getTagContent(info, "user_notice_touch")) != null)
                userNoticeTouch = noticeTouchValue;
            String stockNoticeValue;
            if((stockNoticeValue = TextUtil.getTagContent(info, "stock_notice")) != null)
                stockNotice = stockNoticeValue;
            String fundNoticeValue;
            if((fundNoticeValue = TextUtil.getTagContent(info, "fund_notice")) != null)
                fundNotice = fundNoticeValue;
            String salesNoticeValue;
            if((salesNoticeValue = TextUtil.getTagContent(info, "salesDepartment_notice")) != null)
                salesNotice = salesNoticeValue;
            String changeStockValue;
            if((changeStockValue = TextUtil.getTagContent(info, "changestock_text")) != null)
                changeStockText = parseBoolean(changeStockValue);
            String stockNameValue;
            if((stockNameValue = TextUtil.getTagContent(info, "stock_name")) != null)
                stockName = stockNameValue;
            String fundNameValue;
            if((fundNameValue = TextUtil.getTagContent(info, "fund_name")) != null)
                fundName = fundNameValue;
            String showSpeedValue;
            // Integer.parseInt is used directly here and for table_name_slh, so non-numeric text
            // throws and the outer catch skips every later tag, including passport and the
            // colours.
            if((showSpeedValue = TextUtil.getTagContent(info, "showspeed")) != null)
                showSpeed = Integer.parseInt(showSpeedValue) == 1;
            String passportValue;
            // passportKey is the text toggleDebug compares its input against.
            if((passportValue = TextUtil.getTagContent(info, "passport")) != null)
                passportKey = passportValue;
            String tableNameValue;
            if((tableNameValue = TextUtil.getTagContent(info, "table_name_slh")) != null)
                tableNameSlh = Integer.parseInt(tableNameValue) == 1;
            String colorCountValue;
            // Colour slots whose tag is missing stay 0; values go through parseLongValue, so both
            // "0x" hex and decimal are accepted.
            if((colorCountValue = TextUtil.getTagContent(info, "qkx_color_count")) != null)
            {
                int count = parseInt(colorCountValue);
                qkxColors = new int[count];
                for(int i = 0; i < count; i++)
                {
                    String colorValue;
                    if((colorValue = TextUtil.getTagContent(info, (new StringBuffer()).append("qkx_color").append(i + 1).toString())) != null)
                        qkxColors[i] = parseLongValue(colorValue);
                }

            }
            String topColorValue;
            if((topColorValue = TextUtil.getTagContent(info, "cptj_color_top")) != null)
                cptjColorTop = parseLongValue(topColorValue);
            String bottomColorValue;
            if((bottomColorValue = TextUtil.getTagContent(info, "cptj_color_buttom")) != null)
                cptjColorBottom = parseLongValue(bottomColorValue);
            String riseColorValue;
            if((riseColorValue = TextUtil.getTagContent(info, "cptj_color_rise")) != null)
                parseLongValue(riseColorValue);
            String qkxSeparatorValue;
            if((qkxSeparatorValue = TextUtil.getTagContent(info, "qkx_color_separator")) != null)
                qkxColorSeparator = parseLongValue(qkxSeparatorValue);
            String cptjSeparatorValue;
            if((cptjSeparatorValue = TextUtil.getTagContent(info, "cptj_color_separator")) != null)
                cptjColorSeparator = parseLongValue(cptjSeparatorValue);
            String sunColorValue;
            if((sunColorValue = TextUtil.getTagContent(info, "weather_color_sun")) != null)
                weatherColorSun = parseLongValue(sunColorValue);
            String cloudColorValue;
            if((cloudColorValue = TextUtil.getTagContent(info, "weather_color_cloud")) != null)
                weatherColorCloud = parseLongValue(cloudColorValue);
            String rainColorValue;
            if((rainColorValue = TextUtil.getTagContent(info, "weather_color_rain")) != null)
                weatherColorRain = parseLongValue(rainColorValue);
        }
        catch(Exception exception) { }
    }

    /**
     * While keyMapEnabled is set, Canvas.KEY_STAR and the two other listed codes all map to
     * keyStar, and any other code is returned unchanged.
     */
    public static int mapStarKey(int keyCode)
    {
        int mapped = keyCode;
        if(keyMapEnabled && (keyCode == Canvas.KEY_STAR || keyCode == 215 || keyCode == 65290))
            mapped = keyStar;
        return mapped;
    }

    /**
     * Same mapping for Canvas.KEY_POUND and one other code onto keyWell.
     */
    public static int mapWellKey(int keyCode)
    {
        int mapped;
        if(keyMapEnabled && (keyCode == Canvas.KEY_POUND || keyCode == 65283))
            mapped = keyWell;
        else
            mapped = keyCode;
        return mapped;
    }

    /**
     * Same mapping for the two listed codes onto keyDecimal.
     */
    public static int mapDecimalKey(int keyCode)
    {
        int mapped;
        if(keyMapEnabled && (keyCode == 46 || keyCode == 12290))
            mapped = keyDecimal;
        else
            mapped = keyCode;
        return mapped;
    }

    /**
     * True only for "true" in any letter case, with surrounding spaces allowed; "1", "yes" and
     * null all give false.
     */
    private static boolean parseBoolean(String s)
    {
        if(s != null && "TRUE".equals(s.trim().toUpperCase()))
            return true;
        return false;
    }

    /**
     * Trims and parses base 10, returning 0 for null or bad text, so a configured "0" and an
     * unreadable value look the same; " 12 " gives 12.
     */
    public static int parseInt(String s)
    {
        int value = 0;
        if(s != null)
            try
            {
                value = Integer.parseInt(s.trim());
            }
            catch(Exception exception)
            {
                value = 0;
            }
        return value;
    }

    /**
     * Returns the text between the first two double quotes when there are two, otherwise the
     * trimmed input; "\"abc\" x" gives abc, while a single quote is left in place.
     */
    private static String stripQuotes(String s)
    {
        if(s == null)
            return null;
        String trimmed;
        int first = (trimmed = s.trim()).indexOf('"');
        int second = trimmed.indexOf('"', first + 1);
        if(first >= 0 && second >= 0)
            return trimmed.substring(first + 1, second);
        return trimmed;
    }

    /**
     * Parses as long and then casts to int, so values above the int range wrap; "0xFFFFFFFF" gives
     * -1 and "255" gives 255.
     */
    private static int parseLongValue(String s)
    {
        if(s != null && (s.startsWith("0x") || s.startsWith("0X")))
            return (int)Long.parseLong(s.substring(2), 16);
        if(s != null)
            return (int)Long.parseLong(s, 10);
        return 0;
    }

    /**
     * Loads the downloaded node table from the "resource" record and then rebuilds the menu,
     * returning true in every case. Any failure resets the table, nodeCount and configVersion and
     * deletes both records, so the next start begins from the defaults.
     */
    public static boolean loadResources()
    {
        try
        {
            // a leftover "checkfile" record means the previous load did not finish
            if(!checkResourceMissing())
                throw new Exception("DataLenError");
            try
            {
                String loadingFlag = "loading";
                // The "checkfile" marker is written before parsing and deleted only after it
                // finishes, so a run that stops halfway leaves the marker for the next start to
                // find.
                PacketBuffer.saveToStore("checkfile", loadingFlag.getBytes(), 0, loadingFlag.length());
            }
            catch(Exception exception)
            {
                exception.printStackTrace();
            }
            byte data[];
            if((data = PacketBuffer.loadFromStore("resource")) != null && data.length > 0)
            {
                ByteArrayInputStream in = new ByteArrayInputStream(data);
                int available = in.available();
                // Record layout: a config version string, a 2-byte count of 4-byte resource ints,
                // a 2-byte node count, then that many serialized nodes.
                configVersion = PacketBuffer.readString(in);
                int count = PacketBuffer.readIntFrom(in, 2);
                BaseScreen.resourceTable = new int[count];
                for(int i = 0; i < count; i++)
                    BaseScreen.resourceTable[i] = PacketBuffer.readIntFrom(in, 4);

                nodeCount = PacketBuffer.readIntFrom(in, 2);
                // A node count that is not positive, or that is not smaller than the record's byte
                // size, is treated as corrupt data.
                if(nodeCount <= 0 || nodeCount >= available)
                    throw new Exception("DataLenError");
                // Leaves room after the downloaded nodes for defaultNodes[1..], which rebuildNodes
                // fills; 20 nodes and 15 defaults give 34 slots.
                nodeTable = new CatalogItem[(nodeCount + defaultNodes.length) - 1];
                for(int i = 0; i < nodeCount; i++)
                    nodeTable[i] = CatalogItem.readFrom(in);

            }
            // Also runs when the resource record is missing or empty, in which case nodeCount
            // keeps its value and rebuildNodes uses it.
            PacketBuffer.deleteStores("checkfile");
        }
        catch(Exception exception)
        {
            nodeCount = 0;
            nodeTable = null;
            configVersion = "00";
            PacketBuffer.deleteStores("resource");
            PacketBuffer.deleteStores("checkfile");
        }
        // Runs on both the success and the failure path; with nodeCount 0 the defaults become the
        // whole table.
        rebuildNodes(nodeCount);
        return true;
    }

    /**
     * Returns true when no "checkfile" record exists or it is empty, and false when a marker with
     * content is found.
     */
    private static boolean checkResourceMissing()
    {
        boolean missing = true;
        byte data[] = null;
        try
        {
            data = PacketBuffer.loadFromStore("checkfile");
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        if(data != null && data.length > 0)
            missing = false;
        return missing;
    }

    public static int netMode = 2;
    public static int serverMode = 2;
    public static boolean systemInput = false;
    public static boolean showTitleLogo = true;
    public static boolean textLogoFirst = false;
    public static boolean optionFlag = false;
    public static boolean showSplashHexinLogo = true;
    public static boolean showSplashTip = true;
    public static String scrollText = "";
    public static String disclaimerContent = "";
    public static boolean showDisclaimer = false;
    public static int uiDelay = 0;
    public static String titleLogoName = "\u80a1\u5e02\u901a";
    public static String appName = "\u80a1\u5e02\u901a3G\u7248";
    public static String splashTitle = "\u80a1\u5e02\u901a3G\u7248";
    public static boolean showSplashTitleFlag = false;
    public static int splashLogoPosition = 10;
    public static int splashWaitTime = 1500;
    private static String serverInfo = "WWW.STOCKAPP.EXAMPLE";
    /**
     * Computed once during class initialisation; a missing platform property gives the text
     * "type=null".
     */
    private static String platformType = (new StringBuffer()).append("type=").append(System.getProperty("microedition.platform")).toString();
    public static String updateInfo = "";
    public static String updateInfo2 = "";
    private static String platform = "UNKNOW";
    public static boolean standardPlatform = true;
    public static String contactListErrorInfo = "\u6ca1\u6709\u7b26\u5408\u6761\u4ef6\u7684\u901a\u8baf\u5f55.";
    public static String clientVersion = "J036.11";
    public static String compileVersion = "62";
    public static String configVersion = "00";
    public static String userVersion = "3.01";
    public static String supportExit = "supportexit";
    private static String appParam = "app=A760g";
    private static String qsParam = "";
    private static String qsidParam = "qsid=800";
    private static String forParam = "for=ths2008_high2";
    /**
     * Holds the full "for=..." text when set; see hasForBrowseParam and buildParams.
     */
    private static String forBrowseParam = null;
    private static String sourceIdParam = "sourceid=0";
    private static String spCodeParam = "spcode=9588000";
    private static String channelIdParam = "channelid=0";
    private static int progId = 802;
    public static boolean showSpeed = false;
    /**
     * Compared, ignoring case, by toggleDebug; the "passport" tag in loadLogoInfo can replace it.
     */
    private static String passportKey = "DEBUG_PASSPHRASE";
    public static long startTime = 0L;
    public static long endTime = 0L;
    public static long spentTime;
    public static int counter;
    public static boolean debugEnabled = false;
    public static boolean blinkState = false;
    public static int verMajor = 3;
    public static int verMinor = 0;
    public static int verBuild = 1;
    public static boolean updateNoExit = false;
    public static String measureTexts[] = {
        "\u6caa\u6df10000", "\u540c\u540c\u540c\u540c", "AUD/USA", "\u6fb3\u5143/\u7f8e\u5143"
    };
    public static boolean feedbackEnabled = false;
    private static String feedbackNodeId = null;
    public static int feedbackTime = 0;
    /**
     * Created lazily by getFeedbackStats and shared by later callers.
     */
    private static StatsCollector feedbackStats = null;
    public static int defaultCode = 998;
    public static boolean stateFlag = false;
    /**
     * Only 0 to 3 pass setNetType, but loadConfig assigns the "net" key directly.
     */
    private static int netType = 0;
    /**
     * Values used by getSystemInfo: 0, 2, 3 and 4 each have a label, and other values, including
     * this -1 default, print "unknow".
     */
    public static int blockSocket = -1;
    public static int nextBlockSocket = -2; // the link 网络选择 chose while connected, saved for the next start (-2: the one in use)
    /**
     * Written by saveConfig as NET only when nextBlockSocket differs from -2.
     */
    public static int nextNetType = 0;
    public static int defaultConnection = 3;
    private static String serverAddress = "10.0.0.172:80";
    public static int fileBlockSize = 40960;
    public static int maxFileSize = 40960;
    /**
     * Number of nodes read from the resource record; the defaults region starts right after it.
     */
    public static int nodeCount;
    /**
     * Downloaded nodes first, followed by copies of defaultNodes[1..] at nodeOffset + k; child
     * lists hold indexes into this array.
     */
    public static CatalogItem nodeTable[];
    /**
     * Added to fixed default indexes to find their copies; with 20 downloaded nodes it is 19.
     */
    public static int nodeOffset = 0;
    public static boolean needRealData = true;
    public static boolean saveAccount = true;
    public static boolean saveTxPwd = true;
    /**
     * Indexes into defaultNodes listed under the system menu; set only by loadLogoInfo.
     */
    private static char sysMenuIds[] = null;
    /**
     * Built only by loadLogoInfo; loadResources reads its length, so it has to be set before that
     * call.
     */
    public static CatalogItem defaultNodes[] = null;
    /**
     * Must be a MIDP Font size constant (0, 8 or 16) because getBigFont passes it straight to
     * Font.getFont.
     */
    private static int fontSize = 8;
    private static int alphaFontSize = 8;
    public static boolean keyMapEnabled = false;
    public static boolean fullScreen = false;
    public static boolean fullPaint = true;
    public static int screenWidth = 240;
    public static int screenHeight = 320;
    public static int fontHeight = 14;
    public static int fontWidth = 10;
    public static int smallFontHeight = 12;
    public static int smallFontWidth = 8;
    public static int alphaCharWidth = 8;
    public static int topBarHeight = 0;
    public static boolean enabledFlag = true;
    public static int keyPageUp = -99;
    public static int keyPageDown = -100;
    public static int keyOk = -5;
    public static int keyCancel = -8;
    public static int keyUp = -1;
    public static int keyDown = -2;
    public static int keyLeft = -3;
    public static int keyRight = -4;
    public static int keyDecimal = 46;
    public static int keyStar = Canvas.KEY_STAR;
    public static int keyWell = Canvas.KEY_POUND;
    public static int keySoftLeft = -6;
    public static int keySoftRight = -7;
    /**
     * Takes keyCancel's value during class initialisation, so a later "cancel" setting does not
     * change it; only "edit_clear" does.
     */
    public static int keyEditClear = keyCancel;
    public static int chosenServerIndex = -1;
    public static boolean showTime = true;
    public static boolean hasCmd = false;
    protected static Command leftCommand = null;
    protected static Command rightCommand = null;
    public static ThemeStyle layout = new ThemeStyle();
    public static int colorWhite = 0xffffff;
    public static int colorBlack = 0;
    public static int colorYellow = 0xffff00;
    private static int styleIndex = 0;
    /**
     * These fonts use fontSize and alphaFontSize, which are declared above them; if the
     * declarations moved below, the static initialiser would see 0 and create medium-size fonts.
     */
    private static Font fontBig = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, fontSize);
    private static Font fontSmall = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, alphaFontSize);
    private static int fontHeightValue = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, fontSize).getHeight();
    public static boolean firstLoad = true;
    /**
     * Cache for getPassport; null means "not loaded", so the store is read again on the next call.
     */
    private static byte g_byPassport[] = null;
    public static boolean saveNetConfig = false;
    public static boolean saveServerConfig = false;
    public static boolean optionEnabled = true;
    private static byte handData[];
    private static boolean customZixun = false;
    private static int zixunParentIndex = 0;
    private static int zixunCount = 0;
    /**
     * Each Span holds, in start, a child slot of the parent node; in end, an id searched for in
     * node names; and in name, the label to use.
     */
    private static Span zixunItems[] = null;
    public static boolean updateAddressEnable = true;
    public static int popInputMarginX = 0;
    public static int popInputMarginY = 4;
    public static int popInputSpace = 0;
    public static int keyboardDiff = 20;
    public static boolean requestAppVer = true;
    public static int onekeyJumpButton = -1;
    public static boolean fqDefault = true;
    public static boolean openWapToNet = false;
    /**
     * Indexed by menu id minus one in loadLogoInfo, so its seven entries line up with ids 1 to 7.
     */
    private static String menuLabels[] = {
        "\u4ea7\u54c1\u4ecb\u7ecd", "\u624b\u52a8\u5347\u7ea7", "\u670d\u52a1\u5668\u9009\u62e9", "\u7f51\u7edc\u9009\u62e9", "\u6062\u590d\u7f3a\u7701", "\u5e2e\u52a9", "\u5173\u4e8e"
    };
    public static String connectingTip = "\u6b63\u5728\u5c1d\u8bd5net\u8054\u7f51...";
    public static String httpTip = "\u6b63\u5728\u5c1d\u8bd5http\u8054\u7f51...";
    public static String wapTip = "\u6b63\u5728\u5c1d\u8bd5wap\u8054\u7f51...";
    public static String netFailTip = "\u65e0\u6cd5\u8fde\u63a5\u670d\u52a1\u5668\uff0c\u8bf7\u9000\u51fa\u91cd\u8bd5\uff01";
    public static String changeAddressTip = "\u6b63\u5728\u5207\u6362\u670d\u52a1\u5668\u5730\u5740,\u8bf7\u7a0d\u5019...";
    public static int initBgColor = 0;
    public static int initTipColor = 10477311;
    public static String initSplashTip = "\u7cfb\u7edf\u6b63\u5728\u521d\u59cb\u5316....";
    public static int exitBgColor = 0;
    public static int exitTipColor = 10477311;
    public static String exitSplashTip = "\u7cfb\u7edf\u6b63\u5728\u9000\u51fa....";
    public static String updateUrl = "http://stockapp.example";
    public static boolean showText = false;
    public static boolean showButton = false;
    public static String buttonTexts[] = null;
    public static String textLogos[] = null;
    public static String exitTextLogos[] = null;
    public static int menuPageIds[] = null;
    public static String menuNames[] = null;
    public static int netTime = 10000;
    public static int wapTime = 20000;
    public static int connectThreadCount = 1;
    public static boolean selectedServer = false;
    public static String userNoticeTouch = "";
    public static String stockNotice = "";
    public static String fundNotice = "";
    public static String salesNotice = "";
    public static boolean changeStockText = false;
    public static String stockName = "\u6362";
    public static String fundName = "\u6362";
    public static int qkxColors[] = null;
    public static String currencyNames[] = null;
    public static int cptjColorTop = 65280;
    public static int cptjColorBottom = 0xff0000;
    public static int qkxColorSeparator = 0;
    public static int cptjColorSeparator = 0;
    public static boolean tableNameSlh = false;
    public static int weatherColorSun = 0xff0000;
    public static int weatherColorCloud = 0xffff00;
    public static int weatherColorRain = 65280;
}
