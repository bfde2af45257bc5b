/*
 * Builds a numbered, possibly nested popup menu from an array of catalog items, draws it over a
 * dimmed content area and lets keys and taps move through it until getSelectedId reports the
 * chosen entry's id. Each row may own a child OptionMenu; the expanded, focused and childOpened
 * flags record which level is open and which one receives keys, and painting, key handling and
 * getSelectedId follow that chain down from the root. Colors and dimPending are static, so all
 * instances share them and each construction reloads most colors from AppConfig.layout. Painting
 * records each menu's hitBox, which the pointer handlers then use to map a tap to a row.
 */
package app;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import unnamed.Rect;

public final class OptionMenu extends GestureTracker {
    /**
     * Shared defaults for every menu; the constructor overwrites all of them except separatorColor
     * with the current layout's menu colors.
     */
    private static int bgColor = 0x20377a;
    private static int textColor = 0x9ddefc;
    private static int highlightStartColor = 0x5c77c4;
    private static int highlightEndColor = 0x5c77c4;
    private static int selectedTextColor = 0xffffff;
    private static int arrowColor = 0xbbddff;
    private static int activeArrowColor = 0xbbddff;
    private static int arrowBarColor = 0xe7e7e7;
    private static int separatorColor = 0xe7e7e7;
    private static int borderColor = 0x5c77c4;
    /**
     * Rows drawn at once, derived from the height and capped at itemCount; every scroll path keeps
     * lastVisible - firstVisible + 1 equal to it.
     */
    private int visibleRows = 7;
    /**
     * Catalog index of each row, parallel to labels; getSelectedId returns the entry of the
     * selected row.
     */
    private int[] itemIds = null;
    private String[] labels = null;
    /**
     * Submenu for each row, parallel to labels; a null entry marks a row without one.
     */
    private OptionMenu[] children = null;
    /**
     * True while the selected row's submenu is shown beside this menu, whether or not it has
     * focus.
     */
    private boolean expanded = false;
    private int itemCount = 0;
    private int selected = 0;
    /**
     * Inclusive range of rows currently drawn.
     */
    private int firstVisible = 0;
    private int lastVisible = 0;
    private FullScreenCanvas owner;
    private int rowHeight;
    private int menuWidth;
    /**
     * Set while an arrow bar is held down so it is drawn highlighted; the page move itself waits
     * for the release.
     */
    private boolean upPressed = false;
    private boolean downPressed = false;
    /**
     * Whether this level takes the keys; a submenu highlights its selected row only while this is
     * set, and submenus start without it.
     */
    private boolean focused = true;
    /**
     * Box last painted, arrow bars included; the pointer handlers turn a y inside it into a row
     * index.
     */
    private Rect hitBox = null;
    /**
     * Set on submenus: they are placed beside the parent row rather than at the bottom of the
     * content area.
     */
    private boolean isChildMenu = false;
    /**
     * Starts true and is cleared by the first paint; while it is set, painting dims the whole
     * content area first.
     */
    private boolean visible = true;
    /**
     * Set once the selected row's submenu has been drawn, after which paints go straight down to
     * that submenu.
     */
    private boolean childOpened = false;
    /**
     * Asks the owner for a full redraw, set for instance when the box shrinks or the selection
     * moves away from a drawn submenu.
     */
    private boolean needsRepaint = false;
    /**
     * Area this submenu was given by its parent at the last paint, reused when only the submenu is
     * redrawn.
     */
    private Rect childBounds = new Rect();
    /**
     * Shared request to darken the parent box once, after focus has moved into a submenu.
     */
    private static boolean dimPending = false;

