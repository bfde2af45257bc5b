/*
 * Paints one row of coloured labels side by side from a label table and a parallel colour table;
 * the selected row index picks the row and setLabelCount says how many of its entries are drawn.
 * paintItems and getWidth both add a 4-pixel gap after every label in the big font, so getWidth
 * returns the horizontal space paintItems fills.
 */
package app;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class LabelRow implements ListPager {
	private String[][] labels;
	private int[][] colors;
	/**
	 * Static, so every LabelRow instance shares one selected row and setSelectedRow on one changes
	 * what all of them paint.
	 */
	private static int selectedRow = 0;
	private int count;

	public LabelRow() {
		labels = new String[][]{{ "", "", "", "", "", "", "", ""}, { "", "", "", "", "", "", "", ""}};
		colors = new int[][]{ { 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0 },
				{ 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0 } };
	}

	/**
	 * 绘制当前选中行的label
	 *
	 * @param rect
	 *            int[]
	 * @param g
	 *            Graphics
	 */
	public final void paintItems(int[] rect, Graphics g) {
		int offset = 0;
		g.setFont(AppConfig.getBigFont());
		Font f = g.getFont();
		// count and selectedRow must stay within both tables; the default tables have 2 rows of 8
		// entries.
		for (int i = 0; i < count; ++i) {
			g.setColor(colors[selectedRow][i]);
			// Nulls are replaced in the stored table itself, which setData keeps by reference.
			if (labels[selectedRow][i] == null) {
				labels[selectedRow][i] = "";
			}
			g.drawString(labels[selectedRow][i], rect[0] + offset, rect[1],
					Graphics.TOP | Graphics.LEFT);
			offset += f.stringWidth(labels[selectedRow][i]) + 4;
		}
	}

	/**
	 * 设置每一行的label及其颜色
	 *
	 * @param labels
	 *            String[][]
	 * @param colors
	 *            int[][]
	 */
	public final void setData(String[][] labels, int[][] colors) {
		this.labels = labels;
		this.colors = colors;
	}

	/**
	 * set current select row
	 *
	 * @param row
	 *            int
	 */
	public final void setSelectedRow(int row) {
		selectedRow = row;
	}

	// 当前选中的行
	public final int getSelectedRow() {
		return selectedRow;
	}

	// 对应一排有几个label
	public final void setLabelCount(int c) {
		count = c;
	}

	/**
	 * 获得这一排label宽度
	 *
	 * @return int
	 */
	public final int getWidth() {
		int width = 0;
		Font f = AppConfig.getBigFont();
		for (int i = 0; i < count; ++i) {
			width += f.stringWidth(labels[selectedRow][i] == null ? ""
					: labels[selectedRow][i]) + 4;
		}
		return width;
	}

}
