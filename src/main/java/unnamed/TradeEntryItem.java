/*
 * Shows one side of an order queue. From the top it draws a header with the buy or sell label, the
 * name and a colon-grouped code, then a line with the total, count and ratio texts, then two
 * proportional bars, then a grid of per-record lot values. load copies these values from a run of
 * rows in the shared DataTableView, using column indexes the store reports. computeLayout fits
 * columns of a four-digit sample width and caches the row and column counts.
 * computePrefContentSize uses those counts for the height, and paintItems reuses them when drawing
 * the grid.
 */
package unnamed;

import app.TextUtil;
import app.ThemeStyle;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

final class TradeEntryItem extends Component {
	private final DataTableView store;
	/**
	 * Sum of lots from records whose attribute has low two bits equal to 1; load adds to it.
	 */
	private int totalVolume;
	private int count;
	private boolean selected;
	private boolean buy;
	private String name;
	private String tradesText;
	private String volumeText;
	private String ratio;
	private String code;
	private String[] items;
	private int gap;
	/**
	 * Grid row drawn highlighted while selected; -1 matches no row.
	 */
	private int focusIndex;
	private String sampleText;
	private int rowSpacing;
	private int maxRows;
	/**
	 * A rowCount of 0 tells paintItems the layout has not been computed yet.
	 */
	private int rowCount;
	private int colCount;
	private int colWidth;

	public TradeEntryItem(DataTableView store, boolean buy) {
		this.focusIndex = -1;
		this.gap = 6;
		this.sampleText = "9999";
		this.rowSpacing = 3;
		this.selected = false;
		this.buy = false;
		this.tradesText = "笔";
		this.volumeText = "手";
		this.code = "";
		this.name = "";
		this.ratio = "";
		this.store = store;
		this.buy = buy;

	}

	/**
	 * Reads records start through start+length-1, and does nothing when length is zero or less.
	 * The first record supplies the header fields, and each record supplies one lots item.
	 */
	public final void load(int start, int length) {
		if (length > 0) {
			this.code = DataTableView.getRows(store)[start][DataTableView.getTimeColumn(store)];
			this.name = DataTableView.getRows(store)[start][DataTableView.getPriceColumn(store)];
			// The total column must hold an integer; an empty or null cell makes parseInt throw
			// before the blank-total fallback below is reached.
			this.count = Integer
					.parseInt(DataTableView.getRows(store)[start][DataTableView.getTotalColumn(store)]);
			this.tradesText = DataTableView.getRows(store)[start][DataTableView.getCountColumn(store)];
			// A blank count cell shows as --, and a blank total shows as 0 followed by the unit.
			if ((DataTableView.getRows(store)[start][DataTableView.getCountColumn(store)] != null)
					&& (DataTableView.getRows(store)[start][DataTableView.getCountColumn(store)]
							.length() != 0)) {
				this.tradesText = (this.tradesText + "笔");
			} else {
				this.tradesText = "--";
			}
			this.volumeText = DataTableView.getRows(store)[start][DataTableView.getTotalColumn(store)];
			if ((DataTableView.getRows(store)[start][DataTableView.getTotalColumn(store)] != null)
					&& (DataTableView.getRows(store)[start][DataTableView.getTotalColumn(store)].length() != 0)) {
				this.volumeText = (this.volumeText + "手");
			} else {
				this.volumeText = "0手";
			}
			// Scaling by 100 before the integer division keeps two decimals: a total of 250 over 4
			// records gives 25000/4 = 6250.
			int volumePerRecord = this.count * 100 / length;
			this.ratio = (TextUtil.formatFixed(volumePerRecord, 2, 1) + "手/笔");

			this.items = new String[length];
			for (int i = 0; i < length; i++) {
				this.items[i] = DataTableView.getRows(store)[(i + start)][DataTableView
						.getLotsColumn(store)];
				int attr = Integer.parseInt(DataTableView.getRows(store)[(i + start)][DataTableView
						.getAttrColumn(store)]);

				// Only low bits 01 count: attr 5 (binary 101) adds its lots, while attr 2 does
				// not.
				if ((attr & 0x3) == 1) {
					totalVolume += Integer
							.parseInt(DataTableView.getRows(store)[(i + start)][DataTableView
									.getLotsColumn(store)]);
				}
			}
		}
	}

