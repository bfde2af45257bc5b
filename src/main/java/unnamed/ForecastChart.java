/*
 * Draws a rating chart from one row of server data. updateLayout reads the row's named columns
 * into text fields and two rate values. paint then draws a five-band bar with rating labels, up
 * and down counts with arrows, price and target texts, and up to two arrows placed along the bar
 * by the rates. updateLayout must run before the chart appears: until it does, parsed is false and
 * paint shows a wait message. When the data is empty, paint uses the base list's own drawing
 * instead.
 */
package unnamed;

import app.AppConfig;
import app.BaseScreen;
import app.TextUtil;

import javax.microedition.lcdui.Graphics;

/**
 * 机构预测评级图
 * 根据服务器下发的预测数据 绘制评级示意图
 */
public final class ForecastChart extends app.SelectableList {

	private String zhpjOld; // 上个月占比
	private String zhpjNew; // 最新占比
	
	private String preValue;
	private String firstTarget;
	private String secondTarget;
	
	private String riseText;
	private String fallText;
	private String amountText;
	
	/**
	 * Position of the last-month arrow along the bar, scaled so that 10000 marks the bar's left
	 * end and each further 10000 moves one band to the right; zero hides the arrow.
	 */
	private long lastMonthRate; // 上个月占比
	private long latestRate; // 最新占比
	private boolean hasParams; // 是否有该参数数据
	private boolean parsed; // 是否已解析
	
	public ForecastChart(int x, int y, int w, int h) {
		super(0, 0, w, h);
	}

