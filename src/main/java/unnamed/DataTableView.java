package unnamed;

import app.AppConfig;
import app.BaseScreen;
import app.HexinMidlet;
import app.SelectableList;

import java.util.Timer;

import javax.microedition.lcdui.Graphics;

public final class DataTableView extends SelectableList {

  private TradeEntryItem upperCursor;
  private TradeEntryItem lowerCursor;
  private String[][] rows;
  private int flagsColumn;
  private Rect viewport;
  private int maxSize;
  private Timer refreshTimer;
  private int lineColumn;
  private int attrColumn;
  private ScrollPanel tree;
  private int sizeColumn;
  private int nameColumn;
  private int typeColumn;
  private int historyLength;

  public DataTableView(int offsetX, int offsetY, int width, int height) {
    super(0, 0, width, height);
    viewport = new Rect();
    tree = null;
    viewport.setBounds(0, 0, width, height);
    tree = new ScrollPanel();
    tree.copyBounds(viewport);
    this.historyLength = AppConfig.getFontHeight() + 1;
  }

  public final void load(char[] columns) {
    for (int x = 0; x < columns.length; x++) {
      switch (columns[x] & 0x8fff) {
        case 1: // '\001'
          flagsColumn = x;
          break;

        case 10: // '\n'
          lineColumn = x;
          break;

        case 34103:
          nameColumn = x;
          break;

        case 34104:
          sizeColumn = x;
          break;

        case 34105:
          typeColumn = x;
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
    upperCursor = new TradeEntryItem(this, true);
    lowerCursor = new TradeEntryItem(this, false);
    if (n > 0) {
      maxSize = Math.max(Integer.parseInt(rows[0][nameColumn]), Integer
          .parseInt(rows[n - 1][nameColumn]));
    }
    if (n > 0 && (Integer.parseInt(rows[0][attrColumn]) & 0x1000) == 4096) {
      upperCursor.load(0, Integer.parseInt(rows[0][sizeColumn]));
    } else {
      upperCursor.load(0, 0);
    }
    if (n > 0
        && (Integer.parseInt(rows[n - 1][attrColumn]) & 0x1000) == 0) {
      lowerCursor.load(n - Integer.parseInt(rows[n - 1][sizeColumn]),
          Integer.parseInt(rows[n - 1][sizeColumn]));
    } else {
      lowerCursor.load(0, 0);
    }
    if (!lowerCursor.setFocus(true)) {
      upperCursor.setFocus(true);
    }
    int offset = tree.getFocusedIndex();
    tree.removeAll();
    if (upperCursor != null) {
      upperCursor.setFocus(false);
      upperCursor.setSelectable(false);
      tree.addItem(upperCursor);
    }
    if (lowerCursor != null) {
      lowerCursor.setFocus(false);
      lowerCursor.setSelectable(false);
      tree.addItem(lowerCursor);
    }
    tree.invalidate();
    if (tree.getItemCount() > 0) {
      tree.setFocusedIndex(offset);
    } else {
      tree.setFocusedIndex(0);
    }
    if (refreshTimer == null) {
      refreshTimer = new Timer();
      refreshTimer.schedule(new ReconnectTask(this), 1000L, 5000L);
    }
    HexinMidlet.GetUI().repaint();
  }

  public final boolean onKeyReleased(int index) {
    return tree.onKeyReleased(index);
  }

  public final boolean onKeyPressed(int index) {
    return tree.onKeyPressed(index);
  }

  public final boolean recordGesture(int offsetX, int offsetY) {
    int x = offsetX - tree.getX();
    int y = offsetY - tree.getY();
    return tree.onPointerDragged(x, y);
  }

  public final boolean onPointerPressed(int offsetX, int offsetY) {
    int x = offsetX - tree.getX();
    int y = offsetY - tree.getY();
    return tree.onPointerPressed(x, y);
  }

  public final boolean onPointerReleased(int offsetX, int offsetY) {
    int x = offsetX - tree.getX();
    int y = offsetY - tree.getY();
    return tree.onPointerReleased(x, y);
  }

  public final void paintRows(Graphics g, int startX, int startY, int endX, int endY,
      boolean flag) {
    g.setColor(0);
    g.fillRect(startX, startY, width(), height());
    g.setFont(AppConfig.getBigFont());
    int titleHeight = flag ? AppConfig.getSpaceHeight() : 0;
    tree.paintComponent(g, HexinMidlet.GetUI(), AppConfig.layout, startX, startY + titleHeight, endX
        - startX, endY - startY - titleHeight, true);
    BaseScreen.drawFooter(g, footerText);
  }

  static String[][] getRows(DataTableView view) {
    return view.rows;
  }

  static int getFlagsColumn(DataTableView view) {
    return view.flagsColumn;
  }

  static int getLineColumn(DataTableView view) {
    return view.lineColumn;
  }

  static int getNameColumn(DataTableView view) {
    return view.nameColumn;
  }

  static int getSizeColumn(DataTableView view) {
    return view.sizeColumn;
  }

  static int getTypeColumn(DataTableView view) {
    return view.typeColumn;
  }

  static int getAttrColumn(DataTableView view) {
    return view.attrColumn;
  }

  static int getHistoryLength(DataTableView view) {
    return view.historyLength;
  }

  static int readHistoryLength(DataTableView view) {
    return view.historyLength;
  }

  static int getMaxSize(DataTableView view) {
    return view.maxSize;
  }

  static int fetchHistoryLength(DataTableView view) {
    return view.historyLength;
  }

  static int historyLengthOf(DataTableView view) {
    return view.historyLength;
  }

  static int currentHistoryLength(DataTableView view) {
    return view.historyLength;
  }

  static int lookupHistoryLength(DataTableView view) {
    return view.historyLength;
  }

  static int queryHistoryLength(DataTableView view) {
    return view.historyLength;
  }

  static int obtainHistoryLength(DataTableView view) {
    return view.historyLength;
  }

  static int historyLengthValue(DataTableView view) {
    return view.historyLength;
  }

  static void stopRefresh(DataTableView view) {
    if (view.refreshTimer != null) {
      view.refreshTimer.cancel();
      view.refreshTimer = null;
    }
  }
}
