package app;

import javax.microedition.lcdui.Font;

/**
 * <p>Description: 主题样式</p>
 */
public class ThemeStyle {

    public ThemeStyle(byte[] styleData) {
        AppConfig.getBigFont().getHeight();
        dialogTitleColor = 0xFF6600; // 橙色
        dialogBgColor = 0x101010;	// 暗灰
        alphabetCellHeight = 0x24; // alphabet: alphabet_cell_height
        alphabetCellColor = 0xA4B4C7;
        alphabetBgColor = 0x3366;
        alphabetFtColor = 0x66CC;
        alphabetFtFocusColor = 0xffffff;
        alphabetBoardColor = 0xd8eaff;
        alphabetBoardFocusColor = 0xD7D7D7;
        this.styleData = null;
        try {
            if(useDefaultStyle && styleData == null) styleData = PacketBuffer.loadFromStore("style");
            try {
                if(styleData != null) {
                    this.styleData = styleData;
                    String xmlStr = new String(styleData, "UTF-8");
                    // title: 标题
                    // 颜色值跳过前两个字符后按十六进制解析
                    String tmp1 = TextUtil.getTagContent(xmlStr,"title");
                    bgColor = Integer.parseInt(TextUtil.getTagContent(tmp1,"bgcolor").substring(2), 16);
                    fillStyle = Integer.parseInt(TextUtil.getTagContent(tmp1,"fillstyle").substring(2), 16);
                    fontColor = Integer.parseInt(TextUtil.getTagContent(tmp1,"ftcolor").substring(2), 16);
                    height = Integer.parseInt(TextUtil.getTagContent(tmp1,"height").substring(0), 10);

                    // button: 按钮数据
                    String tmp2 = TextUtil.getTagContent(xmlStr,"button");
                    buttonBoardColor = Integer.parseInt(TextUtil.getTagContent(tmp2,"boardcolor").substring(2), 16);
                    Integer.parseInt(TextUtil.getTagContent(tmp2,"boardfocuscolor").substring(2), 16);
                    buttonBgColor = Integer.parseInt(TextUtil.getTagContent(tmp2,"bgcolor").substring(2), 16);
                    buttonBgFocusColor = Integer.parseInt(TextUtil.getTagContent(tmp2,"bgfocuscolor").substring(2), 16);
                    buttonFtColor = Integer.parseInt(TextUtil.getTagContent(tmp2,"ftcolor").substring(2), 16);
                    buttonFtFocusColor = Integer.parseInt(TextUtil.getTagContent(tmp2,"ftfocuscolor").substring(2), 16);
                    buttonHeight = Integer.parseInt(TextUtil.getTagContent(tmp2,"btnheight").substring(0), 10);
                    buttonBarHeight = Integer.parseInt(TextUtil.getTagContent(tmp2,"btnbarheight").substring(0), 10);

                    // 键盘样式
                    String tmp33 = TextUtil.getTagContent(xmlStr, "keyboard");
                    keyboardBiggerWidth = Integer.parseInt(TextUtil.getTagContent(tmp33,"backgroundbigger").substring(0), 10);
                    keyboardCellHeight = Integer.parseInt(TextUtil.getTagContent(tmp33,"cellheight").substring(0), 10);
                    Integer.parseInt(TextUtil.getTagContent(tmp33,"buttonheight").substring(0), 10);

                    // scroller: 滑动条
                    String tmp4 = TextUtil.getTagContent(xmlStr,"scroller");
                    scrollerBorderColor = Integer.parseInt(TextUtil.getTagContent(tmp4,"border").substring(2), 16);
                    scrollerBgPrimary = Integer.parseInt(TextUtil.getTagContent(tmp4,"bg_primary").substring(2), 16);
                    scrollerBgSecondary = Integer.parseInt(TextUtil.getTagContent(tmp4,"bg_secondary").substring(2), 16);
                    scrollerTbPrimary = Integer.parseInt(TextUtil.getTagContent(tmp4,"tb_primary").substring(2), 16);
                    scrollerTbSecondary = Integer.parseInt(TextUtil.getTagContent(tmp4,"tb_secondary").substring(2), 16);
                    scrollerTriangleColor = Integer.parseInt(TextUtil.getTagContent(tmp4,"triangle").substring(2), 16);

                    Integer.parseInt(TextUtil.getTagContent(tmp4,"triangle_bg").substring(2), 16);
                    Integer.parseInt(TextUtil.getTagContent(tmp4,"triangle_border").substring(2), 16);
                    scrollerWidth = Integer.parseInt(TextUtil.getTagContent(tmp4,"width").substring(0), 10);
                    scrollerHeight = Integer.parseInt(TextUtil.getTagContent(tmp4,"height").substring(0), 10);

                    // edit
                    String tmp6 = TextUtil.getTagContent(xmlStr,"edit");
                    editBoardColor = Integer.parseInt(TextUtil.getTagContent(tmp6,"label").substring(2), 16);
                    editUnitColor = Integer.parseInt(TextUtil.getTagContent(tmp6,"unit").substring(2), 16);
                    editBoardBorderColor = Integer.parseInt(TextUtil.getTagContent(tmp6,"boardcolor").substring(2), 16);
                    editBoardFocusColor = Integer.parseInt(TextUtil.getTagContent(tmp6,"boardfocuscolor").substring(2), 16);
                    // 只读颜色.
                    editReadonlyBgColor = Integer.parseInt(TextUtil.getTagContent(tmp6,"readonlybg").substring(2), 16);
                    editReadonlyFtColor = Integer.parseInt(TextUtil.getTagContent(tmp6, "readonlyftcolor").substring(2), 16);
                    editReadonlyBgFocusColor = Integer.parseInt(TextUtil.getTagContent(tmp6, "readonlybgfocus").substring(2), 16);

                    // 可编辑颜色.
                    editBgColor = Integer.parseInt(TextUtil.getTagContent(tmp6,"bgcolor").substring(2), 16);
                    editBgFocusColor = Integer.parseInt(TextUtil.getTagContent(tmp6,"bgfocuscolor").substring(2), 16);
                    editFloatFtColor = Integer.parseInt(TextUtil.getTagContent(tmp6,"floatftcolor").substring(2), 16);
                    editFtColor = Integer.parseInt(TextUtil.getTagContent(tmp6,"ftcolor").substring(2), 16);
                    Integer.parseInt(TextUtil.getTagContent(tmp6,"ftfocuscolor").substring(2), 16);
                    editHeight = Integer.parseInt(TextUtil.getTagContent(tmp6,"height").substring(0), 10);
                    editHeight2 = Integer.parseInt(TextUtil.getTagContent(tmp6,"height").substring(0), 10);

                    // combox: combox
                    String tmp7 = TextUtil.getTagContent(xmlStr,"combox");
                    comboTriangleColor = Integer.parseInt(TextUtil.getTagContent(tmp7,"triangle").substring(2), 16);
                    Integer.parseInt(TextUtil.getTagContent(tmp7,"boardcolor").substring(2), 16);
                    Integer.parseInt(TextUtil.getTagContent(tmp7,"boardfocuscolor").substring(2), 16);
                    Integer.parseInt(TextUtil.getTagContent(tmp7,"ftbgcolor").substring(2), 16);
                    Integer.parseInt(TextUtil.getTagContent(tmp7,"ftbgfocuscolor").substring(2), 16);
                    comboFtColor = Integer.parseInt(TextUtil.getTagContent(tmp7,"ftcolor").substring(2), 16);
                    Integer.parseInt(TextUtil.getTagContent(tmp7,"ftfocuscolor").substring(2), 16);
                    comboTriangleWidth = Integer.parseInt(TextUtil.getTagContent(tmp7,"comboxtrianglebuttonwidth").substring(0), 10);
                    Integer.parseInt(TextUtil.getTagContent(tmp7,"comboxheight").substring(0), 10);

                    // Menu: 菜单
                    String tmp8 = TextUtil.getTagContent(xmlStr,"menu");
                    menuBgColor = Integer.parseInt(TextUtil.getTagContent(tmp8,"bg_color").substring(2), 16);
                    menuFcColor1 = Integer.parseInt(TextUtil.getTagContent(tmp8, "bg_fc_color1").substring(2), 16);
                    menuFcColor2 = Integer.parseInt(TextUtil.getTagContent(tmp8, "bg_fc_color2").substring(2), 16);
                    menuFtColor = Integer.parseInt(TextUtil.getTagContent(tmp8,"ft_color").substring(2), 16);
                    menuFtFcColor = Integer.parseInt(TextUtil.getTagContent(tmp8,"ft_fc_color").substring(2), 16);
                    menuTriangleColor = Integer.parseInt(TextUtil.getTagContent(tmp8,"triangle").substring(2), 16);
                    menuTriangleFcColor = Integer.parseInt(TextUtil.getTagContent(tmp8,"triangle_fc").substring(2), 16);
                    menuTriangleBgColor = Integer.parseInt(TextUtil.getTagContent(tmp8,"triangle_bg").substring(2), 16);
                    menuBorderColor = Integer.parseInt(TextUtil.getTagContent(tmp8,"border").substring(2), 16);
                    menuLineHeight = Integer.parseInt(TextUtil.getTagContent(tmp8,"menulineheight").substring(0), 10);

                    // inputdlg: 输入对话框
                    String tmp9 = TextUtil.getTagContent(xmlStr,"inputdlg");
                    inputDlgBgColor = Integer.parseInt(TextUtil.getTagContent(tmp9,"bg_color").substring(2), 16);
                    inputDlgBorderColor = Integer.parseInt(TextUtil.getTagContent(tmp9,"border").substring(2), 16);
                    inputDlgFtColor = Integer.parseInt(TextUtil.getTagContent(tmp9,"ft_color").substring(2), 16);

                    // tip: 提示颜色
                    String tmp10 = TextUtil.getTagContent(xmlStr,"tip");
                    Integer.parseInt(TextUtil.getTagContent(tmp10,"boder").substring(2), 16);
                    Integer.parseInt(TextUtil.getTagContent(tmp10,"bgcolor").substring(2), 16);
                    Integer.parseInt(TextUtil.getTagContent(tmp10,"bgfccolor").substring(2), 16);

                    // ticker: 跑马灯颜色
                    String tmp11 = TextUtil.getTagContent(xmlStr,"ticker");
                    tickerBorderColor2 = Integer.parseInt(TextUtil.getTagContent(tmp11,"border").substring(2), 16);
                    tickerBgColor = Integer.parseInt(TextUtil.getTagContent(tmp11,"bgcolor").substring(2), 16);

                    // static: 静态文字
                    String tmp12 = TextUtil.getTagContent(xmlStr,"static");
                    staticFtColor2 = Integer.parseInt(TextUtil.getTagContent(tmp12,"ftcolor").substring(2), 16);

                    // list: 列表颜色
                    String tmp13 = TextUtil.getTagContent(xmlStr,"list");
                    listTxtFcColor = Integer.parseInt(TextUtil.getTagContent(tmp13,"txt_fc_color").substring(2),16);
                    listImgFcBorderColor = Integer.parseInt(TextUtil.getTagContent(tmp13,"img_fc_boder_color").substring(2),16);
                    listImgFcColor = Integer.parseInt(TextUtil.getTagContent(tmp13,"img_fc_color").substring(2),16);

                    // table: 表格
                    String tmp14 = TextUtil.getTagContent(xmlStr,"table");
                    tableLineHeight = Integer.parseInt(TextUtil.getTagContent(tmp14,"tablelineheight").substring(0), 10);
                    Integer.parseInt(TextUtil.getTagContent(tmp14,"tableborderlinewidth").substring(0), 10);

                    // alphabet: alphabet_cell_height
                    String tmp141 = TextUtil.getTagContent(xmlStr,"alphabet");
                    alphabetCellHeight = Integer.parseInt(TextUtil.getTagContent(tmp141, "alphabet_cell_height").substring(0), 10);

                    // messagebox: 消息框
                    String tmp15 = TextUtil.getTagContent(xmlStr, "messagebox");
                    messageCloseButtonWidth = Integer.parseInt(TextUtil.getTagContent(tmp15, "closebuttonwidth").substring(0), 10);
                    messageCloseButtonHeight = Integer.parseInt(TextUtil.getTagContent(tmp15, "closebuttonheight").substring(0), 10);
                    messageTitleHeight = Integer.parseInt(TextUtil.getTagContent(tmp15, "titleheight").substring(0), 10);
                    messageButtonAreaHeight = Integer.parseInt(TextUtil.getTagContent(tmp15, "buttonareaheight").substring(0), 10);
                    messageButtonHeight = Integer.parseInt(TextUtil.getTagContent(tmp15, "buttonheight").substring(0), 10);

                    //weituodenglu: 委托登录
                    String tmp16 = TextUtil.getTagContent(xmlStr, "weituodenglu");
                    loginButtonHeight = Integer.parseInt(TextUtil.getTagContent(tmp16, "loginbuttonheight").substring(0), 10);
                    loginTableHeight = Integer.parseInt(TextUtil.getTagContent(tmp16, "tableheight").substring(0), 10);

                    //checkbox: checkbox
                    String tmp17 = TextUtil.getTagContent(xmlStr, "checkbox"); 
                    checkboxRatio = Integer.parseInt(TextUtil.getTagContent(tmp17, "checkboxratio").substring(0), 10);
                }
            }
            catch(Exception e) {
                // 解析失败时忽略，未解析到的项保持默认值
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    // 是否使用默认存储样式(false 只加载内置的)
    private boolean useDefaultStyle = true;



    private int hintColor = 0x0052;
    private int borderWidth = 0x05;
    private int backColor = 0x101010;


    // 标题背景颜色
    private int bgColor = 0x5C77C4;
    // 标题文字颜色
    private int fontColor = 0xffffff;
    // 标题填充颜色
    private int fillStyle = 0xe365a;

    private int bgColor2 = 0x101010;
    private int fillColor2 = 0xe365a;
    private int ftColor2 = 0x5C77C4;
    private int ftColor3 = 0x101010;

    private int boardColor = 0x9d0e01;
    private int boardFocusColor = 0xeb2701;
    private int bgFocusColor = 0xd62101;
    // 标题高度
    private int height = 30;
    // 按钮高度
    private int buttonHeight = 25;
    // 按钮栏高度
    private int buttonBarHeight = 30;

    // 按钮边框颜色
    private int buttonBoardColor = 0x000000;
    // 按钮背景颜色
    private int buttonBgColor = 0xeaeaea;
    private int buttonIdleColor = 0x8f8e8e;
    // 按钮得焦时背景颜色
    private int buttonBgFocusColor = 0xf2e551;
    private int buttonBgColor2 = 0xff8b01;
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

    private int listLineHeight = 0x4a;
    private int tickerHeight = 0x54;
    private int keyboardBiggerWidth = 0x96;
    private int keyboardCellHeight = 0x23;

    /** 滚动条 */
    private int scrollerWidth = 0x12;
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
    private int editFocusBgColor = 0xffffff;
    private int editBgFocusColor = 0xfba518;
    private int editFloatBgColor = 0xf2e551;
    private int editFloatFtColor = 0x000000;
    private int editFtColor = 0x000000;
    private int menuFtColor2 = 0x999999;
    private int editHeight2 = 0x1b;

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

    private int tipBgFocusColor = 0xffffff;
    private int tipBorderColor2 = 0x232323;
    private int tableBorderColor = 0x330066;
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
    public static int messageCloseButtonHeight = 0x17;
    public static int messageTitleHeight = 0x1b;
    public static int messageButtonAreaHeight = 0x26;
    public static int messageButtonHeight = 0x1c;

    // 委托登录界面的按钮高度，table高度.
    public static int loginButtonHeight = 0x23;
    public static int loginTableHeight = 0x1b;

    public ThemeStyle() {
        this(null);
    }

    private byte[] styleData;

    public final int getBackColor() {
        return backColor;
    }

    public static Font getFont() {
        return AppConfig.getBigFont();
    }

    public final int getBorderWidth() {
        return borderWidth;
    }

    public final int getHintColor() {
        return hintColor;
    }

    public final int getHeight2() {
        return height;
    }

    public final int getBgColor2() {
        return bgColor2;
    }

    public final int getFtColor2() {
        return ftColor2;
    }

    public final int getFillColor2() {
        return fillColor2;
    }

    public final int getBoardFocusColor() {
        return boardFocusColor;
    }

    public final int getBoardColor() {
        return boardColor;
    }

    public final int getFtColor3() {
        return ftColor3;
    }

    public final int getBgFocusColor() {
        return bgFocusColor;
    }

    public final int getNoneColor() {
        return 0x000000;
    }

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

    public final int getButtonBgColor2() {
        return buttonBgColor2;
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

    public final int getTipBgColor() {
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

    public final byte[] getStyleData() {
        return styleData;
    }

    public final int getDialogTitleColor() {
        return dialogTitleColor;
    }

    public final int getDialogBgColor() {
        return dialogBgColor;
    }

    public final int getTipBgFocusColor() {
        return tipBgFocusColor;
    }

    public final int getTipBorderColor2() {
        return tipBorderColor2;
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

    public final int getNoneColor2() {
        return 0x000000;
    }

    public final int getKeyboardCellHeight() {
        return keyboardCellHeight;
    }

    public final int getMenuHeight() {
        return menuHeight;
    }

    public final int getAlphabetFtColor2() {
        return menuFtColor2;
    }

    public final int getAlphabetBgColor2() {
        return editHeight2;
    }

    public final int getTipBorderColor() {
        return tipBorderColor;
    }

    public final int getTipBgColor2() {
        return tipBgColor;
    }
}