	public final synchronized void paint(Graphics g) {

		int w = width();
		int h = height();

		g.setColor(0x000000);
		// Clears the whole area, including the title-bar height added below the given height.
		g.fillRect(left, top, w, h + AppConfig.getTitleBarHeight());

		if (parsed) {
			if (hasParams) {
				g.setFont(AppConfig.getBigFont());
				int x = 0; // 图表基准X坐标
				int y = 0; // 图表基准Y坐标
				int dx = 0;
				int dy = 0;

				x = this.bounds.getLeft();
				y = this.bounds.getTop() + AppConfig.getSpaceHeight();
				// The width is split into 12 columns: with w = 241, dx = 20, so the bar spans
				// columns 1 to 11 and each of the five ratings gets two columns. Rows use the
				// height left below y, which already includes top and the space height.
				dx = (w-1) / 12; // 每格宽度
				dy = (h-y-3) / 3; // 每格高度
				
				// hi is a third of a row; the text lines below are stepped in hi units, for
				// example hi*4 to hi*9 in the right-hand panel.
				int hi = dy / 3;

				// 底色
				g.setColor(0x300000);
				g.fillRect(x, y, w-1, dy * 3);

				// 表格线
				g.setColor(0xff0000);

				// 横线
				g.drawLine(x, y, x + w-1, y);
				g.drawLine(x, y + dy, x + w-1, y + dy);
				g.drawLine(x, y + dy * 3, x + w-1, y + dy * 3);

				int offset = 0; // 中间分界线偏移
				// 左右两线
				g.drawLine(x, y, x, y + dy * 3);
				g.drawLine(x + w-1, y, x + w-1, y + dy * 3);
				// 中间分界线
				g.drawLine(x + (w-1) / 2 + offset, y + dy, x + (w-1) / 2 + offset,
						y + dy * 3);

				int barX = x + dx; // 横幅起点X
				int barY = y + hi; // 横幅起点Y

				// /底部横幅
				g.setColor(0x00ff00);
				// Bands are drawn longest first, and each shorter fill paints over the left part
				// of the last one, leaving five segments of 2*dx. The label for band k is centred
				// at x + 2k*dx, the middle of its segment.
				g.fillRect(barX, barY, dx * 10, hi);
				g.setColor(0xc1c200);
				g.fillRect(barX, barY, dx * 8, hi);
				g.setColor(0xffff00);
				g.fillRect(barX, barY, dx * 6, hi);
				g.setColor(0xffc100);
				g.fillRect(barX, barY, dx * 4, hi);
				g.setColor(0xff0000);
				g.fillRect(barX, barY, dx * 2, hi);

				// Small negative nudge scaled to the width: with w = 240, 240 * -3 / 600 = -1
				// under integer division, which lifts the text one pixel.
				int dh = w * -3 / 600;
				// /评级文字
				g.setColor(0x000000);
				g.drawString("买入", x + dx * 2, y + hi * 2 + dh, Graphics.BOTTOM
						| Graphics.HCENTER);
				g.drawString("增持", x + dx * 4, y + hi * 2 + dh, Graphics.BOTTOM
						| Graphics.HCENTER);
				g.drawString("持有", x + dx * 6, y + hi * 2 + dh, Graphics.BOTTOM
						| Graphics.HCENTER);
				g.drawString("减持", x + dx * 8, y + hi * 2 + dh, Graphics.BOTTOM
						| Graphics.HCENTER);
				g.drawString("卖出", x + dx * 10, y + hi * 2 + dh, Graphics.BOTTOM
						| Graphics.HCENTER);
				
				
				// /预测数据
				g.setColor(0xffffff);
				// Padding scaled to the width, 20/600 of w (8 at w = 240). Values are
				// right-aligned and the unit text left-aligned at the same point, dd*2 from the
				// right edge, so each unit sits just after its value.
				int dd = w * 20 / 600;
				g.drawString("昨收:", x + (w-1) / 2 + offset + dd, y + hi * 4
						+ dh, Graphics.BOTTOM | Graphics.LEFT);
				g.drawString("预测未来一年", x + (w-1) / 2 + offset + dd, y + hi * 5
						+ dh, Graphics.BOTTOM | Graphics.LEFT);
				g.drawString("第一目标:", x + (w-1) / 2 + offset + dd, y + hi * 6
						+ dh, Graphics.BOTTOM | Graphics.LEFT);
				g.drawString("第二目标:", x + (w-1) / 2 + offset + dd, y + hi * 8
						+ dh, Graphics.BOTTOM | Graphics.LEFT);
				g.drawString("元", x + (w-1) - dd * 2, y + hi * 4
						+ dh, Graphics.BOTTOM | Graphics.LEFT);
				g.drawString("元", x + (w-1) - dd * 2, y + hi * 7
						+ dh, Graphics.BOTTOM | Graphics.LEFT);
				g.drawString("元", x + (w-1) - dd * 2, y + hi * 9
						+ dh, Graphics.BOTTOM | Graphics.LEFT);
				
				g.drawString("调低", x + (w-1) * 5 / 16, y + hi * 5
						+ dh, Graphics.BOTTOM | Graphics.HCENTER);
				g.drawString(amountText+"家预测机构中", x + (w-1) / 4, y + hi * 8
						+ dh + h * 10 / 300, Graphics.BOTTOM | Graphics.HCENTER);
				g.drawString("（30日内）", x + (w-1) / 4, y + hi * 9
						+ dh, Graphics.BOTTOM | Graphics.HCENTER);
				
				g.drawString("调高", x + (w-1) * 3 / 16, y + hi * 6
						+ dh + h * 15 / 300, Graphics.TOP | Graphics.HCENTER);
			
				// Arrow stem length, 20/300 of the height; the stems are w*10/600 wide and the
				// heads twice that.
				int ah = h * 20 / 300;
				// 绿箭头
				g.setColor(0x00ff00);
				g.drawString(fallText + "", x + (w-1) * 5 / 16, y + hi * 6
						+ dh + h * 15 / 300, Graphics.TOP
						| Graphics.HCENTER);
				// Down arrow: the stem starts at the hi*5 line and the triangle below it points
				// downward.
				g.fillRect(x + (w-1) * 5 / 16 - w * 5 / 600, y + hi * 5,
						w * 10 / 600, ah);
				g.fillTriangle(x + (w-1) * 5 / 16 - w * 10 / 600 + offset, y + hi
						* 5 + ah, x + (w-1) * 5 / 16 + w * 10 / 600 + offset, y
						+ hi * 5 + ah, x + (w-1) * 5 / 16 + offset, y + hi
						* 5 + h * 12 / 300 + ah);

				// 红箭头
				g.setColor(0xff0000);
				g.drawString(riseText + "", x
						+ (w-1) * 3 / 16, y + hi * 5, Graphics.BOTTOM
						| Graphics.HCENTER);
				// Up arrow: the stem sits lower and the triangle's tip points up to y + hi*5 +
				// h*3/300.
				g.fillRect(x + (w-1) * 3 / 16 - w * 5 / 600, y + hi
						* 5 + h * 15 / 300, w * 10 / 600, ah);
				g.fillTriangle(x + (w-1) * 3 / 16 - w * 10 / 600, y
						+ hi * 5 + h * 15 / 300, x + (w-1) * 3
						/ 16 + w * 10 / 600, y + hi * 5 + h * 15
						/ 300, x + (w-1) * 3 / 16, y + hi * 5 + h
						* 3 / 300);
				
				g.drawString(preValue + "", x
						+ (w-1) - dd * 2, y + hi * 4 + dh, Graphics.BOTTOM
						| Graphics.RIGHT);
				g.drawString(firstTarget + "", x
						+ (w-1) - dd * 2, y + hi * 7 + dh, Graphics.BOTTOM
						| Graphics.RIGHT);
				g.drawString(secondTarget + "", x + (w-1) - dd * 2, y + hi
						* 9 + dh, Graphics.BOTTOM | Graphics.RIGHT);

				// 上个月箭头
				int aw = w * 8 / 600; // 箭头半宽
				// Maps the rate onto the bar as rate/10000 band widths of 2*dx each, counted from
				// x - dx, with the product taken in long before the cast. With dx = 20 and a rate
				// of 15000, ax = x - 20 + 40*15000/10000 = x + 40, the centre of the first band. A
				// rate of 10000 gives barX.
				int ax = x - dx + (int) ((dx << 1) * lastMonthRate / 10000L);
				int ay = barY + hi + h * 8 / 300;
				int bw = w * 4 / 600;
				int bh = h * 13 / 300;
				g.setColor(0xFFFFFF);
				// updateLayout sets a rate to zero when parsing fails, so that arrow is skipped; a
				// column that is absent becomes 10000 and is drawn at the bar's start.
				if (lastMonthRate!=0) {
					g.fillRect(ax - bw, ay, bw, bh);
					g.fillRect(ax, ay, bw, bh);
					// The head's tip touches the bar's lower edge at barY + hi, and the two stem
					// halves hang below it.
					g.fillTriangle(ax - aw, ay, ax, barY + hi, ax + aw, ay);
					g.drawString("上个月", ax + 10, ay + bh, Graphics.BOTTOM | Graphics.LEFT);
				}
		
				// /最新箭头
				ax = x - dx + (int) ((dx << 1) * latestRate / 10000L);
				// The latest arrow sits above the bar, with its head tip at barY - 1, just over
				// the top edge.
				ay = y + h * 5 / 300;
				g.setColor(0xFFFFFF);
				if (latestRate!=0 ) {
					g.fillRect(ax - bw, ay, bw, bh);
					g.fillRect(ax, ay, bw, bh);
					g.fillTriangle(ax - aw, ay + bh, ax, barY - 1, ax + aw, ay
							+ bh);
					g.drawString("最新", ax + w * 10 / 600,
							ay + hi - h * 8 / 300, Graphics.BOTTOM
									| Graphics.LEFT);
				}
				
			} else {
				// With no data, the base list draws itself in place of the chart.
				super.paint(g);
			}
		} else {
			g.drawString("请等待...", w / 2, h / 2, Graphics.BOTTOM
					| Graphics.HCENTER);
		}
		// The footer is drawn in every state, after the chart or the wait text.
		BaseScreen.drawFooter(g, footerText);
	}

