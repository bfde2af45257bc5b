/*
 * Computes and draws one indicator panel of a stock chart screen. configure picks a chart type,
 * which fixes the number of value rows and, per row, the period, drawing style, colour and label.
 * allocateValues then sizes the values array, computeValues fills it from a StockDataFile's rows,
 * and computeRange scans the visible slice for a minimum and maximum. The draw methods (drawLines,
 * drawCandles, drawColumns, drawHistogram, drawOscillator) map values into the panel with that
 * range. Horizontal placement comes from the static xPositions table and widthIndex, which all
 * instances share; the vertical bounds top, bottom, left and right are inherited from
 * GestureTracker.
 */
package app;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Instances share the static layout fields (widthIndex, xPositions, pointLimit, capacity and the
 * paging counters), so a change made through one panel affects every other panel drawn afterwards.
 */
public final class IndicatorChart extends GestureTracker
{
  /**
   * Owning screen. It supplies chartType, periodOffset, the visible end index, the adjustment
   * flags and the stock-page test read while computing and drawing.
   */
  private StockChartScreen host;
  /**
   * Pixel width of one bar, indexed by widthIndex. The draw methods compare against barWidths[0]
   * to decide whether a bar is too thin for a body, in which case they draw only a vertical line.
   */
  protected static final int[] barWidths = { 1, 2, 4, 6 };

  protected static final int[] barSpacings = { 2, 4, 6, 8 };

  /**
   * Static and shared by every panel, so changing it resizes bars on all of them at once. It must
   * stay within 0..3 to index barWidths.
   */
  protected static int widthIndex = 1;

  /**
   * maxValue starts at -2147483647 and minValue at 2147483647, so the first real value replaces
   * both. Every scaling step divides by maxValue - minValue, which is why the draw methods test
   * for a zero range before drawing.
   */
  public long maxValue = -2147483647L;

  public long minValue = 2147483647L;

  /**
   * labels, periods, styles and colors each get four slots in the constructor, one per series, so
   * a chart type has at most four series. values is created separately by allocateValues as
   * valueRows rows of capacity entries.
   */
  protected String[] labels = null;
  protected long[][] values = null;
  protected int seriesCount = 0;

  /**
   * Per-series window lengths used by computeValues as moving-average, smoothing or lookback
   * lengths. configure writes literal values; for some types loadPeriods then replaces them from
   * StockChartScreen.techParams.
   */
  protected int[] periods = null;

  /**
   * Number of rows allocated in values. It can exceed seriesCount: type 16 has two labelled series
   * but three rows. drawLines draws nothing when values.length differs from it.
   */
  private int valueRows = 0;

  /**
   * Drawing mode per value row, chosen in drawLines. 512 draws a polyline, 768 draws bars rising
   * from the panel bottom, 1024 draws bars around a zero line, 1536 draws weather bands and 1792
   * draws turning marks. 0 and any other code draw nothing for that row.
   */
  private int[] styles = null;
  /**
   * digitCount and precision are set together through setFormat. configure sets the default (4, 2)
   * before each type, and many types override it.
   */
  protected int digitCount = 0;
  protected int precision = 0;

  protected int[] colors = null;

  /**
   * Column count of values as last set by allocateValues, or 0 when nothing is allocated. It is
   * static, so it reflects the most recent allocation on any instance. computeValues for types 19
   * and 20 only runs when the row count fits within it.
   */
  protected static int capacity = 0;

  /**
   * Highest visible position that drawCandles and drawColumns draw. Their loops stop once the
   * position passes it, so at most pointLimit + 1 points appear.
   */
  protected static int pointLimit = 0;

  protected static int scrollOffset = 0;

  protected static int cursorIndex = 0;

  protected static int slotCount = 0;

  /**
   * Screen x for each visible position, where the position is the data index minus the first drawn
   * index. It is static, so every panel reads the same layout. In this class only the constructor
   * assigns it, and it sets it to null, so a layout must be in place before any draw method runs.
   */
  protected static int[] xPositions = null;

  /**
   * -1 until configure is called. It selects the branches taken in computeValues, computeRange and
   * the draw methods.
   */
  protected int type = -1;

  /**
   * When true and the data carries overlayData, drawCandles marks weather changes next to the
   * candles.
   */
  public boolean showOverlay = false;

  public String title = "上证";
  /**
   * Weather icons, each loaded on first use by its getter and then kept.
   */
  private Image sunIcon;
  private Image cloudIcon;
  private Image rainIcon;

  /**
   * Passes the bounds entries to GestureTracker in the order 0, 1, 3, 2. Only the four-slot series
   * arrays are created here. values stays null until allocateValues, and configure must run before
   * allocateValues so that valueRows is known.
   */
  public IndicatorChart(StockChartScreen host, int[] bounds)
  {
    super(bounds[0], bounds[1], bounds[3], bounds[2]);
    this.sunIcon = null;
    this.cloudIcon = null;
    this.rainIcon = null;

    this.host = host;
    this.maxValue = -2147483647L;
    this.minValue = 2147483647L;
    this.seriesCount = 0;
    this.valueRows = 0;
    this.digitCount = 0;
    this.precision = 0;
    // xPositions is static, so nulling it here also clears the layout seen by every other panel.
    xPositions = null;
    this.periods = new int[4];
    this.styles = new int[4];
    this.colors = new int[4];
    this.labels = new String[4];
    this.values = null;
  }

  /**
   * Resets the shared paging counters and capacity. It does not touch any values array, so an
   * existing array may now hold more columns than capacity reports, until allocateValues runs
   * again.
   */
  protected static void clearHistory()
  {
    pointLimit = 0;
    scrollOffset = 0;
    slotCount = 0;
    capacity = 0;
  }

  /**
   * Puts the sentinels back so the next scan starts with no range. computeRange and computeValues
   * both begin with this call.
   */
  private void resetRange()
  {
    this.minValue = 2147483647L;
    this.maxValue = -2147483647L;
  }

  protected final void setFormat(int precision, int digitCount)
  {
    this.precision = precision;
    this.digitCount = digitCount;
  }

  /**
   * A size of zero or less drops the array and sets capacity to 0. Otherwise each of the valueRows
   * rows gets size entries, and Java zero-fills them. If configure has not run yet, valueRows is 0
   * and the array has no rows.
   */
  protected final void allocateValues(int size)
  {
    if (size <= 0) {
      this.values = null;
      capacity = 0;
      return;
    }
    this.values = new long[this.valueRows][size];
    capacity = size;
  }