    public OptionMenu(FullScreenCanvas canvas, CatalogItem[] items, int index) {
        // The component spans the full width and the content area's height; the menu box itself is
        // sized and placed at paint time.
        super(0, 0, AppConfig.getContentHeight(false), canvas.getWidth());
        this.hitBox = new Rect();
        this.owner = canvas;
        bgColor = AppConfig.layout.getMenuBgColor();
        textColor = AppConfig.layout.getMenuFtColor();
        highlightStartColor = AppConfig.layout.getMenuFcColor1();
        highlightEndColor = AppConfig.layout.getMenuFcColor2();
        selectedTextColor = AppConfig.layout.getMenuFtFcColor();
        arrowColor = AppConfig.layout.getMenuTriangleColor();
        arrowBarColor = AppConfig.layout.getMenuTriangleBgColor();
        activeArrowColor = AppConfig.layout.getMenuTriangleFcColor();
        borderColor = AppConfig.layout.getMenuBorderColor();
        this.rowHeight = AppConfig.layout.getMenuLineHeight();
        if (items != null) {
            // An out-of-range index leaves the menu with no rows.
            if (!(items == null || items.length == 0 || index < 0 || index >= items.length)) {
                CatalogItem item = items[index];
                int length = item.getLength();
                if (length > 0) {
                    // groups below a non-link item are flattened into this menu
                    int total = 0;
                    // First pass only counts rows: under a link item every child is one row,
                    // otherwise a link or group child adds all of its own children. A non-link
                    // item with one plain child and one three-member group child gives 4 rows.
                    for (int k = 0; k < length; k++) {
                        if (item.isLink() || (!items[item.chars[k]].isLink() && !items[item.chars[k]].isGroup())) {
                            total++;
                        } else {
                            total += items[item.chars[k]].getLength();
                        }
                    }
                    int[] ids = new int[total];
                    String[] names = new String[total];
                    OptionMenu[] menus = new OptionMenu[total];
                    int pos = 0;
                    // Second pass fills the arrays in the same order, so it has to agree with the
                    // count above for every slot to be filled exactly once.
                    for (int k = 0; k < length; k++) {
                        if (item.isLink()) {
                            ids[pos] = item.chars[k];
                            names[pos] = items[item.chars[k]].name;
                            menus[pos] = null;
                            // A row gets its own submenu, built recursively from the same items,
                            // only when its entry is a link with children; submenus start
                            // unfocused.
                            if (items[item.chars[k]].getLength() > 0 && items[item.chars[k]].isLink()) {
                                menus[pos] = new OptionMenu(this.owner, items, ids[pos]);
                                menus[pos].focused = false;
                                menus[pos].isChildMenu = true;
                            }
                            pos++;
                        } else if (items[item.chars[k]].isLink() || items[item.chars[k]].isGroup()) {
                            CatalogItem group = items[item.chars[k]];
                            int m = 0;
                            while (m < group.getLength()) {
                                CatalogItem member = items[group.chars[m]];
                                ids[pos] = group.chars[m];
                                names[pos] = member.name;
                                if (member.getLength() > 0 && member.isLink()) {
                                    menus[pos] = new OptionMenu(this.owner, items, ids[pos]);
                                    menus[pos].focused = false;
                                    menus[pos].isChildMenu = true;
                                }
                                m++;
                                pos++;
                            }
                        } else {
                            // A plain child becomes a single leaf row.
                            ids[pos] = item.chars[k];
                            names[pos] = items[item.chars[k]].name;
                            menus[pos] = null;
                            pos++;
                        }
                    }
                    this.itemIds = ids;
                    // setItems numbers the labels and sizes the box from them.
                    setItems(names, menus);
                    // The first row is selected, so a submenu on it is shown open from the start.
                    if (!(this.children == null || this.children[this.selected] == null)) {
                        this.expanded = true;
                    }
                }
            }
            // Row count and window are set again here so a menu built without rows ends with
            // itemCount 0 and an empty window, lastVisible being -1.
            if (this.labels != null) {
                this.itemCount = this.labels.length;
            }
            // Height 300, space height 20 and row height 20 give 14 rows; two are held back for
            // the arrow bars paintItems may add, leaving 12, then capped at the row count.
            this.visibleRows = (height() - AppConfig.getSpaceHeight()) / this.rowHeight;
            this.visibleRows -= 2;
            this.visibleRows = Math.min(this.itemCount, this.visibleRows);
            this.firstVisible = 0;
            this.lastVisible = this.visibleRows - 1;
        }
    }

