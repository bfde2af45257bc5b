/*
 * Draws an on-screen touch keyboard above a bar of soft buttons and collects typed characters in a
 * text buffer. The buffer is mirrored into either a bound external T9TextField or a lazily created
 * internal one. The constructor lays out the soft-key bar at the screen bottom and places the key
 * grid directly above it; the grid itself is built in paint whenever keys is null, so mode changes
 * only null it. A pointer press highlights a key, a drag moves the highlight, and a release
 * applies the key, syncs the field and may schedule a delayed submit. openForm binds a field and
 * handler and picks the keyboard; finishWith notifies the handler and navigates back.
 */
package app;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import unnamed.ActionHandler;
import unnamed.Button;
import unnamed.Component;
import unnamed.ItemList;
import unnamed.Region;
import unnamed.T9TextField;

/**
 * 软键盘组件.
 * <p>
 * 提供如下键盘：
 * 1. 浮点键盘 -- 数字及小数点
 * 2. 数字键盘 -- 数字及常用代码前缀
 * 3. 字母键盘 -- 可切换大小写
 * </p>
 * <p>
 * 通过 setMode 切换到指定的内建键盘, 底部软键用于切换键盘、隐藏和确认.
 * </p>
 */
public final class CalcScreen extends Component implements ActionHandler {
    /** 默认键盘, 按浮点键盘显示 */
    private static final int MODE_KEY = 0;

    /** 浮点键盘 */
    private static final int MODE_FLOAT = 1;

    /** 数字键盘 */
    private static final int MODE_NUM = 2;

    /** 字母键盘--大写 */
    private static final int MODE_CAPITAL = 3;

    /** 字母键盘小写 */
    private static final int MODE_LOWERCASE = 4;

    /**
     * Soft-key captions; a button built from entry i gets action id i+1, so the switch, hide and
     * confirm buttons carry ids 1, 4 and 5.
     */
    private static final String labels[] = new String[] { "abc", "系统", "帮助",
            "隐藏", "确认" };

    /**
     * Only entries marked true become soft buttons; with this table the second and third captions
     * never appear, so ids 2 and 3 never reach onCommand from this bar.
     */
    private static final boolean[] rowEnabled = new boolean[] { true, false,
            false, true, true };

    /**
     * Numeric grid, 4 by 4. A multi-character label appends all of its characters at once, and "-"
     * in the last column of the last row is backspace at index 15.
     */
    private static final String digits[][] = new String[][] {
            { "600", "1", "2", "3" }, { "601", "4", "5", "6" },
            { "000", "7", "8", "9" }, { "300", "002", "0", "-" } };

    /**
     * Float grid, also used for MODE_KEY; like digits it is 4 by 4 and keeps backspace at index
     * 15, and its second key on the last row is the decimal point.
     */
    private static final String symbols[][] = new String[][] {
            { "00", "1", "2", "3" }, { "000", "4", "5", "6" },
            { "500", "7", "8", "9" }, { "0000", ".", "0", "-" } };

    /**
     * Letter grid, 4 by 7, shared by both cases; "-" at index 20 is backspace and "*" at index 27
     * toggles case, which is why those two indices pass the max-length check.
     */
    private static final String letters[][] = new String[][] {
            { "a", "b", "c", "d", "e", "f", "g" },
            { "h", "i", "j", "k", "l", "m", "n" },
            { "o", "p", "q", "r", "s", "t", "-" },
            { "u", "v", "w", "x", "y", "z", "*" } };

    /** 软键盘的显示区域 */
    private unnamed.Rect displayRect = null;

    /** 软件盘的模式 */
    private int mode = MODE_KEY;

    /** 按键个数以及大小的存储 */
    private KeyButton keys[][];

    /** 是否具备编辑功能 */
    private boolean editable = true;

    /** 外部允许输入的最大字数，注意：该长度和按钮个数不是一个概念 */
    private int maxLength = 128;

    /** 是否为密码输入 */
    private boolean secure = false;

    /** 当前的编辑组件 */
    private T9TextField currentForm = null;

    /** 底部软键栏 */
    private ItemList softKeys = null;

    /** 当前选中的键的行 */
    private int selRow = -1;

    /** 选中的列 */
    private int selCol = -1;

    /** 显示的canvas */
    private Canvas canvas;

    /** 当前输入的文本 */
    private StringBuffer text = new StringBuffer();

    /** 是否绘制半透明背景 */
    private boolean showBackdrop = false;

