/*
 * Multi-tap text field: digit keys select a row of a key map chosen by the input mode, and
 * repeated presses of the same key cycle the character at the cursor through that row. After each
 * typed character a one-second CommitTask is rescheduled, and advanceCursor moves the cursor past
 * the cycled character so the next tap appends. ASCII letter and digit codes can also be typed
 * directly, and mode 4 hands editing to a shared input box. A clear button area plus delete, OK
 * and mode keys cover the rest of editing, with changes reported through dispatchAction according
 * to flags in index.
 */
package unnamed;

import app.HexinMidlet;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;

/**
 * T9 text entry field with multiple input modes (digit, lowercase, uppercase).
 * Supports tap-through key cycling and auto-commit.
 */
public class T9TextField extends Component {
    /**
     * Rows are indexed by keyCode - 48, so the ASCII digit '2' (50) picks row 2, {'a','b','c'}; a
     * row of length one appends on every press instead of cycling.
     */
    private static char[][] lowerKeyMap = {
        {'0'}, {'1'},
        {'a', 'b', 'c'}, {'d', 'e', 'f'}, {'g', 'h', 'i'},
        {'j', 'k', 'l'}, {'m', 'n', 'o'}, {'p', 'q', 'r', 's'},
        {'t', 'u', 'v'}, {'w', 'x', 'y', 'z'}
    };

    private static char[][] upperKeyMap = {
        {'0'}, {'1'},
        {'A', 'B', 'C'}, {'D', 'E', 'F'}, {'G', 'H', 'I'},
        {'J', 'K', 'L'}, {'M', 'N', 'O'}, {'P', 'Q', 'R', 'S'},
        {'T', 'U', 'V'}, {'W', 'X', 'Y', 'Z'}
    };

    private static char[][] digitKeyMap = {
        {'0'}, {'1'}, {'2'}, {'3'}, {'4'},
        {'5'}, {'6'}, {'7'}, {'8'}, {'9'}
    };

    private Timer timer;
    private TimerTask timerTask;
    private int inputMode = 2; // 1=digit, 2=lowercase, 3=uppercase, 4=input box
    private boolean autoCommit;
    protected String title;
    protected StringBuffer text;
    protected String subtitle;
    /**
     * Index of the character being cycled. When it equals the text length the next tap appends;
     * otherwise the tap overwrites the character at this index.
     */
    private int cursor;
    /**
     * Position in the current key row for the next tap; it is advanced after use and wrapped to 0
     * when it reaches the row length.
     */
    private int tapIndex = 0;
    private char[][] keyMap;
    /**
     * Key code of the previous multi-tap press, or -1 after a clear, delete, OK or mode change so
     * that the next press starts a new character.
     */
    private int lastKey = -1;
    private int maxLength;
    protected boolean changed;
    protected boolean pending;
    protected boolean handled = false;
    private boolean autoCase = true;
    private boolean decimalAllowed = false;
    private boolean emptyPending = false;
    private String hint;
    /**
     * Set by the OK or left soft key; the next typed character, or a delete, first clears the
     * whole text.
     */
    private boolean replaceOnType = false;
    private Rect hitArea;  // hit area of the clear button
    private boolean touchHandled = false;
    private int pressCount = 0;  // paint frames drawn while focused
    private InputBoxDialog inputBox;

    public T9TextField() {
        this.index = -1;
        this.keyMap = lowerKeyMap;
        // Mode 0 keeps the lowercase map set above, so digit keys cycle letters, but the mode key
        // leaves mode 0 unchanged until setInputMode picks 1, 2 or 3.
        this.inputMode = 0;
        this.text = new StringBuffer();
        this.subtitle = null;
        this.title = null;
        this.cursor = 0;
        this.autoCommit = false;
        // Both typing branches refuse a new character once the text holds this many.
        this.maxLength = 6;
        this.timer = null;
        this.timerTask = null;
        this.changed = false;
        this.pending = false;
    }

    public final void clearText() {
        // Resets text and cursor without a change notification, although cancelCommit still
        // dispatches action 27.
        this.text.setLength(0);
        this.cursor = 0;
        this.changed = false;
        this.pending = false;
        this.cancelCommit();
    }