    /**
     * Replaces the rows: labels are numbered from 1 as in 3. Name, visibleRows and lastVisible are
     * recomputed and menuWidth follows the widest label. menus has to be null or as long as names,
     * since painting indexes it by row.
     */
    public final void setItems(String[] names, OptionMenu[] menus) {
        int k;
        if (names != null) {
            this.itemCount = names.length;
        } else {
            this.itemCount = 0;
        }
        this.labels = new String[this.itemCount];
        for (k = 0; k < this.itemCount; k++) {
            this.labels[k] = (k + 1) + ". " + names[k];
        }
        this.children = menus;
        this.visibleRows = (height() - AppConfig.getSpaceHeight()) / this.rowHeight;
        this.visibleRows -= 2;
        this.visibleRows = Math.min(this.itemCount, this.visibleRows);
        this.lastVisible = this.visibleRows - 1;
        // Widest label in the big font plus 6 + 20 pixels; text is drawn 6 pixels in from the left
        // edge and submenu arrows 2 pixels in from the right.
        this.menuWidth = maxLabelWidth(AppConfig.getBigFont()) + 6 + 20;
        // Only the width is known here; the rest of hitBox is set when the menu is painted.
        this.hitBox.setWidth(this.menuWidth);
    }

    public final void setIds(int[] ids) {
        // Null or empty arrays are ignored and the current ids kept.
        if (ids != null && ids.length > 0) {
            this.itemIds = ids;
        }
    }

    public final void paint(Graphics graphics) {
        paintItems(graphics, this.left, this.top, width(), height());
    }

    public final boolean isRepaintNeeded() {
        if (this.needsRepaint) {
            return true;
        }
        // Also true once painted when the selected row has a submenu that is not shown open.
        if (!(this.visible || this.expanded || !hasChildAt(this.selected))) {
            return true;
        }
        // Otherwise, once painted, only a pending redraw flagged on the selected submenu counts.
        if (this.visible || !hasChildAt(this.selected) || !this.children[this.selected].needsRepaint) {
            return false;
        }
        return true;
    }

    public final boolean isVisible() {
        return this.visible;
    }

    public final void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Bounds-checked, so a negative or too large index or a null children array gives false.
     */
    private boolean hasChildAt(int index) {
        return this.children != null && index >= 0 && index < this.children.length && this.children[index] != null;
    }