    /** 是否大写 */
    private boolean upperCase = false;

    /** 是否处于独立激活状态, 此时绘制内置输入框 */
    private boolean active = true;

    /** 切换到字母键盘前保存的键盘模式 */
    private int savedMode = MODE_KEY;

    /** 是否自动提交 */
    private boolean autoSubmit = false;

    /** 自动提交的定时器, 各键盘共用一个 */
    private static Timer submitTimer;

    /** 内置输入框, 未绑定外部输入框时使用 */
    private T9TextField inputField;

    /**
     * The position and size arguments handed to the private constructor are all zero and are not
     * read there.
     */
    public CalcScreen(Canvas canvas) {
        this(canvas, 0, 0, 0, 0, 0);
    }

    /**
     * Order matters: softKeys must exist before its top is read for placement. setMode(MODE_KEY)
     * changes nothing because mode already starts at MODE_KEY, so keys stays null and the grid is
     * built on the first paint.
     */
    private CalcScreen(Canvas canvas, int x, int y, int w, int left, int top) {
        this.canvas = canvas;
        setBounds(0, 0, 0, 0);

        buildSoftKeys();

        setMode(MODE_KEY);
        int width = AppConfig.screenWidth;
        // 高度按键盘行数计算，底部与软键栏顶部对齐
        int height = (theme.getKeyboardCellHeight() + 1) * digits.length + 1;
        // With a cell height of 30 the height is 31*4+1 = 125, that is four rows and five divider
        // lines. The row count comes from digits, and the seven-column letter grid also has four
        // rows, so it fits the same rect.
        int keyboardTop = softKeys.top - height;
        displayRect = new unnamed.Rect(0, keyboardTop, width, height);
    }

    /**
     * 重置键盘状态，解除与外部输入框的绑定
     */
    public final void reset() {
        // Returns to the standalone state, in which the backdrop and internal field are drawn
        // again. setEditable(true) restores the switch button if an earlier openForm removed it.
        // The text buffer is not cleared here.
        showBackdrop = true;
        active = true;
        currentForm = null;
        secure = false;
        setEditable(true);

        // The internal field may not have been created yet, in which case there is nothing to
        // clear.
        if (inputField != null) {
            inputField.setInputText(null);
            inputField.setEmptyPending(true);
        }
    }

    public final String getText() {
        return text.toString();
    }

    public final void setText(String s) {
        // Null or empty input leaves the buffer empty.
        text.setLength(0);
        if (s == null || s.length() == 0) {
            return;
        }
        text.append(s);
    }

    /**
     * 设置允许输入的最大长度
     */
    public final void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    /**
     * 获得当前的键盘模式
     */
    public final int getMode() {
        return mode;
    }

    /**
     * 设置当前键盘模式，模式改变时重建键盘并刷新切换键
     */
    public final void setMode(int mode) {
        // Passing the current mode is a no-op: savedMode is not touched and the built grid is
        // kept.
        if (this.mode != mode) {
            this.mode = mode;

            // 保存当前的选择
            this.savedMode = mode;

            // 设置键盘的点击区域为空，则会重现创建
            keys = null;

            // 刷新键盘的图标
            refreshLabels();
        }
    }

    /**
     * 根据当前的键盘状态，设置切换键上的文字
     */
    private void refreshLabels() {
        // Scans from the end and stops at the first button with action id 1. The caption is "123"
        // in the letter modes and in MODE_KEY, and "abc" in the two numeric modes.
        if (softKeys == null) {
            return;
        }

        int count = softKeys.getItemCount();
        for (int i = count - 1; i >= 0; i--) {
            Button item = softKeys.getItem(i);
            if (item == null) {
                continue;
            }

            // 键盘切换键
            if (item.getActionId() == 1) {
                String label = (mode != MODE_NUM && mode != MODE_FLOAT) ? "123"
                        : "abc";
                item.setCaption(label);

                return;
            }
        }
    }

