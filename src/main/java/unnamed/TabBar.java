/*
 * Rounded tab strip drawn inside a Region with the given bounds, while gesture handling is left to
 * GestureTracker, whose constructor receives y, x, y + height and x + width. selectedTab starts at
 * -1, so no tab is highlighted until a valid index is set.
 */
package unnamed;

import app.GestureTracker;

import javax.microedition.lcdui.Graphics;

public final class TabBar extends GestureTracker {

  private String[] tabLabels;
  private int selectedTab;
  private Region tabContent;

  public TabBar(int x, int y, int width, int height) {
    super(y, x, y + height, x + width);
    this.selectedTab = -1;
    this.tabLabels = null;
    this.tabContent = null;
    this.tabContent = new Region(x, y, width, height);
  }

  public final void setTabLabels(String[] labels) {
    this.tabLabels = labels;
  }

  public final int getSelectedTab() {
    return this.selectedTab;
  }

  public final void setSelectedTab(int index) {
    // Indexes outside the labels are ignored, as is any index set before labels exist.
    if (this.tabLabels != null && index >= 0 && index < this.tabLabels.length) {
      this.selectedTab = index;
    }
  }

  public final void paint(Graphics g) {
    int x1 = this.tabContent.getX() + 2;
    int y1 = this.tabContent.getY() + 2;
    int boxWidth = this.tabContent.getWidth() - 4;
    int boxHeight = this.tabContent.getHeight() - 4;
    g.setColor(0x9fd2ff);
    g.fillRoundRect(this.tabContent.getX(), this.tabContent.getY(),
        this.tabContent.getWidth(), this.tabContent.getHeight(), 8, 8);
    g.setColor(0);
    g.fillRoundRect(x1, y1, boxWidth, boxHeight, 6, 6);
    if (this.tabLabels != null) {
      // The inner width is split evenly after 2-pixel gaps between tabs, e.g. a 100-pixel region
      // gives boxWidth 96, and three tabs get (96 - 4) / 3 = 30 each.
      int itemWidth = (boxWidth - ((this.tabLabels.length - 1) << 1))
          / this.tabLabels.length;
      for (int i = 0; i < this.tabLabels.length; i++) {
        if (this.selectedTab == i) {
          g.setColor(0x2c7cc5);
          g.fillRoundRect(x1 + 2, y1 + 2, itemWidth, boxHeight - 4, 8, 8);
        }
        g.setColor(0xffffff);
        // Anchor 17 is TOP|HCENTER, so the label is centred in its slot and vertically centred by
        // font height.
        g.drawString(this.tabLabels[i], x1 + (itemWidth / 2), y1
            + ((boxHeight - g.getFont().getHeight()) / 2), 17);
        x1 += itemWidth;
      }
    }
  }

  public final boolean recordGesture(int startX, int startY) {
    return super.recordGesture(startX, startY);
  }

  public final boolean onPointerPressed(int startX, int startY) {
    return super.onPointerPressed(startX, startY);
  }

  public final boolean onPointerReleased(int endX, int endY) {
    return super.onPointerReleased(endX, endY);
  }
}