    private void paintItems(Graphics graphics, int x, int y, int width, int height) {
        OptionMenu optionMenu = this;
        int contentHeight;
        // Descends from this menu while a level is already painted and its selected submenu is
        // open and drawn, taking that submenu's saved bounds; the level reached is drawn below,
        // after a full dim if it has never been painted.
        while (true) {
            contentHeight = AppConfig.getContentHeight(false);
            if (optionMenu.visible) {
                graphics.setColor(0);
                UiPainter.fillTranslucentRect(graphics, 0, 0, AppConfig.screenWidth, contentHeight, 128);
            }
            if (optionMenu.visible || !optionMenu.childOpened || !optionMenu.expanded || !optionMenu.hasChildAt(optionMenu.selected)) {
                break;
            }
            // the open submenu is already laid out: only that one is drawn again
            if (dimPending) {
                // Focus has just entered the submenu, so the parent's box is darkened once before
                // the submenu is redrawn over it.
                graphics.setColor(0);
                UiPainter.fillTranslucentRect(graphics, optionMenu.hitBox.getLeft(), optionMenu.hitBox.getTop(), optionMenu.hitBox.getWidth() + 1, optionMenu.hitBox.getHeight() + 1, 128);
                dimPending = false;
            }
            Rect bounds = optionMenu.children[optionMenu.selected].childBounds;
            OptionMenu child = optionMenu.children[optionMenu.selected];
            x = bounds.getLeft();
            y = bounds.getTop();
            width = bounds.getWidth();
            height = bounds.getHeight();
            optionMenu = child;
        }
        // From here on this level counts as painted.
        optionMenu.visible = false;
        // Rows plus a 2-pixel inset above and below.
        int menuHeight = optionMenu.rowHeight * optionMenu.visibleRows + 4;
        int itemsTop;
        int bottom;
        // A submenu hangs down from the y its parent gives it but is pushed up to end 2 pixels
        // above the content bottom if it would pass it: content height 300, y 250 and menu height
        // 104 give bottom 298 and top 194. A non-child menu sits on that bottom line.
        if (optionMenu.isChildMenu) {
            itemsTop = y;
            bottom = y + menuHeight;
            if (bottom > contentHeight) {
                bottom = contentHeight - 2;
                itemsTop = bottom - menuHeight;
            }
        } else {
            bottom = contentHeight - 2;
            itemsTop = bottom - menuHeight;
        }
        boolean scrollUp = optionMenu.canScrollUp();
        boolean scrollDown = optionMenu.canScrollDown();
        // Each needed arrow bar adds one row to the box, which grows upward from the fixed bottom
        // edge; with both bars and 20-pixel rows boxTop is 40 above itemsTop.
        int boxTop = itemsTop - (scrollUp ? optionMenu.rowHeight : 0) - (scrollDown ? optionMenu.rowHeight : 0);
        // A box that would pass the right screen edge is shifted left to end 2 pixels inside it.
        if (x + optionMenu.menuWidth > AppConfig.screenWidth) {
            x = AppConfig.screenWidth - optionMenu.menuWidth - 2;
        }
        int rowTop = boxTop;
        int boxWidth = optionMenu.menuWidth;
        int boxHeight = bottom - boxTop;
        // The previous height is read before setBounds so a shrink can be seen; 0 means the box
        // was never laid out.
        int oldHeight = optionMenu.hitBox.getHeight();
        optionMenu.hitBox.setBounds(x, rowTop, boxWidth, boxHeight);
        if (optionMenu.hitBox.getHeight() < oldHeight && oldHeight > 0) {
            // the menu got smaller: the screen beneath it has to be repainted first
            optionMenu.needsRepaint = true;
            // A focused submenu that shrinks also asks for its parent's box to be dimmed again on
            // the next paint.
            if (optionMenu.isChildMenu && optionMenu.focused && optionMenu.selected >= 0) {
                dimPending = true;
            }
            optionMenu.owner.repaint();
            // Nothing is drawn in this pass.
            return;
        }
        optionMenu.needsRepaint = false;
        graphics.setColor(bgColor);
        graphics.fillRect(x, rowTop, boxWidth, boxHeight);
        graphics.setColor(borderColor);
        graphics.drawRect(x, rowTop, boxWidth, boxHeight);
        // Content starts inside the 2-pixel border inset.
        rowTop += 2;
        if (scrollUp) {
            // A held bar is drawn with the highlight gradient, an idle one with the plain bar
            // color.
            if (optionMenu.upPressed) {
                UiPainter.fillGradientRect(graphics, highlightStartColor, highlightEndColor, x + 2, rowTop, optionMenu.menuWidth - 3, optionMenu.rowHeight, false);
            } else {
                graphics.setColor(arrowBarColor);
                graphics.fillRect(x + 2, rowTop, optionMenu.menuWidth - 3, optionMenu.rowHeight);
            }
            int arrowX = x + optionMenu.menuWidth / 2;
            // The up arrow is centred horizontally, a third of a row below the box top.
            int arrowY = boxTop + optionMenu.rowHeight / 3;
            graphics.setColor(arrowColor);
            TextUtil.drawHorizontalArrow(graphics, true, arrowX, arrowY, 6);
            // Rows start below the up bar.
            rowTop += optionMenu.rowHeight;
        }
        if (scrollDown) {
            if (optionMenu.downPressed) {
                // The down bar covers the last row above bottom.
                UiPainter.fillGradientRect(graphics, highlightStartColor, highlightEndColor, x + 2, bottom - optionMenu.rowHeight, optionMenu.menuWidth - 3, optionMenu.rowHeight, false);
            } else {
                graphics.setColor(arrowBarColor);
                graphics.fillRect(x + 2, bottom - optionMenu.rowHeight, optionMenu.menuWidth - 3, optionMenu.rowHeight);
            }
            int arrowX = x + optionMenu.menuWidth / 2;
            int arrowY = bottom - optionMenu.rowHeight / 3;
            graphics.setColor(arrowColor);
            TextUtil.drawHorizontalArrow(graphics, false, arrowX, arrowY, 6);
        }
        int selectedTop = 0;
        // Vertical offset that centres the font in a row: a 20-pixel row and a 14-pixel font give
        // 3.
        int textOffset = (optionMenu.rowHeight - AppConfig.getFontHeight()) / 2;
        for (int row = optionMenu.firstVisible; row <= optionMenu.lastVisible; row++) {
            // Top of the selected row, where an open submenu is attached; it stays 0 when that row
            // is scrolled out of the window.
            if (row == optionMenu.selected && optionMenu.expanded) {
                selectedTop = rowTop;
            }
            // The selection is highlighted on the root, and on a submenu only while it has focus;
            // no row is highlighted while an arrow bar is held.
            if (row == optionMenu.selected && (!optionMenu.isChildMenu || optionMenu.isChildMenu && optionMenu.focused) && !optionMenu.upPressed && !optionMenu.downPressed) {
                UiPainter.fillGradientRect(graphics, highlightStartColor, highlightEndColor, x + 2, rowTop, optionMenu.menuWidth - 3, optionMenu.rowHeight, false);
                graphics.setColor(selectedTextColor);
                graphics.drawString(optionMenu.labels[row], x + 6, rowTop + textOffset, Graphics.TOP | Graphics.LEFT);
            } else {
                graphics.setColor(textColor);
                graphics.drawString(optionMenu.labels[row], x + 6, rowTop + textOffset, Graphics.TOP | Graphics.LEFT);
            }
            // Rows with a submenu get a small arrow near the right edge, in the active color on
            // the selected row of a focused level.
            if (optionMenu.children != null && optionMenu.children[row] != null) {
                if (row == optionMenu.selected && optionMenu.focused) {
                    graphics.setColor(activeArrowColor);
                } else {
                    graphics.setColor(arrowColor);
                }
                TextUtil.drawVerticalArrow(graphics, false, x + optionMenu.menuWidth - 2, rowTop + optionMenu.rowHeight / 2, 5);
            }
            rowTop += optionMenu.rowHeight;
            // Separators go between rows only, none after the last.
            if (row != optionMenu.lastVisible) {
                graphics.setColor(separatorColor);
                graphics.drawLine(x, rowTop, x + optionMenu.menuWidth, rowTop);
            }
        }
        // The open submenu overlaps this box's right edge by 2 pixels, its top 2 pixels above the
        // middle of the selected row, and gets the rest of the area: x 10, menu width 100,
        // selectedTop 60 and 20-pixel rows give left 108 and top 68. Its bounds are saved for
        // later paints that redraw only the submenu.
        if (optionMenu.expanded && optionMenu.hasChildAt(optionMenu.selected)) {
            OptionMenu child = optionMenu.children[optionMenu.selected];
            // If focus has just moved into the submenu, this box is darkened once before the
            // submenu is drawn over it.
            if (child.focused && child.selected >= 0 && dimPending) {
                graphics.setColor(0);
                UiPainter.fillTranslucentRect(graphics, optionMenu.hitBox.getLeft(), optionMenu.hitBox.getTop(), optionMenu.hitBox.getWidth() + 1, optionMenu.hitBox.getHeight() + 1, 128);
                dimPending = false;
            }
            child.visible = false;
            int childLeft = x + optionMenu.menuWidth - 2;
            int childTop = selectedTop + optionMenu.rowHeight / 2 - 2;
            int childWidth = width - childLeft;
            int childHeight = height - childTop;
            child.childBounds.setBounds(childLeft, childTop, childWidth, childHeight);
            child.paintItems(graphics, childLeft, childTop, childWidth, childHeight);
            // Marks the submenu as drawn, so the next paint can start from it.
            optionMenu.childOpened = true;
        }
    }

