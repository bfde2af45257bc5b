/*
 * Pie chart component: setData turns one model row of percentage strings into slice angles and
 * another row of names into a two-row coloured legend. paintContent draws the slices
 * counterclockwise from the top in a circle sized once by computePrefContentSize, then paintData
 * draws the legend table beneath it. Colours are picked by position, so slices and legend depend
 * on the same column order.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 饼状图组件
 * 
 */
public final class PieChart extends Component {

	private DataModel model;
	private int radius;
	/**
	 * Two rows of fontHeight + 2, matching the two legend rows setData builds.
	 */
	private int tableHeight = (app.AppConfig.fontHeight + 2) << 1;
	private int margin = 2;
	private int lineGap = app.AppConfig.fontHeight / 3;
	private int[] angles = null;
	private BaseWidget[][] cells = null;

	/**
	 * 构造函数
	 */

	public PieChart() {
		this(null);
	}

	/**
	 * Starts with no data, so paintContent draws nothing until setData supplies a model.
	 */
	private PieChart(DataModel model) {
		setData(null);
	}

	protected final void paintContent(Graphics g, app.ThemeStyle theme,
			int width, int height, boolean selected) {
		if (model != null && angles != null) {
			int startAngle = 0; // 扇形绘制的起始角度,从坐标系上方算起
			int xpos = bounds.getWidth() / 2 - radius; // 绘制饼图的起始X坐标
			int ypos = margin; // 绘制饼图的起始Y坐标
			int diameter = radius << 1;
			for (int i = 0; i < angles.length; i++) {
				if (angles[i] != 0) {
					// Indices past 7 have no case and keep the previous colour.
					switch (i) // 每个区域对应不同颜色（与索引值相关）
					{

					case 0:
						g.setColor(0xff0000); // 红色
						break;
					case 1:
						g.setColor(0xbe0404);
						break;
					case 2:
						g.setColor(0x850202);
						break;
					case 3:
						g.setColor(0x470303);
						break;
					case 4:
						g.setColor(0x055301);
						break;
					case 5:
						g.setColor(0x088402);
						break;
					case 6:
						g.setColor(0x0cba03);
						break;
					case 7:
						g.setColor(0x0cff00);
						break;

					}

					// MIDP measures arcs counterclockwise from 3 o'clock, so startAngle - 270 (the
					// same as +90) starts the first slice at 12 o'clock; each later slice begins
					// where the previous one ended.
					g.fillArc(xpos, ypos, diameter, diameter,
							startAngle - 270, angles[i]);
					startAngle += angles[i];

				}
			}
		}
		paintData(g);
	}

	protected final int[] computePrefContentSize(app.ThemeStyle theme,
			int defaultWidth, int defaultHeight) {
		int ypos = margin;

		ypos += lineGap;

		// Computed only the first time, as half the smaller of the vertical space left after
		// margins, legend and spacing, and the screen width minus scroller and side margins.
		if (radius <= 0) {
			int v = app.AppConfig.getContentHeight(false)
					- app.AppConfig.getSpaceHeight() - ypos - tableHeight;
			radius = Math.min(v, (app.AppConfig.screenWidth - theme
					.getScrollerWidth() - (margin << 1)))
					/ 2;
		}
		// For example fontHeight 12 and radius 50 give 2 + 4 + 100 + 28 + 1 = 135.
		return new int[] {
				defaultWidth,
				margin + lineGap + (radius << 1)
						+ (tableHeight) + 1 };
	}

