/*
 * Checks the chart screen of the running program by reflection: the intraday chart, K-line periods
 * and adjust modes, indicators computed locally or fetched from the server, the weather overlay,
 * the parameter page and its persistence, indicator help, and landmine markers. Each test opens a
 * chart with open(), which logs in and keys a folder and a page. It then drives the option menu
 * with menu(n) and waits on UI fields, IndicatorChart statics and the current data. rows() returns
 * the bars as long arrays, column 1 holding the date and column 2 the close, which is how closeOn
 * reads them.
 */
package app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * Jobs: the stock chart (intraday and K-line) and its indicators, run from the started program against the
 * stand-in's data (浦发银行 600000, day bars up to 2010-06-18, ex-rights on 2010-06-10: 0.15 cash, 0.3 bonus).
 */
public class StockChartJobTest {

    private static Object f(String name) {
        return Phone.field(Phone.ui(), name);
    }

    private static Object f(Object target, String name) {
        return Phone.field(target, name);
    }

    private static int chart(String name) {
        return ((Integer) Phone.stat("app.IndicatorChart", name)).intValue();
    }

    /**
     * Each bar is a long array: column 1 holds the date as yyyymmdd and column 2 the close.
     */
    private static long[][] rows() {
        return (long[][]) f(f("currentData"), "rows");
    }

    /** Logged in over HTTP, the welcome tip closed, then the keys of the main menu that lead to a chart page. */
    private static void open(char folder, char page, final int chartType) throws Exception {
        Phone.loggedIn("2");
        Phone.key(folder);
        Phone.waitFor("the folder", () -> Phone.menuRows()[0][0].startsWith("1.\u5206\u65F6"));
        Phone.key(page);
        // chartType selects the chart kind (0x20000 for intraday, 0 for K-line in these tests),
        // capacity > 0 shows data has arrived, and a title shows the page is set up.
        Phone.waitFor("the chart", () -> f("chartType").equals(chartType) && chart("capacity") > 0 && f("titleText") != null);
    }

    /** Item n of the chart's option menu (left soft key). */
    private static void menu(int n) throws Exception {
        // The option menu opens on its first item, so n DOWNs select item n and menu(0) picks the
        // first item.
        Phone.key(Phone.LEFT_SOFT);
        for (int i = 0; i < n; i++) {
            Phone.key(Phone.DOWN);
        }
        Phone.key(Phone.OK);
    }

    private static void waitTech(final int techId) throws Exception {
        // Waits until the shown indicator is the one asked for and no request for it is still
        // pending.
        Phone.waitFor("indicator " + techId, () -> f("techId").equals(techId) && !Boolean.TRUE.equals(f("techRequested")));
    }

    private static long closeOn(long date) {
        for (long[] row : rows()) {
            // A linear search by date; a missing bar fails the test instead of returning a
            // default.
            if (row[1] == date) {
                return row[2];
            }
        }
        throw new AssertionError("no bar " + date);
    }

