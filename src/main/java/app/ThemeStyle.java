/*
 * Holds the UI theme: colors and sizes for titles, buttons, scrollers, edit boxes, combo boxes,
 * menus, dialogs, tables and the alphabet keyboard, exposed through getters. Fields start from
 * built-in defaults, then the constructor overwrites a subset from an XML-like style document,
 * either the bytes passed in or the stored "style" record. Sections are parsed in a fixed order,
 * and the first value that fails to parse ends parsing, so earlier fields keep their parsed values
 * and later ones keep defaults. The message box and login sizes are static, so each construction
 * that reaches them changes them for every instance.
 */
package app;

import javax.microedition.lcdui.Font;

/**
 * <p>Description: 主题样式</p>
 */
public class ThemeStyle {

    /**
     * Builds the theme from styleData, or from the stored style when styleData is null; if no
     * bytes are found either way, every field keeps its default and styleData stays null.
     */
    public ThemeStyle(byte[] styleData) {
        AppConfig.getBigFont().getHeight();
        // These fields have no initializer, so they get their values only here; the dialog colors
        // and all alphabet values except the cell height are never read from the style document.
        dialogTitleColor = 0xFF6600; // 橙色
        dialogBgColor = 0x101010;	// 暗灰
        alphabetCellHeight = 0x24; // alphabet: alphabet_cell_height
        alphabetCellColor = 0xA4B4C7;
        alphabetBgColor = 0x3366;
        alphabetFtColor = 0x66CC;
        alphabetFtFocusColor = 0xffffff;
        alphabetBoardColor = 0xd8eaff;
        alphabetBoardFocusColor = 0xD7D7D7;
        // Stays null unless style bytes are found, and getStyleData reports exactly that.
        this.styleData = null;
        try {
            // Field initializers run before this body, so useDefaultStyle is already true here;
            // with no bytes passed the "style" record is loaded, and a failure there goes to the
            // outer catch.
            if(useDefaultStyle && styleData == null) styleData = PacketBuffer.loadFromStore("style");
            try {
                if(styleData != null) {
                    // The array is kept by reference, not copied, so later changes by the caller
                    // show through getStyleData.
                    this.styleData = styleData;
                    // Every section below is cut out of this one decoded string, and each value is
                    // then cut out of its section.
                    String xmlStr = new String(styleData, "UTF-8");
                    // title: 标题
                    // 颜色值跳过前两个字符后按十六进制解析
                    String titleXml = TextUtil.getTagContent(xmlStr,"title");
                    // Example: a bgcolor of "0x5C77C4" becomes "5C77C4" and parses to 6059972, the
                    // same as the default. A value shorter than two characters throws
                    // StringIndexOutOfBoundsException, and eight hex digits from 80000000 up
                    // overflow int and throw NumberFormatException; either one ends parsing.
                    bgColor = Integer.parseInt(TextUtil.getTagContent(titleXml,"bgcolor").substring(2), 16);
                    fillStyle = Integer.parseInt(TextUtil.getTagContent(titleXml,"fillstyle").substring(2), 16);
                    fontColor = Integer.parseInt(TextUtil.getTagContent(titleXml,"ftcolor").substring(2), 16);
                    // Sizes use substring(0), which keeps the whole text, with radix 10, so "30"
                    // gives 30; a "0x" prefix here makes parseInt throw.
                    titleHeight = Integer.parseInt(TextUtil.getTagContent(titleXml,"height").substring(0), 10);

                    // button: 按钮数据
                    String buttonXml = TextUtil.getTagContent(xmlStr,"button");
                    // Button values are stored in this order; if, say, ftcolor fails, the border
                    // and background colors are already applied, while the font colors, both
                    // heights and every later section keep their defaults.
                    buttonBoardColor = Integer.parseInt(TextUtil.getTagContent(buttonXml,"boardcolor").substring(2), 16);
                    // The result is not kept, but the value must still parse, since a failure here
                    // ends parsing just like a failure on a stored value.
                    Integer.parseInt(TextUtil.getTagContent(buttonXml,"boardfocuscolor").substring(2), 16);
                    buttonBgColor = Integer.parseInt(TextUtil.getTagContent(buttonXml,"bgcolor").substring(2), 16);
                    buttonBgFocusColor = Integer.parseInt(TextUtil.getTagContent(buttonXml,"bgfocuscolor").substring(2), 16);
                    buttonFtColor = Integer.parseInt(TextUtil.getTagContent(buttonXml,"ftcolor").substring(2), 16);
                    buttonFtFocusColor = Integer.parseInt(TextUtil.getTagContent(buttonXml,"ftfocuscolor").substring(2), 16);
                    buttonHeight = Integer.parseInt(TextUtil.getTagContent(buttonXml,"btnheight").substring(0), 10);
                    buttonBarHeight = Integer.parseInt(TextUtil.getTagContent(buttonXml,"btnbarheight").substring(0), 10);

                    // 键盘样式
                    String keyboardXml = TextUtil.getTagContent(xmlStr, "keyboard");
                    // keyboardBiggerWidth comes from the backgroundbigger tag; the buttonheight
                    // value below is checked but not kept.
                    keyboardBiggerWidth = Integer.parseInt(TextUtil.getTagContent(keyboardXml,"backgroundbigger").substring(0), 10);
                    keyboardCellHeight = Integer.parseInt(TextUtil.getTagContent(keyboardXml,"cellheight").substring(0), 10);
                    Integer.parseInt(TextUtil.getTagContent(keyboardXml,"buttonheight").substring(0), 10);

                    // scroller: 滑动条
                    String scrollerXml = TextUtil.getTagContent(xmlStr,"scroller");
                    // Scroller colors and sizes replace their defaults, but padding and gap have
                    // no tag and stay 4.
                    scrollerBorderColor = Integer.parseInt(TextUtil.getTagContent(scrollerXml,"border").substring(2), 16);
                    scrollerBgPrimary = Integer.parseInt(TextUtil.getTagContent(scrollerXml,"bg_primary").substring(2), 16);
                    scrollerBgSecondary = Integer.parseInt(TextUtil.getTagContent(scrollerXml,"bg_secondary").substring(2), 16);
                    scrollerTbPrimary = Integer.parseInt(TextUtil.getTagContent(scrollerXml,"tb_primary").substring(2), 16);
                    scrollerTbSecondary = Integer.parseInt(TextUtil.getTagContent(scrollerXml,"tb_secondary").substring(2), 16);
                    scrollerTriangleColor = Integer.parseInt(TextUtil.getTagContent(scrollerXml,"triangle").substring(2), 16);

                    Integer.parseInt(TextUtil.getTagContent(scrollerXml,"triangle_bg").substring(2), 16);
                    Integer.parseInt(TextUtil.getTagContent(scrollerXml,"triangle_border").substring(2), 16);
                    scrollerWidth = Integer.parseInt(TextUtil.getTagContent(scrollerXml,"width").substring(0), 10);
                    scrollerHeight = Integer.parseInt(TextUtil.getTagContent(scrollerXml,"height").substring(0), 10);

                    // edit
                    String editXml = TextUtil.getTagContent(xmlStr,"edit");
                    // editBoardColor is read from the label tag and editBoardBorderColor from
                    // boardcolor, so tag names and field names do not line up one to one.
                    editBoardColor = Integer.parseInt(TextUtil.getTagContent(editXml,"label").substring(2), 16);
                    editUnitColor = Integer.parseInt(TextUtil.getTagContent(editXml,"unit").substring(2), 16);
                    editBoardBorderColor = Integer.parseInt(TextUtil.getTagContent(editXml,"boardcolor").substring(2), 16);
                    editBoardFocusColor = Integer.parseInt(TextUtil.getTagContent(editXml,"boardfocuscolor").substring(2), 16);
                    // 只读颜色.
                    editReadonlyBgColor = Integer.parseInt(TextUtil.getTagContent(editXml,"readonlybg").substring(2), 16);
                    editReadonlyFtColor = Integer.parseInt(TextUtil.getTagContent(editXml, "readonlyftcolor").substring(2), 16);
                    editReadonlyBgFocusColor = Integer.parseInt(TextUtil.getTagContent(editXml, "readonlybgfocus").substring(2), 16);

                    // 可编辑颜色.
                    editBgColor = Integer.parseInt(TextUtil.getTagContent(editXml,"bgcolor").substring(2), 16);
                    editBgFocusColor = Integer.parseInt(TextUtil.getTagContent(editXml,"bgfocuscolor").substring(2), 16);
                    editFloatFtColor = Integer.parseInt(TextUtil.getTagContent(editXml,"floatftcolor").substring(2), 16);
                    editFtColor = Integer.parseInt(TextUtil.getTagContent(editXml,"ftcolor").substring(2), 16);
                    Integer.parseInt(TextUtil.getTagContent(editXml,"ftfocuscolor").substring(2), 16);
                    editHeight = Integer.parseInt(TextUtil.getTagContent(editXml,"height").substring(0), 10);
                    // The same height tag is parsed again, so once this line runs clearButtonWidth
                    // equals editHeight; both defaults are also 0x1b, which is 27.
                    clearButtonWidth = Integer.parseInt(TextUtil.getTagContent(editXml,"height").substring(0), 10);

                    // combox: combox
                    String comboXml = TextUtil.getTagContent(xmlStr,"combox");
                    // Of the combox values only the triangle color, font color and triangle button
                    // width are stored; comboBoardColor and comboBgFocusColor keep their defaults.
                    comboTriangleColor = Integer.parseInt(TextUtil.getTagContent(comboXml,"triangle").substring(2), 16);
                    Integer.parseInt(TextUtil.getTagContent(comboXml,"boardcolor").substring(2), 16);
                    Integer.parseInt(TextUtil.getTagContent(comboXml,"boardfocuscolor").substring(2), 16);
                    Integer.parseInt(TextUtil.getTagContent(comboXml,"ftbgcolor").substring(2), 16);
                    Integer.parseInt(TextUtil.getTagContent(comboXml,"ftbgfocuscolor").substring(2), 16);
                    comboFtColor = Integer.parseInt(TextUtil.getTagContent(comboXml,"ftcolor").substring(2), 16);
                    Integer.parseInt(TextUtil.getTagContent(comboXml,"ftfocuscolor").substring(2), 16);
                    comboTriangleWidth = Integer.parseInt(TextUtil.getTagContent(comboXml,"comboxtrianglebuttonwidth").substring(0), 10);
                    Integer.parseInt(TextUtil.getTagContent(comboXml,"comboxheight").substring(0), 10);

                    // Menu: 菜单
                    String menuXml = TextUtil.getTagContent(xmlStr,"menu");
                    // All menu colors and the line height are replaced here; menuHeight has no tag
                    // and keeps its default.
                    menuBgColor = Integer.parseInt(TextUtil.getTagContent(menuXml,"bg_color").substring(2), 16);
                    menuFcColor1 = Integer.parseInt(TextUtil.getTagContent(menuXml, "bg_fc_color1").substring(2), 16);
                    menuFcColor2 = Integer.parseInt(TextUtil.getTagContent(menuXml, "bg_fc_color2").substring(2), 16);
                    menuFtColor = Integer.parseInt(TextUtil.getTagContent(menuXml,"ft_color").substring(2), 16);
                    menuFtFcColor = Integer.parseInt(TextUtil.getTagContent(menuXml,"ft_fc_color").substring(2), 16);
                    menuTriangleColor = Integer.parseInt(TextUtil.getTagContent(menuXml,"triangle").substring(2), 16);
                    menuTriangleFcColor = Integer.parseInt(TextUtil.getTagContent(menuXml,"triangle_fc").substring(2), 16);
                    menuTriangleBgColor = Integer.parseInt(TextUtil.getTagContent(menuXml,"triangle_bg").substring(2), 16);
                    menuBorderColor = Integer.parseInt(TextUtil.getTagContent(menuXml,"border").substring(2), 16);
                    menuLineHeight = Integer.parseInt(TextUtil.getTagContent(menuXml,"menulineheight").substring(0), 10);

                    // inputdlg: 输入对话框
                    String inputDlgXml = TextUtil.getTagContent(xmlStr,"inputdlg");
                    // The input dialog takes only three colors, all hex.
                    inputDlgBgColor = Integer.parseInt(TextUtil.getTagContent(inputDlgXml,"bg_color").substring(2), 16);
                    inputDlgBorderColor = Integer.parseInt(TextUtil.getTagContent(inputDlgXml,"border").substring(2), 16);
                    inputDlgFtColor = Integer.parseInt(TextUtil.getTagContent(inputDlgXml,"ft_color").substring(2), 16);

                    // tip: 提示颜色
                    String tipXml = TextUtil.getTagContent(xmlStr,"tip");
                    // No tip value is stored, so tipBgColor and tipBorderColor always keep their
                    // defaults, yet these tags must still parse for the ticker and later sections
                    // to be read.
                    Integer.parseInt(TextUtil.getTagContent(tipXml,"boder").substring(2), 16);
                    Integer.parseInt(TextUtil.getTagContent(tipXml,"bgcolor").substring(2), 16);
                    Integer.parseInt(TextUtil.getTagContent(tipXml,"bgfccolor").substring(2), 16);

                    // ticker: 跑马灯颜色
                    String tickerXml = TextUtil.getTagContent(xmlStr,"ticker");
                    // The ticker border and background go to tickerBorderColor2 and tickerBgColor;
                    // tickerBorderColor and tickerHeight keep their defaults.
                    tickerBorderColor2 = Integer.parseInt(TextUtil.getTagContent(tickerXml,"border").substring(2), 16);
                    tickerBgColor = Integer.parseInt(TextUtil.getTagContent(tickerXml,"bgcolor").substring(2), 16);

                    // static: 静态文字
                    String staticXml = TextUtil.getTagContent(xmlStr,"static");
                    // Only staticFtColor2 is replaced; staticFtColor keeps its default.
                    staticFtColor2 = Integer.parseInt(TextUtil.getTagContent(staticXml,"ftcolor").substring(2), 16);

                    // list: 列表颜色
                    String listXml = TextUtil.getTagContent(xmlStr,"list");
                    // The list focus colors are read from tags spelled "boder" as written;
                    // listLineHeight has no tag.
                    listTxtFcColor = Integer.parseInt(TextUtil.getTagContent(listXml,"txt_fc_color").substring(2),16);
                    listImgFcBorderColor = Integer.parseInt(TextUtil.getTagContent(listXml,"img_fc_boder_color").substring(2),16);
                    listImgFcColor = Integer.parseInt(TextUtil.getTagContent(listXml,"img_fc_color").substring(2),16);

                    // table: 表格
                    String tableXml = TextUtil.getTagContent(xmlStr,"table");
                    // The table line height is replaced; the border width is checked but not kept,
                    // and the table colors keep their defaults.
                    tableLineHeight = Integer.parseInt(TextUtil.getTagContent(tableXml,"tablelineheight").substring(0), 10);
                    Integer.parseInt(TextUtil.getTagContent(tableXml,"tableborderlinewidth").substring(0), 10);

                    // alphabet: alphabet_cell_height
                    String alphabetXml = TextUtil.getTagContent(xmlStr,"alphabet");
                    // Replaces the 0x24 (36) set at the top of the constructor, but only if every
                    // earlier section parsed.
                    alphabetCellHeight = Integer.parseInt(TextUtil.getTagContent(alphabetXml, "alphabet_cell_height").substring(0), 10);

                    // messagebox: 消息框
                    String messageBoxXml = TextUtil.getTagContent(xmlStr, "messagebox");
                    // These are static fields, so parsing this section changes the message box
                    // sizes for all code that reads them, not just for this instance.
                    messageCloseButtonWidth = Integer.parseInt(TextUtil.getTagContent(messageBoxXml, "closebuttonwidth").substring(0), 10);
                    messageCloseButtonHeight = Integer.parseInt(TextUtil.getTagContent(messageBoxXml, "closebuttonheight").substring(0), 10);
                    messageTitleHeight = Integer.parseInt(TextUtil.getTagContent(messageBoxXml, "titleheight").substring(0), 10);
                    messageButtonAreaHeight = Integer.parseInt(TextUtil.getTagContent(messageBoxXml, "buttonareaheight").substring(0), 10);
                    messageButtonHeight = Integer.parseInt(TextUtil.getTagContent(messageBoxXml, "buttonheight").substring(0), 10);

                    //weituodenglu: 委托登录
                    String loginXml = TextUtil.getTagContent(xmlStr, "weituodenglu");
                    // Also static: the weituodenglu section sets the login button and table
                    // heights shared by all instances.
                    loginButtonHeight = Integer.parseInt(TextUtil.getTagContent(loginXml, "loginbuttonheight").substring(0), 10);
                    loginTableHeight = Integer.parseInt(TextUtil.getTagContent(loginXml, "tableheight").substring(0), 10);

                    //checkbox: checkbox
                    String checkboxXml = TextUtil.getTagContent(xmlStr, "checkbox"); 
                    // The checkbox section is parsed last, so checkboxRatio is replaced only when
                    // every earlier section parsed.
                    checkboxRatio = Integer.parseInt(TextUtil.getTagContent(checkboxXml, "checkboxratio").substring(0), 10);
                }
            }
            catch(Exception e) {
                // 解析失败时忽略，未解析到的项保持默认值
            }
        }
        catch(Exception e) {
            // Reached for a failure while loading the stored style, the only step outside the
            // inner try; every field then keeps its default.
            e.printStackTrace();
        }
    }