	private boolean isEmpty() {
		if ((this.items == null) || (this.items.length == 0)) {
			return true;
		}
		return false;
	}

	public final boolean setFocus(boolean focus) {
		if (!isEmpty()) {
			this.selected = focus;
			return true;
		}
		return false;
	}

	private void paintItems(Graphics g, int x, int y, int rightx, int bottomy) {
		int startY = y;

		int originColor = g.getColor();
		int startX = 2;
		int startRow = 0;
		// The layout is computed on the first paint if nothing set rowCount earlier; startRow
		// stays 0, so the grid is drawn from its first row.
		if (this.rowCount == 0) {
			computeLayout(g.getFont(), startX, startY, rightx, bottomy);
			startRow = 0;
		}

		int cellWidth = this.colWidth;
		int cellHeight = DataTableView.getLineHeight(this.store);
		int record = this.items.length;
		int rowY = startY;
		for (int row = startRow; row < this.rowCount; ++row, rowY += cellHeight) {
			int firstIndex = (row - startRow) * this.colCount;
			if ((this.selected)
					&& (row - startRow == this.focusIndex)) {
				int selectedColor = 0x5c77c4;
				int saved = g.getColor();
				g.setColor(selectedColor);
				g.fillRect(2, rowY, rightx - 2, DataTableView.readLineHeight(this.store));
				g.setColor(saved);
			}
			if (this.buy) {
				g.setColor(0xff0000);
			} else {
				g.setColor(0xFF00);
			}
			// the last row may hold fewer cells than there are columns
			int max = this.colCount;
			// For example, 10 items in 4 columns give rows of 4, 4 and then 10-1-8+1 = 2 cells.
			if (firstIndex + max <= record - 1) {
				max = this.colCount;
			} else {
				max = record - 1 - firstIndex + 1;
			}
			for (int col = 0; col < max; ++col) {
				String text = this.items[(firstIndex + col)];
				int posX = col * cellWidth + startX;
				g.drawString(text, posX, rowY, 20);
			}
			if (this.buy) {
				g.setColor(0x333333);
			} else {
				g.setColor(0x333333);
			}
			// A separator is drawn above each row, and one more below the last row after the loop.
			g.drawLine(startX, rowY, rightx, rowY);
		}
		g.setColor(0x333333);
		g.drawLine(startX, rowY, rightx, rowY);

		g.setColor(originColor);
	}

	private void computeLayout(Font font, int leftX, int topY, int rightX, int bottomY) {
		int height = bottomY - topY;
		int width = rightX - leftX;
		this.maxRows = (height / DataTableView.fetchLineHeight(this.store));
		// fit as many columns of the sample text's width as possible
		int stringW = font.stringWidth(this.sampleText);
		this.colCount = (width / (stringW + this.gap));
		// The check adds a column when one more sample fits without a trailing gap. For example,
		// width 100, sample 24 and gap 6 give 100/30 = 3 columns. The test value is 4*24 + 3*6 =
		// 114, which is not under 100, so 3 columns stay, each 33 wide.
		if ((this.colCount + 1) * stringW + this.colCount * this.gap < width) {
			this.colCount += 1;
		}
		this.colWidth = (width / this.colCount);
		if (this.items != null) {
			// The row count rounds up: 10 items in 3 columns give 4 rows.
			this.rowCount = (this.items.length / this.colCount);
			if (this.items.length % this.colCount != 0)
				this.rowCount += 1;
		} else {
			this.rowCount = 0;
		}
	}

