/*
 * Scrolling view over the rows from SelectableList.getValues(). It feeds two TradeEntryItem
 * entries, buyEntry and sellEntry, into a ScrollPanel. load maps column codes to indexes, sets
 * each entry's range from the first and last rows, restores the panel focus and starts a repeating
 * ReconnectTask. Input is forwarded to the panel, and static accessors let package helpers read
 * rows, column indexes, maxTotal and lineHeight.
 */
package unnamed;

import app.AppConfig;
import app.BaseScreen;
import app.HexinMidlet;
import app.SelectableList;

import java.util.Timer;

import javax.microedition.lcdui.Graphics;

public final class DataTableView extends SelectableList {

  private TradeEntryItem buyEntry;
  private TradeEntryItem sellEntry;
  private String[][] rows;
  private int timeColumn;
  private Rect viewport;
  private int maxTotal;
  private Timer refreshTimer;
  private int priceColumn;
  private int attrColumn;
  private ScrollPanel panel;
  private int countColumn;
  private int totalColumn;
  private int lotsColumn;
  private int lineHeight;

  public DataTableView(int offsetX, int offsetY, int width, int height) {
    // The panel and viewport both start at (0, 0) with the given width and height.
    super(0, 0, width, height);
    viewport = new Rect();
    panel = null;
    viewport.setBounds(0, 0, width, height);
    panel = new ScrollPanel();
    panel.copyBounds(viewport);
    this.lineHeight = AppConfig.getFontHeight() + 1;
  }

  public final void load(char[] columns) {
    for (int x = 0; x < columns.length; x++) {
      // Only the bits kept by the 0x8fff mask are compared. Codes matching no case are skipped,
      // and a column that is not found keeps its previous index (0 on the first load).
      switch (columns[x] & 0x8fff) {
        case 1: // '\001'
          timeColumn = x;
          break;

        case 10: // '\n'
          priceColumn = x;
          break;

        case 34103:
          totalColumn = x;
          break;

        case 34104:
          countColumn = x;
          break;

        case 34105:
          lotsColumn = x;
          break;

        case 34106:
          attrColumn = x;
          break;

        default:
          break;
      }
    }

    rows = getValues();
    int n = rows.length;
    buyEntry = new TradeEntryItem(this, true);
    sellEntry = new TradeEntryItem(this, false);
    // maxTotal is the larger total of the first and last rows; Integer.parseInt throws
    // NumberFormatException on a cell that isn't an integer.
    if (n > 0) {
      maxTotal = Math.max(Integer.parseInt(rows[0][totalColumn]), Integer
          .parseInt(rows[n - 1][totalColumn]));
    }
    // If bit 0x1000 of the first row's attribute is set, buyEntry is loaded with (0, first row's
    // count); otherwise it gets (0, 0).
    if (n > 0 && (Integer.parseInt(rows[0][attrColumn]) & 0x1000) == 4096) {
      buyEntry.load(0, Integer.parseInt(rows[0][countColumn]));
    } else {
      buyEntry.load(0, 0);
    }
    // With that bit clear on the last row, sellEntry starts count rows before the end, e.g. 10
    // rows and a last count of 3 give load(7, 3).
    if (n > 0
        && (Integer.parseInt(rows[n - 1][attrColumn]) & 0x1000) == 0) {
      sellEntry.load(n - Integer.parseInt(rows[n - 1][countColumn]),
          Integer.parseInt(rows[n - 1][countColumn]));
    } else {
      sellEntry.load(0, 0);
    }
    // sellEntry takes focus if it accepts it, otherwise buyEntry does; both are then unfocused and
    // made non-selectable before being added.
    if (!sellEntry.setFocus(true)) {
      buyEntry.setFocus(true);
    }
    // The old focus index is read before removeAll so the rebuild can restore it.
    int focusedIndex = panel.getFocusedIndex();
    panel.removeAll();
    if (buyEntry != null) {
      buyEntry.setFocus(false);
      buyEntry.setSelectable(false);
      panel.addItem(buyEntry);
    }
    if (sellEntry != null) {
      sellEntry.setFocus(false);
      sellEntry.setSelectable(false);
      panel.addItem(sellEntry);
    }
    panel.invalidate();
    // The saved index is reapplied when the panel has items; otherwise focus falls back to 0.
    if (panel.getItemCount() > 0) {
      panel.setFocusedIndex(focusedIndex);
    } else {
      panel.setFocusedIndex(0);
    }
    // Only one timer runs at a time: it fires ReconnectTask after 1 second and then every 5
    // seconds, and is recreated only after stopRefresh clears it.
    if (refreshTimer == null) {
      refreshTimer = new Timer();
      refreshTimer.schedule(new ReconnectTask(this), 1000L, 5000L);
    }
    HexinMidlet.GetUI().repaint();
  }