    // 是否使用默认存储样式(false 只加载内置的)
    private boolean useDefaultStyle = true;



    /**
     * hintColor, borderWidth and backColor have no tag and no setter, so their getters always
     * return these values.
     */
    private int hintColor = 0x0052;
    private int borderWidth = 0x05;
    private int backColor = 0x101010;


    // 标题背景颜色
    private int bgColor = 0x5C77C4;
    // 标题文字颜色
    private int fontColor = 0xffffff;
    // 标题填充颜色
    private int fillStyle = 0xe365a;

    /**
     * defaultTitleFillColor and defaultTitleBgColor start equal to fillStyle and bgColor but are
     * never parsed, so they keep these values after the title section replaces the others.
     */
    private int titleLineColor = 0x101010;
    private int defaultTitleFillColor = 0xe365a;
    private int defaultTitleBgColor = 0x5C77C4;
    private int defaultTitleLineColor = 0x101010;

    /**
     * boardColor, boardFocusColor and bgFocusColor belong to no section and are never replaced
     * from the document.
     */
    private int boardColor = 0x9d0e01;
    private int boardFocusColor = 0xeb2701;
    private int bgFocusColor = 0xd62101;
    // 标题高度
    private int titleHeight = 30;
    // 按钮高度
    private int buttonHeight = 25;
    // 按钮栏高度
    private int buttonBarHeight = 30;