	public final void updateLayout() {
		String[] keys = getHeaders();
		String[][] values = getValues();
		// A missing header row or no value rows still count as parsed, so paint stops showing the
		// wait text and draws the base list instead.
		if (keys == null || values==null || values.length==0) {
			parsed = true;
			hasParams = false;
			return;
		}
		// Only the first value row is read. Unknown keys are skipped, and a key listed twice keeps
		// its later value.
		for (int i = 0; i < keys.length; i++) {
			if ("zhpj_old".equals(keys[i])) {
				zhpjOld = values[0][i].toString();
			} else if ("zhpj_new".equals(keys[i])) {
				zhpjNew = values[0][i].toString();
			}else if ("pre".equals(keys[i])) {
				preValue = values[0][i].toString();
			}else if ("first_target".equals(keys[i])) {
				firstTarget = values[0][i].toString();
			}else if ("second_target".equals(keys[i])) {
				secondTarget = values[0][i].toString();
			}else if ("rise".equals(keys[i])) {
				riseText = values[0][i].toString();
			}else if ("fall".equals(keys[i])) {
				fallText = values[0][i].toString();
			}else if ("amount".equals(keys[i])) {
				amountText = values[0][i].toString();
			}
		}
		// The rates derived below default to 10000 when their column was absent and to 0 when
		// parsing throws.
		parsed = true;
		hasParams = true;
		
		//计算参数
		if (zhpjOld != null) {
			try {
				lastMonthRate = TextUtil.parseFixed(zhpjOld);
			} catch (Exception e) {
				lastMonthRate = 0;
			}
		} else {
			lastMonthRate = 10000;
		}
		if (zhpjNew != null) {
			try {
				latestRate = TextUtil.parseFixed(zhpjNew);
			} catch (Exception e) {
				latestRate = 0;
			}
		} else {
			latestRate = 10000;
		}
	}
}