    @Test
    public void intradayShowsSessionsPrevCloseAverageCursorAndGrowsWithTheRealTimeRefresh() throws Exception {
        open('3', '1', 0x20000);
        assertEquals("\u6D66\u53D1\u94F6\u884C600000", f("titleText"));
        int[] minutes = (int[]) f(f("currentData"), "minuteTimes");
        // Minutes count from midnight: 9*60+30 = 570 is 9:30, and 15*60+1 = 901 is the final
        // entry.
        assertEquals(9 * 60 + 30, minutes[0]);
        assertEquals(15 * 60 + 1, minutes[minutes.length - 1]);   // drawn as 15:00
        Object main = f("mainChart");
        long prevClose = (Long) f(f("currentData"), "prevClose");
        // The price range is symmetric about the previous close, so max + min = 2 × prevClose.
        assertEquals(2 * prevClose, (Long) f(main, "maxValue") + (Long) f(main, "minValue"));
        assertEquals("\u5747\u4EF7", ((String[]) f(main, "labels"))[1]);
        int n = chart("capacity");
        // values[1] is the line named by labels[1], and its last point must be set.
        assertTrue(((long[][]) f(main, "values"))[1][n - 1] > 0);

        int step = chart("cursorIndex");
        // LEFT moves the cursor back one step, and the paint draws its value box, which shows as a
        // positive popupWidth.
        Phone.key(Phone.LEFT);
        Phone.paint();
        assertEquals(step - 1, chart("cursorIndex"));
        assertTrue((Integer) f("popupWidth") > 0);
        // Polls for up to 60 seconds for the refresh to add points; on timeout, the message
        // reports the view, link state and timers to show why.
        long end = System.currentTimeMillis() + 60000;
        while (chart("capacity") <= n && System.currentTimeMillis() < end) {
            Thread.sleep(500);
        }
        if (chart("capacity") <= n) {
            fail("minutes appended by the refresh (view " + f("viewMode") + ", link state "
                    + Phone.call(Phone.call(Phone.stat("app.HexinMidlet", "netManager"), "getConnection"), "getState") + ", timers "
                    + java.util.Arrays.toString((int[]) Phone.stat("app.HexinMidlet", "timerIds")) + ")");
        }
        n = chart("capacity");
        menu(1);                                                             // 大单净量: the price chart stays, the 净量 line under it
        waitTech(51);
        Object midlet = Phone.stat("app.HexinMidlet", "instance");
        // TimeOut(4) fires the refresh timer by hand; the wait ends when the last reply's package
        // id matches the request id m_nId.
        Phone.call(midlet, "TimeOut", 4);                                    // its refresh asks tech=BBD and merges the new minutes
        Phone.waitFor("the refresh", () -> f(midlet, "lastPackageId").equals(f(midlet, "m_nId")));
        assertTrue(chart("capacity") >= n && rows()[n - 1][2] > 0);
        // After the merge, the sub-chart's first line must hold at least one nonzero value.
        assertTrue(java.util.Arrays.stream(((long[][]) f(f("subChart"), "values"))[0]).anyMatch(v -> v != 0));

        Phone.key(Phone.RIGHT_SOFT);
        Phone.waitFor("the folder again", () -> Integer.valueOf(0).equals(f("viewMode")));
        Phone.key('3');
        Phone.waitFor("大盘分时", () -> "\u4E0A\u8BC1\u6307\u65701A0001".equals(f("titleText")) && chart("capacity") > 0);
        // The index intraday chart fills the full height with no sub-chart.
        assertEquals(Boolean.TRUE, f("fullHeightChart"));
        // After '#', one LEFT moves the cursor seven points instead of one.
        Phone.key('#');
        step = chart("cursorIndex");
        Phone.key(Phone.LEFT);
        assertEquals("'#' zooms the cursor steps", step - 7, chart("cursorIndex"));
        Image screen = Phone.paint();
        int[] pixel = new int[1];
        // Reads one pixel 3 left of chartX[1] at chartY[2]; its RGB must be 0, which is black.
        screen.getRGB(pixel, 0, 1, ((int[]) f("chartX"))[1] - 3, ((int[]) f("chartY"))[2], 1, 1);
        assertEquals("no sub-chart frame over a single chart", 0, pixel[0] & 0xffffff);
    }

    @Test
    public void kLinePeriodsAdjustModesCursorAndScroll() throws Exception {
        open('3', '2', 0);
        assertEquals("\u6D66\u53D1\u94F6\u884C-\u65E5\u7EBF", f("titleText"));
        // 262846 is the forward-adjusted close on 2010-06-09; it is checked again after the period
        // loop to show the adjustment is not applied twice.
        assertEquals("\u524D\u590D\u6743 by default, applied once", 262846, closeOn(20100609));
        String[] periods = { "1\u5206\u949F", "5\u5206\u949F", "15\u5206\u949F", "30\u5206\u949F", "60\u5206\u949F", "\u65E5\u7EBF", "\u5468\u7EBF", "\u6708\u7EBF" };
        // menu(p) for p from 0 to 7 picks each period in turn; currentData.period becomes p and
        // the title names the period.
        for (int p = 0; p < 8; p++) {
            final int period = p;
            menu(p);
            final String title = "\u6D66\u53D1\u94F6\u884C-" + periods[p];
            Phone.waitFor(title, () -> Long.valueOf(period).equals(f(f("currentData"), "period")) && title.equals(f("titleText")));
        }
        menu(5);
        Phone.waitFor("the day bars again", () -> Long.valueOf(5).equals(f(f("currentData"), "period")));
        assertEquals(262846, closeOn(20100609));
        menu(20);   // 不复权 (undone in integers: a few units of the last digit off)
        // Undoing the adjustment in integers leaves rounding error, hence the delta of 5.
        assertEquals(343200, closeOn(20100609), 5);
        menu(23);   // 后复权
        assertEquals(262846, closeOn(20100609), 5);
        menu(22);   // 取消后复权
        assertEquals(343200, closeOn(20100609), 5);

        int step = chart("cursorIndex");
        Phone.key(Phone.LEFT);
        Phone.paint();
        assertEquals(step - 1, chart("cursorIndex"));
        assertTrue((Integer) f("popupWidth") > 0);
        int bars = chart("pointLimit");
        // UP widens the bars so fewer fit, lowering pointLimit; DOWN restores exactly the old
        // count.
        Phone.key(Phone.UP);
        assertTrue("wider bars, fewer of them", chart("pointLimit") < bars);
        Phone.key(Phone.DOWN);
        assertEquals(bars, chart("pointLimit"));
    }