    // 按钮边框颜色
    private int buttonBoardColor = 0x000000;
    // 按钮背景颜色
    private int buttonBgColor = 0xeaeaea;
    /**
     * buttonIdleColor and buttonBgFocusEndColor are not read from the button section and keep
     * these values.
     */
    private int buttonIdleColor = 0x8f8e8e;
    // 按钮得焦时背景颜色
    private int buttonBgFocusColor = 0xf2e551;
    private int buttonBgFocusEndColor = 0xff8b01;
    // 按钮文字颜色
    private int buttonFtColor = 0x151515;
    private int buttonFtFocusColor = 0x151515;
    private int keyboardBgColor = 0xb2b1b1;
    private int keyboardFtColor = 0xfca615;
    private int menuHeight = 0x3366;

    private int alphabetColor = 0xa4b4c7;
    private int zeroColor = 0x000000;
    private int whiteColor = 0xffffff;

    private int imgFcColor = 0xdbecff;

    private int tickerBorderColor = 0xeaeaea;
    private int staticFtColor = 0xaeadad;

    /**
     * Sizes are written in hex: 0x4a is 74, 0x54 is 84, 0x96 is 150 and 0x23 is 35; only the two
     * keyboard values can be replaced.
     */
    private int listLineHeight = 0x4a;
    private int tickerHeight = 0x54;
    private int keyboardBiggerWidth = 0x96;
    private int keyboardCellHeight = 0x23;