  /**
   * Each case calls setSeries first, because setSeries zeroes the leading periods entries, and
   * then writes periods, styles, colors and labels for the new type. setFormat(4, 2) is the
   * default, and many cases overwrite it at their end. A type with no case gets only the new type
   * value and the default format; seriesCount, valueRows and the per-series arrays keep their
   * previous contents.
   */
  protected final void configure(int newType)
  {
    // Shared colour choices for the cases that don't give their own RGB value. Cases index it from
    // 0 to 3.
    int[] palette = { 16777215, 16776960, 11665586, 51400 };

    this.type = newType;
    setFormat(4, 2);

    switch (this.type) {
    case 17:
      setSeries("KLINE", 3, 3);
      this.periods[0] = 5;
      this.periods[1] = 10;
      this.periods[2] = 20;
      this.styles[0] = 512;
      this.styles[1] = 512;
      this.styles[2] = 512;
      this.colors[0] = palette[0];
      this.colors[1] = palette[1];
      this.colors[2] = palette[2];
      // loadPeriods overwrites all four periods entries from techParams row 0. The 5, 10 and 20
      // above are therefore replaced before the labels are built from periods on the next line.
      loadPeriods(0);
      this.labels[0] = ("" + this.periods[0]); this.labels[1] = ("" + this.periods[1]); this.labels[2] = ("" + this.periods[2]);
      return;
    case 1:
      setSeries("Vol", 2, 2);
      this.periods[0] = 5;
      this.periods[1] = 10;
      this.styles[0] = 512;
      this.styles[1] = 512;
      this.colors[0] = palette[0];
      this.colors[1] = palette[1];
      // Reads techParams row 1, so the labels on the next line show the loaded periods rather than
      // 5 and 10.
      loadPeriods(1);
      this.labels[0] = ("" + this.periods[0]); this.labels[1] = ("" + this.periods[1]);
      // Resets the default format to zero digits after the labels are built, so this type is shown
      // with no decimal part.
      setFormat(4, 0);
      return;
    case 2:
      setSeries("MACD", 3, 3);
      this.periods[0] = 12;
      this.periods[1] = 26;
      this.periods[2] = 9;
      this.styles[0] = 512;
      this.styles[1] = 512;
      this.styles[2] = 1024;
      this.colors[0] = palette[0];
      this.colors[1] = palette[1];
      this.colors[2] = palette[2];
      loadPeriods(2);
      // Row 2 uses style 1024, so drawLines draws it as bars around the zero line, while rows 0
      // and 1 are polylines.
      this.labels[0] = "D"; this.labels[1] = "D"; this.labels[2] = "M";
      return;
    case 3:
      setSeries("KDJ", 3, 3);
      this.periods[0] = 9;
      this.periods[1] = 3;
      this.periods[2] = 3;
      this.styles[0] = 512;
      this.styles[1] = 512;
      this.styles[2] = 512;
      this.colors[0] = palette[0];
      this.colors[1] = palette[1];
      this.colors[2] = palette[2];
      loadPeriods(3);
      this.labels[0] = "K"; this.labels[1] = "D"; this.labels[2] = "J";
      // Applied after the default, like the other two-digit formats below. The last setFormat call
      // in a case is the one that holds.
      setFormat(2, 2);
      return;
    case 5:
      setSeries("RSI", 2, 2);
      this.periods[0] = 6;
      this.periods[1] = 12;
      this.styles[0] = 512;
      this.styles[1] = 512;
      this.colors[0] = palette[0];
      this.colors[1] = palette[1];
      // The periods come from techParams row 4, and each label is built from its loaded period
      // followed by the series name.
      loadPeriods(4);
      this.labels[0] = (this.periods[0] + "RSI"); this.labels[1] = (this.periods[1] + "RSI");
      setFormat(2, 2);
      return;
    case 7:
      setSeries("W&R", 1, 1);
      this.periods[0] = 14;
      this.styles[0] = 512;
      this.colors[0] = palette[0];
      loadPeriods(5);
      this.labels[0] = "W&R";
      setFormat(2, 2);
      return;
    case 10:
      setSeries("VR", 1, 1);
      this.periods[0] = 26;
      this.styles[0] = 512;
      this.colors[0] = palette[0];
      loadPeriods(6);
      this.labels[0] = "VR";
      setFormat(2, 2);
      return;
    case 14:
      setSeries("Vol", 1, 1);
      this.periods[0] = 0;
      // Style 768 draws one bar per point from the panel bottom. For type 14, drawLines colours
      // each bar by comparing the row's close column with the previous row's.
      this.styles[0] = 768;
      this.colors[0] = palette[0];
      this.labels[0] = "分时量";
      setFormat(4, 0);
      return;
    case 15:
      // Types 14, 15 and 16 take the intraday path in computeValues and computeRange. They leave
      // periods at 0, because those paths don't read them.
      setSeries("FENSHI", 2, 2);
      this.periods[0] = 0;
      this.periods[1] = 0;
      this.styles[0] = 512;
      this.styles[1] = 512;
      this.colors[0] = palette[0];
      this.colors[1] = palette[1];
      this.labels[0] = "最新";
      this.labels[1] = "均价";
      return;
    case 19:
      setFormat(4, 3);
      // Types 19 and 20 call setFormat before setSeries, so their format is the one given here.
      setSeries("净值", 1, 1);
      this.periods[0] = 0;
      this.styles[0] = 512;
      this.colors[0] = palette[1];
      this.labels[0] = "净值";
      return;
    case 20:
      setFormat(4, 3);
      setSeries("累计净值", 2, 2);
      this.periods[0] = 0;
      this.periods[1] = 0;
      this.styles[0] = 512;
      this.styles[1] = 512;
      this.colors[0] = palette[0];
      this.colors[1] = palette[1];
      this.labels[0] = "累计";
      this.labels[1] = "上证";
      return;
    case 16:
      // Two labelled series but three value rows. The third row uses style 1024, and computeRange
      // leaves it out; drawLines gives it a fixed range of 300 centred on the panel middle.
      setSeries("DAPANFENSHI", 2, 3);
      this.periods[0] = 0;
      this.periods[1] = 0;
      this.styles[0] = 512;
      this.styles[1] = 512;
      this.styles[2] = 1024;
      this.colors[0] = palette[0];
      this.colors[1] = palette[1];
      this.colors[2] = palette[2];
      this.labels[0] = "最新";
      this.labels[1] = "领先";
      return;
    case 28:
      setSeries("券基", 1, 1);
      this.periods[0] = 1;
      this.styles[0] = 512;
      // This case and several below use explicit RGB values instead of the shared palette.
      this.colors[0] = 16724530;
      this.labels[0] = "券基(%)";
      setFormat(2, 2);
      return;
    case 29:
      setSeries("A大户", 1, 1);
      this.periods[0] = 1;
      this.styles[0] = 512;
      this.colors[0] = 16776971;
      this.labels[0] = "A大户(%)";
      setFormat(2, 2);
      return;
    case 30:
      setSeries("控盘度", 1, 1);
      this.periods[0] = 1;
      this.styles[0] = 512;
      this.colors[0] = 16776971;
      this.labels[0] = "控盘度(%)";
      setFormat(2, 2);
      return;
    case 21:
      setSeries("持仓变化", 2, 2);
      this.periods[0] = 1;
      this.periods[1] = 1;
      this.styles[0] = 512;
      this.styles[1] = 512;
      this.colors[0] = palette[0];
      this.colors[1] = palette[1];
      this.labels[0] = "机构(%)";
      this.labels[1] = "散户(%)";
      setFormat(2, 2);
      return;
    case 22:
      setSeries("机构持仓", 1, 1);
      this.periods[0] = 1;
      this.periods[1] = 1;
      this.styles[0] = 512;
      this.styles[1] = 512;
      this.colors[0] = palette[0];
      this.colors[1] = palette[1];
      this.labels[0] = "机构持仓(%)";
      setFormat(2, 2);
      return;
    case 23:
      setSeries("散户持仓", 1, 1);
      this.periods[0] = 1;
      this.periods[1] = 1;
      this.styles[0] = 512;
      this.styles[1] = 512;
      this.colors[0] = palette[0];
      this.colors[1] = palette[1];
      this.labels[0] = "散户持仓(%)";
      setFormat(2, 2);
      return;
    case 25:
      setSeries("真实内外盘", 2, 2);
      this.periods[0] = 1;
      this.periods[1] = 1;
      this.styles[0] = 512;
      this.styles[1] = 512;
      this.colors[0] = 65280;
      this.colors[1] = 16711680;
      this.labels[0] = "内盘";
      this.labels[1] = "外盘";
      setFormat(4, 0);
      return;
    case 26:
      setSeries("席位净买卖", 2, 2);
      this.periods[0] = 1;
      this.periods[1] = 1;
      this.styles[0] = 512;
      this.styles[1] = 512;
      this.colors[0] = 16711680;
      this.colors[1] = 65280;
      this.labels[0] = "席位 买";
      this.labels[1] = "卖";
      setFormat(4, 0);
      return;
    case 27:
      setSeries("帐户性质", 3, 3);
      this.periods[0] = 1;
      this.periods[1] = 1;
      this.periods[2] = 1;
      this.styles[0] = 512;
      this.styles[1] = 512;
      this.styles[2] = 512;
      this.colors[0] = 16724530;
      this.colors[1] = 189172;
      this.colors[2] = 16744703;
      this.labels[0] = "券基%";
      this.labels[1] = "法人%";
      this.labels[2] = "普通%";
      setFormat(2, 2);
      return;
    // Only row 0 has a line style. Rows 1 to 3 use style 0, which drawLines ignores, so they hold
    // derived figures that drawLines doesn't plot.
    case 40:
      setSeries("主力买卖", 4, 4);
      this.periods[0] = 1;
      this.periods[1] = 1;
      this.periods[2] = 1;
      this.periods[3] = 1;
      this.styles[0] = 512;
      this.styles[1] = 0;
      this.styles[2] = 0;
      this.styles[3] = 0;
      this.colors[0] = palette[1];
      this.colors[1] = palette[1];
      this.colors[2] = palette[1];
      this.colors[3] = palette[1];
      this.labels[0] = "净";
      this.labels[1] = "占";
      this.labels[2] = "买";
      this.labels[3] = "卖";
      setFormat(1, 1);
      return;
    case 41:
      // Row 0 has style 0, so drawLines draws only the three rolling sums of periods 3, 5 and 10.
      // computeValues builds them from row 0's net values.
      setSeries("BBD", 4, 4);
      this.periods[0] = 1;
      this.periods[1] = 3;
      this.periods[2] = 5;
      this.periods[3] = 10;
      this.styles[0] = 0;
      this.styles[1] = 512;
      this.styles[2] = 512;
      this.styles[3] = 512;
      this.colors[0] = palette[0];
      this.colors[1] = palette[1];
      this.colors[2] = palette[3];
      this.colors[3] = palette[0];
      this.labels[0] = "净";
      this.labels[1] = "三日";
      this.labels[2] = "五日";
      this.labels[3] = "十日";
      setFormat(1, 1);
      return;
    case 42:
      setSeries("均笔成交", 1, 1);
      this.periods[0] = 1;
      this.styles[0] = 512;
      this.colors[0] = 16776971;
      this.labels[0] = "均笔成交";
      setFormat(2, 2);
      return;
    case 43:
      setSeries("大单金额", 1, 1);
      this.periods[0] = 1;
      this.styles[0] = 512;
      this.colors[0] = 16776971;
      this.labels[0] = "大单金额";
      setFormat(1, 1);
      return;
    case 44:
      setSeries("资金流向", 3, 3);
      this.periods[0] = 1;
      this.periods[1] = 1;
      this.periods[2] = 1;
      this.styles[0] = 512;
      this.styles[1] = 1024;
      this.styles[2] = 1024;
      this.colors[0] = palette[1];
      this.colors[1] = 16724530;
      this.colors[2] = 189172;
      this.labels[0] = "流向";
      this.labels[1] = "流入";
      this.labels[2] = "流出";
      setFormat(1, 1);
      return;
    case 45:
      setSeries("散户数量", 4, 4);
      this.periods[0] = 1;
      this.periods[1] = 5;
      this.periods[2] = 10;
      this.periods[3] = 20;
      this.styles[0] = 0;
      this.styles[1] = 512;
      this.styles[2] = 512;
      this.styles[3] = 512;
      this.colors[0] = palette[1];
      this.colors[1] = palette[2];
      this.colors[2] = palette[3];
      this.colors[3] = palette[0];
      this.labels[0] = "数量";
      this.labels[1] = "MA5";
      this.labels[2] = "MA10";
      this.labels[3] = "MA20";
      // Format (1, 0): one precision unit and no decimal digits. Unlike the other four-row types,
      // this one uses moving averages rather than rolling sums.
      setFormat(1, 0);
      return;
    case 47:
      setSeries("大单净量", 4, 4);
      this.periods[0] = 1;
      this.periods[1] = 5;
      this.periods[2] = 10;
      this.periods[3] = 20;
      this.styles[0] = 0;
      this.styles[1] = 512;
      this.styles[2] = 512;
      this.styles[3] = 512;
      this.colors[0] = palette[0];
      this.colors[1] = palette[1];
      this.colors[2] = palette[3];
      this.colors[3] = palette[0];
      this.labels[0] = "净";
      this.labels[1] = "MA5";
      this.labels[2] = "MA10";
      this.labels[3] = "MA20";
      setFormat(1, 1);
      return;
    case 50:
      setSeries("BBD", 1, 1);
      this.periods[0] = 1;
      this.styles[0] = 512;
      this.colors[0] = 16776971;
      this.labels[0] = "净差BBD";
      setFormat(2, 2);
      return;
    case 51:
      setSeries("大单净量", 1, 1);
      this.periods[0] = 1;
      this.styles[0] = 512;
      this.colors[0] = 16776971;
      this.labels[0] = "净量";
      setFormat(4, 2);
      return;
    case 65:
      setSeries("持仓量", 1, 1);
      this.periods[0] = 1;
      this.styles[0] = 512;
      this.colors[0] = 16744703;
      this.labels[0] = "持仓量";
      setFormat(4, 0);
      return;
    // No style is written here. drawLines skips the 512 polyline for type 66, and drawColumns
    // draws its bars from the last data column.
    case 66:
      setSeries("持仓量", 1, 1);
      this.periods[0] = 1;
      this.labels[0] = "持仓量";
      setFormat(4, 0);
      return;
    case 67:
      setSeries("大盘晴雨表", 1, 1);
      this.periods[0] = 1;
      // Style 1536 makes drawLines paint the three weather bands from the overlay data instead of
      // plotting values.
      this.styles[0] = 1536;
      this.colors[0] = 16777215;
      this.labels[0] = "大盘晴雨表";
      break;
    case 70:
      setSeries("神奇电波", 1, 1);
      this.periods[0] = 1;
      // Style 1792 draws turning marks from data column 8. The values rows are not read for this
      // drawing.
      this.styles[0] = 1792;
      this.colors[0] = 16777215;
      this.labels[0] = "神奇电波";
      return;
    default:
      break;
    }
  }

  /**
   * A non-positive series or rows argument leaves that count unchanged. Only the first series
   * entries of periods are zeroed, so later slots keep whatever a previous type stored there.
   */
  private void setSeries(String name, int series, int rows)
  {
    if (series > 0) {
      this.seriesCount = series;
      for (int i = 0; i < this.seriesCount; i++) {
        this.periods[i] = 0;
      }
    }
    if (rows > 0)
      this.valueRows = rows;
  }

  /**
   * Copies four consecutive entries of row index of the shared techParams table, starting at
   * column host.periodOffset + 1. For example, periodOffset 0 reads columns 1 to 4, so that row
   * needs at least periodOffset + 5 columns.
   */
  private void loadPeriods(int index)
  {
    for (int i = 0; i < this.periods.length; i++)
      this.periods[i] = StockChartScreen.techParams[index][(this.host.periodOffset + 1 + i)];
  }

  /**
   * Returns the live array itself, so a caller sees later computeValues results and any change the
   * caller makes is seen here.
   */
  protected final long[][] getValues()
  {
    return this.values;
  }

