/*
 * Paints chart views into a recording Graphics and checks what they drew. The rows come from a
 * DataModel, as a table reply fills it. The pie must split 360 degrees by the rows' shares, and an
 * empty model must clear both charts. The forecast chart must label a single year, and the tab
 * strip's hit test must follow its bounds.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import org.junit.BeforeClass;
import org.junit.Test;

import app.AppConfig;
import app.HexinMidlet;

/** The 特色视图 views (主力动向's pie and volume table, 业绩预测, 排行导航's tab strip) on the rows a table reply brings. */
public class ChartTest {

    @BeforeClass
    public static void fontsAndMidlet() throws Exception {
        NetTestSupport.initEmulator();
        new HexinMidlet();
    }

    /** Records the strings drawn, the sweep of each arc filled and the last colour set. */
    static class Recorder extends Graphics {
        final StringBuffer texts = new StringBuffer(), arcs = new StringBuffer();
        int color;
        private Font font = AppConfig.getBigFont();
        public void setFont(Font f) { font = f; }
        public Font getFont() { return font; }
        public void setColor(int rgb) { color = rgb; }
        public int getClipHeight() { return 1000; }
        public void fillRect(int x, int y, int w, int h) { }
        public void drawRect(int x, int y, int w, int h) { }
        public void drawLine(int x1, int y1, int x2, int y2) { }
        public void fillArc(int x, int y, int w, int h, int start, int sweep) { arcs.append(sweep).append(' '); }
        public void drawString(String s, int x, int y, int anchor) { texts.append(s).append('|'); }
    }

    /**
     * Each row gets a zero-filled array of four ints next to its strings, as setData takes them.
     */
    static DataModel model(String[][] rows) {
        DataModel model = new DataModel();
        model.setData(rows, new int[rows.length][4]);
        return model;
    }

    @Test
    public void threeClassesOneShareWithoutPercentSignThenAnEmptyReplyClearsBothCharts() {
        PieChart pie = new PieChart();
        TradeVolumeChart volumes = new TradeVolumeChart();
        DataModel three = model(new String[][] {{"1", "特大单", "15", "50%"}, {"2", "大单", "9", "30"}, {"3", "中单", "6", "20%"}});
        pie.setData(three);
        volumes.setData(three);
        Recorder g = new Recorder();
        pie.paintContent(g, AppConfig.layout, 240, 200, false);
        // The counts 15, 9 and 6 of 30 are 50%, 30% and 20%. Of 360 degrees that gives 180, 108
        // and 72, even though the second row's share "30" has no percent sign.
        assertEquals("180 108 72 ", g.arcs.toString());
        assertEquals("特大单|大单|中单|", g.texts.toString());

        DataModel empty = model(new String[0][]);
        pie.setData(empty);
        volumes.setData(empty);
        g = new Recorder();
        pie.paintContent(g, AppConfig.layout, 240, 200, false);
        volumes.paintContent(g, AppConfig.layout, 240, 200, false);
        assertEquals("", g.arcs.toString());
        // After the empty model, the pie draws nothing, and the volume chart draws only its
        // heading.
        assertEquals("逐笔成交成交量统计：|", g.texts.toString());
    }

    @Test
    public void forecastOfASingleYearPaintsItsLabel() {
        ForecastChart2 chart = new ForecastChart2(0, 0, 240, 320);
        chart.setData(new String[][] {{"2009", "1.10"}}, null);     // as StockChartScreen.onDataLoaded feeds it
        chart.setHeaders(new String[] {"year", "mgsy"});
        chart.setForecastInfo(12, 0, "35%", "浦发银行");
        chart.updateLayout();
        Recorder g = new Recorder();
        // The footer painted last needs a screen. The resulting NullPointerException is caught,
        // and the strings drawn before it are still checked.
        try {
            chart.paint(g);
        } catch (NullPointerException noScreen) {
            // paint ends with the footer, which a test without a screen does not have
        }
        // The year 2009 is drawn as its last two digits, "09", as a separate string.
        assertTrue(g.texts.toString(), g.texts.indexOf("|09|") > 0);
    }

    @Test
    public void theTabStripStandsWhereItIsPut() {
        TabBar strip = new TabBar(0, 50, 120, 30);      // x, y, width, height
        assertTrue(strip.contains(10, 60));
        // y = 110 lies below the strip, which spans 50 to 80.
        assertFalse(strip.contains(10, 110));
    }
}