    private boolean canScrollUp() {
        return this.firstVisible > 0;
    }

    private boolean canScrollDown() {
        return this.lastVisible < this.labels.length - 1;
    }

    public final boolean onKeyPressed(int key) {
        OptionMenu optionMenu = this;
        boolean handled;
        // Loops only when Right is handed on to an open submenu that already has focus; the other
        // branches return directly or break out to return true.
        while (true) {
            handled = false;
            int previous;
            // Cancel or the right soft key moves focus into the selected row's submenu, closes
            // this level and repeats the key there, recursing until a row without a submenu is
            // reached, where that level takes focus and the key counts as handled.
            if (AppConfig.keyCancel == key || AppConfig.keySoftRight == key) {
                if (optionMenu.hasChildAt(optionMenu.selected)) {
                    optionMenu.focused = false;
                    optionMenu.expanded = false;
                    optionMenu.children[optionMenu.selected].focused = true;
                    return optionMenu.children[optionMenu.selected].onKeyPressed(key);
                }
                optionMenu.focused = true;
                break;
            } else if (AppConfig.keyOk == key || AppConfig.keySoftLeft == key) {
                // OK on a row without a submenu unfocuses and collapses this level and reports the
                // key handled.
                if (!optionMenu.hasChildAt(optionMenu.selected)) {
                    optionMenu.expanded = false;
                    optionMenu.focused = false;
                    break;
                } else if (optionMenu.expanded) {
                    // A focused open submenu gets the key; otherwise focus moves into it, a parent
                    // dim is requested and false is returned.
                    if (optionMenu.children[optionMenu.selected].focused) {
                        return optionMenu.children[optionMenu.selected].onKeyPressed(key);
                    }
                    optionMenu.focused = false;
                    optionMenu.children[optionMenu.selected].focused = true;
                    dimPending = true;
                    return handled;
                } else {
                    // Opens a closed submenu at its first row and gives it focus; this path also
                    // returns false.
                    optionMenu.focused = false;
                    optionMenu.expanded = true;
                    optionMenu.children[optionMenu.selected].focused = true;
                    optionMenu.children[optionMenu.selected].reset();
                    dimPending = true;
                    return handled;
                }
            } else if (AppConfig.keyUp == key) {
                previous = optionMenu.selected;
                // Up moves this level's selection unless its open submenu has focus, in which case
                // the key goes to that submenu.
                if (!optionMenu.hasChildAt(optionMenu.selected) || !optionMenu.expanded || !optionMenu.children[optionMenu.selected].focused) {
                    if (optionMenu.selected > 0) {
                        optionMenu.selected--;
                        if (optionMenu.selected < optionMenu.firstVisible) {
                            optionMenu.firstVisible--;
                            optionMenu.lastVisible--;
                        }
                    } else if (optionMenu.selected == 0) {
                        optionMenu.selected = optionMenu.itemCount - 1;
                        optionMenu.lastVisible = optionMenu.itemCount - 1;
                        optionMenu.firstVisible = optionMenu.lastVisible >= optionMenu.visibleRows ? optionMenu.lastVisible - optionMenu.visibleRows + 1 : 0;
                    }
                } else {
                    optionMenu.children[optionMenu.selected].onKeyPressed(key);
                }
                // Changing rows after a submenu was drawn needs a full redraw to clear it.
                if (previous != optionMenu.selected && optionMenu.childOpened) {
                    optionMenu.needsRepaint = true;
                }
                // Landing on a row with a submenu shows it open; when this level has focus the
                // submenu is shown unfocused.
                if (optionMenu.hasChildAt(optionMenu.selected)) {
                    optionMenu.expanded = true;
                    if (optionMenu.focused) {
                        optionMenu.children[optionMenu.selected].focused = false;
                    }
                }
                return true;
            } else if (AppConfig.keyDown == key) {
                previous = optionMenu.selected;
                if (!optionMenu.hasChildAt(optionMenu.selected) || !optionMenu.expanded || !optionMenu.children[optionMenu.selected].focused) {
                    if (optionMenu.selected < optionMenu.itemCount - 1) {
                        optionMenu.selected++;
                        if (optionMenu.selected > optionMenu.lastVisible) {
                            optionMenu.lastVisible++;
                            optionMenu.firstVisible++;
                        }
                    } else if (optionMenu.selected == optionMenu.itemCount - 1) {
                        optionMenu.selected = 0;
                        optionMenu.firstVisible = 0;
                        optionMenu.lastVisible = optionMenu.visibleRows - 1;
                    }
                } else {
                    optionMenu.children[optionMenu.selected].onKeyPressed(key);
                }
                if (previous != optionMenu.selected && optionMenu.childOpened) {
                    optionMenu.needsRepaint = true;
                }
                // As for Up, a submenu under the new row is shown open, and unfocused when this
                // level keeps focus.
                if (optionMenu.hasChildAt(optionMenu.selected)) {
                    optionMenu.expanded = true;
                    if (!optionMenu.focused) {
                        return true;
                    }
                    optionMenu.children[optionMenu.selected].focused = false;
                }
                return true;
            } else if (AppConfig.keyLeft == key) {
                // Left is not passed down: it closes this level's open submenu and takes focus
                // back, even when a deeper level had focus, and counts as handled either way.
                if (optionMenu.expanded) {
                    optionMenu.focused = true;
                    optionMenu.expanded = false;
                    optionMenu.childOpened = false;
                    if (optionMenu.hasChildAt(optionMenu.selected)) {
                        optionMenu.children[optionMenu.selected].focused = false;
                    }
                }
                return true;
            } else if (AppConfig.keyRight != key) {
                return false;
            } else {
                // Right on a row without a submenu is consumed with no change.
                if (!optionMenu.hasChildAt(optionMenu.selected)) {
                    break;
                } else if (optionMenu.childOpened && optionMenu.children[optionMenu.selected].focused) {
                    // the open submenu has the focus: pass the key down to it
                    optionMenu = optionMenu.children[optionMenu.selected];
                } else {
                    // Opens and focuses the submenu, keeping its current row but lifting a
                    // negative one to 0, and requests a dim of this box.
                    optionMenu.focused = false;
                    optionMenu.expanded = true;
                    optionMenu.children[optionMenu.selected].focused = true;
                    OptionMenu child = optionMenu.children[optionMenu.selected];
                    child.selected = Math.max(optionMenu.children[optionMenu.selected].selected, 0);
                    dimPending = true;
                    break;
                }
            }
        }
        handled = true;
        return handled;
    }

