/*
 * Mutable integer rectangle kept as left, top, width and height. It derives right and bottom
 * edges, tests whether a point lies inside with edges included, and tests a rectangle against the
 * current clip of a Graphics.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Rect {
  // Left edge
  private int x;

  // Top edge
  private int y;

  /**
   * Width and height are added to x and y to get the right and bottom edges.
   */
  private int rectWidth;

  private int rectHeight;

  public Rect() {
    this.setBounds(0, 0, 0, 0);
  }

  public Rect(
    final int x,
    final int y,
    final int width,
    final int height)
  {
    this.setBounds(x, y, width, height);
  }

  public Rect(final Rect rect) {
    // Throws NullPointerException when rect is null, since copyFrom reads its fields directly.
    this.copyFrom(rect);
  }

  public final void setBounds(
    final int x,
    final int y,
    final int width,
    final int height)
  {
    this.x = x;
    this.y = y;
    this.rectWidth = width;
    this.rectHeight = height;
  }

  public final void copyFrom(final Rect rect) {
    this.x = rect.x;
    this.y = rect.y;
    this.rectHeight = rect.rectHeight;
    this.rectWidth = rect.rectWidth;
  }

  public final void setHeight(int height) {
    rectHeight = height;
  }

  public final void setWidth(int width) {
    rectWidth = width;
  }

  public final int getWidth() {
    return rectWidth;
  }

  public final int getHeight() {
    return rectHeight;
  }

  // True when the given rectangle overlaps the clip region (overflow-safe)
  public static final boolean intersectsClip(
    final Graphics g,
    final int rectLeft,
    final int rectTop,
    final int rectWidth,
    final int rectHeight)
  {
    final int clipLeft = g.getClipX();
    final int clipTop = g.getClipY();
    final int clipWidth = g.getClipWidth();
    final int clipHeight = g.getClipHeight();
    final int clipRight = clipWidth + clipLeft;
    final int clipBottom = clipHeight + clipTop;
    final int right = rectWidth + rectLeft;
    final int bottom = rectHeight + rectTop;
    boolean intersects;

    // Each pair of tests passes when the far edge lies beyond the other's near edge. An edge
    // smaller than its own start means width plus left has wrapped past the int range, and it is
    // then treated as extending without limit. Edges that only touch do not count: clip 0..100
    // against a rect from 100 to 120 gives false.
    intersects = ((right < rectLeft) || (right > clipLeft)) &&
        ((bottom < rectTop) || (bottom > clipTop)) &&
        ((clipRight < clipLeft) || (clipRight > rectLeft)) &&
        ((clipBottom < clipTop) || (clipBottom > rectTop));

    return intersects;
  }

  public final boolean contains(final int px, final int py) {
    boolean inside;

    inside = false;

    // Both edges are inclusive, so (10,10,20,20) contains (30,30).
    if ((x <= px) && (y <= py)) {
      if (((x + rectWidth) >= px) &&
          ((y + rectHeight) >= py))
      {
        inside = true;
      }
    }

    return inside;
  }

  public final int getBottom() {
    return y + rectHeight;
  }

  public final int getRight() {
    return x + rectWidth;
  }

  public final int getTop() {
    return y;
  }

  public final void setTop(final int top) {
    y = top;
  }

  public final int getLeft() {
    return x;
  }

  public final void setLeft(final int left) {
    x = left;
  }
}