    /** 滚动条 */
    private int scrollerWidth = 0x12;
    /**
     * 0x12 is 18, the same as the default width; the scroller section may replace both.
     */
    private int scrollerHeight = 0x12;
    private int scrollerPadding = 0x4;
    private int scrollerGap = 0x4;
    private int scrollerBorderColor = 0x888888;
    // 滚动条背景颜色
    private int scrollerBgPrimary = 0xeaeaea;
    private int scrollerBgSecondary = 0x8f8e8e;
    // 滚动块颜色
    private int scrollerTbPrimary = 0xd4ecfa;
    private int scrollerTbSecondary = 0x4c9cd5;
    // 三角形颜色
    private int scrollerTriangleColor = 0x202020;


    /** 输入框 */
    private int editLabelColor = 0xb2b1b1;
    /**
     * editLabelColor and editReadonlyColor are never parsed; the label tag fills editBoardColor
     * instead.
     */
    private int editReadonlyColor = 0x74b4e2;
    private int editHeight = 0x1b;
    private int editBoardColor = 0x9fdeff;
    private int editUnitColor = 0xffffff;
    private int editBoardBorderColor = 0x5182b6;
    private int editBoardFocusColor = 0x4acaf1;
    private int editReadonlyBgColor = 0x8e8e8e;
    private int editReadonlyFtColor = 0x000000;
    private int editReadonlyBgFocusColor = 0xe8fbff;

