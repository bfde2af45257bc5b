/*
 * Draws a yearly earnings-per-share chart on a MIDP Graphics, using bars for values, a thickened
 * trend line and dots, with a scrolling text panel underneath. updateLayout reads the "year" and
 * "mgsy" columns from the table data that SelectableList holds. It parses the values, picks a y
 * step that is a multiple of 500, builds six axis labels and scales each value to a percentage of
 * a five-step range. It also writes the summary text from the fields that setForecastInfo stores,
 * so that call should come first. paint shows a wait message until updateLayout has set ready,
 * then draws either the full chart and panel or only the panel when there were no rows.
 */
package unnamed;

import app.AppConfig;
import app.BaseScreen;
import app.SelectableList;
import app.TextUtil;
import app.ThemeStyle;

import javax.microedition.lcdui.Graphics;

public final class ForecastChart2 extends SelectableList {
   /**
    * Text area painted below the chart, or alone at the top when there is no data; it shows the
    * title until updateLayout replaces it with the summary.
    */
   private ScrollText infoPanel;
   private String countText;
   private int period;
   private String source;
   private String growthRate;
   private String summary;
   private String[] yearLabels;
   /**
    * Raw "mgsy" cell strings; paint also uses them to decide which year labels to draw.
    */
   private String[] epsStrings;
   private long[] epsValues;
   /**
    * Each value as a percentage of the five-step axis range measured from zero, so 100 reaches
    * full chart height above the zero baseline.
    */
   private long[] growthValues;
   /**
    * Six labels running from index 0 at the bottom edge to index 5 at the top edge of the five
    * grid rows.
    */
   private String[] yLabels;
   /**
    * Stays false until updateLayout runs; until then paint only shows the wait message.
    */
   private boolean ready;
   private boolean hasData;

   /**
    * The x and y arguments are not passed on; the list is always placed at the origin with the
    * given size.
    */
   public ForecastChart2(int x, int y, int width, int height) {
      super(0, 0, width, height);
      this.infoPanel = null;
      this.yearLabels = new String[0];
      this.epsStrings = new String[0];
      this.epsValues = new long[0];
      this.growthValues = new long[0];
      this.yLabels = new String[6];
      this.infoPanel = new ScrollText();
   }

