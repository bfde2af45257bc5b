package app;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A single key on the on-screen keyboard.
 *
 * Handles drawing the key rectangle with optional popup preview,
 * hit-testing against touch coordinates, and selection state.
 */
final class KeyButton {

    /** Label displayed on the key. */
    private String label;

    /** Position and size. */
    private int x, y, width, height;

    /** Whether this key is currently selected. */
    private boolean selected;

    /** Width of the "7" glyph in a large bold font plus padding (used for drawing the arrow on the "-" key). */
    private static final int digitWidth;

    static {
        // This is computed once when the class loads, so the arrow size does not follow the font
        // actually in use.
        digitWidth = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE).stringWidth("7") + 6;
    }

    public KeyButton(String label, int x, int y, int width, int height) {
        this.label = label;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        selected = false;
    }

    public final String getLabel() { return label; }

    public final void setSelected(boolean selected) { this.selected = selected; }

    // ----------------------------------------------------------------
    // Drawing
    // ----------------------------------------------------------------

    public final void paint(Graphics g, boolean upper) {
        if (selected) {
            // Both popup dimensions are scaled by the same percentage. For example, a 30x40 key at
            // 150 gives a 45x60 popup, shifted 7 px left and placed 65 px above the key's top.
            int pw = width * AppConfig.layout.getKeyboardBiggerWidth() / 100;
            int ph = height * AppConfig.layout.getKeyboardBiggerWidth() / 100;
            drawButton(g, x - (pw - width) / 2, y - ph - 5, pw, ph, true, upper);
        }
        // The preview is drawn first, then the key itself is drawn at its own position.
        drawButton(g, x, y, width, height, false, upper);
    }

    private final void drawButton(Graphics g, int bx, int by, int w, int h,
                            boolean shadow, boolean upper) {
        Font oldFont = null;

        if (shadow) {
            int startColor = AppConfig.layout.getTickerBgColor();
            int midColor = AppConfig.layout.getTipBgFocusColor();
            int endColor = AppConfig.layout.getHintColor();
            UiPainter.fillGradientBands(g, bx, by, w, h, true, startColor, midColor, endColor);
            // The shadow pass fills both the popup and the key's own rectangle, and each border
            // sits 1 px outside its area.
            UiPainter.fillGradientBands(g, x, y, width, height, true, startColor, midColor, endColor);
            g.setColor(AppConfig.layout.getKeyPreviewBorderColor());
            g.drawRect(bx - 1, by - 1, w + 1, h + 1);
            g.drawRect(x - 1, y - 1, width + 1, height + 1);
        }

        g.setColor(AppConfig.layout.getButtonFtColor());
        String drawStr = upper ? label.toUpperCase() : label;

        // The '*' key shows a case caption in the big font instead of its label. The previous font
        // is restored after drawing.
        if ("*".equals(label)) {
            oldFont = g.getFont();
            g.setFont(AppConfig.getBigFont());
            drawStr = upper ? "\u5c0f\u5199" : "\u5927\u5199";
        } else if ("-".equals(label)) {
            // The '-' key draws an arrow and returns early, so no text is drawn.
            drawMinusKey(g, bx, by, w, h);
            return;
        }

        // The text is centred vertically using the height of the current font.
        int textY = by + (h - g.getFont().getHeight()) / 2;
        g.drawString(drawStr, bx + w / 2, textY, Graphics.HCENTER | Graphics.TOP);

        if (oldFont != null) {
            g.setFont(oldFont);
        }
    }

    /** Draw a left-pointing arrow for the "-" key. */
    private void drawMinusKey(Graphics g, int bx, int by, int w, int h) {
        // The arrow fits in a digitWidth-wide box centred in the key, with its tip at the left and
        // half-height s.
        int s = digitWidth / 2;
        int sx = bx + (w - digitWidth) / 2;
        int sy = by + h / 2;
        int px = sx + s;
        int py = sy - s + 1;
        int qx = sx + s;
        int qy = sy + s - 1;

        // Draw the shaft
        g.fillRect(sx + 1, sy - 1, digitWidth - 1, 2);

        // Draw the arrow head strokes
        for (int i = 0; i < 3; i++) {
            // Each pair of head lines starts 1 px further right and ends 1 px further left, which
            // gives the head three strokes.
            g.drawLine(sx, sy, px, py);
            g.drawLine(sx, sy, qx, qy);
            px--;
            qx--;
            sx++;
        }

        // Extra line below the shaft
        int bodyX = bx + (w - digitWidth) / 2;
        // This adds a third row under the 2 px shaft drawn by fillRect.
        g.drawLine(bodyX + 1, sy + 1, bodyX + digitWidth - 1, sy + 1);
    }

    // ----------------------------------------------------------------
    // Hit testing
    // ----------------------------------------------------------------

    public final boolean contains(int px, int py) {
        // The hit test includes the right and bottom edges.
        if (x <= px && y <= py && x + width >= px && y + height >= py)
            return true;
        return false;
    }
}
