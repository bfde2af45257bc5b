/*
 * Draws a DataModel as a table in which each model column is a horizontal line and each model row
 * is a cell across it, with an optional label line on top. relayout gives each cell index one
 * width, taken from its widest text, and keeps the scroll offsets in range; topLine is the
 * vertical offset and firstCell the sideways one. Keys and taps go through select, which sets the
 * model's selected column and row, scrolls to keep the selection in view, and repaints.
 */
package unnamed;

import app.AppConfig;
import app.ThemeStyle;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Grid over a DataModel with a cursor: model column c is drawn as line c, model row r as cell r of
 * each line. Fires 19 when a line is picked, 20 when the cursor moves, 21/22 past the first/last line.
 */
public final class ListCursor extends Component implements Listener {
  private DataModel model;
  private String emptyText;
  /**
   * The selection band is drawn only while this is true; select and setChanged set it.
   */
  private boolean changed;
  private boolean scrollable;
  private int padding = 2;
  private int rowHeight = AppConfig.getFontHeight() + 1;
  /**
   * Width in pixels of the border bar at the right edge of each cell; it is also added to each
   * cell's width.
   */
  private int span;
  private int topLine;
  private int firstCell;
  /**
   * One width per cell index, shared by all lines so that cells line up in columns.
   */
  private int[] cellWidths = new int[0];

  public ListCursor(Rect rect, String emptyText) {
    copyBounds(rect);
    this.emptyText = emptyText;
  }

  public final DataModel getModel() {
    return model;
  }

  public final void setModel(DataModel model) {
    this.model = model;
    topLine = 0;
    firstCell = 0;
    relayout();
  }

  /**
   * Notices about any other model are ignored.
   */
  public final void accept(DataModel model) {
    if (model == this.model) {
      relayout();
      repaint();
    }
  }

  public final void setChanged(boolean changed) {
    this.changed = changed;
  }

  public final void setPadding(int padding) {
    this.padding = padding;
    relayout();
  }

  public final void setRowHeight(int rowHeight) {
    this.rowHeight = rowHeight;
  }

  public final void setScrollable(boolean scrollable) {
    this.scrollable = scrollable;
  }

  public final void setSpan(int span) {
    this.span = span;
    relayout();
  }

  /** Measures the cells again and keeps the scroll offsets inside the grid. */
  public final void relayout() {
    int cells = model == null ? 0 : model.getRowCount();
    Font font = AppConfig.getBigFont();
    cellWidths = new int[cells];
    for (int r = 0; r < cells; r++) {
      // The label text counts toward the width, so a header fits its cell.
      int w = model.hasLabels() ? font.stringWidth(text(-1, r)) : 0;
      for (int c = 0; c < model.getColumnCount(); c++) {
        w = Math.max(w, font.stringWidth(text(c, r)));
      }
      // Widest text 30, padding 2 and span 1 give 30+4+1 = 35.
      cellWidths[r] = w + 2 * padding + span;
    }
    firstCell = Math.max(0, Math.min(firstCell, cells - 1));
    // Keeps topLine in 0..lines-visible: 10 lines with 4 visible allow topLine up to 6; with no
    // cells, firstCell becomes 0.
    topLine = Math.max(0, Math.min(topLine, (model == null ? 0 : model.getColumnCount()) - getVisibleLines()));
  }

  /** First visible line. */
  public final int getPosition() {
    return topLine;
  }

  /** First visible cell (sideways offset). */
  public final int getScrollOffset() {
    return firstCell;
  }

  /** Number of cells that fit across from the first visible one. */
  public final int getVisibleRows() {
    int n = 0;
    // Counts the cells whose running width still fits: widths 35, 40, 50 in width 100 fit two
    // (75), since the third would make 125.
    for (int r = firstCell, x = 0; r < cellWidths.length && (x += cellWidths[r]) <= bounds.getWidth(); r++) {
      n++;
    }
    // At least one cell counts as visible while any remain after firstCell, even one wider than
    // the bounds, so the loop in select always ends.
    return Math.max(n, Math.min(1, cellWidths.length - firstCell));
  }

  /** End (exclusive) of the visible cells. */
  public final int getVisibleEnd() {
    return firstCell + getVisibleRows();
  }

  /** Full width of a line. */
  public final int getContentSize() {
    int w = 0;
    for (int r = 0; r < cellWidths.length; r++) {
      w += cellWidths[r];
    }
    return w;
  }

  private int getVisibleLines() {
    int h = bounds.getHeight() - (model != null && model.hasLabels() ? rowHeight : 0);
    // Always at least one line; a row height of zero or less also counts as one.
    return rowHeight > 0 ? Math.max(h / rowHeight, 1) : 1;
  }

  private String text(int line, int cell) {
    // Line -1 means the label line; the model takes (row, column), which here is (cell, line).
    Object s = line < 0 ? model.getLabel(cell) : model.getValue(cell, line);
    return s == null ? "" : s.toString();
  }

  public final boolean onKeyReleased(int keyCode) {
    return handleKey(keyCode);
  }

