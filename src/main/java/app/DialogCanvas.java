package app;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

import unnamed.Button;
import unnamed.Rect;

/**
 * A dialog canvas that displays a message with OK / Cancel
 * buttons.
 *
 * The canvas renders a {@link ControlledList} in the upper
 * area, a left soft key ("确定" / OK) in the lower-left, and
 * a right soft key ("取消" / Cancel) in the lower-right.  Keyboard
 * and pointer events are forwarded to the appropriate button,
 * and button presses fire onLeftKey/onRightKey.
 */
public class DialogCanvas extends Canvas implements CommandListener {

    /** List area showing the title and message. */
    private ControlledList content;

    /** Button labels: [0] = OK, [1] = Cancel. */
    private String[] buttonLabels = { "\u786e\u5b9a", "\u53d6\u6d88" }; // OK, Cancel

    /** Left soft key (OK / Confirm). */
    private Button leftButton;

    /** Right soft key (Cancel / Dismiss). */
    private Button rightButton;

    /**
     * Construct a dialog.
     *
     * @param title    title text of the list area
     * @param message  body text of the list area
     */
    public DialogCanvas(String title, String message) {
        String okLabel = buttonLabels[0];
        String cancelLabel = buttonLabels[1];

        setFullScreenMode(true);

        content = new ControlledList(0, 0, AppConfig.getContentHeight(false), getWidth());
        content.setCaption(title);
        content.setText(message);
        content.setCanvas(this);

        buttonLabels[0] = okLabel;
        buttonLabels[1] = cancelLabel;

        getLeftKey().setCaption(buttonLabels[0]);
        getRightKey().setCaption(buttonLabels[1]);
    }

    // ----------------------------------------------------------------
    // Soft-key accessors (lazily constructed)
    // ----------------------------------------------------------------

    /** Returns the right soft key (Cancel button at bottom). */
    private Button getRightKey() {
        if (rightButton == null) {
            int top = getHeight() - (AppConfig.topBarHeight + 1);
            int innerWidth = getWidth() - 2;
            int barHeight = AppConfig.topBarHeight + 1;
            int half = innerWidth / 2;
            rightButton = new RightSoftKey(this,
                    new Rect(half + 1, top, half, barHeight), 0);
        }
        return rightButton;
    }

    /** Returns the left soft key (OK button at bottom). */
    private Button getLeftKey() {
        if (leftButton == null) {
            int top = getHeight() - (AppConfig.topBarHeight + 1);
            int innerWidth = getWidth() - 2;
            int barHeight = AppConfig.topBarHeight + 1;
            int half = innerWidth / 2;
            leftButton = new EmptyTask(this,
                    new Rect(1, top, half, barHeight), 0);
        }
        return leftButton;
    }

    // ----------------------------------------------------------------
    // Callbacks -- overridden by subclasses
    // ----------------------------------------------------------------

    /** Left soft key pressed (OK). */
    public void onLeftKey() {}

    /** Right soft key pressed (Cancel). */
    public void onRightKey() {}

    // ----------------------------------------------------------------
    // Command handling
    // ----------------------------------------------------------------

    public void commandAction(Command cmd, Displayable displayable) {
        int cmdType = cmd.getCommandType();
        switch (cmdType) {
            case Command.OK:
                onLeftKey();
                break;
            case 3:  // CANCEL
                onRightKey();
                break;
        }
    }

    // ----------------------------------------------------------------
    // Drawing
    // ----------------------------------------------------------------

    public void paint(Graphics g) {
        if (content != null) content.paint(g);
        g.setFont(AppConfig.getBigFont());
        getLeftKey().paint(g);
        getRightKey().paint(g);
    }

    // ----------------------------------------------------------------
    // Key input
    // ----------------------------------------------------------------

    public void keyPressed(int keyCode) {
        HexinMidlet.GetUI().handleKey(keyCode, true);

        if (keyCode == AppConfig.keyOk || keyCode == AppConfig.keySoftLeft) {
            getLeftKey().onKeyPressed(keyCode);
        } else if (keyCode == AppConfig.keyCancel || keyCode == AppConfig.keySoftRight) {
            getRightKey().onKeyPressed(keyCode);
        } else {
            content.onKeyPressed(keyCode);
        }
        repaint();
    }

    public void keyReleased(int keyCode) {
        HexinMidlet.GetUI().handleKey(keyCode, false);

        if (keyCode == AppConfig.keyOk || keyCode == AppConfig.keySoftLeft) {
            getLeftKey().onKeyReleased(keyCode);
            onLeftKey();
        } else if (keyCode == AppConfig.keyCancel || keyCode == AppConfig.keySoftRight) {
            getRightKey().onKeyReleased(keyCode);
            onRightKey();
        } else {
            content.onKeyReleased(keyCode);
        }
    }

    // ----------------------------------------------------------------
    // Pointer input
    // ----------------------------------------------------------------

    public void pointerPressed(int x, int y) {
        if (getLeftKey().contains(x, y)) {
            leftButton.onPointerPressed(x, y);
            repaint();
            return;
        }
        if (getRightKey().contains(x, y)) {
            rightButton.onPointerPressed(x, y);
            repaint();
            return;
        }
        if (content.contains(x, y)) {
            content.onPointerPressed(x, y);
            repaint();
            return;
        }
    }

    public void pointerReleased(int x, int y) {
        if (getLeftKey().contains(x, y)) {
            leftButton.onPointerReleased(x, y);
            repaint();
            onLeftKey();
            return;
        }
        if (getRightKey().contains(x, y)) {
            rightButton.onPointerReleased(x, y);
            repaint();
            onRightKey();
            return;
        }
        if (content.contains(x, y)) {
            content.onPointerReleased(x, y);
            repaint();
            return;
        }
    }

    public void pointerDragged(int x, int y) {
        if (content.contains(x, y)) {
            content.recordGesture(x, y);
            repaint();
        }
    }
}