  public final boolean onKeyReleased(int keyCode) {
    return panel.onKeyReleased(keyCode);
  }

  public final boolean onKeyPressed(int keyCode) {
    return panel.onKeyPressed(keyCode);
  }

  public final boolean recordGesture(int offsetX, int offsetY) {
    // Coordinates are shifted into the panel's own space before forwarding.
    int x = offsetX - panel.getX();
    int y = offsetY - panel.getY();
    return panel.onPointerDragged(x, y);
  }

  public final boolean onPointerPressed(int offsetX, int offsetY) {
    int x = offsetX - panel.getX();
    int y = offsetY - panel.getY();
    return panel.onPointerPressed(x, y);
  }

  public final boolean onPointerReleased(int offsetX, int offsetY) {
    int x = offsetX - panel.getX();
    int y = offsetY - panel.getY();
    return panel.onPointerReleased(x, y);
  }

  public final void paintRows(Graphics g, int startX, int startY, int endX, int endY,
      boolean drawStatusBar) {
    g.setColor(0);
    g.fillRect(startX, startY, width(), height());
    g.setFont(AppConfig.getBigFont());
    // When drawStatusBar is set, the panel starts getSpaceHeight pixels lower and loses that much
    // height.
    int titleHeight = drawStatusBar ? AppConfig.getSpaceHeight() : 0;
    panel.paintComponent(g, HexinMidlet.GetUI(), AppConfig.layout, startX, startY + titleHeight, endX
        - startX, endY - startY - titleHeight, true);
    BaseScreen.drawFooter(g, footerText);
  }

  static String[][] getRows(DataTableView view) {
    return view.rows;
  }

  static int getTimeColumn(DataTableView view) {
    return view.timeColumn;
  }

  static int getPriceColumn(DataTableView view) {
    return view.priceColumn;
  }

  static int getTotalColumn(DataTableView view) {
    return view.totalColumn;
  }

  static int getCountColumn(DataTableView view) {
    return view.countColumn;
  }

  static int getLotsColumn(DataTableView view) {
    return view.lotsColumn;
  }

  static int getAttrColumn(DataTableView view) {
    return view.attrColumn;
  }

  static int getLineHeight(DataTableView view) {
    return view.lineHeight;
  }

  static int readLineHeight(DataTableView view) {
    return view.lineHeight;
  }

  static int getMaxTotal(DataTableView view) {
    return view.maxTotal;
  }

  static int fetchLineHeight(DataTableView view) {
    return view.lineHeight;
  }

  static int lineHeightOf(DataTableView view) {
    return view.lineHeight;
  }

  static int currentLineHeight(DataTableView view) {
    return view.lineHeight;
  }

  static int lookupLineHeight(DataTableView view) {
    return view.lineHeight;
  }

  static int queryLineHeight(DataTableView view) {
    return view.lineHeight;
  }

  static int obtainLineHeight(DataTableView view) {
    return view.lineHeight;
  }

  static int lineHeightValue(DataTableView view) {
    return view.lineHeight;
  }

  static void stopRefresh(DataTableView view) {
    // Cancelling the timer and nulling it lets the next load schedule a fresh one.
    if (view.refreshTimer != null) {
      view.refreshTimer.cancel();
      view.refreshTimer = null;
    }
  }
}