    /**
     * Moves the window by a full page, clamped at either end: with 15 rows, 6 visible and
     * lastVisible 11, paging down gives a window of 9 to 14; paging up from firstVisible 4 gives 0
     * to 5.
     */
    private void pageScroll(boolean up) {
        if (up) {
            this.firstVisible = this.firstVisible >= this.visibleRows ? this.firstVisible - this.visibleRows : 0;
            this.lastVisible = (this.firstVisible + this.visibleRows) - 1;
            return;
        }
        this.lastVisible = this.lastVisible + this.visibleRows >= this.itemCount ? this.itemCount - 1 : this.lastVisible + this.visibleRows;
        this.firstVisible = (this.lastVisible - this.visibleRows) + 1;
    }

    public final boolean contains(int x, int y) {
        boolean contains = super.contains(x, y);
        // An open submenu's area counts as part of this menu, so taps there are routed here and
        // passed on.
        if (!contains && this.expanded && hasChildAt(this.selected)) {
            contains = this.children[this.selected].contains(x, y);
        }
        return contains;
    }

    public final boolean onPointerReleased(int x, int y) {
        // Arrow bar highlights end with any release.
        this.upPressed = false;
        this.downPressed = false;
        boolean handled = false;
        try {
            int row;
            if (this.hitBox.contains(x, y)) {
                // Row inside the box, counting an up bar as row 0: top 100, 20-pixel rows and y
                // 145 give row 2.
                row = ((y - this.hitBox.getTop()) - 2) / this.rowHeight;
                // A release on the up bar pages up, selects the last visible row and closes any
                // open submenu.
                if (row == 0 && canScrollUp()) {
                    pageScroll(true);
                    this.selected = this.lastVisible;
                    if (this.expanded) {
                        this.expanded = false;
                        this.childOpened = false;
                        this.needsRepaint = true;
                    }
                } else if ((row == this.visibleRows + 1 && canScrollUp() && canScrollDown()) || (row == this.visibleRows && !canScrollUp() && canScrollDown())) {
                    pageScroll(false);
                    this.selected = this.firstVisible;
                    if (this.expanded) {
                        this.expanded = false;
                        this.childOpened = false;
                        this.needsRepaint = true;
                    }
                } else {
                    // On an item the up bar row is discounted, and a tap below the last item
                    // selects the last visible row.
                    if (canScrollUp()) {
                        row--;
                    }
                    this.selected = Math.min(this.firstVisible + row, this.lastVisible);
                    // A row with a submenu opens it at its first row without focus; a leaf row
                    // acts like the OK key sent to the owner.
                    if (hasChildAt(this.selected)) {
                        if (!this.expanded) {
                            if (this.childOpened) {
                                this.needsRepaint = true;
                            }
                            this.expanded = true;
                            if (this.children[this.selected] != null) {
                                this.children[this.selected].reset();
                                this.children[this.selected].focused = false;
                            }
                        }
                    } else {
                        this.owner.keyReleased(AppConfig.keyOk);
                    }
                }
                handled = true;
            } else if (this.expanded && hasChildAt(this.selected)) {
                this.focused = true;
                handled = this.children[this.selected].onPointerReleased(x, y);
            }
        } catch (Exception e) {
            // Any exception is printed and the release reported as not handled.
            e.printStackTrace();
        }
        return handled;
    }

