/*
 * Draws a check box square with a one-line text label to its right, and flips its checked state on
 * an OK key release or any pointer release. The box edge scales with the font height by a
 * configured percentage, and the same size drives both layout and painting. When the label is
 * wider than the space left, it scrolls while the item is selected and resets once it is not.
 * Rectangle-change callbacks from the label become repaint regions offset by this item's position.
 */
package unnamed;

import app.AppConfig;

import javax.microedition.lcdui.Graphics;

public final class CheckBoxItem extends Component implements RectListener{
    private ScrollText textBlock;
    private boolean checked;
    /**
     * Read once when the class loads, so later layout changes do not resize existing boxes.
     */
    private static final int iconSizePercent =  app.AppConfig.layout.getCheckboxRatio();

    public CheckBoxItem() {
        textBlock = new ScrollText();
    }

    public final void setText(String text) {
        textBlock.setText(text);
    }

    public final boolean isChecked() {
        return checked;
    }

    public final void setChecked(boolean check) {
        checked = check;
    }

    protected final void onHide() {
        super.onHide();
    }

    // box size as a percentage of the font height
    private static int computeIconSize(app.ThemeStyle style) {
        // Example: font height 20 with a ratio of 80 gives (20*80)/100 = 16 pixels.
        return ((app.ThemeStyle.getFont()).getHeight() * iconSizePercent) / 100;
    }

    /**
     * Only the OK key is consumed. Other keys return false without a repaint and are not passed to
     * the superclass.
     */
    public final boolean onKeyReleased(int key) {
        boolean handled = false;
        if (key == app.AppConfig.keyOk) {
            toggle();
            handled = true;
            repaint();
        }
        return handled;
    }

    public final boolean onKeyPressed(int key) {
        return super.onKeyPressed(key);
    }

    public final boolean onPointerPressed(int x, int y) {
        repaint();
        super.onPointerPressed(x, y);
        return true;
    }
    /**
     * Toggles on every release delivered here, with no check of where the press started.
     */
    public final boolean onPointerReleased(int x, int y) {
        toggle();
        repaint();
        super.onPointerReleased(x, y);
        return true;
    }

    /**
     * The state flips before action 23 is dispatched, so listeners read the new value.
     */
    private void toggle() {
        checked = !checked;
        dispatchAction(23);
    }


    protected final void paintContent(Graphics g, app.ThemeStyle style, int w, int h, boolean isSelect) {
        int itemHeight = getHeight();
        int itemWidth = getWidth();
        int size = computeIconSize(style);
        if (isSelect) {
            g.setColor(style.getDialogTitleColor());
            // The selection square is drawn first at full size, and the fill below is inset by 1
            // pixel, which leaves a 1-pixel border.
            g.fillRect(0, (itemHeight - size) / 2, size, size);
        }
        g.setColor(style.getComboBgFocusColor());
        g.fillRect(1, ((itemHeight - size) / 2) + 1, size - 2, size - 2);
        if (checked) {
            g.setColor(style.getNoneColor());
            // Example with size 16 and item height 20: the top is 2, leftY 10, midX 8, midY 15,
            // rightX 13 and rightY 5. The short stroke is drawn four times and the long one three
            // times to thicken the mark.
            int leftY = ((itemHeight - size) / 2) + (size / 2);
            int midX = size / 2;
            int midY = ((itemHeight - size) / 2) + size - 3;
            int rightX = size - 3;
            int rightY = ((itemHeight - size) / 2) + 3;

            g.drawLine(3, leftY, midX, midY);
            g.drawLine(4, leftY, midX, midY);
            g.drawLine(5, leftY, midX, midY);
            g.drawLine(6, leftY, midX, midY);
            g.drawLine(midX, midY, rightX, rightY);
            g.drawLine(midX, midY, rightX - 1, rightY);
            g.drawLine(midX, midY, rightX - 2, rightY);
        }
        int textX = size + 2;
        int textWidth = itemWidth - textX;
        int[] textSize = textBlock.getPrefContentSize(style, textWidth, itemHeight);
        // The height is forced to one font line, so the label never wraps whatever its preferred
        // size is.
        textSize[1] = (app.ThemeStyle.getFont()).getHeight();
        int textHeight = textSize[1];
        int textY = (itemHeight - textHeight) / 2;
        // Scrolling starts only when the item is selected and no scroll has finished or is
        // running. Losing selection stops it and clears the done flag, so the next selection
        // scrolls again.
        if (textBlock.getTextWidth() > textWidth) {
            textBlock.setTruncated(true);
            if (isSelect && !textBlock.isScrollDone()
                    && !textBlock.isScrolling()) {
                textBlock.startScroll();
            }
            if (!isSelect && textBlock.isScrolling()) {
                textBlock.stopScroll();
            }
            if (!isSelect) {
                textBlock.setScrollDone(false);
            }
        }
        textBlock.paintComponent(g, this, style, textX, textY, textWidth, textHeight, isSelect);
    }

    protected final int[] computePrefContentSize(app.ThemeStyle style, int width, int height) {
        int iconSize = computeIconSize(style);
        int[] textSize = textBlock.getPrefContentSize(style, width - iconSize, height);
        textSize[1] = (app.ThemeStyle.getFont()).getHeight();
        int maxHeight = Math.max(iconSize, textSize[1]);
        int totalWidth = textSize[0] + iconSize;
        // The height is rounded up to an even number, for example 15 becomes 16. The width is the
        // text width plus the box size.
        return new int[]{totalWidth, maxHeight + (maxHeight % 2)};
    }
    /**
     * Coordinates arrive relative to this item, so its own position is added before repainting.
     */
    public final void onRectChanged(int x, int y, int width, int height) {
        repaintRegion(getX() + x, getY() + y, width, height);
    }
}