    private int editBgColor = 0xd3d3d3;
    /**
     * editFocusBgColor, editFloatBgColor and editHintColor keep these values; only
     * editBgFocusColor is read from bgfocuscolor.
     */
    private int editFocusBgColor = 0xffffff;
    private int editBgFocusColor = 0xfba518;
    private int editFloatBgColor = 0xf2e551;
    private int editFloatFtColor = 0x000000;
    private int editFtColor = 0x000000;
    private int editHintColor = 0x999999;
    private int clearButtonWidth = 0x1b;

     private int tipBgColor = 0xffffff;
    private int tipBorderColor = 0x54ec;

    //下拉框
    private int comboTriangleWidth = 0x19;
    private int comboTriangleColor = 0x585858;
    private int comboBoardColor = 0x888888;
    private int comboFtColor = 0xe2d85;
    private int comboBgFocusColor = 0xffffff;

    //复选框
    private int comboZero = 0x000000;
     /**
      * 0x5a is 90, replaced by the decimal checkboxratio tag when parsing gets that far.
      */
     private int checkboxRatio = 0x5a;

    /** 菜单 */
    private int menuBgColor = 0xffffff;
    private int menuFcColor1 = 0x1a78cf;
    private int menuFcColor2 = 0x1664b9;

    private int menuFtColor = 0x000000;
    private int menuFtFcColor = 0xffffff;