  /**
   * Draws each value row in its style, from the last row down to row 0, so row 0 is painted on
   * top. from and to are data indices; each point's position is idx - from, which selects its x in
   * xPositions.
   */
  protected final void drawLines(Graphics graphics, StockDataFile data, int from, int to) {
    if ((this.values == null) || (this.values.length != this.valueRows))
      return;
    for (int row = this.valueRows - 1; row >= 0; row--) {
      switch (this.styles[row]) {
      case 512:
        if (this.type != 66)
        {
          long[] series = this.values[row];
          int color = this.colors[row];
          int prevY = -1;
          int topY = this.top;
          int bottomY = this.bottom;
          // On the main chart with candle type 17, a strip one font-height tall is kept free at
          // the bottom. drawCandles writes its q and G marks into that strip, so the lines use the
          // same reduced area.
          if ((this.host.chartType == 0) && (this.type == 17))
          {
            bottomY -= graphics.getFont().getHeight();
          }
          int span = bottomY - topY;
          long range;
          if ((range = this.maxValue - this.minValue) != 0L)
          {
            // Two thirds of the screen width: a width of 240 gives 240 - 80 = 160. For type 70 on
            // flagged data, the line ends at the first point at or right of this x.
            int cutoff = AppConfig.screenWidth - AppConfig.screenWidth / 3;
            boolean flagged = isFlagged(data);
            graphics.setColor(color);
            for (int idx = from; idx < to; idx++)
            {
              int pos = idx - from;
              // When stop is true, break ends the loop for the whole row, not just for this point.
              // Positions outside xPositions end the loop the same way.
              boolean stop = flagged && (this.type == 70) && (xPositions[pos] >= cutoff);
              if (stop || (pos < 0) || (pos >= xPositions.length)) {
                break;
              }
              int x = xPositions[pos];
              // Integer.MAX_VALUE marks a point with no value, such as the warm-up entries of a
              // moving average. The line breaks there, because execution falls through to the
              // prevY reset below.
              if (series[idx] != Integer.MAX_VALUE) {
                // The point is inside left..right and is not data index 0. It is linked to the
                // previous point only when that point also had a value. prevY is recomputed only
                // when it is -1; otherwise the y of the last linked point is reused.
                if ((x >= this.left) && (x <= this.right) && (idx > 0))
                {
                  // Linear mapping from maxValue at topY to minValue at bottomY. Example: top 100,
                  // bottom 200, min 10, max 30 and value 20 give 200 - 100 * 10 / 20 = 150.
                  int curY = bottomY - (int)(span * (series[idx] - this.minValue) / range);
                  if ((pos > 0) && (series[idx - 1] != Integer.MAX_VALUE))
                  {
                    if (prevY < 0) {
                      prevY = bottomY - (int)(span * (series[idx - 1] - this.minValue) / range);
                    }
                    // A segment that lies entirely above or entirely below the panel is skipped.
                    // continue leaves prevY as it was.
                    if (((curY < topY) && (prevY < topY)) || ((curY > bottomY) && (prevY > bottomY)))
                      continue;
                    // Both ends are clamped to top + 1 .. bottom - 1, so a segment that is only
                    // partly visible still draws inside the frame.
                    int fromY = Math.max(Math.min(prevY, bottomY - 1), topY + 1);
                    int toY = Math.max(Math.min(curY, bottomY - 1), topY + 1);
                    graphics.drawLine(xPositions[pos - 1], fromY, xPositions[pos], toY);
                  }
                  prevY = curY;
                  continue;
                }
                // The point lies outside left..right, or is data index 0. If a previous y exists,
                // the segment from it is still drawn, and then prevY is reset so the next point in
                // range starts a new line.
                if (prevY >= 0) {
                  int curY;
                  if ((((curY = bottomY - (int)(span * (series[idx] - this.minValue) / range)) < topY) && (prevY < topY))
                      || ((curY > bottomY) && (prevY > bottomY)))
                    continue;
                  int fromY = Math.max(Math.min(prevY, bottomY - 1), topY + 1);
                  int toY = Math.max(Math.min(curY, bottomY - 1), topY + 1);
                  graphics.drawLine(xPositions[pos - 1], fromY, xPositions[pos], toY);
                }
              }
              prevY = -1;
            }
          }
        }
        break;
      case 768:
      {
        // For type 14, the close column (index 2) of every row is copied so that each bar can be
        // coloured against the previous close. For other types closes stays null and all bars keep
        // one colour.
        long[] closes = null;
        if (this.type == 14) {
          closes = new long[data.getRowCount()];
          for (int i = 0; i < closes.length; i++) {
            closes[i] = data.rows[i][2];
          }
        }
        long[] series = this.values[row];
        int[] palette = { this.colors[row], 16777215, 16776960, 65535 };
        int topY = this.top;
        int bottomY;
        int span = (bottomY = this.bottom) - topY;
        long range;
        if ((range = this.maxValue - this.minValue) != 0L) {
          graphics.setColor(palette[2]);
          for (int idx = from; idx < to; idx++) {
            int pos = idx - from;
            // A value equal to minValue would give a zero-height bar, so it is skipped.
            if (series[idx] != this.minValue) {
              if ((pos >= xPositions.length) || (pos < 0)) {
                break;
              }
              int x = xPositions[pos];
              // Bars grow upward from one pixel above the bottom edge. barY is kept between top +
              // 1 and that base, and because the line ends at barY - 1, every bar covers at least
              // two pixels.
              int baseY = bottomY - 1;
              int barY;
              if ((barY = bottomY - (int)(span * (series[idx] - this.minValue) / range)) <= topY) {
                barY = topY + 1;
              }
              if (barY > baseY) {
                barY = baseY;
              }
              // Volume bars take the colour of the price move against the previous point
              if ((pos > 0) && (closes != null)) {
                if (closes[idx] > closes[idx - 1]) {
                  graphics.setColor(palette[2]);
                } else if (closes[idx] == closes[idx - 1]) {
                  graphics.setColor(palette[1]);
                } else {
                  graphics.setColor(palette[3]);
                }
              }
              graphics.drawLine(x, baseY, xPositions[pos], barY - 1);
            }
          }
        }
        break;
      }
      case 1024:
      {
        int topY = this.top;
        int bottomY;
        int span = (bottomY = this.bottom) - topY;
        long range;
        // A zero range returns from drawLines itself, so the rows this call has not reached yet
        // (those with lower indices) are not drawn either.
        if ((range = this.maxValue - this.minValue) == 0L) {
          return;
        }
        // y of the value 0 under the current range, kept in thousandths for precision. Example:
        // top 0, bottom 100, min -50, max 50: -50 * 1000 / 100 = -500, 100 * 500 = 50000, / 1000 =
        // 50, so zeroY = 50.
        int zeroY = bottomY - (int)(span * (0L - this.minValue * 1000L / range)) / 1000;

        // Type 16 uses a fixed range of 300 with zero at the panel middle, because its bar row is
        // left out of computeRange.
        if (this.type == 16) {
          range = 300L;
          zeroY = bottomY - span / 2;
        }
        long[] series = this.values[row];
        for (int idx = from; idx < to; idx++) {
          int pos = idx - from;
          // Zero values and Integer.MAX_VALUE gaps draw nothing. Positive values rise from zeroY
          // and negative values fall from it, each in its own fixed colour.
          if ((series[idx] != Integer.MAX_VALUE) && (series[idx] != 0L)) {
            if ((pos >= xPositions.length) || (pos < 0)) {
              break;
            }
            int x = xPositions[pos];
            int barY;
            // Example: span 100, range 300 and value 60 give 60 * 1000 / 300 = 200, then 100 * 200
            // / 1000 = 20, so the bar reaches 20 pixels above zeroY before being clamped to the
            // panel.
            if ((barY = zeroY - (int)(span * (series[idx] * 1000L / range)) / 1000) <= topY) {
              barY = topY + 1;
            }
            if (barY >= bottomY) {
              barY = bottomY - 1;
            }
            if (series[idx] > 0L) {
              graphics.setColor(16711680);
              graphics.drawLine(x, zeroY, xPositions[pos], barY - 1);
            } else if (series[idx] < 0L) {
              graphics.setColor(65280);
              graphics.drawLine(x, zeroY, xPositions[pos], barY + 1);
            }
          }
        }
        break;
      }
      case 1536:
      {
        StockDataFile linked;
        // Drawn only for type 67 with overlay data present. The overlay's column 0 gives a weather
        // level per index, which colorAt turns into a colour; each run of equal colour becomes a
        // filled block in the band matching that colour.
        if ((data.rows != null) && (this.type == 67) && ((linked = data.overlayData) != null))
        {
          int startX = this.left + 3;
          graphics.setColor(0);
          // Paints a three-pixel strip in colour 0 at half the panel height before the bands are
          // drawn.
          graphics.fillRect(startX, height() / 2 - 1, width() - 2, 3);
          // The panel is split into three bands of height() / 3 for sun, cloud and rain. The rain
          // band takes whatever remains down to bottom, so the remainder of the division goes to
          // it.
          int band = height() / 3;
          int sunTop = this.top;
          int cloudTop = sunTop + band;
          int rainTop = cloudTop + band;
          int rainHeight = this.bottom - rainTop;

          Image sun = getSunImage();
          Image cloud = getCloudImage();
          Image rain = getRainImage();

          int sunWidth = sun != null ? sun.getWidth() : 0;
          int cloudWidth = cloud != null ? cloud.getWidth() : 0;
          int rainWidth = rain != null ? rain.getWidth() : 0;
          // The icons are centred in a column as wide as the widest loaded icon. A missing icon
          // counts as width 0 and is not drawn.
          int iconWidth = Math.max(Math.max(sunWidth, cloudWidth), rainWidth);
          int iconX = startX + iconWidth / 2;

          if (sun != null) graphics.drawImage(sun, iconX, sunTop + band / 2, 3);
          if (cloud != null) graphics.drawImage(cloud, iconX, cloudTop + band / 2, 3);
          if (rain != null) graphics.drawImage(rain, iconX, rainTop + rainHeight / 2, 3);

          // segmentX is where the current run of one colour began. When colorAt returns a new
          // colour, the finished run from segmentX to the current x is filled in the band of the
          // old colour, and segmentX moves to the current x. Points left of the icon column only
          // update the colour.
          int segmentX = startX + iconWidth;
          int cutoff = AppConfig.screenWidth - AppConfig.screenWidth / 3;
          // On limited overlay data, points at or right of the two-thirds cutoff are skipped. pos
          // still advances with idx, so later x lookups stay aligned.
          boolean limited = linked.rightsResult;
          // The colour of the first drawn index seeds the run, so no block is closed until the
          // colour first changes.
          int color = colorAt(linked, from);
          int pos = 0;
          int last = to - 1;
          for (int idx = from; idx < to; idx++, pos++)
          {
            if (!(limited && (xPositions[pos] >= cutoff))) {
              int prevColor = color;
              color = colorAt(linked, idx);
              if (xPositions[pos] >= segmentX) {
                if (color != prevColor)
                {
                  graphics.setColor(prevColor);
                  if (prevColor == AppConfig.weatherColorSun) {
                    graphics.fillRect(segmentX, sunTop, xPositions[pos] - segmentX, band);
                  } else if (prevColor == AppConfig.weatherColorCloud) {
                    graphics.fillRect(segmentX, cloudTop, xPositions[pos] - segmentX, band);
                  } else if (prevColor == AppConfig.weatherColorRain) {
                    graphics.fillRect(segmentX, rainTop, xPositions[pos] - segmentX, rainHeight);
                  }
                  graphics.setColor(prevColor);
                  segmentX = xPositions[pos];
                }

                // At the last index the open run is closed by filling it to the right edge. If the
                // colour has just changed, segmentX already equals the current x, so both branches
                // measure the remaining width from the same place.
                if (idx == last)
                {
                  int remaining = this.right - segmentX;
                  if (color != prevColor) {
                    graphics.setColor(color);
                    if (color == AppConfig.weatherColorSun) {
                      graphics.fillRect(xPositions[pos], sunTop, remaining, band);
                    } else if (color == AppConfig.weatherColorCloud) {
                      graphics.fillRect(xPositions[pos], cloudTop, remaining, band);
                    } else if (color == AppConfig.weatherColorRain) {
                      graphics.fillRect(xPositions[pos], rainTop, remaining, rainHeight);
                    }
                  } else {
                    graphics.setColor(prevColor);
                    if (prevColor == AppConfig.weatherColorSun) {
                      graphics.fillRect(segmentX, sunTop, remaining, band);
                    } else if (prevColor == AppConfig.weatherColorCloud) {
                      graphics.fillRect(segmentX, cloudTop, remaining, band);
                    } else if (prevColor == AppConfig.weatherColorRain) {
                      graphics.fillRect(segmentX, rainTop, remaining, rainHeight);
                    }
                    graphics.setColor(prevColor);
                    segmentX = xPositions[pos];
                  }
                }
              }
            }
          }

          // The separators are drawn last so they sit on top of the bands: a vertical line after
          // the icon column and the two band borders.
          int dividerX = startX + iconWidth;
          graphics.setColor(AppConfig.qkxColorSeparator);
          graphics.drawLine(dividerX, this.top + 1, dividerX, this.bottom - 1);
          graphics.drawLine(startX, cloudTop, this.right, cloudTop);
          graphics.drawLine(startX, rainTop, this.right, rainTop);
        }
        break;
      }
      case 1792:
      {
        // Drawn only on a stock page. The low four bits of data column 8 choose the mark: 1 draws
        // a mark below the middle line, 2 draws one above it, and any other value draws nothing.
        if ((data.rows != null) && (this.type == 70) && this.host.isStockPage())
        {
          boolean flagged = isFlagged(data);
          int cutoff = AppConfig.screenWidth - AppConfig.screenWidth / 3;
          int startX = this.left + 3;
          // height() << 3 is height * 8, so the margin is 8% of the height. Example: height 100
          // gives margin 8, upperY top + 8, midY top + 50, lowerY bottom - 8 and step (50 - 8) / 3
          // = 14.
          int margin = (height() << 3) / 100;
          int upperY = this.top + margin;
          int midY = this.top + height() / 2;
          int lowerY = this.bottom - margin;
          int step = (midY - upperY) / 3;
          int pos = 0;
          for (int idx = from; idx < to; idx++, pos++) {
            int x = xPositions[pos];
            if (!(flagged && (x >= cutoff))) {
              switch ((int) data.rows[idx][8] & 0xf) {
              case 1:
                graphics.setColor(AppConfig.cptjColorBottom);
                // The mark's shape follows the shared widthIndex. Index 0 draws one line. Index 1
                // draws three adjacent lines whose lengths differ by step. Wider settings draw two
                // lines from the bar's two edges to a tip at the bar centre.
                switch (widthIndex) {
                case 0:
                  graphics.drawLine(x, midY, x, lowerY);
                  break;
                case 1:
                  graphics.drawLine(x, midY, x, lowerY);
                  graphics.drawLine(x + 1, midY, x + 1, lowerY - step);
                  graphics.drawLine(x + 2, midY, x + 2, midY + step);
                  break;
                default:
                {
                  int endX = xPositions[pos] + barWidths[widthIndex];
                  int tipX = xPositions[pos] + barWidths[widthIndex] / 2;
                  graphics.drawLine(x, midY, tipX, lowerY);
                  graphics.drawLine(endX, midY, tipX, lowerY);
                  break;
                }
                }
                break;
              case 2:
                graphics.setColor(AppConfig.cptjColorTop);
                switch (widthIndex) {
                case 0:
                  graphics.drawLine(x, upperY, x, midY);
                  break;
                case 1:
                  graphics.drawLine(x, midY, x, midY - step);
                  graphics.drawLine(x + 1, midY, x + 1, upperY + step);
                  graphics.drawLine(x + 2, midY, x + 2, upperY);
                  break;
                default:
                {
                  int endX = xPositions[pos] + barWidths[widthIndex];
                  int tipX = xPositions[pos] + barWidths[widthIndex] / 2;
                  graphics.drawLine(x, midY, tipX, upperY);
                  graphics.drawLine(endX, midY, tipX, upperY);
                  break;
                }
                }
                break;
              default:
                break;
              }
            }
          }
          // The middle line is drawn after the marks, across their base.
          graphics.setColor(AppConfig.cptjColorSeparator);
          graphics.drawLine(startX, midY, this.right, midY);
        }
        break;
      }
      default:
        break;
      }
    }
  }