	private void paintData(Graphics g) {
		if (model == null || cells == null)
			return;
		int cellSize = app.AppConfig.fontHeight + 2;
		int xpos = margin;
		int ypos = (radius << 1) + lineGap + margin;
		BaseWidget[][] value = this.cells;
		int columnCount, rowCount, cellWidth, cellHeight;
		int rowWidth = 0;

		int tableWidth = bounds.getWidth() - (margin << 1);
		int height = tableHeight;
		rowCount = value.length;
		columnCount = value[0].length;
		// Integer division can leave rowWidth a few pixels short of tableWidth, so the borders end
		// at rowWidth.
		cellWidth = tableWidth / columnCount;
		cellHeight = cellSize;
		rowWidth = cellWidth * columnCount;
		for (int i = 0; i < rowCount; i++) {
			g.setColor(0xff0000);
			g.drawLine(xpos, ypos + cellHeight * i, xpos + rowWidth, ypos
					+ cellHeight * i);
			for (int j = 0; j < value[0].length; j++) {
				if (i == 0) {
					g.setColor(0xff0000);
					// Column lines are drawn only while painting the first row, each spanning the
					// full table height.
					g.drawLine(xpos + cellWidth * j, ypos, xpos + cellWidth
							* j, ypos + height);
				}

				// 单元格内容与表格线之间留出间距
				if (value[i][j] != null) value[i][j].paint(g, xpos
						+ cellWidth * j + 1 + 1,
						ypos + cellHeight * i + 1 + 1,
						0xffffff);
			}
		}
		g.setColor(0xff0000);
		g.drawLine(xpos + rowWidth, ypos, xpos + rowWidth, ypos + height);
		g.drawLine(xpos, ypos + height, xpos + rowWidth, ypos + height);
	}

	/**
	 * 设置数据模型方法,第1行为各项名称,第3行为百分比数值
	 * 
	 * 
	 * @param model
	 *            数据模型对象
	 */

	public final void setData(DataModel model) {
		this.model = model;
		this.angles = null;
		this.cells = null;
		// 扇形角度
		if (this.model != null && this.model.getRowCount() >= 3 && this.model.getColumnCount() > 0) {
			int columnCount = this.model.getColumnCount();
			int[] tmpData = new int[columnCount];
			int sum = 0;
			for (int i = 0; i < columnCount; i++) {

				// Strips an optional % suffix, so "25%" and "25" both give 25; a cell that fails
				// to parse is skipped with angle 0, so its slice is not painted.
				String value = this.model.getValue(3, i).toString();
				int position = value.indexOf("%");
				String subStr = position < 0 ? value : value.substring(0, position);
				position = 0;

				if (subStr != null) {
					try {
						position = Integer.parseInt(subStr);

					} catch (Exception e) {
						continue;
					}
				}

				int val;
				// The last column takes what remains of 360 so rounding leaves no gap; others
				// round to the nearest degree, e.g. 25% gives (9000 + 50) / 100 = 90.
				if (i == columnCount - 1) {
					val = 360 - sum;
				} else {
					val = (position * 360 + 50) / 100;
				}
				tmpData[i] = val;
				sum += val;

			}
			angles = new int[columnCount];
			int outIndex = columnCount - 1;
			// The first four angles keep their order and the rest are reversed; with eight columns
			// slice 4 gets column 7, matching the legend, whose colours for items 4 to 7 run
			// opposite to the slice colours.
			for (int i = 0; i < columnCount; i++) {
				if (i > 3) {
					angles[i] = tmpData[outIndex--];
				} else
					angles[i] = tmpData[i];
			}
		}

		if (this.model == null || this.model.getRowCount() <= 0 || this.model.getColumnCount() <= 0)
			return;

		int columnCount = this.model.getColumnCount();
		String[] tmpNames = new String[columnCount];
		for (int i = 0; i < columnCount; i++) {
			tmpNames[i] = this.model.getValue(1, i).toString();
		}
		// Names split into two legend rows, the first taking the larger half; five names give
		// three per row, leaving a null cell that paintData skips.
		int rowCount = (columnCount + 1) / 2;
		cells = new BaseWidget[2][rowCount];

		for (int i = 0; i < columnCount; i++) {
			ColorLabelItem item;
			item = new ColorLabelItem();
			item.text = tmpNames[i];
			item.highlighted = true;
			switch (i) {
			case 0:
				item.color = 0xff0000;
				break;
			case 1:
				item.color = 0xbe0404;
				break;
			case 2:
				item.color = 0x850202;
				break;
			case 3:
				item.color = 0x470303;
				break;
			case 4:
				item.color = 0x0cff00;
				break;
			case 5:
				item.color = 0x0cba03;
				break;
			case 6:
				item.color = 0x088402;
				break;
			case 7:
				item.color = 0x055301;
				break;
			}
			if (i < rowCount)
				cells[0][i] = item;
			else

				cells[1][i - rowCount] = item;
		}
	}

}