    public void setInputText(String value) {
        // Replaces the text without touching cursor, tap state or flags, and without notifying.
        this.text.setLength(0);
        if (value != null) {
            this.text.append(value);
        }
    }

    public final void setTextAndNotify(String str) {
        if (str != null) {
            // A non-null string replaces the buffer and dispatches action 2; null empties it with
            // no dispatch.
            this.text = new StringBuffer(str);
            this.dispatchAction(2);
        } else {
            this.text = new StringBuffer();
        }
    }

    public final void setInputMode(int mode) {
        this.inputMode = mode;
        // Modes other than 1 to 3, such as 4, keep whichever key map was active before.
        switch (mode) {
            case 1:
                this.keyMap = digitKeyMap;
                break;
            case 2:
                this.keyMap = lowerKeyMap;
                break;
            case 3:
                this.keyMap = upperKeyMap;
                break;
            default:
                break;
        }
    }

    public final int getInputMode() {
        return this.inputMode;
    }

    // Parses "title\ntext\nsubtitle"; a part equal to "null" is skipped
    public void setText(String str) {
        // Example: "Name", "null" and "kg" separated by newlines set the title to "Name", empty
        // the text and set the subtitle to "kg". A "null" title or subtitle keeps its previous
        // value rather than clearing it, and a missing text part leaves the text alone.
        if (str != null && str.length() > 0) {
            String nullText = "null";
            String[] parts = app.TextUtil.splitString(str, "\n");
            if (parts != null) {
                if (0 < parts.length && !nullText.equals(parts[0])) {
                    this.title = parts[0];
                }
                if (1 < parts.length) {
                    this.setInputText(nullText.equals(parts[1]) ? "" : parts[1]);
                }
                if (2 < parts.length && !nullText.equals(parts[2])) {
                    this.subtitle = parts[2];
                }
            }
        }
    }

    public String getLabel() {
        return this.text.length() > 0 ? this.text.toString() : "";
    }

    public final void setMaxLength(int len) {
        this.maxLength = len;
    }

    public final void setAutoCommit(boolean commit) {
        this.autoCommit = commit;
    }

    public final boolean isAutoCommit() {
        return this.autoCommit;
    }

    public final int getContentWidth() {
        // Counts characters, not pixels.
        return this.text.length();
    }

    public final int getContentHeight() {
        // The low 8 bits of index; in notify mode 2, action 1 fires when the text length reaches
        // this value.
        return this.index & 255;
    }

    public final boolean isAutoCase() {
        return this.autoCase;
    }

    public final void setAutoCase(boolean enabled) {
        this.autoCase = enabled;
    }

    public final boolean isDecimalAllowed() {
        return this.decimalAllowed;
    }

    public final void allowDecimal(boolean allow) {
        this.decimalAllowed = allow;
    }

    public final void setHint(String hintText) {
        this.hint = hintText;
    }

    public final boolean isEmptyPending() {
        return this.emptyPending;
    }

    public final void setEmptyPending(boolean empty) {
        this.emptyPending = empty;
    }

    public final boolean onPointerDragged(int x, int y) {
        // Dragging drops the pressed look of the clear button.
        this.touchHandled = false;
        return super.onPointerDragged(x, y);
    }

    public boolean onPointerPressed(int x, int y) {
        // A press on the clear button is only marked for drawing and consumed; the clearing itself
        // happens on release.
        if (this.hitArea != null && this.hitArea.contains(x, y)) {
            this.touchHandled = true;
            return true;
        }
        this.handled = true;
        return super.onPointerPressed(x, y);
    }