    private int menuTriangleColor = 0x585858;
    private int menuTriangleFcColor = 0xffffff;
    private int menuTriangleBgColor = 0xe7e7e7;

    private int menuBorderColor = 0xffffff;
    private int menuLineHeight = 0x1e;

    /** 输入对话框 */
    private int inputDlgBgColor = 0xe2d85;
    private int inputDlgBorderColor = 0xa0c2ff;
    private int inputDlgFtColor = 0xfff600;

    private int tickerBorderColor2 = 0x5772bf;
    private int tickerBgColor = 0x152d73;
    private int staticFtColor2 = 0x9fdeff;
    private int listTxtFcColor = 0x5c77c4;

    private int listImgFcBorderColor = 0x330066;
    private int listImgFcColor = 0xe08185;

    /**
     * tipBgFocusColor, keyPreviewBorderColor and the table colors have no tag and keep these
     * values.
     */
    private int tipBgFocusColor = 0xffffff;
    private int keyPreviewBorderColor = 0x232323;
    private int tableBorderColor = 0x330066;
    /**
     * 0x1e is 30, replaced by the decimal tablelineheight tag.
     */
    private int tableLineHeight = 0x1e;
    private int tableFtColor = 0x2c2c2c;
    private int tableBgColor = 0x101010;

    // 对话框颜色
    private int dialogTitleColor;
    private int dialogBgColor;

    // 字母键盘
    private int alphabetCellHeight;
    private int alphabetCellColor;
    private int alphabetBgColor;
    private int alphabetFtColor;
    private int alphabetFtFocusColor;
    private int alphabetBoardColor;
    private int alphabetBoardFocusColor;

    // 消息框尺寸
    public static int messageCloseButtonWidth = 0x37;
    /**
     * Static defaults, set once when the class loads: close button 55 by 23, title 27, button area
     * 38, button 28, until a theme parses the messagebox section.
     */
    public static int messageCloseButtonHeight = 0x17;
    public static int messageTitleHeight = 0x1b;
    public static int messageButtonAreaHeight = 0x26;
    public static int messageButtonHeight = 0x1c;

    // 委托登录界面的按钮高度，table高度.
    public static int loginButtonHeight = 0x23;
    /**
     * 0x23 is 35 and 0x1b is 27; as statics they hold the last parsed values, not per-theme ones.
     */
    public static int loginTableHeight = 0x1b;

    /**
     * Passing null makes the main constructor fall back to the stored style record.
     */
    public ThemeStyle() {
        this(null);
    }

    /**
     * Holds the bytes the theme was parsed from, or null when none were found.
     */
    private byte[] styleData;

    public final int getBackColor() {
        return backColor;
    }

    /**
     * Static and not part of the theme: it returns AppConfig's big font whatever the style data.
     */
    public static Font getFont() {
        return AppConfig.getBigFont();
    }

    public final int getBorderWidth() {
        return borderWidth;
    }

    public final int getHintColor() {
        return hintColor;
    }

    public final int getTitleHeight() {
        return titleHeight;
    }

    public final int getTitleLineColor() {
        return titleLineColor;
    }

    public final int getDefaultTitleBgColor() {
        return defaultTitleBgColor;
    }