  /**
   * Draws one series as filled bars relative to baseY. A bar's height is span * value * 2.5 /
   * range, with the range as passed in. drawHistogram and drawOscillator pass three times their
   * range, so a value equal to that underlying range reaches about five sixths of the span. Zero
   * and Integer.MAX_VALUE entries are skipped, and a position outside xPositions ends the whole
   * draw.
   */
  private void drawBars(Graphics graphics, long[] series, int from, int to, long range, int baseY, int upColor, int downColor)
  {
    int topY = this.top;
    int bottomY = this.bottom;

    int barWidth = barWidths[widthIndex];

    int span = bottomY - topY;
    for (int idx = from; idx < to; idx++) {
      int pos = idx - from;

      if ((series[idx] == Integer.MAX_VALUE) || (series[idx] == 0L))
        continue;
      if ((pos >= xPositions.length) || (pos < 0)) {
        return;
      }
      int x = xPositions[pos];
      int barY;

      if (this.type == 41) {
        // Computed in tenths of a pixel and then divided by 10. Example: baseY 100, span 120,
        // value 40, range 300: 40 * 25000 / 300 = 3333, 120 * 3333 / 1000 = 399, (1000 - 399) / 10
        // = 60, so the bar is 40 pixels high.
        barY = (baseY * 10 - (int)(span * (series[idx] * 25000L / range)) / 1000) / 10;

        // Keep very small bars at least two pixels tall
        if ((series[idx] > 0L) && (baseY - barY >= 0) && (baseY - barY < 2))
        {
          barY = baseY - 2;
        }
        if ((series[idx] < 0L) && (barY - baseY >= 0) && (barY - baseY < 2))
        {
          barY = baseY + 2;
        }
      } else {
        // Example: span 100, range 300 and value 60 give 60 * 2500 / 300 = 500, then 100 * 500 /
        // 1000 = 50, so barY = baseY - 50.
        barY = baseY - (int)(span * (series[idx] * 2500L / range)) / 1000;
      }

      // Clamped one pixel inside the panel, so a very large value still draws within the frame.
      if (barY <= topY) {
        barY = topY + 1;
      }
      if (barY >= bottomY) {
        barY = bottomY - 1;
      }
      if (series[idx] > 0L) {
        graphics.setColor(upColor);
        // Bars are one pixel wider than barWidths gives, the same as filled candle bodies.
        graphics.fillRect(x, barY, barWidth + 1, baseY - barY);
      }
      else if (series[idx] < 0L) {
        graphics.setColor(downColor);
        graphics.fillRect(x, baseY, barWidth + 1, barY - baseY);
      }
    }
  }

  /**
   * Draws one candle per row, with data columns 5, 3, 4 and 2 feeding openY, highY, lowY and
   * closeY. It needs a non-zero range and rows. At the narrowest bar width only the high-low line
   * is drawn.
   */
  protected final void drawCandles(Graphics graphics, StockDataFile data, int from, int to)
  {
    long max = this.maxValue;
    long min = this.minValue;
    if ((max == min) || (data.rows == null))
      return;
    int barWidth = barWidths[widthIndex];

    int topY = this.top;
    int bottomY = this.bottom;
    if ((this.host.chartType == 0) && (this.type == 17))
    {
      bottomY -= graphics.getFont().getHeight();
    }
    // end is capped at the row count. The guard below also needs start <= end and both inside
    // rows; otherwise nothing is drawn.
    int end = Math.min(to, data.getRowCount());
    int start;
    if (((start = Math.max(from, 0)) <= end) && (start < data.rows.length) && (end <= data.rows.length))
    {
      int cutoff = AppConfig.screenWidth - AppConfig.screenWidth / 3;
      StockDataFile linked = data.overlayData;

      boolean overlay = (this.showOverlay) && (linked != null);
      // limited is true only when the overlay is active and its data is flagged. It stops weather
      // glyphs past the two-thirds cutoff.
      boolean limited = overlay && linked.rightsResult;
      try {
        int color = overlay ? colorAt(linked, start) : 0;
        int pos = 0;
        // The loop stops at end or once pos passes pointLimit. pos indexes xPositions and idx
        // indexes the data rows.
        for (int idx = start; (idx < end) && (pos <= pointLimit); idx++, pos++) {
          int openY = scaleToYRange(data.rows[idx][5], max, min, topY, bottomY);
          int highY = scaleToYRange(data.rows[idx][3], max, min, topY, bottomY);
          int lowY = scaleToYRange(data.rows[idx][4], max, min, topY, bottomY);
          int closeY = scaleToYRange(data.rows[idx][2], max, min, topY, bottomY);
          int mid = xPositions[pos] + barWidth / 2;
          // Row 0 has no predecessor, so only column 5 < column 2 gives the outlined body. Later
          // rows are filled when column 5 > column 2, or when the two are equal and column 2 is
          // not above the previous row's; otherwise they are outlined. Example: both equal to 10
          // with a previous column 2 of 9 gives an outline.
          if (idx == 0) {
            if (data.rows[idx][5] < data.rows[idx][2]) {
              graphics.setColor(16711680);
              if (barWidth > barWidths[0]) {
                graphics.drawRect(xPositions[pos], closeY, barWidth, openY - closeY);
                graphics.drawLine(mid, lowY, mid, openY);
                graphics.drawLine(mid, highY, mid, closeY);
              }
              else
              {
                graphics.drawLine(mid, lowY, mid, highY);
              }
            }
            else
            {
              graphics.setColor(65535);
              if (barWidth > barWidths[0]) {
                // When both prices map to the same y, a horizontal tick is drawn in place of an
                // empty fill.
                if (closeY == openY)
                  graphics.drawLine(xPositions[pos], openY, xPositions[pos] + barWidth, openY);
                else {
                  graphics.fillRect(xPositions[pos], openY, barWidth + 1, closeY - openY);
                }
              }
              graphics.drawLine(mid, lowY, mid, highY);
            }
          }
          else if ((data.rows[idx][5] >= data.rows[idx][2]) && ((data.rows[idx][5] != data.rows[idx][2]) || (data.rows[idx][2] <= data.rows[(idx - 1)][2])))
          {
            graphics.setColor(65535);
            if (barWidth > barWidths[0]) {
              if (closeY == openY)
                graphics.drawLine(xPositions[pos], openY, xPositions[pos] + barWidth, openY);
              else {
                graphics.fillRect(xPositions[pos], openY, barWidth + 1, closeY - openY);
              }
            }
            graphics.drawLine(mid, lowY, mid, highY);
          }
          else
          {
            graphics.setColor(16711680);
            if (barWidth > barWidths[0]) {
              graphics.drawRect(xPositions[pos], closeY, barWidth, openY - closeY);
              graphics.drawLine(mid, lowY, mid, openY);
              graphics.drawLine(mid, highY, mid, closeY);
            }
            else
            {
              graphics.drawLine(mid, lowY, mid, highY);
            }
          }
          // A q is written under the candle, anchored TOP | HCENTER, when the row's column 1
          // equals a value in extraRowsA[0], or when that value lies strictly between the previous
          // row's column 1 and this row's, so a value falling between two rows marks the later
          // one. Its colour depends on host.forwardAdjusted.
          if ((data.extraRowsA != null) && (idx != 0))
          {
            long current = data.rows[idx][1];
            long previous = data.rows[(idx - 1)][1];

            for (int i = 0; i < data.extraRowsA[0].length; i++) {
              long mark = data.extraRowsA[0][i];

              if ((current == mark) || ((current > mark) && (previous < mark))) {
                graphics.setColor(this.host.forwardAdjusted ? 16711680 : 65535);
                graphics.drawString("q", xPositions[pos], bottomY, 17);
              }
            }
          }
          // Same matching as the q marks, against extraRowsB[0], writing G. Its colour depends on
          // host.backwardAdjusted.
          if ((data.extraRowsB != null) && (idx != 0))
          {
            long current = data.rows[idx][1];
            long previous = data.rows[(idx - 1)][1];

            for (int i = 0; i < data.extraRowsB[0].length; i++) {
              long mark = data.extraRowsB[0][i];

              if ((current == mark) || ((current > mark) && (previous < mark))) {
                graphics.setColor(this.host.backwardAdjusted ? 16711680 : 65535);
                graphics.drawString("G", xPositions[pos], bottomY, 17);
              }
            }
          }

          // Applies only when the sub chart is the weather type 67. At each index where the
          // weather colour changes, a glyph is drawn at the candle centre: an up arrow just below
          // the low for the sun colour, and O or a down arrow just above the high for cloud or
          // rain. Past the cutoff on limited data the colour isn't tracked either.
          if (overlay && (this.host.subChart != null) && (this.host.subChart.type == 67)
              && (!limited || (xPositions[pos] < cutoff)))
          {
            int prevColor = color;
            if ((color = colorAt(linked, idx)) != prevColor)
            {
              graphics.setColor(color);
              if (color == AppConfig.weatherColorSun)
              {
                graphics.drawString("↑", mid, lowY + 1, 17);
              } else if (color == AppConfig.weatherColorCloud) {
                graphics.drawString("O", mid, highY - 1, 33);
              } else if (color == AppConfig.weatherColorRain)
              {
                graphics.drawString("↓", mid, highY - 1, 33);
              }
            }
          }
        }
        return;
      } catch (Exception e) {
        return;
      }
    }
  }

  public final int getType()
  {
    return this.type;
  }

  /**
   * Loads the resource on first use. On IOException the field stays null, so the next call tries
   * again; drawLines then draws no sun icon and counts its width as 0.
   */
  private Image getSunImage() {
    if (this.sunIcon == null)
      try {
        this.sunIcon = Image.createImage("/sun.png");
      } catch (IOException e) {
        this.sunIcon = null;
      }
    return this.sunIcon;
  }