    // clear button, or the input box in mode 4
    public boolean onPointerReleased(int x, int y) {
        if (this.hitArea != null && this.hitArea.contains(x, y)) {
            this.cancelCommit();
            // Clearing needs non-empty text and more than one focused paint frame since the field
            // was last drawn unfocused, so the first frame that shows it focused is not enough.
            // Action 25 reports the clear.
            if (this.text.length() > 0 && this.pressCount > 1) {
                this.text.setLength(0);
                this.cursor = 0;
                this.tapIndex = 0;
                this.lastKey = -1;
                this.dispatchAction(25);
            }
            this.touchHandled = false;
            return true;
        }
        this.handled = false;
        // In mode 4 a release opens the shared input box, preloaded with title, text and maximum
        // length and targeted at this field. It then marks the UI inactive and returns false.
        if (this.inputMode == 4) {
            try {
                this.inputBox = HexinMidlet.GetMidlet().getInputBox();
                this.inputBox.setTitle(this.title);
                this.inputBox.setString(this.text.toString());
                this.inputBox.setMaxSize(this.maxLength);
                this.inputBox.setConstraints(0);
                this.inputBox.setTarget(this);
                this.inputBox.show();
                HexinMidlet.GetUI().active = false;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return false;
        }
        return super.onPointerReleased(x, y);
    }

    public boolean onKeyPressed(int keyCode) {
        return super.onKeyPressed(keyCode);
    }

    public boolean onKeyReleased(int keyCode) {
        boolean consumed = false;
        // Nothing is consumed when the field is not selectable; any consumed key ends with a
        // repaint.
        if (this.isSelectable()) {
            // input box mode
            if (this.inputMode == 4 &&
                ((keyCode >= 65 && keyCode <= 90) || (keyCode >= 97 && keyCode <= 122) || (keyCode >= 48 && keyCode <= 57))) {
                this.inputBox = app.HexinMidlet.GetMidlet().getInputBox();
                this.inputBox.setTitle(this.title);
                this.inputBox.setString(this.text.toString());
                this.inputBox.setMaxSize(this.maxLength);
                this.inputBox.setConstraints(0);
                this.inputBox.setTarget(this);
                this.inputBox.show();
                return false;
            }
            // a letter key enables direct character input
            if ((keyCode >= 65 && keyCode <= 90) || (keyCode >= 97 && keyCode <= 122)) {
                // This flag is static on AppConfig, so after one letter key arrives, digit keys in
                // every instance take the direct branch below rather than multi-tap.
                app.AppConfig.keyMapEnabled = true;
            }
            // Alpha input branch
            if (app.AppConfig.keyMapEnabled &&
                ((keyCode >= 65 && keyCode <= 90) || (keyCode >= 97 && keyCode <= 122) || (keyCode >= 48 && keyCode <= 57))) {
                if (this.replaceOnType) {
                    this.text.setLength(0);
                    this.cursor = 0;
                    this.replaceOnType = false;
                }
                // With autoCase off, letters are refused in digit mode and digits are refused in
                // letter modes. A full text refuses any character.
                if (!this.autoCase && this.inputMode == 1 && ((keyCode >= 65 && keyCode <= 90) || (keyCode >= 97 && keyCode <= 122))) {
                    consumed = false;
                } else if (!this.autoCase && (this.inputMode == 2 || this.inputMode == 3) && keyCode >= 48 && keyCode <= 57) {
                    consumed = false;
                } else if (this.text.length() + 1 > this.maxLength) {
                    consumed = false;
                } else {
                    // Any cycled character is committed by moving the cursor to the end, so direct
                    // input always appends the key code as a character.
                    if (this.text.length() != 0) {
                        this.cancelCommit();
                        if (this.cursor < this.text.length()) {
                            this.cursor = this.text.length();
                        }
                    }
                    if (this.autoCommit) {
                        this.pending = true;
                        this.changed = true;
                    }
                    String before = this.text.toString();
                    if (this.cursor >= this.text.length()) {
                        this.text.append((char) keyCode);
                    } else {
                        this.text.setCharAt(this.cursor, (char) keyCode);
                    }
                    this.scheduleCommit();
                    String after = this.text.toString();
                    // If AppConfig recognises the new text, the text is cleared and action 10 is
                    // dispatched, with action 4 as the fallback when 10 is not handled.
                    if (app.AppConfig.toggleDebug(after)) {
                        this.clearText();
                        return this.dispatchAction(10) || this.dispatchAction(4);
                    }
                    boolean differs = !after.equals(before);
                    // Notify mode 1 dispatches action 2 on every change. Mode 2 dispatches action
                    // 1 only when the length reaches the low byte of index, for example on the
                    // sixth character when that byte holds 6.
                    if (differs) {
                        switch (this.getNotifyMode()) {
                            case 1:
                                this.dispatchAction(2);
                                break;
                            case 2: {
                                if (this.text.length() == this.getContentHeight()) {
                                    this.dispatchAction(1);
                                }
                                break;
                            }
                        }
                    }
                    consumed = true;
                }
            } else if (keyCode >= 48 && keyCode <= 57) {
                // Numeric key branch
                if (this.replaceOnType) {
                    this.text.setLength(0);
                    this.cursor = 0;
                    this.replaceOnType = false;
                }
                // When the text is full, only a repeat of the same multi-letter key while the
                // cursor is still on a character is accepted, and it cycles that character.
                // Example: maxLength 6 and text "abcdea" with the cursor on the last character;
                // pressing 2 again turns it into 'b', while pressing 3 is refused.
                if (this.text.length() + 1 > this.maxLength) {
                    if (this.lastKey != keyCode || this.cursor > this.text.length() - 1 || this.keyMap[keyCode - 48].length == 1) {
                        consumed = false;
                    } else if (this.lastKey == keyCode && this.keyMap[keyCode - 48].length > 1) {
                        if (this.tapIndex >= this.keyMap[keyCode - 48].length) {
                            this.tapIndex = 0;
                        }
                        consumed = true;
                    }
                } else {
                    // A one-character row commits any cycled character by jumping the cursor to
                    // the end, so each press appends.
                    if (this.keyMap[keyCode - 48].length == 1) {
                        this.cancelCommit();
                        this.cursor = this.text.length();
                        this.tapIndex = 0;
                        this.lastKey = keyCode;
                    } else {
                        if (this.tapIndex >= this.keyMap[keyCode - 48].length) {
                            this.tapIndex = 0;
                        }
                        if (this.text.length() != 0) {
                            this.cancelCommit();
                            // Pressing the same key again keeps the cursor on the cycled
                            // character, which is overwritten. Example, lowercase: 2 gives "a"
                            // with cursor 0, 2 again gives "b", a third press gives "c" and a
                            // fourth wraps to "a".
                            if (this.lastKey == keyCode) {
                                this.lastKey = keyCode;
                                if (this.tapIndex >= this.keyMap[keyCode - 48].length) {
                                    this.tapIndex = 0;
                                }
                            } else {
                                // A different key commits the cycled character by moving the
                                // cursor to the end and starts its own row from the first letter,
                                // so 2 then 3 gives "ad".
                                if (this.cursor < this.text.length()) {
                                    this.cursor = this.text.length();
                                }
                                this.tapIndex = 0;
                                this.lastKey = keyCode;
                            }
                        } else {
                            this.lastKey = keyCode;
                        }
                    }
                    consumed = true;
                }
                if (consumed) {
                    if (this.autoCommit) {
                        this.pending = true;
                        this.changed = true;
                    }
                    String before = this.text.toString();
                    // tapIndex is read and then advanced, so the next press of the same key picks
                    // the following letter.
                    if (this.cursor >= this.text.length()) {
                        this.text.append(this.keyMap[keyCode - 48][this.tapIndex++]);
                    } else if (this.decimalAllowed && this.inputMode == 1 && keyCode == 48) {
                        this.text.setCharAt(this.cursor, this.keyMap[keyCode - 48][0]);
                    } else {
                        this.text.setCharAt(this.cursor, this.keyMap[keyCode - 48][this.tapIndex++]);
                    }
                    this.scheduleCommit();
                    String after = this.text.toString();
                    // Same handling of recognised text as the direct branch: the text is emptied,
                    // and action 10 is dispatched, or 4 if 10 is not handled.
                    if (app.AppConfig.toggleDebug(after)) {
                        this.text.delete(0, this.text.length());
                        this.cancelCommit();
                        boolean ok = this.dispatchAction(10);
                        if (!ok) {
                            ok = this.dispatchAction(4);
                        }
                        return ok;
                    }
                    boolean differs = !after.equals(before);
                    if (differs) {
                        switch (this.getNotifyMode()) {
                            case 1:
                                this.dispatchAction(2);
                                break;
                            case 2: {
                                if (this.text.length() == this.getContentHeight()) {
                                    this.dispatchAction(1);
                                }
                                break;
                            }
                        }
                    }
                    consumed = true;
                }
            } else if (this.decimalAllowed && this.inputMode == 1 &&
                       (keyCode == app.AppConfig.keyStar || app.AppConfig.mapDecimalKey(keyCode) == app.AppConfig.keyDecimal)) {
                // Decimal point
                if (this.replaceOnType) {
                    this.text.setLength(0);
                    this.cursor = 0;
                    this.replaceOnType = false;
                }
                // A point is added only when the text is non-empty, below the maximum length and
                // has no point yet. "12" becomes "12.", while an empty text or "12.5" refuses it.
                if (this.text.length() < this.maxLength && this.text.length() > 0 && this.text.toString().indexOf(".") == -1) {
                    consumed = true;
                    this.text.append('.');
                } else {
                    consumed = false;
                }
            } else if (keyCode == app.AppConfig.keyEditClear || keyCode == app.AppConfig.keyLeft || keyCode == app.AppConfig.keySoftRight) {
                // delete
                this.cancelCommit();
                // Non-empty text loses its last character, or all of it after OK. The cursor steps
                // back but not below 0, and in mode 4 an emptied text sets emptyPending. An empty
                // text passes the key on as action 10, or 4 if 10 is not handled.
                if (this.text.length() > 0) {
                    if (this.replaceOnType) {
                        this.text.setLength(0);
                        this.cursor = 0;
                        this.replaceOnType = false;
                        if (this.inputMode == 4) {
                            this.emptyPending = true;
                        }
                    } else {
                        this.text.setLength(this.text.length() - 1);
                        if (this.cursor > 0) {
                            this.cursor--;
                        } else {
                            this.cursor = 0;
                        }
                        if (this.inputMode == 4 && this.text.length() == 0) {
                            this.emptyPending = true;
                        }
                    }
                    // Tap state is reset so the next digit key starts a fresh character, and
                    // action 2 reports the change.
                    this.tapIndex = 0;
                    this.lastKey = -1;
                    this.dispatchAction(2);
                    consumed = true;
                } else {
                    consumed = this.dispatchAction(10);
                    if (!consumed) {
                        consumed = this.dispatchAction(4);
                    }
                }
            } else if (keyCode == app.AppConfig.keyOk || keyCode == app.AppConfig.keySoftLeft) {
                // the next typed character replaces the whole text
                this.cancelCommit();
                // The cycled character is committed and the whole text is flagged for replacement;
                // action 24 reports this.
                this.replaceOnType = true;
                this.tapIndex = 0;
                this.lastKey = -1;
                this.dispatchAction(24);
                consumed = true;
            } else if (app.AppConfig.mapWellKey(keyCode) == app.AppConfig.keyWell) {
                // Well key — mode toggle
                toggle: {
                    // With autoCase on, modes cycle 1, 2, 3 and back to 1, and setInputMode swaps
                    // the key map. Modes 0 and 4 stay as they are, and the labelled break skips
                    // the state reset for them, yet the key is still consumed.
                    if (this.autoCase) {
                        switch (this.inputMode) {
                            case 1: this.inputMode = 2; break;
                            case 2: this.inputMode = 3; break;
                            case 3: this.inputMode = 1; break;
                            default: break toggle;
                        }
                        this.setInputMode(this.inputMode);
                        this.changed = false;
                        this.pending = false;
                        this.lastKey = -1;
                    }
                }
                consumed = true;
            } else if (keyCode == app.AppConfig.keyRight && this.replaceOnType) {
                // Right only cancels a pending replace and keeps the text; in every other case it
                // is not consumed.
                this.replaceOnType = false;
                consumed = true;
            }
        }
        if (consumed) {
            this.repaint();
        }
        return consumed;
    }

    protected void paintContent(Graphics graphics, app.ThemeStyle style, int width, int height, boolean focused) {
        // The clear button rectangle is computed once, on the first paint, from the width and
        // subtitle width at that time, so later changes to either do not move it. Example: width
        // 200, subtitle width 30 and button width 20 give x = 148.
        if (this.hitArea == null) {
            int subWidth = this.subtitle == null ? 0 : app.AppConfig.getBigFont().stringWidth(this.subtitle);
            int clearW = app.AppConfig.layout.getClearButtonWidth();
            int clearX = width + 0 - subWidth - clearW - 2;
            this.hitArea = new Rect(clearX, 2, clearW, height - 4);
        }
        // pressCount counts focused frames and drops to 0 whenever the field is painted unfocused;
        // onPointerReleased uses it to decide whether to clear.
        this.dirty = focused;
        if (!focused) {
            this.touchHandled = false;
            this.pressCount = 0;
        } else {
            this.pressCount++;
        }
        // The clear label "x" is passed only outside mode 4.
        app.UiPainter.drawEditField(graphics, 0, 0, width, height,
            this.title, this.subtitle, this.text, this.index,
            this.getAlignment(), this.dirty, this.pending,
            !this.changed, this.handled, this.emptyPending,
            this.hint, this.inputMode == 4 ? null : "x",
            this.replaceOnType, this.touchHandled);
    }

    public final int[] computePrefContentSize(app.ThemeStyle style, int prefWidth, int heightHint) {
        // Height is the larger of the style's edit height and the font height plus 4. For a
        // 16-pixel font and an edit height of 24, that is 24; the width is returned as given.
        int fontHeight = app.ThemeStyle.getFont().getHeight() + 4;
        int max = Math.max(style.getEditHeight(), fontHeight);
        return new int[]{prefWidth, max};
    }

    public boolean containsPoint(int x, int y) {
        // The title width is taken off the left edge and the subtitle width off the right, so taps
        // on the labels miss. With bounds at x 0 and width 200, a title of 40 and a subtitle of
        // 30, the hit rectangle starts at x 40 with width 130.
        Rect rect = new Rect(this.bounds);
        if (this.title != null && this.title.length() > 0) {
            int width = app.AppConfig.getBigFont().stringWidth(this.title);
            rect.setLeft(rect.getLeft() + width);
            rect.setWidth(rect.getWidth() - width);
        }
        if (this.subtitle != null && this.subtitle.length() > 0) {
            int width = app.AppConfig.getBigFont().stringWidth(this.subtitle);
            rect.setWidth(rect.getWidth() - width);
        }
        return rect.contains(x, y);
    }

    public final int getNotifyMode() {
        int mode = 0;
        // The first flag wins when both are set; no flag gives 0, which sends no change
        // notification from typing.
        if (app.BaseScreen.hasFlags(this.index, 67108864)) {
            mode = 1;
        } else if (app.BaseScreen.hasFlags(this.index, 1024)) {
            mode = 2;
        }
        return mode;
    }

    // commits the current character after one second
    private void scheduleCommit() {
        // Only one commit task is pending at a time. The timer is created on first use and reused
        // for later tasks.
        this.cancelCommit();
        this.timerTask = new CommitTask(this);
        if (this.timer == null) {
            this.timer = new Timer();
        }
        this.timer.schedule(this.timerTask, 1000L);
    }

    private void cancelCommit() {
        // Action 27 is dispatched on every call, even when no task was pending.
        if (this.timerTask != null) {
            this.timerTask.cancel();
            this.timerTask = null;
        }
        this.dispatchAction(27);
    }

    // moves the cursor past the current character
    public final void advanceCursor() {
        // After a cycle on the last character the cursor reaches the text length, so the next
        // digit press appends a new character from the start of its row. In autoCommit mode the
        // pending flags clear and the field repaints.
        this.cursor += 1;
        this.tapIndex = 0;
        if (this.autoCommit) {
            this.pending = false;
            this.changed = false;
            this.repaint();
        }
    }
}