    /**
     * 是否允许编辑
     */
    public final void setEditable(boolean editable) {
        this.editable = editable;

        // 不可编辑时移除键盘切换键
        if (!editable) {
            // Removes every id-1 button, so the user cannot switch keyboards; onCommand also
            // ignores id 1 while not editable.
            int count = softKeys.getItemCount();
            for (int i = count - 1; i >= 0; i--) {
                Button item = softKeys.getItem(i);
                if (item == null) {
                    continue;
                }

                if (item.getActionId() == 1) {
                    softKeys.removeItem(item);
                    softKeys.invalidate();
                }
            }

            return;
        }

        // 已有切换键则不再添加
        int count = softKeys.getItemCount();
        // When editable, a switch button is added only if none exists, so there is at most one.
        for (int i = count - 1; i >= 0; i--) {
            Button item = softKeys.getItem(i);
            if (item == null) {
                continue;
            }

            if (item.getActionId() == 1) {
                return;
            }
        }

        // 在最前面添加切换键
        if (rowEnabled[0]) {
            // The new button goes to index 0 with the same caption rule as refreshLabels, because
            // refreshLabels only updates buttons that already exist.
            Button item = new Button(labels[0], 1);
            item.setActionHandler(this);
            String label = (mode != MODE_NUM && mode != MODE_FLOAT) ? "123"
                    : "abc";
            item.setCaption(label);
            softKeys.insertItem(item, 0);
            softKeys.invalidate();
        }
    }

    public final void setSecure(boolean secure) {
        this.secure = secure;
    }

    /**
     * 当前键盘是否处于激活状态
     */
    public final boolean isActive() {
        return active;
    }

    /**
     * 输入达到最大长度时是否自动提交
     */
    public final void setAutoSubmit(boolean force) {
        autoSubmit = force;
    }

    /**
     * Sets the keyboard that the switch button returns to from letters; onCommand turns a letter
     * mode stored here into MODE_FLOAT.
     */
    public final void setSavedMode(int mode) {
        savedMode = mode;
    }

    private T9TextField createInputField() {
        // Creates the internal field once and reuses it afterwards. Its geometry is taken from the
        // component bounds at the first call: inset 4 px, placed below AppConfig's space height, 8
        // px narrower, and at least the font height plus 4 tall. secure is read only here, so
        // later setSecure calls do not change a field that already exists.
        if (inputField == null) {
            int deltaX = bounds.getLeft() + 4;
            int deltaY = bounds.getTop()
                    + AppConfig.getSpaceHeight() + 4;
            int width = bounds.getWidth() - 8;

            int height = Math.max(AppConfig.layout.getEditHeight(),
                    AppConfig.getFontHeight() + 4);

            inputField = new T9TextField();
            inputField.setBounds(deltaX, deltaY, width, height);

            int flag = (secure ? 2048 : -2049) | 0x8000000;
            inputField.setIndex(flag);
            inputField.setHint(AppConfig.stockNotice);
            inputField.setEmptyPending(true);
            inputField.setSelectable(true);
            // The keyboard receives the field's own actions, such as id 25 in onCommand.
            inputField.setActionHandler(this);
        }

        return inputField;
    }

    /**
     * 在当前输入框中显示提示信息
     *
     * @param msg 提示信息
     */
    public final void showMessage(String msg) {
        // With no bound form this may create the internal field, so a hint can be set before the
        // first paint.
        T9TextField form;
        if (currentForm != null) {
            form = currentForm;
        } else {
            form = createInputField();
        }

        // 提示信息
        form.setHint(msg);
    }

    public final T9TextField getForm() {
        return currentForm;
    }

    /**
     * @return the displayRect
     */
    public final unnamed.Rect getDisplayRect() {
        return displayRect;
    }

    /**
     * 构建键盘字符
     *
     * @param keyLabels 键盘
     * @return 按键数组
     */
    private KeyButton[][] buildKeys(String[][] keyLabels) {
        // Lays keys out row by row. Column width is the integer quotient of the rect width: with
        // width 240 a 4-column grid gets 60 px cells and a 7-column grid gets 34 px, leaving 2 px
        // at the right. Each key is inset 1 px on both sides, and rows advance by cell height plus
        // 1. This leaves room for the divider lines that paint draws, and a tap in those gaps hits
        // no key.
        int row = keyLabels.length;
        int col = keyLabels[0].length;
        int x = displayRect.getLeft();
        // Starts one pixel down to skip the top divider line.
        int y = displayRect.getTop() + 1;

        int deltaX = displayRect.getWidth() / col;
        int deltaY = theme.getKeyboardCellHeight();

        // 初始化键盘
        KeyButton[][] keys = new KeyButton[row][col];
        for (int i = 0; i < row; i++) {
            for (int j = 0; j < col; j++) {
                String label = keyLabels[i][j];
                keys[i][j] = new KeyButton(label, x + 1, y, deltaX - 2,
                        deltaY);

                // 更新宽度信息
                x += deltaX;
            }

            x = displayRect.getLeft();
            y += deltaY + 1;
        }

        return keys;
    }

