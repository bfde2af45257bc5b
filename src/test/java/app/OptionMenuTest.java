/*
 * Unit tests of OptionMenu built over three CatalogItem nodes: node 0 holds the given entries,
 * node 1 shares node 0's first value but has no entries, and node 2 has 0 and no entries. Each
 * menu is painted once into a screen-sized offscreen image before its selected id is read.
 */
package app;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.NetTestSupport;

public class OptionMenuTest {

    private static StockChartScreen screen;

    @BeforeClass
    public static void fontsAndScreen() throws Exception {
        NetTestSupport.initEmulator();
        screen = new StockChartScreen(Display.getDisplay(new HexinMidlet()));
    }

    /** The link menu node 0 with the given entries (1: a link without entries, 2: a page), painted once. */
    private static OptionMenu menu(char... entries) {
        CatalogItem[] nodes = {
            new CatalogItem(0x1820000, "menu", null, entries),
            new CatalogItem(0x1820000, "empty", null, null),
            new CatalogItem(0, "page", null, null)};
        OptionMenu menu = new OptionMenu(screen, nodes, 0);
        menu.paint(Image.createImage(AppConfig.screenWidth, AppConfig.screenHeight).getGraphics());
        return menu;
    }

    @Test
    public void aLinkWithoutEntriesIsAPlainEntry() {
        // Node 1 has no entries of its own, so it is not opened as a submenu; it is selected as
        // the first entry.
        assertEquals(1, menu((char) 1, (char) 2).getSelectedId());
    }

    @Test
    public void aTapOnTheBottomEdgeSelectsTheLastEntry() {
        OptionMenu menu = menu((char) 2);
        // A tap this close to the bottom of the content area must still hit the single entry, node
        // 2.
        menu.onPointerPressed(5, AppConfig.getContentHeight(false) - 2);   // the menu's last pixel row
        assertEquals(2, menu.getSelectedId());
    }
}