  /**
   * Same lazy load as getSunImage, for the cloud band's icon.
   */
  private Image getCloudImage() {
    if (this.cloudIcon == null)
      try {
        this.cloudIcon = Image.createImage("/cloud.png");
      } catch (IOException e) {
        this.cloudIcon = null;
      }
    return this.cloudIcon;
  }

  /**
   * Same lazy load, for the rain band's icon.
   */
  private Image getRainImage() {
    if (this.rainIcon == null)
      try {
        this.rainIcon = Image.createImage("/rain.png");
      } catch (IOException e) {
        this.rainIcon = null;
      }
    return this.rainIcon;
  }

  /**
   * Draws values row 0 as bars around the zero line of the current range, passing three times the
   * range to drawBars. With a zero range or no rows, it shows the stock-name message instead.
   */
  final void drawHistogram(Graphics graphics, StockDataFile data, int from, int to, int upColor, int downColor)
  {
    if ((this.maxValue - this.minValue != 0L) && (data.rows != null))
    {
      int topY = this.top;
      int bottomY;
      int span = (bottomY = this.bottom) - topY;
      long range;
      if ((range = this.maxValue - this.minValue) == 0L) {
        return;
      }

      // Same zero-line formula as style 1024 in drawLines: with min -50, max 50, top 0 and bottom
      // 100, zeroY is 50.
      int zeroY = bottomY - (int)(span * (0L - this.minValue * 1000L / range)) / 1000;

      drawBars(graphics, this.values[0], from, to, range * 3L, zeroY, upColor, downColor);
      return;
    }
    drawMessage(graphics, data);
  }

  /**
   * Stacks four bar layers around the panel middle, all scaled by three times maxValue: values row
   * 2, values row 3 negated, raw data column 0, and raw data column 2 negated. Negated layers draw
   * below the middle line. Later layers paint over earlier ones where they overlap.
   */
  final void drawOscillator(Graphics graphics, StockDataFile data, int from) {
    if (data == null) return;
    try {
      if ((this.maxValue - this.minValue == 0L) || (data.rows == null)) {
        drawMessage(graphics, data);
        return;
      }
      int topY = this.top;
      int bottomY;
      int span = (bottomY = this.bottom) - topY;
      long max = this.maxValue;
      int length = data.rows.length;
      long[] series = new long[data.rows.length];
      // The end index is the full row count, not the visible end; drawBars stops at the first
      // position beyond xPositions.
      drawBars(graphics, this.values[2], from, length, max * 3L, bottomY - span / 2, 6291478, 6291478);

      // The helper array is reused and refilled over every data row for each layer, so it must be
      // as long as data.rows.
      for (int i = 0; i < series.length; i++)
        series[i] = (-this.values[3][i]);
      drawBars(graphics, series, from, length, max * 3L, bottomY - span / 2, 24598, 24598);

      for (int i = 0; i < series.length; i++)
        series[i] = data.rows[i][0];
      drawBars(graphics, series, from, length, max * 3L, bottomY - span / 2, 16711680, 16711680);

      for (int i = 0; i < series.length; i++)
        series[i] = (-data.rows[i][2]);
      drawBars(graphics, series, from, length, max * 3L, bottomY - span / 2, 65280, 65280);
    } catch (Exception e) {
    }
  }

  /**
   * Shows the stock name as wrapped text over the panel, and does nothing when stockName is null
   * or empty. The fill starts at top and covers the full screen width. The colour and font are
   * saved first and restored at the end, so the caller's Graphics state is unchanged.
   */
  public final void drawMessage(Graphics graphics, StockDataFile data) {
    if ((data.stockName != null) && (data.stockName.length() > 0)) {
      int color = graphics.getColor();
      graphics.setColor(0);
      Font font = graphics.getFont();
      graphics.setFont(AppConfig.getSmallFont());
      graphics.fillRect(0, this.top, AppConfig.screenWidth, AppConfig.screenHeight);

      Vector lines = new Vector();
      // getDisplayLines fills lines with pieces of the name that fit the screen width in the small
      // font just set. Each line is drawn AppConfig.fontHeight apart with anchor TOP | LEFT.
      TextUtil.getDisplayLines(graphics.getFont(), AppConfig.screenWidth, data.stockName, lines);
      graphics.setColor(16777215);
      for (int i = 0; i < lines.size(); i++) {
        graphics.drawString((String)lines.elementAt(i), 0, this.top + AppConfig.fontHeight * i, 20);
      }

      graphics.setFont(font);
      graphics.setColor(color);
    }
  }

  /**
   * Draws one column per visible row, from the bottom edge up to the scaled value. The value is
   * the last data column for type 66 and column 0 otherwise. Fill or outline follows the same
   * rules as drawCandles. Positions before from are skipped, and the loop ends once pos passes
   * pointLimit.
   */
  protected final void drawColumns(Graphics graphics, StockDataFile data, int from, int to) {
    if ((this.maxValue - this.minValue == 0L) || (data.rows == null)) {
      drawMessage(graphics, data);
      return;
    }
    int barWidth = barWidths[widthIndex];
    int half = barWidth / 2;
    int bottomY = this.bottom;
    for (int idx = from; idx < to; idx++) {
      int pos;
      if ((pos = idx - from) >= 0) {
        if (pos > pointLimit) {
          return;
        }

        int valueY;
        if (this.type == 66)
        {
          valueY = scaleToY(data.rows[idx][(data.colCount - 1)], this.maxValue, this.minValue);
        }
        else
          valueY = scaleToY(data.rows[idx][0], this.maxValue, this.minValue);
        if (idx == 0) {
          if (data.rows[idx][5] < data.rows[idx][2])
          {
            graphics.setColor(16711680);
            int barHeight = bottomY - valueY;
            if (barWidth > barWidths[0]) {
              graphics.drawRect(xPositions[pos], valueY, barWidth, barHeight);
            }
            else
            {
              graphics.drawLine(xPositions[pos] + half, valueY, xPositions[pos] + half, bottomY);
            }
          }
          else
          {
            graphics.setColor(65535);
            int barHeight = bottomY - valueY;
            if (barWidth > barWidths[0]) {
              graphics.fillRect(xPositions[pos], valueY, barWidth + 1, barHeight);
            }
            else
            {
              graphics.drawLine(xPositions[pos] + half, valueY, xPositions[pos] + half, bottomY);
            }
          }
        }
        else {
          // A row with no column 5 ends the drawing, because the colour rule compares columns 5
          // and 2.
          if (data.rows[idx].length <= 5) {
            return;
          }

          if ((data.rows[idx][5] >= data.rows[idx][2]) && ((data.rows[idx][5] != data.rows[idx][2]) || (data.rows[idx][2] <= data.rows[(idx - 1)][2])))
          {
            graphics.setColor(65535);
            int barHeight = bottomY - valueY;
            if (barWidth > barWidths[0]) {
              graphics.fillRect(xPositions[pos], valueY, barWidth + 1, barHeight);
            }
            else
            {
              graphics.drawLine(xPositions[pos] + half, valueY, xPositions[pos] + half, bottomY);
            }
          }
          else
          {
            graphics.setColor(16711680);
            int barHeight = bottomY - valueY;
            if (barWidth > barWidths[0]) {
              graphics.drawRect(xPositions[pos], valueY, barWidth, barHeight);
            }
            else
              graphics.drawLine(xPositions[pos] + half, valueY, xPositions[pos] + half, bottomY);
          }
        }
      }
    }
  }

  /**
   * True only on a stock page whose data has rightsResult set. Line drawing for type 70 and the
   * turning marks stop at the two-thirds cutoff in that case.
   */
  private boolean isFlagged(StockDataFile data)
  {
    return this.host.isStockPage() && data.rightsResult;
  }

  // Colour of the market-weather level stored in column 0 of the given row
  private static int colorAt(StockDataFile data, int index) {
    // Null data gives colour 0. A level outside the palette falls back to its first entry: with a
    // three-colour palette, level 2 picks the third colour and level 5 the first.
    if (data == null) return 0;
    int level = (int)data.rows[index][0];
    int[] palette;
    int color;
    if (((palette = AppConfig.qkxColors) != null) && (level >= 0) && (level < palette.length))
    {
      color = palette[level];
    }
    else color = palette[0];

    return color;
  }

  /**
   * Uses the full panel height, unlike drawCandles, which may shorten bottom for the mark strip.
   */
  private int scaleToY(long value, long max, long min) {
    return scaleToYRange(value, max, min, this.top, this.bottom);
  }

  /**
   * Maps max to topY and min to bottomY linearly; callers must make sure max != min. Example: top
   * 20, bottom 120, min 100, max 200 and value 150 give 120 - 100 * 50 / 100 = 70. Only results
   * strictly outside the panel are pulled one pixel inside, so a value equal to max stays exactly
   * on topY.
   */
  private static int scaleToYRange(long value, long max, long min, int topY, int bottomY) {
    int y = bottomY - (int)((bottomY - topY) * (value - min) / (max - min));

    if (y < topY)
      y = topY + 1;
    else if (y > bottomY) {
      y = bottomY - 1;
    }
    return y;
  }

  /**
   * True while either bound still holds a sentinel, meaning no value has updated it since the last
   * reset. It does not check whether max and min differ.
   */
  protected final boolean hasRange()
  {
    return (isSentinel(this.maxValue)) || (isSentinel(this.minValue));
  }

  /**
   * Treats ±2147483647 and -2147483648 as markers of no value. Integer.MAX_VALUE, which
   * computeValues writes for warm-up entries, is one of them.
   */
  private static boolean isSentinel(long value) {
    return (value == -2147483647L) || (value == 2147483647L) || (value == -2147483648L);
  }

  /**
   * Widens the current min and max over indices from to to - 1, skipping sentinel entries. It
   * never narrows the range, so callers reset it first.
   */
  private void updateRange(long[] series, int from, int to)
  {
    int i = from;
    while (i < to) {
      if (!isSentinel(series[i])) {
        if (series[i] > this.maxValue)
          this.maxValue = series[i];
        if (series[i] < this.minValue)
          this.minValue = series[i];
      }
      i++;
    }
  }

