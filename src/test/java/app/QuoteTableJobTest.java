/*
 * Drives the running program by keys and taps and reads the UI's fields by reflection to check the
 * ranking quote table: its headers, cell colours and units, key paging across server pages,
 * opening a tapped row, and in-place refresh on pushed data. A third test builds a table packet by
 * hand and hands it straight to StockDataFile.parse. The helpers read the table from the UI's
 * listCtrl field on every call, so each check sees whichever table is shown at that moment.
 * openRanking must run before any of the UI checks.
 */
package app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

/** Jobs: the 涨幅排名 quote table (header, colours, units, keys, server pages, a row opens its stock) and its real-time refresh. */
public class QuoteTableJobTest {

    /**
     * Read afresh on each call, so a check made after a refresh or a page change sees the
     * replacing rows.
     */
    static String[][] rows() {
        return Phone.menuRows();
    }

    static Object table() {
        return Phone.field(Phone.ui(), "listCtrl");
    }

    /**
     * Index of the highlighted row within the shown page, not within the whole ranking.
     */
    static int selected() {
        return (Integer) Phone.field(table(), "selectedRow");
    }

    /** 沪深A股 > 涨幅排名: six stocks, five a page. */
    static void openRanking(String link) throws Exception {
        // The link string chooses the connection: these tests pass "2" for the plain path and "0"
        // for the socket that receives pushes.
        Phone.loggedIn(link);
        Phone.key('2');
        Phone.key('1');
        Phone.waitFor("the ranking", new Phone.Check() {
            // A full page of five rows whose first cell is a six-character code shows the ranking
            // has replaced the menu.
            public boolean ok() { return rows().length == 5 && rows()[0][0].length() == 6; }
        });
    }

    @Test
    public void rankingShowsTheServerTablePagesThroughTheServerAndOpensTheTappedStock() throws Exception {
        openRanking("2");
        assertArrayEquals(new String[] {"\u4EE3\u7801", "\u540D\u79F0", "\u6700\u65B0", "\u6DA8\u5E45", "\u6210\u4EA4\u91CF"},
                (String[]) Phone.call(table(), "getHeaders"));
        String[] best = rows()[0];
        // Colours are indexed as colors[row][column], so colors[0][3] belongs to the change cell
        // that ends in %.
        int[][] colors = (int[][]) Phone.field(table(), "colors");
        assertTrue(best[3].endsWith("%") && best[4].endsWith("\u4E07\u624B"));
        assertEquals(0xffff00, colors[0][1]);                                   // name colour
        // A leading minus expects 0x00ff00 and anything else 0xff0000, so a zero change is
        // coloured as a rise.
        assertEquals(best[3].startsWith("-") ? 0x00ff00 : 0xff0000, colors[0][3]);

        // Four DOWNs move the highlight from row 0 to row 4, the last row of a five-row page.
        for (int i = 0; i < 4; i++) {
            Phone.key(Phone.DOWN);
        }
        assertEquals(4, selected());
        Phone.key(Phone.DOWN);                                                  // past the last row: the table says there is more
        Phone.waitFor("the second page", new Phone.Check() {
            public boolean ok() { return rows().length == 1; }
        });
        // Six stocks at five a page leave one row on page two; its name is kept to prove that the
        // next DOWN fetches nothing.
        final String sixth = rows()[0][1];
        Phone.key(Phone.DOWN);                                                  // the last page: wraps, asks nothing
        // No field changes when nothing is fetched, so the test sleeps half a second and then
        // checks the row is unchanged.
        Thread.sleep(500);
        assertEquals(sixth, rows()[0][1]);
        // UP from the only row of page two goes back one server page, which shows as five rows
        // again.
        Phone.key(Phone.UP);
        Phone.waitFor("the first page again", new Phone.Check() {
            public boolean ok() { return rows().length == 5; }
        });

        final String second = rows()[1][1];
        // Each rowBounds element is an int pair giving the vertical limits of a visible row;
        // element 1 is the second row, whose name was just saved.
        int[] bounds = (int[]) ((Vector) Phone.field(table(), "rowBounds")).elementAt(1);
        Phone.tap(20, (bounds[0] + bounds[1]) / 2);
        Phone.waitFor("the intraday chart of the tapped stock", new Phone.Check() {
            public boolean ok() {
                // viewMode 1 marks the chart view, and the title must begin with the tapped
                // stock's name.
                return (Integer) Phone.field(Phone.ui(), "viewMode") == 1 && ((String) Phone.field(Phone.ui(), "titleText")).startsWith(second);
            }
        });

        for (int i = 0; i < 3; i++) {
            Phone.key(Phone.RIGHT_SOFT);                                        // back to the main menu: OK on a 大盘指数 row opens the index too
        }
        Phone.key('1');
        Phone.waitFor("the index table", new Phone.Check() {
            public boolean ok() { return "1A0001".equals(rows()[0][0]); }
        });
        // OK on the first index row opens that index's chart, whose title ends in the code 1A0001.
        Phone.key(Phone.OK);
        Phone.waitFor("the index chart", new Phone.Check() {
            public boolean ok() { return (Integer) Phone.field(Phone.ui(), "viewMode") == 1 && "\u4E0A\u8BC1\u6307\u65701A0001".equals(Phone.field(Phone.ui(), "titleText")); }
        });
    }