	protected final void paintContent(Graphics g, ThemeStyle ts, int w, int h, boolean focused) {
		int textX = 0;
		int textY = 2;

		int barLeft = 2;

		int averageVolume;

		// The bar scales count against the store's largest total: with w 204 the width is
		// 200*50/200 = 50 pixels for count 50 of 200. Equal to the maximum fills the full width.
		if (this.count == DataTableView.getMaxTotal(this.store)) {
			averageVolume = w - barLeft - 2;
		} else {
			averageVolume = (w - barLeft - 2) * this.count / DataTableView.getMaxTotal(this.store);
		}

		int originColor = g.getColor();
		int buysellX = textX;
		g.setColor(0xff0000);
		g.drawRect(0, 0, w - 1, h - 2 - 1);

		g.setColor(0xffff00);
		if (this.buy) {
			buysellX += g.getFont().stringWidth("委买") + this.gap;
			g.drawString("委买", textX, textY, 20);

		} else {
			buysellX += g.getFont().stringWidth("委卖") + this.gap;
			g.drawString("委卖", textX, textY, 20);
		}
		g.setColor(0xc0c0c0);
		g.drawString(this.name, buysellX, textY, 20);
		buysellX += g.getFont().stringWidth(this.name) + this.gap;
		g.setColor(0xffffff);
		// split the code into colon-separated groups
		StringBuffer codeBuf = new StringBuffer();
		try {
			// Six characters become 09:30:15 from 093015, and five become 9:30:15 from 93015. Any
			// other length, or an exception, prints -.
			if (this.code.length() == 6)
				codeBuf.append(this.code.substring(0, 2)).append(":").append(this.code.substring(2, 4)).append(":")
						.append(this.code.substring(4));
			else if (this.code.length() == 5) {
				codeBuf.append(this.code.substring(0, 1)).append(":").append(this.code.substring(1, 3)).append(":")
						.append(this.code.substring(3));
			} else {
				codeBuf.append("-");
			}
		} catch (Exception e) {
			codeBuf.append("-");
		}
		g.drawString(codeBuf.toString(), buysellX, textY, 20);
		textY += DataTableView.lineHeightOf(this.store);

		int lineX = textX;
		int lineY = textY;
		g.setColor(0xff0000);
		g.drawLine(textX, lineY, textX + w, lineY);
		textY += this.rowSpacing;
		textX += 2;
		g.setColor(0xffffff);
		int amountX = textX;
		if (this.buy) {
			g.drawString("买1", amountX, textY, 20);
			amountX += g.getFont().stringWidth("买1") + this.gap;
		} else {
			g.drawString("卖1", amountX, textY, 20);
			amountX += g.getFont().stringWidth("卖1") + this.gap;
		}
		g.setColor(0xffff00);
		g.drawString(this.volumeText, amountX, textY, 20);
		amountX += g.getFont().stringWidth(this.volumeText) + this.gap;

		g.drawString(this.tradesText, amountX, textY, 20);
		amountX += g.getFont().stringWidth(this.tradesText) + this.gap;

		g.drawString(this.ratio, amountX, textY, 20);
		textY += DataTableView.currentLineHeight(this.store);

		int barTop = textY;
		int barHeight = DataTableView.lookupLineHeight(this.store);

		g.setColor(0xff0000);
		g.drawLine(lineX + 2, barTop, lineX + w - 2, barTop);
		g.setColor(this.buy ? 16738681 : 15925153);
		g.fillRect(lineX + 2, barTop + 2, averageVolume, barHeight - 4);

		// A second bar overlays the first with the share of flagged lots: w 204, totalVolume 30
		// and count 60 give 200*30/60 = 100 pixels.
		if (this.totalVolume > 0) {
			averageVolume = (w - 4) * this.totalVolume / this.count;
			g.setColor(this.buy ? 12386334 : 45362);
			int totalBarHeight = DataTableView.queryLineHeight(this.store);
			g.fillRect(lineX + 2, barTop + 2, averageVolume, totalBarHeight - 4);
		}

		textY += DataTableView.obtainLineHeight(this.store);
		if (!isEmpty()) {
			// The grid starts below the bars and runs to the bottom, with its right edge inset by
			// 2.
			paintItems(g, barLeft, textY, w - 2, h);
		}
		g.setColor(originColor);

	}

	protected final int[] computePrefContentSize(ThemeStyle ts, int parentW, int parentH) {
		int bodyW = parentW;
		// Computing the layout first makes rowCount current. The height is three header lines plus
		// one line per grid row, plus three row spacings: line height 20, 4 rows and spacing 3
		// give 20*7 + 9 = 149.
		computeLayout(ThemeStyle.getFont(), 0, 0, parentW, parentH);

		int totalW = bodyW;
		int totalH = DataTableView.lineHeightValue(this.store) * (3 + this.rowCount) + 3 * this.rowSpacing;
		return new int[] { totalW, totalH };
	}
}