  public final boolean handleKey(int keyCode) {
    if (model == null || model.getColumnCount() == 0 || !scrollable) {
      return false;
    }
    int old = model.getSelectedColumn();
    int line = old;
    int cell = model.getSelectedRow();
    int lines = model.getColumnCount();
    // Moves fire 20; OK fires 19 and keeps the current selection.
    int action = 20;
    if (keyCode == AppConfig.keyUp) {
      line--;
    } else if (keyCode == AppConfig.keyDown) {
      line++;
    } else if (keyCode == AppConfig.keyPageUp) {
      line -= getVisibleLines();
    } else if (keyCode == AppConfig.keyPageDown) {
      line += getVisibleLines();
    } else if (keyCode == AppConfig.keyLeft) {
      cell--;
    } else if (keyCode == AppConfig.keyRight) {
      cell++;
    } else if (keyCode == AppConfig.keyOk) {
      action = 19;
    } else {
      return false;
    }
    if (line < 0 || line >= lines) {
      if (old == (line < 0 ? 0 : lines - 1)) {
        dispatchAction(line < 0 ? 21 : 22);
        return true;
      }
      line = line < 0 ? 0 : lines - 1;
    }
    // The cell is clamped to the existing cells; with no cells it becomes 0.
    select(line, Math.max(0, Math.min(cell, cellWidths.length - 1)));
    dispatchAction(action);
    return true;
  }

  public final boolean onPointerReleased(int x, int y) {
    super.onPointerReleased(x, y);
    if (model == null) {
      return false;
    }
    // Taps on the label line give a negative y and are ignored below.
    y -= model.hasLabels() ? rowHeight : 0;
    // y 35 with rowHeight 16 gives topLine + 2.
    int line = topLine + y / rowHeight;
    int cell = firstCell;
    // Steps right from firstCell until the cell's right edge passes x, stopping at the last cell:
    // widths 35, 40 and x 50 pick firstCell+1.
    for (int left = cellWidths.length > 0 ? cellWidths[cell] : 0; left < x && cell < cellWidths.length - 1; left += cellWidths[cell]) {
      cell++;
    }
    if (y < 0 || line >= model.getColumnCount() || cell >= cellWidths.length) {
      return false;
    }
    select(line, cell);
    dispatchAction(19);
    return true;
  }

  private void select(int line, int cell) {
    model.setSelectedColumn(line);
    model.setSelectedRow(cell);
    changed = true;
    // Scrolls by the smallest amount that brings the line into view.
    if (line < topLine) {
      topLine = line;
    } else if (line >= topLine + getVisibleLines()) {
      topLine = line - getVisibleLines() + 1;
    }
    if (cell < firstCell) {
      firstCell = cell;
    }
    while (cell >= getVisibleEnd()) {
      firstCell++;
    }
    repaint();
  }

  protected final void paintContent(Graphics g, ThemeStyle style, int w, int h, boolean focused) {
    g.setFont(AppConfig.getBigFont());
    g.setColor(style.getTableBgColor());
    g.fillRect(0, 0, w, h);
    if (model == null || model.getColumnCount() == 0) {
      g.setColor(style.getTableFtColor());
      g.drawString(emptyText, padding, padding, Graphics.TOP | Graphics.LEFT);
      return;
    }
    int y = 0;
    if (model.hasLabels()) {
      paintLine(g, style, -1, y, w);
      y += rowHeight;
    }
    // Only whole lines that fit within h are drawn.
    for (int c = topLine; c < model.getColumnCount() && y + rowHeight <= h; c++, y += rowHeight) {
      if (changed && c == model.getSelectedColumn()) {
        g.setColor(style.getTableBorderColor());
        g.fillRect(0, y, w, rowHeight);
      }
      paintLine(g, style, c, y, w);
    }
  }

  private void paintLine(Graphics g, ThemeStyle style, int line, int y, int w) {
    int[][] colors = model.getColors();
    int textY = y + (rowHeight - g.getFont().getHeight()) / 2;
    for (int r = firstCell, x = 0; r < cellWidths.length && x < w; x += cellWidths[r], r++) {
      // Per-cell colours apply only to data lines that have a colour row; the label line uses the
      // table text colour.
      boolean colored = line >= 0 && colors != null && line < colors.length;
      g.setColor(colored ? colors[line][r] : style.getTableFtColor());
      g.drawString(text(line, r), x + padding, textY, Graphics.TOP | Graphics.LEFT);
      if (span > 0) {
        g.setColor(style.getTableBorderColor());
        // The separator fills the last span pixels of the cell's width.
        g.fillRect(x + cellWidths[r] - span, y, span, rowHeight);
      }
    }
  }

  protected final int[] computePrefContentSize(ThemeStyle style, int w, int h) {
    // The preferred height fits every line plus the label line, and is one row with no model.
    int lines = model == null ? 1 : model.getColumnCount() + (model.hasLabels() ? 1 : 0);
    return new int[] {w, Math.max(lines, 1) * rowHeight};
  }
}