   public final synchronized void paint(Graphics g) {
      ThemeStyle style = AppConfig.layout;
      int width = this.width();
      int height = this.height();
      g.setColor(0);
      // The fill also covers the title bar height so nothing left over from the previous screen
      // shows through.
      g.fillRect(this.left, this.top, width, height + AppConfig.getTitleBarHeight());
      if(this.ready) {
         g.setFont(AppConfig.getBigFont());
         int left = width / 7;
         // The chart starts at one sixth of the height, or lower when the big font plus spacing
         // and 5 pixels needs more room above it for the legend.
         int chartTop = Math.max(AppConfig.getSpaceHeight() + g.getFont().getHeight() + 5, height / 6);
         if(this.hasData) {
            // Sizes are fractions of a 600 by 300 reference screen; a 300-pixel height gives rows
            // of 25 and a chart 125 high, and a 600-pixel width gives 85-pixel columns, 510 across
            // six.
            int rowHeight = height * 25 / 300;
            int chartHeight = rowHeight * 5;
            int colWidth = width * 85 / 600;
            int chartWidth = colWidth * 6;
            int tickLength = width * 8 / 600;
            int gridTop = chartTop + 5;
            int gridBottom = chartTop + chartHeight + 5;

            // 坐标轴与网格
            g.setColor(16711680);
            g.drawLine(left, gridTop, left, gridBottom);
            // The inset is negative, so horizontal lines end 40/600 of the width short of the
            // six-column edge; at width 600 that is 40 pixels.
            int rightInset = width * -40 / 600;
            // Column positions are counted from this point, one tick to the left of the vertical
            // axis, so column 1 centres at axisX + colWidth.
            int axisX = left - tickLength;
            g.drawLine(axisX, gridBottom, left + chartWidth + rightInset, gridBottom);
            g.drawLine(left, gridTop, axisX, gridTop);

            for(int row = 0; row < 5; ++row) {
               g.drawLine(left, gridTop + (row + 1) * rowHeight, axisX, gridTop + (row + 1) * rowHeight);
            }

            // One tick under the baseline per data column.
            for(int col = 0; col < this.growthValues.length; ++col) {
               g.drawLine(axisX + (col + 1) * colWidth, gridBottom, axisX + (col + 1) * colWidth, gridBottom + tickLength);
            }

            g.setColor(8454144);
            g.drawLine(left, gridTop, left + chartWidth + rightInset, gridTop);

            for(int row = 0; row < 5; ++row) {
               g.drawLine(left, gridTop + (row + 1) * rowHeight, left + chartWidth + rightInset, gridTop + (row + 1) * rowHeight);
            }

            // 图例
            int legendX = left + width * 10 / 600 - 5;
            g.setColor(16776960);
            // Anchor 36 is BOTTOM|LEFT in MIDP Graphics; 33 further on is BOTTOM|HCENTER, 40 is
            // BOTTOM|RIGHT and 17 is TOP|HCENTER.
            g.drawString("[元]", legendX, gridTop - 5, 36);

            legendX += (g.getFont().stringWidth("[元]") + 5);
            g.setColor(16711680);
            g.fillRect(legendX, gridTop - height * 15 / 300 - 5, width * 50 / 600, height * 8 / 300);
            g.setColor(16776960);
            g.drawString("●", legendX + width * 25 / 600, gridTop - 2 - 5, 33);

            legendX += (width * 50 / 600 + 5);
            g.drawString("趋势", legendX, gridTop - 5, 36);

            legendX += (g.getFont().stringWidth("趋势") + 5);
            g.setColor(65535);
            g.fillRect(legendX, gridTop - height * 20 / 300 - 5, width * 17 / 600, height * 17 / 300);

            legendX += (width * 17 / 600 + 5);
            g.setColor(16776960);
            g.drawString("每股收益", legendX, gridTop - 5, 36);

            int labelOffset = height * 10 / 300;
            g.setColor(16776960);

            // 纵轴刻度，同时找出 "0.00" 所在的基线
            int yLabelPosY = gridBottom;
            if(this.yLabels != null && 0 < this.yLabels.length) {
               for(int i = 0; i < this.yLabels.length; ++i) {
                  // Label i sits at row (length-1-i), so with six labels index 0 lines up with the
                  // grid bottom and index 5 with the grid top.
                  g.drawString(this.yLabels[i], axisX + 1, (this.yLabels.length - 1 - i) * rowHeight + gridTop + labelOffset, 40);
                  if(this.yLabels[i].equals("0.00")) {
                     // For example, if yLabels[1] is "0.00", the baseline is gridTop +
                     // 4*rowHeight, one row above the bottom.
                     yLabelPosY = (this.yLabels.length - 1 - i) * rowHeight + gridTop;
                  }
               }
            }

            // 每股收益柱形
            int barWidth = width * 18 / 600;
            g.setColor(65535);

            for(int i = 0; i < this.growthValues.length; ++i) {
               int barX = axisX + (i + 1) * colWidth - barWidth / 2;
               // With a 125-pixel chart and a value of 40 the bar is 50 pixels high. Positive bars
               // grow up from the baseline, and negative ones hang below it.
               int barHeight = (int)(chartHeight * this.growthValues[i] / 100L);
               if(barHeight > 0) {
                  g.fillRect(barX, yLabelPosY - barHeight, barWidth, barHeight);
               } else {
                  g.fillRect(barX, yLabelPosY, barWidth, -barHeight);
               }
            }

            // 趋势线，用多条平行线加粗
            g.setColor(16711680);

            for(int i = 1; i < this.growthValues.length; ++i) {
               // A segment is drawn only when both ends are nonzero, so zero values break the
               // line.
               if(this.growthValues[i - 1] != 0L && this.growthValues[i] != 0L) {
                  // The line gets thicker with the size of the change: going from 40 to 20 gives
                  // 12*20/100 = 2, and the loop then draws 7 lines.
                  int thickness = (int)(12L * (this.growthValues[i - 1] - this.growthValues[i]) / 100L);
                  if(thickness < 0) {
                     thickness = -thickness;
                  }
                  int x0 = axisX + i * colWidth;
                  // Points sit 4 pixels above the bar tops; the start end is lifted another 3
                  // pixels inside the loop.
                  int y0 = yLabelPosY - 4 - (int)(chartHeight * this.growthValues[i - 1] / 100L);
                  int x1 = axisX + (i + 1) * colWidth;
                  int y1 = yLabelPosY - 4 - (int)(chartHeight * this.growthValues[i] / 100L);

                  for(int step = 0; step <= thickness + 4; ++step) {
                     // step/2 shifts the line one pixel for every two passes, so the parallel
                     // copies form a solid band.
                     g.drawLine(x0, step / 2 + y0 - 3, x1, step / 2 + y1);
                  }
               }
            }

            g.setColor(16776960);

            for(int i = 0; i < this.growthValues.length; ++i) {
               if(this.growthValues[i] != 0L) {
                  // Dots are skipped for zero values and drawn centred on the column, pushed down
                  // by 7/300 of the height from the point.
                  g.drawString("●", axisX + (i + 1) * colWidth, yLabelPosY - (int)(chartHeight * this.growthValues[i] / 100L) + height * 7 / 300, 33);
               }
            }

            // 横轴年份
            for(int i = 0; i < this.epsStrings.length; ++i) {
               if(this.epsStrings[i] != null) {
                  if(0 < (int)(chartHeight * this.growthValues[i] / 100L)) {
                     // substring(2) drops the first two characters of the year label, so each
                     // label needs at least two.
                     g.drawString(this.yearLabels[i].substring(2), axisX + (i + 1) * colWidth, gridBottom + 4, 17);
                  } else {
                     // When the bar does not rise above the baseline, the label moves left by
                     // 22/600 of the width.
                     g.drawString(this.yearLabels[i].substring(2), axisX + (i + 1) * colWidth - width * 22 / 600, gridBottom + 4, 17);
                  }
               }
            }

            g.setColor(16711680);
            // The border height comes from the panel's preferred content height at the width the
            // panel can use.
            int[] panelSize = this.infoPanel.getPrefContentSize(style, width - 5, height);
            g.drawRect(0, gridBottom + 4 + AppConfig.getSpaceHeight(), width - 1, panelSize[1]);
            this.infoPanel.paintComponent(g, null, style, 0, gridBottom + 4 + AppConfig.getSpaceHeight(), this.right, this.bottom, false);
         } else {
            // With no rows, the panel alone fills the area just below the top spacing.
            this.infoPanel.paintComponent(g, null, style, 0, 0 + AppConfig.getSpaceHeight(), this.right, this.bottom, false);
         }
      } else {
         g.drawString("请等待...", width / 2, height / 2, 33);
      }

      // The footer is drawn in every state, including while waiting.
      BaseScreen.drawFooter(g, this.footerText);
   }
   