    @Test
    public void withRealTimeDataOnTheServerPushUpdatesTheTableInPlace() throws Exception {
        // Cleared in finally, so the faster push does not carry over into other tests in the same
        // JVM.
        System.setProperty("standin.push", "1");                                 // the stand-in pushes every second instead of 15
        try {
            openRanking("0");                                                     // the socket: the server pushes
            // Two DOWNs put the highlight on row 2, so the test can check that a push keeps the
            // selection.
            Phone.key(Phone.DOWN);
            Phone.key(Phone.DOWN);
            final Object view = table();
            final Object before = Phone.call(view, "getValues");
            Phone.waitFor("a pushed refresh", new Phone.Check() {
                // Compared by reference: the push must give the table a new values array, even if
                // its contents are equal.
                public boolean ok() { return Phone.call(view, "getValues") != before; }
            });
            // The same listCtrl object means the refresh updated the existing view rather than
            // building a new one.
            assertSame(view, table());
            assertNotSame(before, rows());
            assertEquals(2, selected());
        } finally {
            System.clearProperty("standin.push");
        }
    }

    @Test
    public void wanRescalesToYiAndUnitBytesAddTheirSuffix() {
        // Builds a one-row, three-column table by hand: header, column descriptors, an extra block
        // holding one string, then the row bytes.
        PacketBuffer extra = new PacketBuffer(16);
        PacketBuffer.writeString(extra, "T");
        PacketBuffer rows = new PacketBuffer(32);
        // Six characters of UTF-16LE take 12 bytes, the width given to column 0 below.
        rows.write("123456".getBytes(java.nio.charset.StandardCharsets.UTF_16LE), 0, 12);
        PacketBuffer.writeIntTo(rows, 0x40, 1);                                 // 万: 123456万 = 12.3亿
        PacketBuffer.writeIntTo(rows, 0xA00004D2, 4);
        PacketBuffer.writeIntTo(rows, 0x12, 1);                                 // 万手, colour 2
        PacketBuffer.writeIntTo(rows, 5678, 4);
        PacketBuffer.writeIntTo(rows, 0x40, 1);                                 // an int keeps its value: 5678万
        PacketBuffer head = new PacketBuffer(64);
        head.write("tb1.0 ".getBytes(), 0, 6);
        PacketBuffer.writeIntTo(head, 1, 4);
        PacketBuffer.writeIntTo(head, 0, 4);
        PacketBuffer.writeIntTo(head, 0, 4);
        // 24 is the fixed header (6 + 3×4 + 3×2 bytes) and 12 is three four-byte column
        // descriptors, so this value counts every byte before the extra block and the rows.
        PacketBuffer.writeIntTo(head, 24 + 12 + extra.size(), 2);
        PacketBuffer.writeIntTo(head, 0, 2);
        PacketBuffer.writeIntTo(head, 3, 2);
        int[] cols = {0, 12, 0x1000 | 13, 4, 0x2000 | 19, 4};
        // Each descriptor is a two-byte id, a one-byte width and a zero byte.
        for (int i = 0; i < cols.length; i += 2) {
            PacketBuffer.writeIntTo(head, cols[i], 2);
            PacketBuffer.writeIntTo(head, cols[i + 1], 1);
            PacketBuffer.writeIntTo(head, 0, 1);
        }
        head.write(extra.toByteArray(), 0, extra.size());
        head.write(rows.toByteArray(), 0, rows.size());
        StockDataFile table = new StockDataFile();
        table.parse(head.toByteArray(), 0);
        // The 万 value of 123456 is rescaled to 亿 with one decimal, the 万手 cell keeps two decimals,
        // and the plain int only gains its unit.
        assertArrayEquals(new String[] {"12.3\u4EBF", "12.34\u4E07\u624B", "5678\u4E07"}, table.strValues[0]);
        // decimals[row][column] records the two places used for the 万手 cell.
        assertEquals(2, table.decimals[0][1]);
    }
}