    @Test
    public void hashCyclesTheLocalIndicatorsOfTheMenu() throws Exception {
        open('3', '2', 0);
        // Indicator 1 is the K-line default, and each '#' steps to the next local indicator: 2, 3,
        // 5, 7 and 10.
        assertEquals(1, f("techId"));
        int[] cycle = { 2, 3, 5, 7, 10 };
        for (int tech : cycle) {
            Phone.key('#');
            waitTech(tech);
            Object sub = f("subChart");
            assertEquals(tech, f(sub, "type"));
            // A local indicator gives one value per point of the chart's capacity.
            assertEquals(chart("capacity"), ((long[][]) f(sub, "values"))[0].length);
        }
        Phone.key('#');
        // After the last local indicator, '#' moves to id 40, which comes from the server and
        // fills compareData.
        Phone.waitFor("主力买卖 from the server", () -> f("techId").equals(40) && f("compareData") != null);
    }

    @Test
    public void serverIndicatorsAndTheWeatherOverlay() throws Exception {
        open('3', '2', 0);
        // items holds menu positions and techs the indicator id each one must select, paired by
        // index.
        int[] items = { 15, 17, 18 }, techs = { 47, 43, 44 };   // BBD as 大单净量 (per tradable share), DDJE, ZJLX
        for (int i = 0; i < techs.length; i++) {
            menu(items[i]);
            waitTech(techs[i]);
            Phone.waitFor("its data", () -> f("compareData") != null);
            assertNull("lines, not a notice", f(f("compareData"), "techLines"));
            // The server data must give one row per bar, and the sub-chart must have a nonzero
            // range.
            assertEquals(rows().length, ((long[][]) f(f("compareData"), "rows")).length);
            Object sub = f("subChart");
            assertTrue((Long) f(sub, "maxValue") > (Long) f(sub, "minValue"));
        }

        Phone.key(Phone.RIGHT_SOFT);
        Phone.waitFor("the folder again", () -> Integer.valueOf(0).equals(f("viewMode")));
        Phone.key('4');
        Phone.waitFor("大盘K线", () -> "\u4E0A\u8BC1\u6307\u6570-\u65E5\u7EBF".equals(f("titleText")));
        int bars = chart("capacity");
        // The last bar's date is kept to show that the overlay and the switch back leave the bars
        // unchanged.
        long last = rows()[bars - 1][1];
        menu(0);    // 大盘晴雨表 QKX
        Phone.waitFor("the overlay", () -> f(f("currentData"), "overlayData") != null && f("techId").equals(67));
        assertEquals(67, f(f("subChart"), "type"));
        long weather = ((long[][]) f(f(f("currentData"), "overlayData"), "rows"))[bars - 1][0];
        // The overlay's first value for each bar is a code from 0 to 2.
        assertTrue("sun, cloud or rain", weather >= 0 && weather <= 2);
        Phone.paint();
        Phone.key('#');
        // '#' from the overlay goes back to VOL (id 1), and the wait also requires busy to be
        // cleared.
        Phone.waitFor("back to VOL", () -> f("techId").equals(1) && f(f("subChart"), "type").equals(1) && !Boolean.TRUE.equals(f("busy")));
        assertEquals(bars, chart("capacity"));
        assertEquals(last, rows()[bars - 1][1]);
        // The last two bars have different dates, so the last bar is not repeated.
        assertNotEquals(rows()[bars - 2][1], last);
    }

    @Test
    public void parameterPageSavesSendsSetvarSurvivesARestartAndChangesTheLines() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        Phone.loggedIn("2");
        Phone.key('6');
        Phone.waitFor("系统设置", () -> Phone.menuRows()[0][0].equals("1.\u5173\u4E8E\u6F14\u793A\u670D\u52A1\u5668"));
        int row = 0;
        // The parameter item is found by its label suffix, and its digit key is '1' + row.
        while (!Phone.menuRows()[row][0].endsWith(".\u53C2\u6570\u8BBE\u7F6E")) {
            row++;
        }
        Phone.key('1' + row);
        Phone.waitFor("the parameter page", () -> "\u6307\u6807\u53C2\u6570\u8BBE\u7F6E".equals(f("formTitle")) && f("formPanel") != null);
        char[][] values = { { '7' }, { '1', '2', '3', '4' } };   // MA 5 -> 7, MA 10 -> 1234: a 4th digit is refused
        for (char[] value : values) {
            Phone.paint();
            Phone.key(Phone.DOWN);
            Phone.paint();
            Phone.key(Phone.OK);   // the next digit replaces the text
            for (char c : value) {
                Phone.paint();
                Phone.key(c);
            }
            Thread.sleep(1500);
        }
        // tapItem taps the second form item; the form's selected index must then be 1.
        TradeJobTest.tapItem(1, 100, 5);
        assertEquals("a tap reaches the form, not the 系统设置 list behind it", 1, Phone.call(f(f("formPanel"), "itemList"), "getSelectedIndex"));
        Phone.paint();
        // stdout is captured during the save so the wait can find the SETVAR line; finally
        // restores it even if the wait fails.
        System.setOut(new PrintStream(log, true, "UTF-8"));
        try {
            Phone.key(Phone.LEFT_SOFT);   // 保存
            // The expected value is -(118 + 123) = -241.
            Phone.waitFor("the SETVAR", () -> log.toString("UTF-8").contains("KLINE_COUNT=-" + (118 + 123)));
        } finally {
            System.setOut(out);
        }
        // The typed 7 and the 1234 cut to 123 sit at indexes 2 and 3 of row 0.
        assertArrayEquals(new int[] { 17, 3, 7, 123, 20, 0 }, ((int[][]) Phone.stat("app.StockChartScreen", "techParams"))[0]);

