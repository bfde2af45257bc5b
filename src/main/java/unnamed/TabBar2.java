package unnamed;

import app.AppConfig;
import app.SelectableList;

import java.util.Timer;

import javax.microedition.lcdui.Graphics;

/**
 * Data page with tabs: the headers name the tabs, the column codes are their page ids. Left/right
 * picks a tab on a TabBar strip; after a short pause CharRepeatTask opens the picked tab's page.
 */
public final class TabBar2 extends SelectableList {
  private String[] codes;
  private int selected;
  private TabBar strip;
  private Timer timer;

  public TabBar2(int top, int left, int bottom, int right) {
    super(top, left, bottom, right);
    strip = new TabBar(20, 100, right - 20, 35);
  }

  public final void setColumns(char[] columns) {
    codes = new String[columns.length];
    for (int i = 0; i < columns.length; i++) {
      // Each char becomes its number in decimal, e.g. 'A' gives "65".
      codes[i] = String.valueOf((int) columns[i]);
    }
    strip.setTabLabels(getHeaders());
    strip.setSelectedTab(selected);
  }

  public final boolean onKeyReleased(int keyCode) {
    if (codes == null || codes.length == 0 || (keyCode != AppConfig.keyLeft && keyCode != AppConfig.keyRight)) {
      return super.onKeyReleased(keyCode);
    }
    // Adding length − 1 steps left with wrap-around: with 3 tabs, 0 goes to 2.
    selected = (selected + (keyCode == AppConfig.keyLeft ? codes.length - 1 : 1)) % codes.length;
    strip.setSelectedTab(selected);
    // Each press restarts the 800 ms wait, so only the last pick opens its page.
    if (timer != null) {
      timer.cancel();
    }
    timer = new Timer();
    timer.schedule(new CharRepeatTask(this), 800L);
    requestRepaint();
    return true;
  }

  public final void paint(Graphics g) {
    super.paint(g);
    // The strip shows only once a left/right press has made a timer.
    if (timer != null) {
      strip.paint(g);
    }
  }

  static String[] getCodes(TabBar2 bar) {
    return bar.codes;
  }

  static int getSelected(TabBar2 bar) {
    return bar.selected;
  }
}
