/*
 * Shows one checkbox item per row of a name table inside a scrolling ScrollPanel and reports which
 * items are checked. setData rebuilds the items. paint draws the background, then the list, then
 * the footer. Pointer and key events are passed on to the list. getSelection reads the checked
 * indices back as a ';'-terminated string, and scroll moves the list offset by one item height
 * within the content.
 */
package unnamed;

import app.HexinMidlet;

import javax.microedition.lcdui.Graphics;

/**
 * Panel listing checkbox items in a scroll panel.
 */
public class CheckListPanel extends app.SelectableList {
    protected ScrollPanel list = new ScrollPanel();

    public CheckListPanel(int left, int top, int right, int bottom) {
        super(left, top, right, bottom);
        this.list.setBounds(top, left + app.AppConfig.getSpaceHeight(),
            bottom - top,
            right - left - app.AppConfig.getSpaceHeight());
        this.list.setScrollStep(20);
    }

    public void setData(String[][] names, int[][] ccodes) {
        // A null table leaves the current items in place. Otherwise the list is rebuilt with one
        // item per row, labelled by that row's first entry, so every row needs at least one
        // element.
        if (names != null) {
            this.list.removeAll();
            for (int i = 0; i < names.length; i++) {
                CheckBoxItem item = new CheckBoxItem();
                item.setText(names[i][0]);
                this.list.addItem(item);
            }
        }
    }

    public synchronized void paint(Graphics graphics) {
        // The fill reaches one title bar height past the panel and runs before the list paint, so
        // items are drawn over it; the footer is drawn last, on top.
        graphics.setColor(app.AppConfig.layout.getDialogBgColor());
        graphics.fillRect(this.left, this.top, this.width(),
            this.height() + app.AppConfig.getTitleBarHeight());
                this.list.paintInBounds(graphics, HexinMidlet.GetUI(), app.AppConfig.layout, this.list.bounds, false);
        app.BaseScreen.drawFooter(graphics, this.footerText);
    }

    public boolean onPointerPressed(int x, int y) {
        // Presses and releases arrive in panel coordinates and are shifted by the list origin
        // before being passed on.
        int localX = x - this.list.getX();
        int localY = y - this.list.getY();
        return this.list.onPointerPressed(localX, localY);
    }

    public boolean onPointerReleased(int x, int y) {
        int localX = x - this.list.getX();
        int localY = y - this.list.getY();
        return this.list.onPointerReleased(localX, localY);
    }

    public boolean recordGesture(int x, int y) {
        return this.list.onPointerDragged(x, y);
    }

    public boolean onKeyReleased(int keyCode) {
        return this.list.onKeyReleased(keyCode);
    }

    public boolean onKeyPressed(int keyCode) {
        return this.list.onKeyPressed(keyCode);
    }

    // scrolls by one item height, clamped to the content
    protected final void scroll(boolean down) {
        // An empty list, or content that fits in the view, leaves the offset as it is. Example: a
        // last slot bottom of 300 and a view height of 200 give maxScroll 100; with a first item
        // height of 40 and an offset of 80, scrolling down gives 120, clamped to 100, and
        // scrolling up gives 40.
        if (this.list != null && this.list.getItemCount() > 0) {
            Rect[] slots = this.list.getSlots();
            int contentBottom = slots[slots.length - 1].getBottom();
            int viewHeight = this.list.getHeight();
            if (contentBottom <= viewHeight) {
                return;
            }
            int maxScroll = contentBottom - viewHeight;
            int itemHeight = this.list.getItem(0).getHeight();
            int current = this.list.getScrollOffset();
            int next;
            if (!down) {
                next = current - itemHeight;
            } else {
                next = current + itemHeight;
            }
            if (next < 0) {
                next = 0;
            } else if (next > maxScroll) {
                next = maxScroll;
            }
            this.list.setScrollOffset(next);
        }
    }

    // indices of the selected items, last first, each followed by ';'
    public String getSelection() {
        StringBuffer buffer = new StringBuffer();
        // Example: with items 0 and 2 checked out of three, the result is "2;0;". No checked items
        // gives an empty string. Items that are not checkboxes are skipped but still count toward
        // the indices.
        for (int i = this.list.getItemCount() - 1; i >= 0; i--) {
            Component comp = this.list.getItem(i);
            if (comp != null
                && comp instanceof CheckBoxItem
                && ((CheckBoxItem) comp).isChecked()) {
                buffer.append(i + ";");
            }
        }
        return buffer.toString();
    }
}
