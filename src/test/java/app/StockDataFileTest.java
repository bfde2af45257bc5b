/*
 * Builds tb and cv files byte by byte with PacketBuffer and checks what StockDataFile.parse makes
 * of them: formatted table cells, column names, numeric rows in field order and header fields. The
 * last test sets colCount, rowCount and rows directly to check how appendRows and mergeRows join
 * an update to the rows already held.
 */
package app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;

public class StockDataFileTest {

    /** "tb1.0"/"cv1.0" file: 24-byte head, column defs, extra header, then the rows. */
    private static byte[] file(String kind, int rows, int[] columns, byte[] extra, byte[] data) {
        PacketBuffer out = new PacketBuffer(256);
        out.write((kind + "1.0 ").getBytes(), 0, 6);
        PacketBuffer.writeIntTo(out, rows, 4);
        PacketBuffer.writeIntTo(out, 0, 4);
        PacketBuffer.writeIntTo(out, 0, 4);                                  // start row
        // The header length is where the rows begin: 24 head bytes, four bytes per column
        // definition, then the extra header. Two columns with a 20-byte extra put the rows at 24 +
        // 8 + 20 = 52.
        PacketBuffer.writeIntTo(out, 24 + columns.length * 2 + extra.length, 2);
        PacketBuffer.writeIntTo(out, 0, 2);
        // columns holds a type-and-id int and a width for each column, so the column count is half
        // its length.
        PacketBuffer.writeIntTo(out, columns.length / 2, 2);
        for (int i = 0; i < columns.length; i += 2) {
            PacketBuffer.writeIntTo(out, columns[i], 2);                     // column type | field id
            PacketBuffer.writeIntTo(out, columns[i + 1], 1);                 // bytes
            PacketBuffer.writeIntTo(out, 0, 1);
        }
        out.write(extra, 0, extra.length);
        out.write(data, 0, data.length);
        return out.toByteArray();
    }

    @Test
    public void tbTableGivesFormattedCellsColumnNamesAndHeaderFields() {
        PacketBuffer extra = new PacketBuffer(64);
        PacketBuffer.writeString(extra, "T");
        PacketBuffer.writeString(extra, "名称");
        PacketBuffer.writeString(extra, "涨幅");
        PacketBuffer.writeIntTo(extra, 1, 2);
        PacketBuffer.writeIntTo(extra, 0x2000 | 34056, 2);                   // lastIndex
        PacketBuffer.writeIntTo(extra, 3, 4);
        PacketBuffer rows = new PacketBuffer(16);
        // Each tb cell is its declared width plus one format byte, so the four-byte name is
        // followed by a zero format byte.
        rows.write("平安".getBytes(java.nio.charset.StandardCharsets.UTF_16LE), 0, 4);
        PacketBuffer.writeIntTo(rows, 0, 1);
        // 0xA00004D2 carries 1234 with the divide bit and exponent 2, which reads 12.34; the
        // format byte after it adds the percent sign.
        PacketBuffer.writeIntTo(rows, 0xA00004D2, 4);                        // packed 12.34
        PacketBuffer.writeIntTo(rows, 0x22, 1);                              // '%', 2 decimals

        StockDataFile table = new StockDataFile();
        table.parse(file("tb", 1, new int[] {0, 4, 0x1000, 4}, extra.toByteArray(), rows.toByteArray()), 0);

        assertEquals(1, table.getType());
        assertArrayEquals(new String[] {"平安", "12.34%"}, table.strValues[0]);
        assertArrayEquals(new String[] {"名称", "涨幅"}, table.getSectionNames());
        assertEquals(3, table.lastIndex);
    }

    @Test
    public void cvSeriesFillsRowsAndTheChartHeaderFields() {
        // A count of tagged fields comes first. As written here, the tag's high bits match what
        // follows: four bytes after 0x2000, two after 0x3000, a string after a bare tag, and a
        // count plus four-byte ints after 0x6000.
        PacketBuffer extra = new PacketBuffer(64);
        PacketBuffer.writeIntTo(extra, 4, 2);
        PacketBuffer.writeIntTo(extra, 0x2000 | 32774, 2);                   // dataId
        PacketBuffer.writeIntTo(extra, 42, 4);
        PacketBuffer.writeIntTo(extra, 0x3000 | 32775, 2);                   // isSingleChart
        PacketBuffer.writeIntTo(extra, 1, 2);
        PacketBuffer.writeIntTo(extra, 32777, 2);                            // techLines
        PacketBuffer.writeString(extra, "MA5,MA10");
        PacketBuffer.writeIntTo(extra, 0x6000 | 32770, 2);                   // trading sessions, seconds
        PacketBuffer.writeIntTo(extra, 2, 2);
        // Session bounds are in seconds: 34200 / 60 = 570 and 41400 / 60 = 690 give minuteTimes,
        // and 690 - 570 = 120 gives tradingMinutes.
        PacketBuffer.writeIntTo(extra, 34200, 4);
        PacketBuffer.writeIntTo(extra, 41400, 4);
        PacketBuffer rows = new PacketBuffer(32);
        // cv rows have no format bytes: each row is three four-byte ints in column order, which is
        // date, packed price and volume.
        int[] values = {20240102, 0xA00004D2, 500, 20240103, 0xA00004D3, 600};
        for (int i = 0; i < values.length; i++) {
            PacketBuffer.writeIntTo(rows, values[i], 4);
        }

        StockDataFile series = new StockDataFile();
        series.parse(file("cv", 2, new int[] {0x2000 | 1, 4, 0x1000 | 10, 4, 0x2000 | 13, 4},
                extra.toByteArray(), rows.toByteArray()), 0);

        assertEquals(2, series.getType());
        // parse places values by field id, not by file order: field 13 goes to slot 0, field 1 to
        // slot 1 and field 10 to slot 2. The packed 12.34 is kept as 123400, scaled by 10^4.
        assertArrayEquals(new long[] {500, 20240102, 123400}, series.rows[0]);   // volume, time, price
        assertArrayEquals(new long[] {600, 20240103, 123500}, series.rows[1]);
        assertEquals(42, series.dataId);
        assertTrue(series.isSingleChart);
        assertArrayEquals(new String[] {"MA5", "MA10"}, series.techLines);
        assertArrayEquals(new int[] {570, 690}, series.minuteTimes);
        assertEquals(120, series.tradingMinutes);
    }