    public final int getDefaultTitleFillColor() {
        return defaultTitleFillColor;
    }

    public final int getBoardFocusColor() {
        return boardFocusColor;
    }

    public final int getBoardColor() {
        return boardColor;
    }

    public final int getDefaultTitleLineColor() {
        return defaultTitleLineColor;
    }

    public final int getBgFocusColor() {
        return bgFocusColor;
    }

    /**
     * Returns the constant 0 rather than a field, so the style document never affects it.
     */
    public final int getNoneColor() {
        return 0x000000;
    }

    /**
     * 90 unless the checkbox section parsed.
     */
    public final int getCheckboxRatio() {
        return checkboxRatio;
    }

    public final int getComboBgFocusColor() {
        return comboBgFocusColor;
    }

    public final int getButtonBgColor() {
        return buttonBgColor;
    }

    public final int getButtonBgFocusColor() {
        return buttonBgFocusColor;
    }

    public final int getButtonBarHeight() {
        return buttonBarHeight;
    }

    public final int getButtonHeight() {
        return buttonHeight;
    }

    public final int getButtonBoardColor() {
        return buttonBoardColor;
    }

    public final int getButtonBgFocusEndColor() {
        return buttonBgFocusEndColor;
    }

    public final int getButtonIdleColor() {
        return buttonIdleColor;
    }

    public final int getEditLabelColor() {
        return editLabelColor;
    }

    public final int getEditReadonlyColor() {
        return editReadonlyColor;
    }

    public final int getButtonFtColor() {
        return buttonFtColor;
    }

    public final int getButtonFtFocusColor() {
        return buttonFtFocusColor;
    }

    public final int getKeyboardBgColor() {
        return keyboardBgColor;
    }

    public final int getKeyboardFtColor() {
        return keyboardFtColor;
    }

    public final int getBgColor() {
        return bgColor;
    }

    public final int getFillStyle() {
        return fillStyle;
    }

    public final int getFontColor() {
        return fontColor;
    }

    public final int getScrollerWidth() {
        return scrollerWidth;
    }

    public final int getScrollerHeight() {
        return scrollerHeight;
    }

    public final int getScrollerPadding() {
        return scrollerPadding;
    }

    public final int getScrollerGap() {
        return scrollerGap;
    }

    public final int getScrollerBorderColor() {
        return scrollerBorderColor;
    }

    public final int getScrollerBgPrimary() {
        return scrollerBgPrimary;
    }

    public final int getScrollerBgSecondary() {
        return scrollerBgSecondary;
    }

    public final int getScrollerTbPrimary() {
        return scrollerTbPrimary;
    }

    public final int getScrollerTbSecondary() {
        return scrollerTbSecondary;
    }

    public final int getScrollerTriangleColor() {
        return scrollerTriangleColor;
    }

    public final int getComboFtColor() {
        return comboFtColor;
    }

    public final int getComboTriangleColor() {
        return comboTriangleColor;
    }

    public final int getComboBoardColor() {
        return comboBoardColor;
    }

    /**
     * 25 (0x19) by default, or the decimal comboxtrianglebuttonwidth value.
     */
    public final int getComboTriangleWidth() {
        return comboTriangleWidth;
    }

    public final int getEditFocusBgColor() {
        return editFocusBgColor;
    }

    public final int getEditFloatBgColor() {
        return editFloatBgColor;
    }

    public final int getEditHeight() {
        return editHeight;
    }

    public final int getEditBgColor() {
        return editBgColor;
    }

    public final int getEditBgFocusColor() {
        return editBgFocusColor;
    }

    /**
     * Unlike the other getters this one is not final, so a subclass can override it.
     */
    public int getEditBoardFocusColor() {
        return editBoardFocusColor;
    }

    public final int getEditFloatFtColor() {
        return editFloatFtColor;
    }

    public final int getEditFtColor() {
        return editFtColor;
    }

    public final int getEditBoardColor() {
        return editBoardColor;
    }

    public final int getEditReadonlyBgColor() {
        return editReadonlyBgColor;
    }

    public final int getEditReadonlyFtColor() {
        return editReadonlyFtColor;
    }

    public final int getEditReadonlyBgFocusColor() {
        return editReadonlyBgFocusColor;
    }

    public final int getEditUnitColor() {
        return editUnitColor;
    }

    public final int getMenuBgColor() {
        return menuBgColor;
    }

    public final int getMenuFcColor1() {
        return menuFcColor1;
    }