   /**
    * A non-empty title is copied into the info panel, so the panel shows it until updateLayout
    * puts the summary there; null or empty titles leave the panel as it is.
    */
   public final void setTitle(String title) {
      super.setTitle(title);
      if(title != null && title.length() > 0) {
         this.infoPanel.setText(title);
      }

   }

   /**
    * The values are only stored here; updateLayout reads them into the summary, and fields never
    * set appear as "null" there through string concatenation.
    */
   public final void setForecastInfo(int count, int period, String growthRate, String source) {
      this.countText = String.valueOf(count);
      this.period = period;
      this.source = source;
      this.growthRate = growthRate;
   }

   public final void updateLayout() {
      String[] columns = this.getHeaders();
      String[][] rows = this.getValues();
      // With missing headers, missing values or no rows, the view still becomes ready but hasData
      // is false, so paint draws only the panel.
      if(columns != null && rows != null && rows.length != 0) {
         this.yearLabels = new String[rows.length];
         this.epsStrings = new String[rows.length];
         // Columns are read only when the first row has at least two cells; otherwise both arrays
         // stay full of nulls and the values fall back to 0.
         if(2 <= rows[0].length) {
            for(int col = 0; col < columns.length; ++col) {
               int row;
               if("year".equals(columns[col])) {
                  for(row = 0; row < rows.length; ++row) {
                     // Each cell goes through toString, so a null cell in a named column throws
                     // here.
                     this.yearLabels[row] = rows[row][col].toString();
                  }
               } else if("mgsy".equals(columns[col])) {
                  for(row = 0; row < rows.length; ++row) {
                     this.epsStrings[row] = rows[row][col].toString();
                  }
               }
            }
         }

         int count = rows.length;
         // Both extremes start at 0, so zero always lies inside the axis range even when all
         // values are positive.
         long maxValue = 0L;
         long minValue = 0L;
         this.epsValues = new long[count];

         for(int i = 0; i < count; ++i) {
            try {
               // A value that fails to parse, including a missing string, is counted as 0.
               this.epsValues[i] = TextUtil.parseFixed(this.epsStrings[i]);
            } catch (Exception e) {
               this.epsValues[i] = 0L;
            }

            minValue = Math.min(minValue, this.epsValues[i]);
            maxValue = Math.max(maxValue, this.epsValues[i]);
         }

         // 刻度步长取 500 的整数倍
         maxValue = (maxValue - minValue) / 5L;
         long step = maxValue <= 500L?500L:(maxValue / 500L + 1L) * 500L;
         long range = 5L * step;

         long labelValue;
         // Walks down from one step until at or below the minimum. With min -300 and step 1000 it
         // goes 1000, 0, -1000, so the labels run from -1000 to 4000. With min 0 it stops at 0.
         for(labelValue = step; minValue < labelValue; labelValue -= step) {
            ;
         }

         for(int i = 0; i < this.yLabels.length; ++i) {
            // Because the start is a whole number of steps, one label is zero whenever the minimum
            // is within five steps; paint looks for it as "0.00" to place the baseline.
            this.yLabels[i] = TextUtil.formatFixed(labelValue, 4, 2);
            labelValue += step;
         }

         this.growthValues = new long[this.epsValues.length];

         for(int i = 0; i < this.growthValues.length; ++i) {
            // Percentage of the range measured from zero: a value of 2500 with a range of 5000
            // gives 50, which paint turns into half the chart height above the baseline.
            this.growthValues[i] = (long)((int)(100L * this.epsValues[i] / range));
         }

         this.summary = this.countText + "家研究机构预测," + this.source + "未来三年来的业绩将以平均每年 " + this.growthRate + "的速度增长。";
         this.infoPanel.setText(this.summary);
         this.ready = true;
         this.hasData = true;
      } else {
         this.ready = true;
         this.hasData = false;
      }

   }
}