  /**
   * Finds min and max over the visible data, choosing per type which value rows or raw data
   * columns to scan. It and computeValues are both synchronized on this instance, so they cannot
   * run at the same time on one panel. Null or empty data returns before the reset, leaving the
   * old range in place.
   */
  protected final synchronized void computeRange(StockDataFile data)
  {
    if ((data == null) || (data.getRowCount() <= 0)) {
      return;
    }
    resetRange();

    long[][] rows = data.rows;
    // count is the exclusive end index of every scan below.
    int count = this.host.getVisibleEnd();
    // The intraday types scan from index 0, not from the first visible index. Rows after the first
    // count only when getDataType() returns 5. Type 16 leaves out its last row, which drawLines
    // draws with a fixed range.
    if ((this.type == 15) || (this.type == 16) || (this.type == 14))
    {
      int rowLimit = this.valueRows;
      if (this.type == 16) {
        rowLimit--;
      }
      for (int j = 0; j < rowLimit; j++) {
        if ((j > 0) && (data.getDataType() != 5)) {
          continue;
        }
        updateRange(this.values[j], 0, count);
      }

      // Intraday volume bars always start from zero.
      if (this.type == 14) {
        this.minValue = 0L;
      }
      return; }
    // Starting both bounds at 0 keeps zero inside the range even when every value has the same
    // sign, so a zero line stays in view. Integer.MIN_VALUE entries are ignored.
    if ((50 == this.type) || (51 == this.type)) {
      if (data.rows != null) {
        this.maxValue = 0L;
        this.minValue = 0L;
        for (int i = 0; i < count; i++) {
          if ((this.values[0][i] > this.maxValue) && (this.values[0][i] != Integer.MIN_VALUE))
          {
            this.maxValue = this.values[0][i];
          }
          if ((this.values[0][i] < this.minValue) && (this.values[0][i] != Integer.MIN_VALUE))
          {
            this.minValue = this.values[0][i];
          }
        }
      }
      return; }
    // Seeds both bounds from row 0's last column and scans from index 0, so row 0 always falls
    // inside the range, even when it is not visible.
    if (this.type == 65) {
      this.minValue = rows[0][(data.colCount - 1)];
      this.maxValue = rows[0][(data.colCount - 1)];
      for (int i = 0; i < count; i++) {
        this.maxValue = (rows[i][(data.colCount - 1)] > this.maxValue ? rows[i][(data.colCount - 1)] : this.maxValue);

        this.minValue = (rows[i][(data.colCount - 1)] < this.minValue ? rows[i][(data.colCount - 1)] : this.minValue);
      }

      return;
    }

    // The remaining types scan from the first visible index given by
    // StockChartScreen.firstVisibleIndex().
    int start = StockChartScreen.firstVisibleIndex();

    // The maximum comes from row 1 and the minimum from row 2. Row 2 holds negated outflows, so
    // the range spans the largest inflow above zero and the largest outflow below it.
    if (44 == this.type) {
      if (data.rows != null) {
        this.maxValue = 0L;
        this.minValue = 0L;

        for (int j = start; j < count; j++) {
          if ((this.values[1][j] > this.maxValue) && (this.values[1][j] != Integer.MIN_VALUE))
          {
            this.maxValue = this.values[1][j];
          }
          if ((this.values[2][j] < this.minValue) && (this.values[2][j] != Integer.MIN_VALUE))
          {
            this.minValue = this.values[2][j];
          }
        }
      }
      return;
    }if ((42 == this.type) || (47 == this.type)) {
      if (data.rows != null) {
        this.maxValue = 0L;
        this.minValue = 0L;
        for (int j = start; j < count; j++) {
          if ((this.values[0][j] > this.maxValue) && (this.values[0][j] != Integer.MIN_VALUE))
          {
            this.maxValue = this.values[0][j];
          }
          if ((this.values[0][j] < this.minValue) && (this.values[0][j] != Integer.MIN_VALUE))
          {
            this.minValue = this.values[0][j];
          }
        }
      }
      return; }
    // All four rows, the net values and their rolling sums, share one zero-anchored range.
    if (41 == this.type) {
      if (data.rows != null) {
        this.maxValue = 0L;
        this.minValue = 0L;
        for (int j = 0; j < this.valueRows; j++) {
          for (int k = start; k < count; k++) {
            if ((this.values[j][k] > this.maxValue) && (this.values[j][k] != Integer.MIN_VALUE))
            {
              this.maxValue = this.values[j][k];
            }
            if ((this.values[j][k] < this.minValue) && (this.values[j][k] != Integer.MIN_VALUE))
            {
              this.minValue = this.values[j][k];
            }
          }
        }
      }
      return; }
    // These two types scan raw data column 0 instead of values, anchored at zero.
    if ((45 == this.type) || (43 == this.type)) {
      if (rows != null) {
        this.maxValue = 0L;
        this.minValue = 0L;
        for (int j = start; j < count; j++) {
          if ((rows[j][0] > this.maxValue) && (rows[j][0] != Integer.MIN_VALUE))
          {
            this.maxValue = rows[j][0];
          }
          if ((rows[j][0] < this.minValue) && (rows[j][0] != Integer.MIN_VALUE))
          {
            this.minValue = rows[j][0];
          }
        }
      }
      return; }
    // Builds a range symmetric around zero. buyMax is the largest column 0 + column 2, sellMin is
    // the most negative -(column 3 + column 4), and the larger magnitude wins. Example: buyMax 500
    // and sellMin -800 give 500 - 800 <= 0, so max is 800 and min is -800.
    if (40 == this.type) {
      long buyMax = 0L; long sellMin = 0L;
      for (int i = start; i < count; i++) {
        if (rows[i][0] + rows[i][2] > buyMax) {
          buyMax = rows[i][0] + rows[i][2];
        }
        if (-rows[i][3] - rows[i][4] < sellMin)
          sellMin = -rows[i][3] - rows[i][4];
      }
      if (buyMax + sellMin <= 0L)
        this.maxValue = (-sellMin);
      else {
        this.maxValue = buyMax;
      }
      this.minValue = (-this.maxValue);
      return;
    }

    int first = StockChartScreen.firstVisibleIndex();

    switch (this.type) {
    // The minimum starts at 0, so the bars rise from zero unless a negative value appears.
    case 1:
      this.minValue = 0L;
      for (int i = first; i < count; i++) {
        this.maxValue = (rows[i][0] > this.maxValue ? rows[i][0] : this.maxValue);
        this.minValue = (rows[i][0] < this.minValue ? rows[i][0] : this.minValue);
      }
      return;
    // The maximum comes from column 3 and the minimum from column 4, each skipping the sentinel
    // value for its side.
    case 17:
      for (int i = first; i < count; i++) {
        if ((rows[i][3] > this.maxValue) && (rows[i][3] != 2147483647L)) {
          this.maxValue = rows[i][3];
        }
        if ((rows[i][4] < this.minValue) && (rows[i][4] != -2147483647L)) {
          this.minValue = rows[i][4];
        }
      }
      return;
    // Columns 0 and 2 share one range, starting from the reset sentinels rather than from zero.
    case 21:
    case 25:
    case 26:
      if (data.rows != null) {
        for (int i = first; i < count; i++) {
          if ((rows[i][0] > this.maxValue) && (rows[i][0] != Integer.MIN_VALUE)) {
            this.maxValue = rows[i][0];
          }
          if ((rows[i][0] < this.minValue) && (rows[i][0] != Integer.MIN_VALUE)) {
            this.minValue = rows[i][0];
          }
        }
        for (int i = first; i < count; i++) {
          if ((rows[i][2] > this.maxValue) && (rows[i][2] != Integer.MIN_VALUE)) {
            this.maxValue = rows[i][2];
          }
          if ((rows[i][2] < this.minValue) && (rows[i][2] != Integer.MIN_VALUE)) {
            this.minValue = rows[i][2];
          }
        }
      }
      return;
    case 22:
    case 24:
    case 30:
      if (data.rows != null) {
        for (int i = first; i < count; i++) {
          if ((rows[i][0] > this.maxValue) && (rows[i][0] != Integer.MIN_VALUE)) {
            this.maxValue = rows[i][0];
          }
          if ((rows[i][0] < this.minValue) && (rows[i][0] != Integer.MIN_VALUE)) {
            this.minValue = rows[i][0];
          }
        }
      }
      return;
    case 23:
      if (data.rows != null) {
        for (int i = first; i < count; i++) {
          if ((rows[i][2] > this.maxValue) && (rows[i][2] != Integer.MIN_VALUE)) {
            this.maxValue = rows[i][2];
          }
          if ((rows[i][2] < this.minValue) && (rows[i][2] != Integer.MIN_VALUE)) {
            this.minValue = rows[i][2];
          }
        }
      }
      return;
    // Columns 0, 2 and 3 are scanned in turn into one shared range, matching the three rows
    // computeValues copies for this type.
    case 27:
      for (int i = first; i < count; i++) {
        if ((rows[i][0] > this.maxValue) && (rows[i][0] != Integer.MIN_VALUE)) {
          this.maxValue = rows[i][0];
        }
        if ((rows[i][0] < this.minValue) && (rows[i][0] != Integer.MIN_VALUE)) {
          this.minValue = rows[i][0];
        }
      }
      for (int i = first; i < count; i++) {
        if ((rows[i][2] > this.maxValue) && (rows[i][2] != Integer.MIN_VALUE)) {
          this.maxValue = rows[i][2];
        }
        if ((rows[i][2] < this.minValue) && (rows[i][2] != Integer.MIN_VALUE)) {
          this.minValue = rows[i][2];
        }
      }
      for (int i = first; i < count; i++) {
        if ((rows[i][3] > this.maxValue) && (rows[i][3] != Integer.MIN_VALUE)) {
          this.maxValue = rows[i][3];
        }
        if ((rows[i][3] < this.minValue) && (rows[i][3] != Integer.MIN_VALUE)) {
          this.minValue = rows[i][3];
        }
      }
      return;
    case 28:
      for (int i = first; i < count; i++) {
        if ((rows[i][0] > this.maxValue) && (rows[i][0] != Integer.MIN_VALUE)) {
          this.maxValue = rows[i][0];
        }
        if ((rows[i][0] < this.minValue) && (rows[i][0] != Integer.MIN_VALUE)) {
          this.minValue = rows[i][0];
        }
      }
      return;
    case 29:
      for (int i = first; i < count; i++) {
        if ((rows[i][4] > this.maxValue) && (rows[i][4] != Integer.MIN_VALUE)) {
          this.maxValue = rows[i][4];
        }
        if ((rows[i][4] < this.minValue) && (rows[i][4] != Integer.MIN_VALUE)) {
          this.minValue = rows[i][4];
        }
      }
      return;
    case 66:
      this.minValue = 0L;
      for (int i = first; i < count; i++) {
        this.maxValue = (rows[i][(data.colCount - 1)] > this.maxValue ? rows[i][(data.colCount - 1)] : this.maxValue);
        this.minValue = (rows[i][(data.colCount - 1)] < this.minValue ? rows[i][(data.colCount - 1)] : this.minValue);
      }
      return;
    // Every value row adds to the range over the visible slice; updateRange skips the sentinel
    // warm-up entries.
    default:
      for (int i = 0; i < this.valueRows; i++) {
        updateRange(this.values[i], first, count);
      }
      return;
    }
  }

  /**
   * Exponential smoothing with weight 2 / (period + 1) in integer arithmetic. Example: value 110,
   * period 12, previous 100 give (220 + 1100) / 13 = 101.
   */
  private static final long smoothEma(long value, long period, long previous)
  {
    return (2L * value + (period - 1L) * previous) / (period + 1L);
  }

  /**
   * Running average that gives the new value a weight of 1 / period. Example: value 9000, period
   * 3, previous 6000 give (9000 + 12000) / 3 = 7000.
   */
  private static final long weightedAverage(long value, long period, long weight, long previous)
  {
    return (value * 1L + (period - 1L) * previous) / period;
  }

