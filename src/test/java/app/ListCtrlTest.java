/*
 * Unit tests of SelectableList run against an initialised emulator. They cover removing headers
 * with null, grid key navigation that must keep the selected item inside the visible rows, and
 * table scrolling that must stop at both ends. The class setup runs once, so all three tests share
 * one MIDlet and one StockChartScreen. The screen reaches the MIDlet's private ui field only
 * through reflection.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Arrays;

import javax.microedition.lcdui.Display;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.NetTestSupport;

public class ListCtrlTest {

    @BeforeClass
    public static void fontsAndMidlet() throws Exception {
        // The emulator is initialised before any lcdui object below is built, because the MIDlet,
        // the display and the screen all need it.
        NetTestSupport.initEmulator();
        HexinMidlet midlet = new HexinMidlet();          // GestureTracker asks it for the (absent) screen
        StockChartScreen screen = new StockChartScreen(Display.getDisplay(midlet));
        // The ui field is private, so setAccessible is needed before the screen can be written
        // into it.
        Field ui = HexinMidlet.class.getDeclaredField("ui");
        ui.setAccessible(true);
        ui.set(midlet, screen);                          // the grid keys repaint the screen
    }

    @Test
    public void headersCanBeRemovedWithNull() {
        SelectableList table = new SelectableList(0, 0, 320, 240);
        table.setHeaders(new String[] {"code", "name"});
        assertTrue(table.hasHeader());
        // Null is the way to remove headers, and hasHeader must report false afterwards rather
        // than the call failing.
        table.setHeaders(null);
        assertFalse(table.hasHeader());
    }

    @Test
    public void gridKeysKeepTheSelectedItemOnScreenWhenRowsAndColumnsDiffer() {
        SelectableList grid = new SelectableList(0, 0, 480, 240);
        String[][] items = new String[48][];
        int[] icons = new int[items.length];
        for (int i = 0; i < items.length; i++) {
            items[i] = new String[] {"item" + i};
        }
        Arrays.fill(icons, -1);                          // the default icon: nothing to fetch
        grid.setData(items, null);
        grid.setIconIds(icons);
        grid.enableGrid(true, null);
        // This premise guards the test: on a square page, mixing up rows and columns in the key
        // handling would go unnoticed.
        assertTrue(grid.pageRows != grid.pageColumns);
        // Forty-seven right presses walk from item 0 to item 47. After each press the row of the
        // selection (selectedRow divided by pageColumns, so item 9 with 4 columns is row 2) must
        // lie in [currentPage, currentPage + pageRows). This means currentPage holds the first
        // visible row.
        for (int i = 1; i < items.length; i++) {
            grid.handlePageKey(AppConfig.keyRight);
            int row = grid.selectedRow / grid.pageColumns;
            assertTrue("item " + i + " from row " + grid.currentPage, row >= grid.currentPage && row < grid.currentPage + grid.pageRows);
        }
    }

    @Test
    public void tableScrollingStopsAtTheLastFullPageAndAtTheFirstRow() {
        String[][] rows = new String[30][];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = new String[] {"row" + i};         // one text column, as StockDataFile.strValues
        }
        SelectableList table = new SelectableList(0, 0, 320, 240);   // top, left, bottom, right
        table.setData(rows, null);
        int visible = table.visibleRows;
        // The page count is the ceiling of rows over visible rows: with 8 visible rows, (30 + 7) /
        // 8 = 4.
        assertEquals((rows.length + visible - 1) / visible, table.getPageCount());
        // Forty scrolls are more than 30 rows can absorb, so the top row must clamp at rows.length
        // - visible, where the last page is still full.
        for (int i = 0; i < 40; i++) {
            table.scroll(true);
        }
        assertEquals(rows.length - visible, table.getTopRow());
        // Forty scrolls back must stop at row 0 and never go below it.
        for (int i = 0; i < 40; i++) {
            table.scroll(false);
        }
        assertEquals(0, table.getTopRow());
    }
}
