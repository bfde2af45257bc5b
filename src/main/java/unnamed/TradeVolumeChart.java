/*
 * Draws a trade-volume panel: a title line, then a column of eight single-character labels framed
 * as two boxes of four, and beside it a grid of cells built from the data model. setData
 * transposes the model so each model column becomes a grid row, with model row 1 as coloured
 * labels and later rows as plain text; drawChart paints that grid with per-cell colours from the
 * model.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 逐笔成交量统计
 * 
 */
public final class TradeVolumeChart extends Component {

	private static final String[] LABELS = new String[] { "主", "动", "买", "入", "主", "动", "卖",
			"出" };
	private DataModel model;
	/**
	 * Eight rows of fontHeight + 2, matching the eight stacked labels.
	 */
	private int tableHeight = (app.AppConfig.fontHeight + 2) << 3;
	private int margin = 2;
	private int lineGap = app.AppConfig.fontHeight / 4;
	private BaseWidget[][] cells = null;

	/**
	 * 构造函数
	 */

	public TradeVolumeChart() {
		this(null);
	}

	private TradeVolumeChart(DataModel model) {
		setData(null);
	}

	protected final void paintContent(Graphics g,
			app.ThemeStyle theme, int width, int height, boolean selected) {
		int xpos = margin;
		int ypos = margin;
		g.setColor(0xffffff);
		g.drawString("逐笔成交成交量统计：", xpos, ypos, Graphics.TOP
				| Graphics.LEFT);
		ypos += app.AppConfig.fontHeight + lineGap;
		if (model == null || cells == null)
			return;

		int iconHeight = app.AppConfig.fontHeight + 2;
		// Each label box spans four label rows, half the table.
		int chartHeight = tableHeight / 2;
		int chartYpos = ypos;
		int iconWidth = app.AppConfig.fontWidth + 1;
		// Shifts text one pixel below the box top, which is drawn at ypos - 1.
		ypos++;
		for (int i = 0; i < LABELS.length; i++) {
			if ((i % 4) == 0) {
				g.setColor(0xff0000);
				g.drawRect(xpos, ypos - 1, iconWidth, chartHeight);
			}
			String s = LABELS[i];
			g.setColor(0xffffff);
			g.drawString(s, xpos, ypos, Graphics.TOP
					| Graphics.LEFT);
			ypos += iconHeight;
		}
		int chartWidth = bounds.getWidth() - (margin << 1) - iconWidth;
		xpos += iconWidth;

		drawChart(g, cells, model.getColors(), xpos, chartYpos, chartWidth, tableHeight);
	}

	protected final int[] computePrefContentSize(app.ThemeStyle theme,
			int defaultWidth, int defaultHeight) {
		// Title line plus table; fontHeight 12 gives 2 + 3 + 12 + 112 + 1 = 130.
		return new int[] {
				defaultWidth,
				margin + lineGap + app.AppConfig.fontHeight
						+ (tableHeight) + 1 };
	}

	private static void drawChart(Graphics g, BaseWidget[][] cells,
			int[][] colors, int xpos, int ypos, int width, int height) {
		if (cells == null)
			return;
		int cellHeight = app.AppConfig.fontHeight + 2;
		int rowCount = cells.length;
		// Grid rows come from the first index of cells; integer division may leave the right
		// border short of width.
		int cellWidth = width / cells[0].length;
		int rowWidth = cells[0].length * cellWidth;
		for (int i = 0; i < rowCount; i++) {
			g.setColor(0xff0000);
			g.drawLine(xpos, ypos + i * cellHeight, xpos + rowWidth, ypos
					+ i * cellHeight);
			for (int j = 0; j < cells[0].length; j++) {
				if (i == 0) {
					g.setColor(0xff0000);
					// Column lines span the full table height whatever the number of rows.
					g.drawLine(xpos + j * cellWidth, ypos, xpos + j
							* cellWidth, ypos + height);
				}
				// 单元格内容与表格线之间留出间距
				cells[i][j].paint(g, xpos + j * cellWidth + 1 + 1,
						ypos + i * cellHeight + 1 + 1, colors[i][j]);
			}
		}
		// 绘制右边框和下边框
		g.setColor(0xff0000);
		g.drawLine(xpos + rowWidth, ypos, xpos + rowWidth, ypos + height);
		g.drawLine(xpos, ypos + height, xpos + rowWidth, ypos + height);
	}

	/**
	 * 设置数据模型对象
	 * 
	 * 
	 * @param model
	 *            数据模型对象
	 */

	public final void setData(DataModel model) {
		this.model = model;
		this.cells = null;
		if (this.model == null || this.model.getRowCount() <= 0 || this.model.getColumnCount() <= 0)
			return;
		int columnCount = this.model.getColumnCount();
		int rowCount = this.model.getRowCount();
		// Model row 0 is skipped; 3 rows by 8 columns give an 8 by 2 grid, where cells[j][0] is
		// the coloured label from row 1 and cells[j][1] the text from row 2.
		cells = new BaseWidget[columnCount][rowCount - 1];
		for (int j = 0; j < columnCount; j++) {
			for (int i = 1; i < rowCount; i++) {
				BaseWidget cell;
				String text = this.model.getValue(i, j).toString();
				if (i == 1) {
					cell = new ColorLabelItem();
					cell.highlighted = true;
					// Columns past 7 get no colour assignment here.
					switch (j) {
					case 0:
						cell.color = 0xff0000;
						break;
					case 1:
						cell.color = 0xbe0404;
						break;
					case 2:
						cell.color = 0x850202;
						break;
					case 3:
						cell.color = 0x470303;
						break;
					case 4:
						cell.color = 0x0cff00;
						break;
					case 5:
						cell.color = 0x0cba03;
						break;
					case 6:
						cell.color = 0x088402;
						break;
					case 7:
						cell.color = 0x055301;
						break;
					}
				} else {
					cell = new SelectableTextItem();
					cell.highlighted = false;
				}
				cell.setLabel(text);
				cells[j][i - 1] = cell;
			}
		}
	}
}