    public final boolean onPointerPressed(int x, int y) {
        // On the arrow bars a press only marks the bar held; paging waits for the release.
        this.upPressed = false;
        this.downPressed = false;
        boolean handled = true;
        // The box is ignored while the open submenu has focus; the press then goes to that submenu
        // below.
        if (this.hitBox.contains(x, y) && (!this.expanded || !hasChildAt(this.selected) || !this.children[this.selected].focused)) {
            int row = ((y - this.hitBox.getTop()) - 2) / this.rowHeight;
            if (row == 0 && canScrollUp()) {
                this.upPressed = true;
                if (this.childOpened) {
                    this.expanded = false;
                    this.childOpened = false;
                    this.needsRepaint = true;
                }
            } else if ((row == this.visibleRows + 1 && canScrollUp() && canScrollDown()) || (row == this.visibleRows && !canScrollUp() && canScrollDown())) {
                this.downPressed = true;
                if (this.childOpened) {
                    this.expanded = false;
                    this.childOpened = false;
                    this.needsRepaint = true;
                }
            } else {
                if (canScrollUp()) {
                    row--;
                }
                int previous = this.selected;
                this.selected = Math.min(this.firstVisible + row, this.lastVisible);
                // Pressing the same row or a leaf row gives focus back to this level; moving onto
                // another row with a submenu closes a drawn submenu so the repaint clears it.
                if (previous == this.selected || !hasChildAt(this.selected)) {
                    if (!this.focused) {
                        this.focused = true;
                    }
                } else if (this.childOpened) {
                    this.expanded = false;
                    this.childOpened = false;
                    this.needsRepaint = true;
                }
            }
            handled = true;
        } else if (this.expanded && hasChildAt(this.selected)) {
            this.focused = true;
            boolean childFocused = this.children[this.selected].focused;
            handled = this.children[this.selected].onPointerPressed(x, y);
            if (handled && !childFocused) {
                dimPending = true;
            }
        } else if (!this.hitBox.contains(x, y)) {
            handled = false;
        }
        return handled;
    }

    public final int getSelectedId() {
        // Follows the expanded chain, not focus, so a submenu shown beside the selected row
        // supplies the id even before it is entered; -1 when that level has no ids.
        OptionMenu optionMenu = this;
        while (true) {
            if (!optionMenu.expanded) {
                break;
            } else if (!optionMenu.hasChildAt(optionMenu.selected)) {
                break;
            } else {
                optionMenu = optionMenu.children[optionMenu.selected];
            }
        }
        return optionMenu.itemIds != null ? optionMenu.itemIds[optionMenu.selected] : -1;
    }

    public final void reset() {
        // Back to the first row with the window at the top; opening a submenu calls this.
        this.firstVisible = 0;
        this.lastVisible = this.visibleRows - 1;
        this.selected = 0;
    }

    private int maxLabelWidth(Font font) {
        // Widest non-null label in pixels for the given font, 0 when there are none; labels must
        // already be set.
        int max = 0;
        for (int k = 0; k < this.labels.length; k++) {
            int stringWidth;
            if (this.labels[k] != null && (stringWidth = font.stringWidth(this.labels[k])) > max) {
                max = stringWidth;
            }
        }
        return max;
    }
}