        Phone.start("netmode=4", "servermode=4", "blocksocket=2", "firstload=false");   // no wipe: the stores stay
        Phone.waitFor("the main menu", () -> Phone.menuRows() != null && Phone.menuRows().length == 6 && Phone.current() == Phone.ui());
        // The same array after the restart shows the parameters were read back from the store.
        assertArrayEquals(new int[] { 17, 3, 7, 123, 20, 0 }, ((int[][]) Phone.stat("app.StockChartScreen", "techParams"))[0]);
        Phone.key('3');
        Phone.waitFor("the folder", () -> Phone.menuRows()[0][0].startsWith("1.\u5206\u65F6"));
        Phone.key('2');
        Phone.waitFor("the K-line", () -> f("chartType").equals(0) && chart("capacity") > 0);
        // The first main line now carries the label 7.
        assertEquals("7", ((String[]) f(f("mainChart"), "labels"))[0]);
        long[][] rows = rows();
        int n = rows.length;
        long sum = 0;
        // Sums the last seven closes; the last point of the first main line must equal their
        // integer mean.
        for (int i = n - 7; i < n; i++) {
            sum += rows[i][2];
        }
        assertEquals(sum / 7, ((long[][]) f(f("mainChart"), "values"))[0][n - 1]);
    }

    @Test
    public void helpDialogOfTheShownIndicatorReadsItsStoreElseSaysThereIsNone() throws Exception {
        open('3', '2', 0);
        Phone.key('#');
        // Two '#' presses from the default indicator reach indicator 3.
        Phone.key('#');
        waitTech(3);
        menu(24);   // 指标说明
        assertEquals(Boolean.TRUE, f("helpShown"));
        // Before anything is stored, the dialog shows its default text.
        assertEquals("\u6682\u65E0\u8BF4\u660E\u4FE1\u606F", f(f(f("helpDialog"), "text"), "text"));   // before the file update
        Phone.key(Phone.OK);
        assertEquals(Boolean.FALSE, f("helpShown"));

        byte[] text = "KDJ".getBytes("UTF-8");   // what the file update stores for klin3.txt
        // PacketBuffer is loaded through the program's own class loader, so saveToStore runs in
        // the same classes that the running program reads from.
        Class<?> buffer = Class.forName("app.PacketBuffer", true, Phone.ui().getClass().getClassLoader());
        buffer.getMethod("saveToStore", String.class, byte[].class, int.class, int.class).invoke(null, "klin3", text, 0, text.length);
        menu(24);
        // Reopening help now shows the text just stored under klin3.
        assertEquals("KDJ", f(f(f("helpDialog"), "text"), "text"));
    }

    @Test
    public void landmineMarkersAndStarOpensTheirText() throws Exception {
        open('3', '2', 0);
        long[] dates = (long[]) f(f("currentData"), "extraValues");
        // extraValues holds the landmine dates; the first is 20100617, the day that one LEFT moves
        // the cursor to.
        assertEquals(20100617, dates[0]);
        Phone.paint();
        // Painting records one landmine item per date.
        assertEquals(dates.length, Phone.stat("app.HexinMidlet", "landmineItemCount"));
        Phone.key(Phone.LEFT);    // the cursor on 2010-06-17
        Phone.key('*');
        final Object midlet = Phone.stat("app.HexinMidlet", "instance");
        Phone.waitFor("the 信息地雷 box", () -> Boolean.TRUE.equals(f(midlet, "isShowLandmine")) && f(midlet, "gralInofBox") != null);
        Object box = f(midlet, "gralInofBox");
        // The box title shows the current position and the total, here n/n.
        assertEquals("\u4FE1\u606F\u5730\u96F7(" + dates.length + "/" + dates.length + ")", f(box, "title"));
        assertTrue(((String) f(f(box, "text"), "text")).contains("\u6210\u4EA4"));
    }
}
