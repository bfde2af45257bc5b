/*
 * Check list of recommended entries with a popup holding confirm and cancel buttons. setData adds
 * one ExpandablePanel per row, showing column 0 on the left and column 1 on the right. The confirm
 * button or the left soft key passes getSelection to the RecommendListener; the cancel button or
 * the right soft key clears BaseScreen.popupVisible. Pointer events inside the popup go to it, and
 * all others go to the list.
 */
package unnamed;

import app.AppConfig;
import app.BaseScreen;
import app.HexinMidlet;

import javax.microedition.lcdui.Graphics;

public final class FriendRecommendForm extends CheckListPanel implements
    ActionHandler {

  private static final String[] buttonLabels = { "确定", "取消" };
  private String[][] recommendations;
  private RecommendListener listener;
  private ItemList popup;

  public final void setListener(RecommendListener l) {
    this.listener = l;
  }

  public FriendRecommendForm(int x, int y, int width, int height) {
    super(0, 0, width, height);
    this.popup = null;
    this.setTitle("好友推荐");
    int len = AppConfig.screenWidth;
    int rh = AppConfig.getTitleBarHeight();
    // The popup is built from top = screenHeight - rh and top + rh, e.g. a 320-pixel screen and a
    // 30-pixel bar give 290 and 320, with screenWidth as the last bound.
    int top = AppConfig.screenHeight - rh;
    this.popup = new ItemList(top, 0, top + rh, len + 0);
    // Button i gets label buttonLabels[i - 1] and action id i, so onCommand sees 1 for the first
    // button and 2 for the second.
    for (int i = 1; i <= 2; i++) {
      Button button = new Button(buttonLabels[i - 1], i);
      button.setActionHandler(this);
      this.popup.addItem(button);
    }

  }

  public final synchronized void paint(Graphics g) {
    g.setColor(AppConfig.layout.getDialogBgColor());
    // The dialog fill is one title bar height taller than the form.
    g.fillRect(this.left, this.top, this.width(), this.height()
        + AppConfig.getTitleBarHeight());
    this.list.paintInBounds(g, HexinMidlet.GetUI(), AppConfig.layout, this.list.bounds,
        false);
    BaseScreen.drawFooter(g, this.footerText);
    if (this.popup != null) {
      this.popup.paint(g);
    }
  }

  public final void setData(String[][] recommendations, int[][] colorMap) {
    // A null array is ignored and keeps the current rows; otherwise the list is rebuilt, and
    // colorMap is not read.
    if (recommendations != null) {
      this.recommendations = recommendations;
      this.list.removeAll();
      for (int i = 0; i < this.recommendations.length; i++) {
        ExpandablePanel panel = new ExpandablePanel();
        panel.setLeftText(this.recommendations[i][0]);
        panel.setRightText(this.recommendations[i][1]);
        this.list.addItem(panel);
      }
    }
  }

  public final String getSelection() {
    StringBuffer buffer = new StringBuffer();
    int len = this.list.getItemCount();
    // Walking backward puts later rows first, e.g. checked rows 0 and 2 give "b2;b0;", where bN is
    // row N's column 1. List index i also indexes recommendations, so the list must hold only the
    // rows setData added.
    for (int i = len - 1; i >= 0; i--) {
      Component item = this.list.getItem(i);
      if (item != null && item instanceof ExpandablePanel) {
        ExpandablePanel checkbox = (ExpandablePanel) item;
        if (checkbox.isChecked()) {
          buffer.append(this.recommendations[i][1]).append(";");
        }
      }
    }
    return buffer.toString();
  }

  public final boolean onCommand(Component source, int actionId) {
    if (source instanceof Button) {
      switch (actionId) {
        case 1:
          String result = this.getSelection();
          if (this.listener != null) {
            this.listener.onRecommend(result);
          }
          break;

        case 2:
          BaseScreen.popupVisible = false;
          break;

        default:
          // Other ids return false, leaving them to other handlers.
          return false;
      }
      return true;

    }
    return false;
  }

  public final boolean onKeyPressed(int keyCode) {
    return this.list.onKeyPressed(keyCode);
  }

  public final boolean onPointerPressed(int offsetX, int offsetY) {
    // A press inside the popup is always consumed, even if the popup ignores it; a repaint is
    // requested only when the popup handles it.
    if (this.popup != null && this.popup.contains(offsetX, offsetY)) {
      if (this.popup.onPointerPressed(offsetX, offsetY)) {
        this.requestRepaint();
      }
      return true;
    }
    int x = offsetX - this.list.getX();
    int y = offsetY - this.list.getY();
    return this.list.onPointerPressed(x, y);
  }

  public final boolean recordGesture(int offsetX, int offsetY) {
    if (this.popup != null && this.popup.contains(offsetX, offsetY)
        && this.popup.recordGesture(offsetX, offsetY)) {
      this.requestRepaint();
    }
    // the list gets the raw coordinates here, unlike press and release
    return this.list.onPointerDragged(offsetX, offsetY);
  }

  public final boolean onPointerReleased(int offsetX, int offsetY) {
    if (this.popup != null && this.popup.contains(offsetX, offsetY)) {
      if (this.popup.onPointerReleased(offsetX, offsetY)) {
        this.requestRepaint();
      }
      return true;
    }
    int x = offsetX - this.list.getX();
    int y = offsetY - this.list.getY();
    return this.list.onPointerReleased(x, y);
  }

  public final boolean onKeyReleased(int keyCode) {
    // The soft keys mirror the popup buttons: the left key confirms with the current selection,
    // and the right key clears popupVisible.
    if (keyCode == AppConfig.keySoftLeft) {
      String result = this.getSelection();
      if (this.listener != null) {
        this.listener.onRecommend(result);
      }
      return true;
    }
    if (keyCode == AppConfig.keySoftRight) {
      BaseScreen.popupVisible = false;
      return true;
    }
    return this.list.onKeyReleased(keyCode);
  }
}