    public final int getMenuLineHeight() {
        return menuLineHeight;
    }

    public final int getMenuFcColor2() {
        return menuFcColor2;
    }

    public final int getMenuTriangleBgColor() {
        return menuTriangleBgColor;
    }

    public final int getMenuTriangleFcColor() {
        return menuTriangleFcColor;
    }

    public final int getMenuBorderColor() {
        return menuBorderColor;
    }

    public final int getMenuFtColor() {
        return menuFtColor;
    }

    public final int getMenuFtFcColor() {
        return menuFtFcColor;
    }

    public final int getMenuTriangleColor() {
        return menuTriangleColor;
    }

    public final int getListImgFcColor() {
        return listImgFcColor;
    }

    public final int getListImgFcBorderColor() {
        return listImgFcBorderColor;
    }

    public final int getListTxtFcColor() {
        return listTxtFcColor;
    }

    public final int getStaticFtColor2() {
        return staticFtColor2;
    }

    public final int getTickerBgColor() {
        return tickerBgColor;
    }

    public final int getTickerBorderColor2() {
        return tickerBorderColor2;
    }

    public final int getInputDlgBgColor() {
        return inputDlgBgColor;
    }

    public final int getInputDlgBorderColor() {
        return inputDlgBorderColor;
    }

    public final int getInputDlgFtColor() {
        return inputDlgFtColor;
    }

    /**
     * Returns the stored array itself, not a copy, or null when no style bytes were found.
     */
    public final byte[] getStyleData() {
        return styleData;
    }

    /**
     * Both dialog colors come only from the constructor, never from the document.
     */
    public final int getDialogTitleColor() {
        return dialogTitleColor;
    }

    public final int getDialogBgColor() {
        return dialogBgColor;
    }

    public final int getTipBgFocusColor() {
        return tipBgFocusColor;
    }

    public final int getKeyPreviewBorderColor() {
        return keyPreviewBorderColor;
    }

    public final int getTableFtColor() {
        return tableFtColor;
    }

    public final int getTableBgColor() {
        return tableBgColor;
    }

    public final int getTableBorderColor() {
        return tableBorderColor;
    }

    public final int getTableLineHeight() {
        return tableLineHeight;
    }

    public final int getAlphabetBgColor() {
        return alphabetBgColor;
    }

    public final int getAlphabetCellColor() {
        return alphabetCellColor;
    }

    /**
     * 36 by default, or the alphabet_cell_height value when parsing reaches the alphabet section.
     */
    public final int getAlphabetCellHeight() {
        return alphabetCellHeight;
    }

    public final int getAlphabetFtColor() {
        return alphabetFtColor;
    }

    public final int getAlphabetFtFocusColor() {
        return alphabetFtFocusColor;
    }

    public final int getAlphabetBoardColor() {
        return alphabetBoardColor;
    }

    public final int getAlphabetBoardFocusColor() {
        return alphabetBoardFocusColor;
    }

    public final int getKeyboardBiggerWidth() {
        return keyboardBiggerWidth;
    }

    public final int getTickerHeight() {
        return tickerHeight;
    }

    public final int getTickerBorderColor() {
        return tickerBorderColor;
    }

    public final int getStaticFtColor() {
        return staticFtColor;
    }

    /**
     * Always 74, since listLineHeight has no tag in the document.
     */
    public final int getListLineHeight() {
        return listLineHeight;
    }

    public final int getWhiteColor() {
        return whiteColor;
    }

    public final int getImgFcColor() {
        return imgFcColor;
    }

    public final int getAlphabetColor() {
        return alphabetColor;
    }

    /**
     * Returns the same constant 0 as getNoneColor.
     */
    public final int getNoneColor2() {
        return 0x000000;
    }

    public final int getKeyboardCellHeight() {
        return keyboardCellHeight;
    }

    /**
     * menuHeight has no tag, so this always returns its initializer value.
     */
    public final int getMenuHeight() {
        return menuHeight;
    }

    public final int getEditHintColor() {
        return editHintColor;
    }

    /**
     * Equals getEditHeight whenever the edit section parsed through its height tag; both default
     * to 27.
     */
    public final int getClearButtonWidth() {
        return clearButtonWidth;
    }

    /**
     * The tip colors keep their initializer values, since tip section values are never stored.
     */
    public final int getTipBorderColor() {
        return tipBorderColor;
    }

    public final int getTipBgColor() {
        return tipBgColor;
    }
}
