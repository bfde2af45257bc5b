/*
 * Builds a StockChartScreen once so its indicator parameters are loaded. Each test writes one
 * parameter row and fills hand-made rows. It runs configure, allocateValues and computeValues in
 * that order and compares getValues line by line with values worked out by hand. The last test
 * checks computeRange on a rising intraday line.
 */
package app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Display;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.NetTestSupport;

/** The indicators IndicatorChart computes itself, against values worked out by hand. Rows: volume, date, close, high, low, open. */
public class IndicatorChartTest {

    private static final long N = 2147483647L; // "no value yet"
    private static StockChartScreen host;

    @BeforeClass
    public static void screen() throws Exception {
        NetTestSupport.initEmulator();
        host = new StockChartScreen(Display.getDisplay(new HexinMidlet()));   // loads the "tech" parameters
    }

    /** Sets the parameter-page row of an indicator, then computes it over the rows as StockChartScreen does. */
    private static long[][] compute(int type, int paramRow, int[] params, long[][] rows) {
        // techParams is static, so each call overwrites the row it uses; in every call here
        // params[0] repeats the indicator type.
        System.arraycopy(params, 0, StockChartScreen.techParams[paramRow], 0, params.length);
        StockDataFile data = new StockDataFile();
        data.rows = rows;
        data.rowCount = rows.length;
        IndicatorChart chart = new IndicatorChart(host, new int[] { 0, 0, 100, 50 });
        chart.configure(type);
        chart.allocateValues(rows.length);
        chart.computeValues(data);
        return chart.getValues();
    }

    private static long[][] closes(long[] c) {
        long[][] rows = new long[c.length][6];
        for (int i = 0; i < c.length; i++) {
            // Volume 100, 200, … by row, close as given, and every other column 0.
            rows[i][0] = (i + 1) * 100;
            rows[i][2] = c[i];
        }
        return rows;
    }

    /**
     * Four rows with close, high and low set; volume, date and open are 0.
     */
    private static final long[][] HLC = { { 0, 0, 10, 12, 8, 0 }, { 0, 0, 13, 14, 9, 0 }, { 0, 0, 11, 13, 10, 0 },
            { 0, 0, 15, 15, 11, 0 } };

    @Test
    public void maAveragesTheClosesAndAZeroPeriodLeavesItsLineEmpty() {
        long[][] v = compute(17, 0, new int[] { 17, 3, 2, 3, 0, 0 }, closes(new long[] { 10, 12, 11, 13, 15 }));
        // Two-row average: 10 and 12 give 11, 12 and 11 give 23/2 = 11 (truncated), then 12 and
        // 14. Three-row average: 33/3 = 11, 36/3 = 12, 39/3 = 13. A period of 0 leaves the third
        // line all zero.
        assertArrayEquals(new long[] { N, 11, 11, 12, 14 }, v[0]);
        assertArrayEquals(new long[] { N, N, 11, 12, 13 }, v[1]);
        assertArrayEquals(new long[5], v[2]);
    }

    @Test
    public void volAveragesTheVolumes() {
        long[][] v = compute(1, 1, new int[] { 1, 2, 2, 3, 0, 0 }, closes(new long[] { 1, 1, 1, 1, 1 }));
        // Volumes 100 to 500: two-row averages 150, 250, …; three-row averages 200, 300, 400.
        assertArrayEquals(new long[] { N, 150, 250, 350, 450 }, v[0]);
        assertArrayEquals(new long[] { N, N, 200, 300, 400 }, v[1]);
    }

    @Test
    public void macdGivesDifDeaAndTwiceTheirDifference() {
        long[][] v = compute(2, 2, new int[] { 2, 3, 2, 3, 2, 0 }, closes(new long[] { 1000, 1200, 1100, 1300, 1500 }));
        assertArrayEquals(new long[] { 0, 33, 11, 37, 62 }, v[0]);
        assertArrayEquals(new long[] { 0, 22, 14, 29, 51 }, v[1]);
        // The third line is 2 × (DIF − DEA), e.g. 2 × (11 − 14) = −6 in row 2.
        assertArrayEquals(new long[] { 0, 22, -6, 16, 22 }, v[2]);
    }

    @Test
    public void kdjSmoothsTheRsvOfTheWindowAndCapsJAt100Percent() {
        long[][] v = compute(3, 3, new int[] { 3, 3, 3, 3, 3, 0 }, HLC);
        // 100% is 10000. Row 0: RSV = (10 − 8)/(12 − 8) = 5000, K = 5000/3 = 1666, D = 1666/3 =
        // 555, J = 3K − 2D = 3888. In row 3, J = 3·6172 − 2·3744 = 11028, capped at 10000.
        assertArrayEquals(new long[] { 1666, 3888, 4258, 6172 }, v[0]);
        assertArrayEquals(new long[] { 555, 1666, 2530, 3744 }, v[1]);
        assertArrayEquals(new long[] { 3888, 8332, 7714, 10000 }, v[2]);
    }

    @Test
    public void rsiStartsWithTheSimpleSumsThenSmoothsTheAverages() {
        long[][] v = compute(5, 4, new int[] { 5, 2, 2, 3, 0, 0 }, closes(new long[] { 1000, 1200, 1100, 1300, 1500 }));
        // In row 2, the rise of 200 and the fall of 100 give 200/300 = 6667.
        assertArrayEquals(new long[] { N, N, 6667, 8571, 9333 }, v[0]);
        assertArrayEquals(new long[] { N, N, N, 8000, 8751 }, v[1]);
    }

    @Test
    public void wrIsTheDistanceOfTheCloseFromTheHighOfTheWindow() {
        long[][] v = compute(7, 5, new int[] { 7, 1, 3, 0, 0, 0 }, HLC);
        // Row 2: high 14, low 8, close 11 give (14 − 11)/(14 − 8) = 5000. Row 3 closes at its high
        // 15, giving 0.
        assertArrayEquals(new long[] { N, N, 5000, 0 }, v[0]);
    }

    @Test
    public void vrSplitsTheVolumeByUpDownAndFlatCloses() {
        long[][] rows = closes(new long[] { 10, 12, 12, 11, 13 });
        long[] volumes = { 10000, 20000, 40000, 30000, 50000 };
        for (int i = 0; i < rows.length; i++)
            rows[i][0] = volumes[i];
        long[][] v = compute(10, 6, new int[] { 10, 1, 2, 0, 0, 0 }, rows);
        // Over a two-row window, up volume plus half the flat, divided by down volume plus half
        // the flat. Row 2: (20000 + 20000)/20000 → 20000. Row 3: 20000/(30000 + 20000) → 4000. Row
        // 4: 50000/30000 → 16666.
        assertArrayEquals(new long[] { N, N, 20000, 4000, 16666 }, v[0]);
    }

    @Test
    public void theRangeOfARisingIntradayLineRunsFromItsFirstToItsLastPrice() {
        StockDataFile data = new StockDataFile();
        data.rows = closes(new long[] { 1000, 1010, 1020 });
        data.rowCount = 3;
        IndicatorChart chart = new IndicatorChart(host, new int[] { 0, 0, 100, 50 });
        chart.configure(15);
        chart.allocateValues(3);
        chart.computeValues(data);
        // capacity and pointLimit are static and are set to the row count before computeRange is
        // called.
        IndicatorChart.capacity = IndicatorChart.pointLimit = 3;
        chart.computeRange(data);
        assertEquals(1000, chart.minValue);
        assertEquals(1020, chart.maxValue);
    }
}
