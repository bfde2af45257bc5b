/*
 * Single-line text widget; paint uses its own color when highlighted and the caller's color
 * otherwise.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SelectableTextItem extends BaseWidget {

  private String text;

  public SelectableTextItem() {
    super();
    this.text = "";
  }

  public final void paint(Graphics g, int x, int offsetY, int color) {
    if (this.highlighted) {
      g.setColor(this.color);
    } else {
      g.setColor(color);
    }
    // Anchor 20 is TOP|LEFT, so (x, offsetY) is the top-left corner of the text.
    g.drawString(this.text, x, offsetY, 20);
  }

  public final void setLabel(String label) {
    this.text = label;
  }
}