    private void buildSoftKeys() {
        int screenW = AppConfig.screenWidth;
        // The bar is one title-bar height tall and spans the full screen width at the bottom.
        int barHeight = AppConfig.getTitleBarHeight();
        // 使用按钮实现
        int top = AppConfig.screenHeight - barHeight;
        softKeys = new ItemList(top, 0, top + barHeight, screenW);

        // 依次添加启用的按钮，按钮ID从1开始
        int j = 0;
        // i is the action id and j the table index; they advance together, so an id stays tied to
        // its entry even when entries are skipped.
        for (int i = 1; i <= 5; i++, j++) {
            if (!rowEnabled[j]) {
                continue;
            }

            Button softButton = new Button(labels[j], i);
            softButton.setActionHandler(this);
            softKeys.addItem(softButton);
        }
    }

    public final void paint(Graphics g) {
        // 重现给定的位置
        if (keys == null) {
            switch (mode) {
                case MODE_FLOAT:
                    keys = buildKeys(symbols);
                    break;

                case MODE_NUM:
                    keys = buildKeys(digits);
                    break;

                case MODE_CAPITAL:
                    keys = buildKeys(letters);
                    upperCase = true;
                    break;

                case MODE_LOWERCASE:
                    keys = buildKeys(letters);
                    // 设置小写
                    upperCase = false;
                    break;

                // MODE_KEY and any unknown mode use the float grid.
                default:
                    keys = buildKeys(symbols);
                    break;
            }
        }

        // 设置字体
        Font oldFont = g.getFont();
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,
                Font.SIZE_LARGE));

        // Dims the whole component bounds with alpha 160 behind the keyboard; openForm turns this
        // off.
        if (showBackdrop) {
            g.setColor(0);
            UiPainter.fillTranslucentRect(g, bounds.getLeft(), bounds
                    .getTop(), bounds.getWidth(), bounds.getHeight(), 160);
        }

        // 未绑定输入框时使用内置输入框
        if (currentForm == null) {
            // Storing the internal field in currentForm makes later touch and command code see
            // currentForm == inputField.
            currentForm = createInputField();
        }

        // Only drawn in the standalone state; after openForm, active is false and the bound field
        // is not painted here.
        if (active) {
            currentForm.paintInBounds(g, null, theme,
                    currentForm.getBounds(), true);
        }

        // 当前键盘绘制开始坐标
        int left = displayRect.getLeft();
        int top = displayRect.getTop();

        // 绘制键盘背景
        int end = theme.getImgFcColor();

        int start = theme.getWhiteColor();
        int sepCnt = theme.getListLineHeight();
        UiPainter.fillGradientBands(g, left, top, displayRect.getWidth(),
                displayRect.getBottom() - top, true, end, start, sepCnt);

        int row = keys.length;
        int col = keys[0].length;

        int cellHeight = theme.getKeyboardCellHeight();

        // 绘制单元格分割线
        g.setColor(theme.getAlphabetColor());

        // 先绘制横向分割线
        for (int i = 0; i <= row; i++) {
            // The row+1 lines are spaced cellHeight+1 apart, matching the row stride in buildKeys,
            // so each line falls in the 1 px gap between rows.
            g.drawLine(left, top, left + displayRect.getWidth(), top);
            top += cellHeight + 1;
        }

        // 竖直列分割线
        int x = displayRect.getLeft();
        int y = displayRect.getTop();
        int deltaX = displayRect.getWidth() / col;
        for (int i = 0; i <= col; i++) {
            // The integer column width leaves a remainder, so the last line is moved to the rect's
            // right edge instead of the next multiple of deltaX.
            if (i == col) {
                x = displayRect.getRight();
            }

            g.drawLine(x, y, x, y + displayRect.getHeight());
            x += deltaX;
        }

        // 绘制其中的字符
        for (int i = 0; i < row; i++) {
            for (int j = 0; j < col; j++) {
                KeyButton key = keys[i][j];
                // Each key is given upperCase, so letters are drawn in the current case.
                key.paint(g, upperCase);
            }
        }

        // 恢复字体
        g.setFont(oldFont);

        // 绘制软键按钮
        if (softKeys != null) {
            // Drawn after the font is restored, so the soft keys use the caller's font.
            softKeys.paint(g);
        }
    }

    public final void requestRepaint() {
        if (canvas != null) {
            canvas.repaint();
        }
    }

    public final void repaintRegion(int x, int y, int width, int height) {
        if (canvas != null) {
            canvas.repaint(x, y, width, height);
        }
    }

    @Override
    public final boolean onPointerPressed(int x, int y) {
        // 首先把事件传递给软键按钮
        if (softKeys != null && softKeys.findItemAt(x, y)) {
            // A press on a soft button is consumed even when the bar reports no change; only the
            // bar's focus region is repainted.
            if (softKeys.onPointerPressed(x, y)) {
                // 更新焦点操作
                Region region = softKeys.focusRegion;
                repaintRegion(region.getX(), region.getY(), region.getWidth(),
                        region.getHeight());
            }

            // 终止剩下处理
            return true;
        }

        if (displayRect.contains(x, y)) {
            // 当前区域
            int index = cellIndexAt(x, y);

            // 达到最大长度时，只允许退格和大小写切换
            if (text.length() == maxLength) {
                // At max length, the numeric grids let only index 15 (backspace) through, and the
                // letter grids only index 20 (backspace) and 27 (case toggle). MODE_KEY has no
                // such filter.
                if (mode == MODE_NUM || mode == MODE_FLOAT) {
                    if (index != 15) {
                        return true;
                    }
                } else if (mode == MODE_CAPITAL || mode == MODE_LOWERCASE) {
                    if (index != 20 && index != 27) {
                        return true;
                    }
                }
            }

            if (index >= 0) {
                // Converts the row-major index back to row and column: in a 4-column grid, index 9
                // gives row 2, column 1, which is "7" in symbols.
                selRow = index / keys[0].length;
                selCol = index % keys[0].length;
                KeyButton key = keys[selRow][selCol];
                // The press only highlights the key; its effect is applied on release.
                key.setSelected(true);

                // 刷新
                requestRepaint();
            }

            // 键盘区域内的点击都由键盘处理
            return true;
        }

        // 点击落在内置输入框上时交给输入框处理
        if (currentForm != null && currentForm == inputField) {
            // Coordinates are made relative to the field's top-left corner before the field
            // handles them.
            if (currentForm.getBounds().contains(x, y)) {
                x -= inputField.getBounds().getLeft();
                y -= inputField.getBounds().getTop();
                if (currentForm.onPointerPressed(x, y)) {
                    // 重绘输入框区域
                    unnamed.Rect region = currentForm.getBounds();
                    repaintRegion(region.getLeft(), region
                            .getTop(), region.getWidth(), region.getHeight());
                }

                return true;
            }
        }

        // 如果为非激活状态，不应该处理触屏，这些点击需要穿透出去
        if (active) {
            // When active, every unhandled press is swallowed; after openForm, false is returned
            // so the screen below receives it.
            return true;
        }

        return false;
    }

    public final boolean onPointerReleased(int x, int y) {
        // 首先把事件传递给软键按钮
        if (softKeys != null && softKeys.findItemAt(x, y)) {
            if (softKeys.onPointerReleased(x, y)) {
                // 更新焦点操作
                requestRepaint();
            }

            // 终止剩下处理
            return true;
        }

        if (displayRect.contains(x, y)) {
            // 当前区域
            int index = cellIndexAt(x, y);

            // 达到最大长度时，只允许退格和大小写切换
            if (text.length() == maxLength) {
                if (mode == MODE_NUM || mode == MODE_FLOAT) {
                    if (index != 15) {
                        return true;
                    }
                } else if (mode == MODE_CAPITAL || mode == MODE_LOWERCASE) {
                    if (index != 20 && index != 27) {
                        return true;
                    }
                }
            }

            if (index >= 0) {
                selRow = index / keys[0].length;
                selCol = index % keys[0].length;
                KeyButton key = keys[selRow][selCol];

                // Only letters are affected by case; "-", "*" and "." are unchanged by
                // toUpperCase, so the comparisons below hold in both cases.
                String label = upperCase ? key.getLabel().toUpperCase()
                        : key.getLabel();

                if ("-".equals(label)) {
                    // 退格
                    if (text.length() > 0) {
                        // Backspace removes the last character and is allowed even at max length.
                        text.setLength(text.length() - 1);
                    }
                } else if ("*".equals(label)) {
                    // Case toggling works only while editable, which is also when keyboard
                    // switching is allowed.
                    if (editable) {
                        // 大小写切换
                        upperCase = !upperCase;
                    }
                } else if (".".equals(label)) {
                    // 不可编辑的浮点键盘中，小数点不能在开头，也不能重复
                    boolean valid = true;
                    // The decimal-point rule applies only to the fixed float keyboard; elsewhere
                    // "." is appended like any other key.
                    if (!editable && mode == MODE_FLOAT) {
                        if (text.length() == 0 || text.toString().indexOf(".") > 0) {
                            valid = false;
                        }
                    }

                    if (valid && (text.length() < maxLength)) {
                        text.append(label);

                        // 超出最大长度时截断
                        if (text.length() > maxLength) {
                            text.setLength(maxLength);
                        }
                    }
                } else {
                    // 未达到最大长度时才追加按键文字
                    if (text.length() < maxLength) {
                        // A multi-character key can overshoot: with maxLength 6 and text "12345",
                        // pressing "000" gives "12345000", which is cut back to "123450".
                        text.append(label);

                        // 超出最大长度时截断
                        if (text.length() > maxLength) {
                            text.setLength(maxLength);
                        }
                    }
                }

                // Every applied key clears its highlight and resets selRow and selCol to -1, which
                // the outside-release branch below relies on.
                key.setSelected(false);
                // 恢复索引
                selRow = -1;
                selCol = -1;

                // 重新绘制
                requestRepaint();
            }

            // toggleDebug receives the whole text. When it returns true, the keyboard closes with
            // id 4 like the hide button and the field is not synced.
            if (AppConfig.toggleDebug(text.toString())) {
                // 关闭键盘
                finishWith(4);
                requestRepaint();

                return true;
            }

            // 同步到输入框
            currentForm.setEmptyPending(text.length() == 0);
            // Runs on every release inside the rect, including one on a divider that hit no key.
            // currentForm must already be set by paint or openForm before this point.
            currentForm.setInputText(text.toString());

            // 通知文本改变
            currentForm.dispatchAction(26);

            // 支持强制自动提交
            if ((autoSubmit && text.length() == maxLength)
                    || (currentForm != null && currentForm.getNotifyMode() == 2 && currentForm
                    .getContentWidth() == currentForm.getContentHeight())) {
                // A submit is scheduled when the text reaches maxLength with autoSubmit on, or
                // when the bound field has notify mode 2 and its content width equals its content
                // height. RepaintTask then runs after 1000 ms on a single static timer, which is
                // created on first use and shared by all instances.
                RepaintTask task = new RepaintTask(this);
                if (submitTimer == null) {
                    submitTimer = new Timer();
                }
                // 延时执行任务
                submitTimer.schedule(task, 1000);
            }

            return true;
        }

        // 从键盘内滑到键盘外时，释放之前按下的按键
        if (selRow >= 0 && selCol >= 0) {
            // 当前按下的按键，应该释放
            KeyButton key = keys[selRow][selCol];
            // A release outside the grid after a press inside it cancels that key without applying
            // it.
            key.setSelected(false);

            // 重置索引
            selRow = -1;
            selCol = -1;

            // 重新绘制
            requestRepaint();
            return true;
        }

        // 点击落在内置输入框上时交给输入框处理
        if (currentForm != null && currentForm == inputField) {
            if (currentForm.getBounds().contains(x, y)) {
                x -= inputField.getBounds().getLeft();
                y -= inputField.getBounds().getTop();
                currentForm.onPointerReleased(x, y);
                return true;
            }
        }

        // 如果为非激活状态，不应该处理触屏，这些点击需要穿透出去
        if (active) {
            return true;
        }

        return false;
    }

    public final boolean onPointerDragged(int x, int y) {
        if (softKeys != null && softKeys.findItemAt(x, y)) {
            // Soft-bar drags are forwarded but do not end handling, so the same point is also
            // checked against the grid.
            if (softKeys.recordGesture(x, y)) {
                Region region = softKeys.focusRegion;
                repaintRegion(region.getX(), region.getY(), region.getWidth(),
                        region.getHeight());
            }
        }

        if (displayRect.contains(x, y)) {
            // The highlight follows the finger only if the press started on a key; a drag that
            // began elsewhere selects nothing.
            if (selRow >= 0 && selCol >= 0) {
                // 当前区域
                int index = cellIndexAt(x, y);
                if (index >= 0) {
                    int r = index / keys[0].length;
                    int c = index % keys[0].length;

                    // 先释放之前的选择，然后选择当前的按钮
                    if (r != selRow || c != selCol) {
                        KeyButton key = keys[selRow][selCol];
                        key.setSelected(false);

                        // 当前按钮激活
                        key = keys[r][c];
                        key.setSelected(true);

                        // 更新选择的行列
                        selRow = r;
                        selCol = c;

                        // 重绘制
                        requestRepaint();
                    }
                }
            }

            return true;
        }

        // Every drag is consumed, even outside the keyboard.
        return true;
    }

    public final boolean onCommand(Component target, int id) {
        // 底部软键
        if (target instanceof Button) {
            switch (id) {
                case 1: {
                    if (editable) {
                        // mode is assigned directly instead of through setMode, so savedMode keeps
                        // the numeric keyboard to return to. From MODE_NUM, one press gives
                        // MODE_LOWERCASE and the next returns to MODE_NUM.
                        switch (mode) {
                            case MODE_FLOAT:
                            case MODE_NUM:
                                // 进入字母
                                mode = MODE_LOWERCASE;
                                break;

                            case MODE_CAPITAL:
                            case MODE_LOWERCASE:
                                // 回到保存的数字键盘，不能是字母键盘
                                if (savedMode == MODE_CAPITAL
                                        || savedMode == MODE_LOWERCASE) {
                                    savedMode = MODE_FLOAT;
                                }

                                mode = savedMode;
                                break;

                            // MODE_KEY has no switch target; the command is consumed with no
                            // change.
                            default:
                                return true;
                        }

                        // 强制重新加载键盘
                        keys = null;

                        // 刷新左键的图标信息
                        refreshLabels();
                    }
                }
                break;

                case 2:
                case 3:
                    // Ids 2 and 3 are accepted but do nothing.
                    break;

                case 4:
                    // 隐藏键盘
                    finishWith(4);

                    // 如果当前不处于激活状态，则尝试恢复当前的操作
                    if (!active && HexinMidlet.hasGrailInfo) {
                        // This check runs after finishWith, so the handler and the back navigation
                        // have already happened.
                        HexinMidlet.GetUI().grailPending = true;
                    }
                    break;

                case 5:
                    // 确认输入
                    finishWith(5);
                    break;

                default:
                    return false;
            }

            return true;
        } else if (target instanceof T9TextField) {
            switch (id) {
                case 25:
                    // Id 25 from a T9TextField empties the buffer; if the buffer is already empty
                    // the command is still consumed, without a repaint.
                    if (text.length() > 0) {
                        text.setLength(0);

                        currentForm.setEmptyPending(true);
                        requestRepaint();
                    }
                    return true;

                default:
                    return false;
            }
        }

        return false;
    }

    /**
     * 以指定事件结束输入，并返回之前的界面
     *
     * @param id 事件ID
     */
    private void finishWith(int id) {
        // The handler set through setActionHandler, which openForm supplies, is notified with the
        // id before the UI navigates back.
        dispatchAction(id);

        // 应该切换到之前的那个Screen
        HexinMidlet.GetUI().goBack();
    }

    @Override
    public final boolean onKeyPressed(int code) {
        // Hardware keys are all consumed and ignored while the keyboard is shown.
        return true;
    }

    @Override
    public final boolean onKeyReleased(int code) {
        return true;
    }

    /**
     * 获取当前的坐标对应的按键索引，如果在区域外直接返回-1
     *
     * @param x
     * @param y
     * @return 按键索引
     */
    private int cellIndexAt(int x, int y) {
        // Scans row-major and returns row*columns+column for the first key containing the point.
        // Points on the 1 px gaps and divider lines give -1, so callers check for a negative
        // index.
        int size = keys.length;
        for (int i = 0; i < size; i++) {
            KeyButton[] cols = keys[i];
            for (int j = 0; j < cols.length; j++) {
                KeyButton key = cols[j];
                if (key.contains(x, y)) {
                    return i * cols.length + j;
                }
            }
        }

        return -1;
    }

    /**
     * 触发ID为4的软键(隐藏)
     */
    public final void fireActionSoftKey() {
        // Searches from the front for the hide button and runs it as if it were tapped; with no
        // bar or no id-4 button nothing happens.
        int count = softKeys != null ? softKeys.getItemCount() : 0;
        for (int i = 0; i < count; i++) {
            Button item = softKeys.getItem(i);
            if (item == null) {
                continue;
            }

            if (item.getActionId() == 4) {
                onCommand(item, 4);
                return;
            }
        }
    }

    /**
     * 绑定外部输入框和监听器，并根据输入框类型选择键盘
     *
     * @param form
     * @param handler
     */
    public final void openForm(T9TextField form, ActionHandler handler) {
        // A null form is ignored and the current binding stays.
        if (form == null) {
            return;
        }

        // 重置状态,去掉背景
        active = false;
        // Leaves the standalone state: the internal field and backdrop are no longer drawn, and
        // unhandled touches fall through to the screen below.
        showBackdrop = false;

        // 绑定监听器
        setActionHandler(handler);

        // 更新最大长度，交由表单处理
        maxLength = form.getContentHeight();

        // 同步输入框当前文本
        setText(form.getLabel());

        // 绑定文本输入框
        currentForm = form;

        // 当前模式
        int mode = this.mode;
        // The local mode starts from the current keyboard, with MODE_KEY mapped to MODE_FLOAT.
        if (mode == MODE_KEY) {
            mode = MODE_FLOAT;
        }

        // Branches are checked in order, and the first match sets the keyboard and whether it can
        // be switched. Auto-commit forms keep letters if they are already shown, but replace the
        // numeric grid with the float grid in both mode and savedMode, and they mark input secure.
        if (form.isAutoCommit()) {
            if (mode == MODE_NUM) {
                mode = MODE_FLOAT;
            }

            setMode(mode);

            if (savedMode == MODE_NUM) {
                savedMode = MODE_FLOAT;
            }

            // 密码输入，允许切换键盘
            secure = true;
            setEditable(true);
        } else if (form.isDecimalAllowed()) {
            // 只使用浮点键盘，不允许切换
            setMode(MODE_FLOAT);

            // Decimal forms get only the float grid. setEditable(false) removes the switch button
            // and also applies the stricter decimal-point rule on release.
            setEditable(false);
        } else if (form.getInputMode() == 1
                && !form.isAutoCase()) {
            // 最大长度为6时使用数字键盘，否则使用浮点键盘
            if (form.getContentHeight() == 6) {
                // The content height is also the maxLength set above; a value of exactly 6 selects
                // the numeric grid.
                setMode(MODE_NUM);
            } else {
                setMode(MODE_FLOAT);
            }

            // 不允许切换键盘
            setEditable(false);
        } else {
            // Other forms allow switching. With content height 6 the numeric grid is chosen, but
            // only when savedMode is not already MODE_NUM; otherwise the current keyboard, letters
            // included, stays as it is.
            if (form.getContentHeight() == 6) {
                // 之前保存的模式如果不是数字键盘，改变为数字键盘
                if (savedMode != MODE_NUM) {
                    this.mode = MODE_NUM;
                    savedMode = MODE_NUM;
                    keys = null;
                    refreshLabels();
                }
            } else {
                // 恢复非字母的使用模式
                setMode(mode);

                // 确保保存的不是数字键盘模式
                if (savedMode == MODE_NUM) {
                    // This stops the switch button from returning these forms to the numeric grid.
                    savedMode = MODE_FLOAT;
                }
            }

            // 允许切换键盘
            setEditable(true);
        }

        // Set on every successful bind, whichever branch ran.
        HexinMidlet.GetUI().keyboardOpened = true;
    }

    @Override
    protected final void paintContent(Graphics g, ThemeStyle ts, int deltaX,
                                      int deltaY, boolean bg) {
        // 键盘在 paint 中自行绘制
    }

    @Override
    protected final int[] computePrefContentSize(ThemeStyle ts, int deltaX,
                                                 int deltaY) {
        // 使用构造时确定的键盘区域大小
        int width = Math.max(deltaX, displayRect.getWidth());
        // Never reports less than the requested size: a request of 200 by 300 against a 240 by 125
        // keyboard gives 240 by 300.
        int height = Math.max(deltaY, displayRect.getHeight());

        return new int[] { width, height };
    }

    /**
     * 以确认事件结束输入，code 参数未使用
     *
     * @param keyboard
     * @param code
     */
    static void exitWith(CalcScreen keyboard, int code) {
        // Static so that same-package code can close the keyboard through the private finishWith;
        // the close always uses the confirm id 5.
        keyboard.finishWith(5);
    }

    /**
     * 返回键盘所在的canvas
     *
     * @param keyboard
     * @return canvas
     */
    static Canvas getCanvas(CalcScreen keyboard) {
        // Gives same-package code the canvas for repaints. The canvas may be null, which is why
        // requestRepaint checks it.
        return keyboard.canvas;
    }
}