    private static byte[] ints(int... values) {
        PacketBuffer out = new PacketBuffer(32);
        for (int v : values) {
            PacketBuffer.writeIntTo(out, v, 4);
        }
        return out.toByteArray();
    }

    @Test
    public void scaledCellsRowsGrowingAndTheAmountSlotOfEachFile() {
        PacketBuffer extra = new PacketBuffer(8);
        PacketBuffer.writeString(extra, "T");
        PacketBuffer cells = new PacketBuffer(64);
        String[] texts = {"12.5", "12.345", "1.5"};
        int[] scales = {0x41, 0x43, 0x31};                                   // 万 one decimal, 万 three, 亿
        for (int i = 0; i < texts.length; i++) {
            // Each text is padded with zeros to its 12-byte width and followed by its scale byte.
            cells.write(Arrays.copyOf(texts[i].getBytes(StandardCharsets.UTF_16LE), 12), 0, 12);
            PacketBuffer.writeIntTo(cells, scales[i], 1);
        }
        StockDataFile table = new StockDataFile();
        table.parse(file("tb", 1, new int[] {0, 12, 0, 12, 0, 12}, extra.toByteArray(), cells.toByteArray()), 0);
        assertArrayEquals(new String[] {"12.5\u4E07", "12.3\u4E07", "1.5\u4EBF"}, table.strValues[0]);

        int[] columns = {0x2000 | 1, 4, 0x1000 | 10, 4, 0x2000 | 13, 4};
        StockDataFile series = new StockDataFile();
        series.parse(file("cv", 1, columns, new byte[0], ints(20240102, 0xA00004D2, 500)), 0);
        // The same object then parses a longer file, so rows must grow to hold a second row.
        series.parse(file("cv", 2, columns, new byte[0], ints(20240102, 0xA00004D2, 500, 20240103, 0xA00004D3, 600)), 0);
        assertArrayEquals(new long[] {600, 20240103, 123500}, series.rows[1]);

        StockDataFile four = new StockDataFile();                            // time, price, lots, amount: slot 3
        four.parse(file("cv", 1, new int[] {0x2000 | 1, 4, 0x1000 | 10, 4, 0x2000 | 13, 4, 0x2000 | 19, 4}, new byte[0],
                ints(930, 0xA00004D2, 500, 7)), 0);
        assertEquals(7, four.rows[0][3]);
        StockDataFile six = new StockDataFile();                             // two more columns: slot 5
        six.parse(file("cv", 1, new int[] {0x2000 | 1, 4, 0x1000 | 10, 4, 0x2000 | 13, 4, 0x2000 | 19, 4, 0x2000 | 12, 4, 0x2000 | 12, 4},
                new byte[0], ints(930, 0xA00004D2, 500, 7, 0, 0)), 0);
        // The amount field 19 takes the last slot: slot 3 of four columns, and slot 5 once two
        // field-12 columns are added.
        assertEquals(7, six.rows[0][5]);
    }

    @Test
    public void realtimeRowsJoinByIndexForIntradayAndByDateForKLine() {
        StockDataFile intraday = new StockDataFile();
        intraday.colCount = 2;
        intraday.rows = new long[][] {{1, 930}, {2, 931}, {3, 932}};
        StockDataFile update = new StockDataFile();
        update.colCount = 2;
        update.rows = new long[][] {{0, 0}, {0, 0}, {5, 932}, {6, 933}};     // absolute rows 2 and 3
        // Rows 2 and 3 of update go to the same absolute rows: row 2 is overwritten and row 3 is
        // appended, which takes the count from three to four.
        intraday.appendRows(update, 2, 2);
        assertEquals(4, intraday.getRowCount());
        assertArrayEquals(new long[][] {{1, 930}, {2, 931}, {5, 932}, {6, 933}}, intraday.rows);

        StockDataFile kline = new StockDataFile();
        kline.colCount = 2;
        kline.rowCount = 2;
        kline.rows = new long[][] {{1, 20240102}, {2, 20240103}};
        update.rowCount = 2;
        update.rows = new long[][] {{7, 20240103}, {8, 20240104}};          // last day again plus a new day
        // Matching is on the date in slot 1: the repeated 20240103 row is skipped, not
        // overwritten, and only the new day is added, so the return is 1.
        assertEquals(1, kline.mergeRows(update));
        assertArrayEquals(new long[][] {{1, 20240102}, {2, 20240103}, {8, 20240104}}, kline.rows);
    }
}
