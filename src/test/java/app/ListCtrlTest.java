package app;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.NetTestSupport;

public class ListCtrlTest {

    @BeforeClass
    public static void fontsAndMidlet() throws Exception {
        NetTestSupport.initEmulator();
        new HexinMidlet();                               // GestureTracker asks it for the (absent) screen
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
        assertEquals((rows.length + visible - 1) / visible, table.getPageCount());
        for (int i = 0; i < 40; i++) {
            table.scroll(true);
        }
        assertEquals(rows.length - visible, table.getTopRow());
        for (int i = 0; i < 40; i++) {
            table.scroll(false);
        }
        assertEquals(0, table.getTopRow());
    }
}