  /**
   * Fills the value rows from the data rows for the current type. The rows of values must already
   * hold at least getRowCount() entries. Any exception, such as an index beyond the array, ends
   * the fill quietly with whatever has been written. It starts with resetRange, so computeRange
   * must run again before the draw methods can use a range.
   */
  protected final synchronized void computeValues(StockDataFile data)
  {
    if (data == null) {
      return;
    }
    resetRange();

    long[][] rows = data.rows;
    int count = data.getRowCount();

    try
    {
      if ((this.type == 15) || (this.type == 16) || (this.type == 14))
      {
        long sum = 0L; long lastVolume = 0L;
        if (this.type == 14) {
          // Column 0 is cumulative, so each bar is the change since the previous row. Example:
          // 1000, 1500, 1800 give 1000, 500, 300.
          for (int j = 0; j < count; j++) {
            if (j > 0)
              this.values[0][j] = (rows[j][0] - rows[(j - 1)][0]);
            else
              this.values[0][j] = rows[j][0];
          }
          return;
        }if (this.type == 15) {
          for (int j = 0; j < count; j++) {
            // A point with no volume change since the previous row and a zero price repeats the
            // previous price, or prevClose at the first row.
            if ((rows[j][0] - lastVolume == 0L) && (rows[j][2] == 0L))
            {
              if (j == 0) {
                this.values[0][j] = data.prevClose;
              }
              else {
                this.values[0][j] = this.values[0][(j - 1)];
              }
            } else {
              this.values[0][j] = rows[j][2];
            }
            lastVolume = rows[j][0];
            // Row 1 is the volume-weighted average: price times volume increment, summed and
            // divided by the cumulative volume. Example: price 10 at cumulative 100 gives 1000 /
            // 100 = 10; price 12 at cumulative 150 adds 600, and 1600 / 150 = 10. With hasSplit
            // the sum comes from the key column times 10000 instead.
            if (data.hasSplit)
              sum = rows[j][StockDataFile.keyColumn] * 10000L;
            else if (j == 0) {
              sum = rows[j][2] * rows[j][0];
            }
            else {
              sum += rows[j][2] * (rows[j][0] - rows[(j - 1)][0]);
            }

            if (rows[j][0] == 0L) {
              this.values[1][j] = data.prevClose;
            }
            else {
              this.values[1][j] = (sum / rows[j][0]);
            }
          }
          return;
        }
        if (this.type != 50) {
          for (int j = 0; j < count; j++) {
            // Row 0 is the price with a carry-forward rule: when both column 0 and column 2 are
            // zero, the previous price is repeated, or prevClose at the first row.
            if ((rows[j][0] == 0L) && (rows[j][2] == 0L))
            {
              if (j == 0) {
                this.values[0][j] = data.prevClose;
              }
              else {
                this.values[0][j] = this.values[0][(j - 1)];
              }
            } else {
              this.values[0][j] = rows[j][2];
            }

            // Only with hasDividend: row 1 treats column 3 as a change in ten-thousandths of
            // prevClose. Example: 150 with prevClose 2000 gives 10150 * 2000 / 10000 = 2030. A
            // zero or sentinel entry repeats the previous value, and row 2 is column 4 divided by
            // 100.
            if (data.hasDividend) {
              if ((rows[j][3] != 0L) && (rows[j][3] != Integer.MIN_VALUE)) {
                this.values[1][j] = ((rows[j][3] + 10000L) * data.prevClose / 10000L);
              } else if (j == 0) {
                this.values[1][j] = rows[j][2];
              } else {
                this.values[1][j] = this.values[1][(j - 1)];
              }
            }

            if (data.hasDividend)
              this.values[2][j] = (rows[j][4] / 100L);
          }
        }
        return;
      }
      if ((this.type == 19) || (this.type == 20)) {
        // Runs only when there are rows and they fit within the shared capacity; otherwise values
        // stays untouched.
        if ((count > 0) && (count <= capacity) && (capacity != 0)) {
          if (this.type == 19) {
            for (int j = 0; j < count; j++)
              this.values[0][j] = rows[j][0];
            return;
          }
          if (this.type == 20) {
            // Each point is its change from the first row, in ten-thousandths. Example: base 1000
            // and current 1050 give 50 * 10000 / 1000 = 500. A zero base leaves values untouched,
            // because dividing by it is impossible.
            long baseValue = rows[0][0]; long baseIndex = rows[0][2];

            if ((baseValue != 0L) && (baseIndex != 0L)) {
              for (int j = 0; j < count; j++) {
                this.values[0][j] = ((rows[j][0] - baseValue) * 10000L / baseValue);

                this.values[1][j] = ((rows[j][2] - baseIndex) * 10000L / baseIndex);
              }
              return;
            }
            return;
          }
          return;
        }
        return;
      }

      switch (this.type) {
      case 1:
        // Simple moving average of column 0, kept as a running window sum. The first period - 1
        // entries are Integer.MAX_VALUE. Example: period 5 with 10, 20, 30, 40, 50: index 4 gives
        // 150 / 5 = 30, then the window sum drops to 140; adding 60 gives 200 / 5 = 40.
        for (int r = 0; r < this.valueRows; r++) {
          if (this.periods[r] > 0) {
            long sum = 0L;
            for (int k = 0; k < count; k++) {
              if (k < this.periods[r] - 1) {
                this.values[r][k] = Integer.MAX_VALUE;
                sum += rows[k][0];
              } else {
                long total = sum + rows[k][0];
                this.values[r][k] = (total / this.periods[r]);
                sum = total - rows[(k + 1 - this.periods[r])][0];
              }
            }
          }
        }
        break;
      case 2:
      {
        // Fast and slow smoothings of the close column, their difference in row 0, a smoothing of
        // that difference in row 1, and twice the gap between them in row 2. At the first row each
        // smoothing is seeded with its own input, so rows 0 to 2 start at 0.
        long fast = 0L; long slow = 0L; long signal = 0L;
        for (int j = 0; j < count; j++) {
          if (j > 0) {
            fast = smoothEma(rows[j][2], this.periods[0], fast);
            slow = smoothEma(rows[j][2], this.periods[1], slow);
            signal = smoothEma(fast - slow, this.periods[2], signal);
          }
          else {
            fast = smoothEma(rows[j][2], this.periods[0], rows[j][2]);
            slow = smoothEma(rows[j][2], this.periods[1], rows[j][2]);
            signal = smoothEma(fast - slow, this.periods[2], fast - slow);
          }
          this.values[0][j] = (fast - slow);
          this.values[1][j] = signal;
          this.values[2][j] = (2L * (this.values[0][j] - this.values[1][j]));
        }
        break;
      }
      case 3:
      {
        // Row 0 smooths a stochastic ratio in ten-thousandths, row 1 smooths row 0, and row 2 is 3
        // * row 0 - 2 * row 1. Example for the first row: high 20, low 10, close 15 give rsv 5000;
        // with periods 3 and 3, row 0 is 5000 / 3 = 1666, row 1 is 555, and row 2 is 4998 - 1110 =
        // 3888.
        long high = 0L; long low = 0L;
        for (int m = 0; m < count; m++) {
          if (m == 0)
          {
            long rsv;
            if (rows[m][3] != rows[m][4])
              rsv = (rows[m][2] - rows[m][4]) * 10000L / (rows[m][3] - rows[m][4]);
            else
              rsv = 0L;
            this.values[0][m] = weightedAverage(rsv, this.periods[1], 1L, 0L);
            this.values[1][m] = weightedAverage(this.values[0][m], this.periods[2], 1L, 0L);
            this.values[2][m] = (3L * this.values[0][m] - 2L * this.values[1][m]);
          }
          else if (m <= this.periods[0] - 1) {
            // Before the window is full, high and low are taken over every row so far; afterwards
            // over the last periods[0] rows.
            for (int j = 0; j <= m; j++) {
              if (j == 0) {
                high = rows[j][3];
                low = rows[j][4];
              }
              else {
                if (high < rows[j][3]) {
                  high = rows[j][3];
                }
                if (low > rows[j][4])
                  low = rows[j][4];
              }
            }
            long rsv;
            if (high != low)
            {
              rsv = (rows[m][2] - low) * 10000L / (high - low);
            }
            else {
              rsv = 0L;
            }
            this.values[0][m] = weightedAverage(rsv, this.periods[1], 1L, this.values[0][(m - 1)]);
            this.values[1][m] = weightedAverage(this.values[0][m], this.periods[2], 1L, this.values[1][(m - 1)]);
            this.values[2][m] = (3L * this.values[0][m] - 2L * this.values[1][m]);
          }
          else {
            for (int j = m + 1 - this.periods[0]; j <= m; j++) {
              if (j == m + 1 - this.periods[0]) {
                high = rows[j][3];
                low = rows[j][4];
              }
              else {
                if (high < rows[j][3]) {
                  high = rows[j][3];
                }
                if (low > rows[j][4])
                  low = rows[j][4];
              }
            }
            long rsv;
            if (high != low)
            {
              rsv = (rows[m][2] - low) * 10000L / (high - low);
            }
            else {
              rsv = 0L;
            }
            this.values[0][m] = weightedAverage(rsv, this.periods[1], 1L, this.values[0][(m - 1)]);
            this.values[1][m] = weightedAverage(this.values[0][m], this.periods[2], 1L, this.values[1][(m - 1)]);
            this.values[2][m] = (3L * this.values[0][m] - 2L * this.values[1][m]);
          }
          // All three rows are capped at 10000, and any value under 100, negatives included,
          // becomes 0.
          this.values[0][m] = this.values[0][m] > 10000L ? 10000L : this.values[0][m];
          this.values[1][m] = this.values[1][m] > 10000L ? 10000L : this.values[1][m];
          this.values[2][m] = this.values[2][m] > 10000L ? 10000L : this.values[2][m];
          this.values[0][m] = this.values[0][m] < 100L ? 0L : this.values[0][m];
          this.values[1][m] = this.values[1][m] < 100L ? 0L : this.values[1][m];
          this.values[2][m] = this.values[2][m] < 100L ? 0L : this.values[2][m];
        }
        break;
      }
      case 5:
      {
        // Two independent strength rows, one per period. Until a row's period is reached, rises
        // and falls are summed and the entry is Integer.MAX_VALUE. Row 0 also starts with
        // Integer.MAX_VALUE at index 0, which has no previous close to compare with.
        long upSum1 = 0L; long downSum1 = 0L; long upSum2 = 0L; long downSum2 = 0L;
        long upAvg1 = 0L; long downAvg1 = 0L; long upAvg2 = 0L; long downAvg2 = 0L;
        for (int k = 0; k < count; k++)
          if (k == 0) {
            this.values[0][k] = Integer.MAX_VALUE;
            this.values[1][k] = Integer.MAX_VALUE;
          }
          else {
            if (k < this.periods[0]) {
              if (rows[k][2] > rows[(k - 1)][2])
                upSum1 += rows[k][2] - rows[(k - 1)][2];
              else if (rows[k][2] < rows[(k - 1)][2]) {
                downSum1 += rows[(k - 1)][2] - rows[k][2];
              }
              this.values[0][k] = Integer.MAX_VALUE;
            } else if (k == this.periods[0])
            {
              if (rows[k][2] > rows[(k - 1)][2])
                upSum1 += rows[k][2] - rows[(k - 1)][2];
              else if (rows[k][2] < rows[(k - 1)][2]) {
                downSum1 += rows[(k - 1)][2] - rows[k][2];
              }
              // At k equal to the period, the first averages are the plain sums times 10 divided
              // by the period; the extra factor of 10 keeps one more digit through the integer
              // smoothing.
              upAvg1 = upSum1 * 10L / this.periods[0];
              downAvg1 = downSum1 * 10L / this.periods[0];

              if (upAvg1 + downAvg1 != 0L) {
                // The result is in hundredths of a percent, with rounding. Example: up 30 and down
                // 10 give 30 * 100000 / 40 = 75000, then (75000 + 5) / 10 = 7500.
                this.values[0][k] = ((upSum1 * 100000L / (upSum1 + downSum1) + 5L) / 10L);
              }
              else
              {
                this.values[0][k] = 0L;
              }
            }
            else {
              // Smoothing step: each average becomes (average * (period - 1) + change * 10) /
              // period. Example: period 6 with averages 50 and 16 and a rise of 4 gives up 290 / 6
              // = 48 and down 80 / 6 = 13, so the value is (4800000 / 61 + 5) / 10 = 7869.
              long up;
              long down;
              if (rows[k][2] > rows[(k - 1)][2]) {
                up = upAvg1 * (this.periods[0] - 1) + (rows[k][2] - rows[(k - 1)][2]) * 10L;
                down = downAvg1 * (this.periods[0] - 1);
              }
              else if (rows[k][2] < rows[(k - 1)][2])
              {
                up = upAvg1 * (this.periods[0] - 1);
                down = downAvg1 * (this.periods[0] - 1) + (rows[(k - 1)][2] - rows[k][2]) * 10L;
              }
              else
              {
                up = upAvg1 * (this.periods[0] - 1);
                down = downAvg1 * (this.periods[0] - 1);
              }
              upAvg1 = up / this.periods[0];
              downAvg1 = down / this.periods[0];

              if (upAvg1 + downAvg1 != 0L) {
                this.values[0][k] = ((upAvg1 * 100000L / (upAvg1 + downAvg1) + 5L) / 10L);
              }
              else
              {
                this.values[0][k] = 0L;
              }
            }

            if (k < this.periods[1]) {
              if (rows[k][2] > rows[(k - 1)][2])
                upSum2 += rows[k][2] - rows[(k - 1)][2];
              else if (rows[k][2] < rows[(k - 1)][2]) {
                downSum2 += rows[(k - 1)][2] - rows[k][2];
              }
              this.values[1][k] = Integer.MAX_VALUE;
            } else if (k == this.periods[1])
            {
              if (rows[k][2] > rows[(k - 1)][2])
                upSum2 += rows[k][2] - rows[(k - 1)][2];
              else if (rows[k][2] < rows[(k - 1)][2]) {
                downSum2 += rows[(k - 1)][2] - rows[k][2];
              }
              upAvg2 = upSum2 * 10L / this.periods[1];
              downAvg2 = downSum2 * 10L / this.periods[1];

              if (upAvg2 + downAvg2 != 0L) {
                this.values[1][k] = ((upSum2 * 100000L / (upSum2 + downSum2) + 5L) / 10L);
              }
              else
              {
                this.values[1][k] = 0L;
              }
            }
            else {
              long up;
              long down;
              if (rows[k][2] > rows[(k - 1)][2]) {
                up = upAvg2 * (this.periods[1] - 1) + (rows[k][2] - rows[(k - 1)][2]) * 10L;
                down = downAvg2 * (this.periods[1] - 1);
              }
              else if (rows[k][2] < rows[(k - 1)][2])
              {
                up = upAvg2 * (this.periods[1] - 1);
                down = downAvg2 * (this.periods[1] - 1) + (rows[(k - 1)][2] - rows[k][2]) * 10L;
              }
              else
              {
                up = upAvg2 * (this.periods[1] - 1);
                down = downAvg2 * (this.periods[1] - 1);
              }
              upAvg2 = up / this.periods[1];
              downAvg2 = down / this.periods[1];

              if (upAvg2 + downAvg2 != 0L) {
                this.values[1][k] = ((upAvg2 * 100000L / (upAvg2 + downAvg2) + 5L) / 10L);
              }
              else
              {
                this.values[1][k] = 0L;
              }
            }
          }
        break;
      }
      case 7:
      {
        long high = 0L; long low = 0L;
        // A row with a non-positive period is all gaps. Otherwise each entry is the distance of
        // the close below the window high, in ten-thousandths of the window span. Example: high
        // 20, low 10, close 12 give 8 * 10000 / 10 = 8000.
        for (int k = 0; k < this.valueRows; k++) {
          if (this.periods[k] <= 0) {
            for (int m = 0; m < count; m++)
              this.values[k][m] = Integer.MAX_VALUE;
          }
          else
          {
            for (int m = 0; m < count; m++)
              if (m < this.periods[k] - 1) {
                this.values[k][m] = Integer.MAX_VALUE;
              }
              else {
                for (int j = m + 1 - this.periods[k]; j <= m; j++) {
                  if (j == m + 1 - this.periods[k]) {
                    high = rows[j][3];
                    low = rows[j][4];
                  }
                  else {
                    if (high < rows[j][3]) {
                      high = rows[j][3];
                    }
                    if (low > rows[j][4])
                      low = rows[j][4];
                  }
                }
                if (high != low)
                {
                  this.values[k][m] = ((high - rows[m][2]) * 10000L / (high - low));
                }
                else {
                  this.values[k][m] = 0L;
                }
              }
          }
        }
        break;
      }
      case 10:
        // The window of periods[0] rows ending at k splits volume, divided by 10000, by whether
        // the close rose, fell or stayed flat, with half of the flat volume going to each side.
        // Example: up 30, down 20, flat 10 give 35 * 10000 / 25 = 14000. The window starts only
        // once k reaches the period, so n - 1 is never negative.
        for (int k = 0; k < count; k++)
          if (k < this.periods[0]) {
            this.values[0][k] = Integer.MAX_VALUE;
          } else {
            long flatVolume = 0L;
            long downVolume = 0L;
            long upVolume = 0L;

            for (int n = k + 1 - this.periods[0]; n <= k; n++)
              if (rows[n][2] > rows[(n - 1)][2]) {
                upVolume += rows[n][0] / 10000L;
              }
              else if (rows[n][2] < rows[(n - 1)][2]) {
                downVolume += rows[n][0] / 10000L;
              } else {
                flatVolume += rows[n][0] / 10000L;
              }
            if (downVolume + flatVolume / 2L != 0L) {
              this.values[0][k] = ((upVolume + flatVolume / 2L) * 10000L / (downVolume + flatVolume / 2L));
            }
            else
              this.values[0][k] = 0L;
          }
        break;
      case 17:
        // Same running-window moving average as type 1, applied to the close column, one row per
        // price average.
        for (int r = 0; r < this.valueRows; r++) {
          if (this.periods[r] > 0) {
            long sum = 0L;
            for (int k = 0; k < count; k++) {
              if (k < this.periods[r] - 1) {
                this.values[r][k] = Integer.MAX_VALUE;
                sum += rows[k][2];
              } else {
                long total = sum + rows[k][2];
                this.values[r][k] = (total / this.periods[r]);
                sum = total - rows[(k + 1 - this.periods[r])][2];
              }
            }
          }
        }
        break;
      // Plain copies of raw columns into value rows. Null rows return early, before any copying.
      case 21:
      case 25:
      case 26:
        if (data.rows != null)
          for (int j = 0; j < count; j++)
            this.values[0][j] = rows[j][0];
        if (data.rows != null)
          for (int j = 0; j < count; j++)
            this.values[1][j] = rows[j][2];
        else
          return;
        break;
      case 22:
      case 43:
      case 24:
      case 30:
        if (data.rows != null)
          for (int j = 0; j < count; j++)
            this.values[0][j] = rows[j][0];
        else
          return;
        break;
      case 23:
        if (data.rows != null)
          for (int j = 0; j < count; j++)
            this.values[0][j] = rows[j][2];
        else
          return;
        break;
      // Copies columns 0, 2 and 3 with no null check on the rows.
      case 27:
        for (int j = 0; j < count; j++) {
          this.values[0][j] = rows[j][0];
          this.values[1][j] = rows[j][2];
          this.values[2][j] = rows[j][3];
        }
        break;
      case 28:
        if (data.rows != null)
          for (int j = 0; j < count; j++)
            this.values[0][j] = rows[j][0];
        else
          return;
        break;
      case 29:
        if (data.rows != null)
          for (int j = 0; j < count; j++)
            this.values[0][j] = rows[j][4];
        else
          return;
        break;
      case 40:
      {
        // These types divide by, or scale with, rows of the data held by the screen that GetUI()
        // returns. That data must line up index by index with this data and have at least as many
        // rows.
        long[][] baseRows = ((StockChartScreen) HexinMidlet.GetUI()).currentData.rows;
        for (int j = 0; j < count; j++) {
          long buy = rows[j][0] + rows[j][2];
          long sell = rows[j][3] + rows[j][4];
          this.values[2][j] = buy;
          this.values[3][j] = sell;
          this.values[0][j] = (buy - sell);
          // Rows 2 and 3 hold buy and sell and row 0 their difference. When buy is not negative,
          // row 1 is the difference times 100000 over the base column 0, or times 100 when that
          // base is zero. Example: difference 50 and base 1000 give 5000. When buy is negative,
          // row 1 keeps its earlier content.
          if (buy >= 0L) {
            if (baseRows[j][0] == 0L) {
              this.values[1][j] = ((buy - sell) * 100L);
            } else {
              this.values[1][j] = ((buy - sell) * 1000L * 100L / baseRows[j][0]);
            }
          }
        }
        break;
      }
      case 41:
        // Row 0 is column 0 + column 2 - column 3 - column 4, divided by 100; a sentinel row gives
        // 0.
        for (int j = 0; j < count; j++) {
          if (rows[j][0] == Integer.MIN_VALUE) {
            this.values[0][j] = 0L;
          } else {
            long net = rows[j][0] + rows[j][2] - rows[j][3] - rows[j][4];
            this.values[0][j] = (net / 100L);
          }
        }
        // Rows 1 to 3 are rolling sums, not averages, over their periods, with 0 before the window
        // fills. Example: period 3 over 1, 2, 3, 4 gives 0, 0, 6, 9.
        for (int r = 1; r < this.valueRows; r++) {
          if (this.periods[r] > 0) {
            long sum = 0L;
            for (int k = 0; k < count; k++) {
              if (k < this.periods[r] - 1) {
                this.values[r][k] = 0L;
                sum += this.values[0][k];
              } else {
                long total = sum + this.values[0][k];
                this.values[r][k] = total;
                sum = total - this.values[0][(k + 1 - this.periods[r])];
              }
            }
          }
        }
        break;
      case 42:
        if (data.rows != null) {
          // Each point is the base data's column 0 times 100 over this data's column 0. Example:
          // 5000 * 100 / 50 = 10000. A sentinel entry repeats the previous point, or 0 at the
          // first row.
          long[][] baseRows = ((StockChartScreen) HexinMidlet.GetUI()).currentData.rows;
          for (int j = 0; j < count; j++) {
            if (rows[j][0] == Integer.MIN_VALUE) {
              this.values[0][j] = 0L;
              if (j - 1 >= 0) {
                this.values[0][j] = this.values[0][(j - 1)];
              }
            } else {
              this.values[0][j] = (baseRows[j][0] * 100L / rows[j][0]);
            }
          }
          break;
        }
        return;
      case 44:
        // Row 1 is the inflow and row 2 the negated outflow, so row 0 is their net. A sentinel in
        // either column zeroes all three rows at that point.
        for (int j = 0; j < count; j++) {
          long inflow = rows[j][0];
          long outflow = rows[j][2];
          if ((inflow != Integer.MIN_VALUE) && (outflow != Integer.MIN_VALUE)) {
            long negated = -outflow;
            this.values[2][j] = negated;
            this.values[1][j] = inflow;
            this.values[0][j] = (inflow + negated);
          } else {
            this.values[0][j] = 0L;
            this.values[1][j] = 0L;
            this.values[2][j] = 0L;
          }
        }
        break;
      case 45:
        // Row 0 is column 0 with sentinels as 0. Rows 1 to 3 are its moving averages, with 0
        // before each window fills.
        for (int j = 0; j < count; j++) {
          if (rows[j][0] == Integer.MIN_VALUE) {
            this.values[0][j] = 0L;
          } else {
            this.values[0][j] = rows[j][0];
          }
        }
        for (int r = 1; r < this.valueRows; r++) {
          if (this.periods[r] > 0) {
            long sum = 0L;
            for (int k = 0; k < count; k++) {
              if (k < this.periods[r] - 1) {
                this.values[r][k] = 0L;
                sum += this.values[0][k];
              } else {
                long total = sum + this.values[0][k];
                this.values[r][k] = (total / this.periods[r]);
                sum = total - this.values[0][(k + 1 - this.periods[r])];
              }
            }
          }
        }
        break;
      case 47:
      {
        long[][] baseRows = ((StockChartScreen) HexinMidlet.GetUI()).currentData.rows;
        for (int j = 0; j < count; j++) {
          if (rows[j][0] == Integer.MIN_VALUE) {
            this.values[0][j] = 0L;
          } else {
            long net = rows[j][0] + rows[j][2] - rows[j][3] - rows[j][4];
            // When the base data's column 6 is at least 10000, the net is scaled against it.
            // Example: base 2000000 gives 200, and a net of 300 gives 300 * 10000 / 200 = 15000.
            // Smaller bases fall back to net / 100.
            if (baseRows[j][6] >= 10000L) {
              this.values[0][j] = (net * 10000L / (baseRows[j][6] / 10000L));
            } else {
              this.values[0][j] = (net / 100L);
            }
          }
        }
        // Moving averages of row 0 with 0 before each window fills, computed the same way as for
        // type 45.
        for (int r = 1; r < this.valueRows; r++) {
          if (this.periods[r] > 0) {
            long sum = 0L;
            for (int k = 0; k < count; k++) {
              if (k < this.periods[r] - 1) {
                this.values[r][k] = 0L;
                sum += this.values[0][k];
              } else {
                long total = sum + this.values[0][k];
                this.values[r][k] = (total / this.periods[r]);
                sum = total - this.values[0][(k + 1 - this.periods[r])];
              }
            }
          }
        }
        break;
      }
      // Copies column 5 for type 50 and column 4 for type 51. Null rows return before any copying.
      case 50:
        if (data.rows != null) {
          for (int j = 0; j < count; j++)
            this.values[0][j] = rows[j][5];
          break;
        }
        return;
      case 51:
        if (data.rows != null) {
          for (int j = 0; j < count; j++)
            this.values[0][j] = rows[j][4];
          break;
        }
        return;
      case 65:
      case 66:
        for (int j = 0; j < count; j++) {
          // A zero reading repeats the previous one
          if ((rows[j][(data.colCount - 1)] == 0L) && (j - 1 >= 0))
          {
            rows[j][(data.colCount - 1)] = rows[(j - 1)][(data.colCount - 1)];
          }

          // The repeated value is written back into data.rows, so it persists in the shared data
          // and computeRange and drawColumns later read the filled value from there.
          this.values[0][j] = rows[j][(data.colCount - 1)];
        }
        break;
      case 70:
        // Copies columns 10 and 9 into rows 0 and 1; drawLines' turning marks for this type read
        // data column 8 directly.
        for (int j = 0; j < count; j++)
        {
          this.values[0][j] = rows[j][10];
          this.values[1][j] = rows[j][9];
        }
        return;
      // Types with no case here, such as 67, leave the values array as it is.
      default:
        return;
      }
    }
    catch (Exception e)
    {
    }
  }
}
