package unnamed;

import app.AppConfig;
import app.UiPainter;

import javax.microedition.lcdui.Graphics;

/** Scroll bar / page indicator of the lists: an arrow at each end and a thumb on the track between. */
public final class Scrollbar {
  /**
   * Holds {x, y, w, h}. Each arrow is a square as long as the bar is thick.
   */
  private int[] rect;
  private int total;
  private int visible;
  private int position;
  private boolean horizontal;
  private boolean focused;

  public Scrollbar(int[] xywh, int total, int visible, boolean horizontal) {
    this.rect = xywh;
    this.total = total;
    this.visible = visible;
    this.horizontal = horizontal;
  }

  public Scrollbar(int[] xywh, int total, int position, boolean horizontal, boolean focused) {
    // visible is fixed at 1, so every position is its own page.
    this(xywh, total, 1, horizontal);
    this.focused = focused;
    setPosition(position);
  }

  public final void adjustRange(int position, int total, int visible) {
    this.total = total;
    this.visible = visible;
    setPosition(position);
  }

  public final void setRange(int[] xywh, int total, int position) {
    this.rect = xywh;
    this.total = total;
    setPosition(position);
  }

  public final void setPosition(int position) {
    // Keeps position within [0, total - visible]. When total is not larger than visible, it stays
    // 0.
    this.position = Math.max(0, Math.min(position, total - visible));
  }

  public final void moveStep(int keyCode) {
    if (keyCode == AppConfig.keyDown || keyCode == AppConfig.keyRight) {
      setPosition(position + 1);
    } else if (keyCode == AppConfig.keyUp || keyCode == AppConfig.keyLeft) {
      setPosition(position - 1);
    }
  }

  public final boolean contains(int x, int y) {
    return x >= rect[0] && x <= rect[0] + rect[2] && y >= rect[1] && y <= rect[1] + rect[3];
  }

  /** Start of the track (after the first arrow) along the bar. */
  public final int getTrackX() {
    // Horizontal bar {0,0,100,10}: the track starts at x 10 and is 80 px long.
    return horizontal ? rect[0] + rect[3] : rect[1] + rect[2];
  }

  /** Length of the track between the two arrows. */
  public final int getTrackWidth() {
    return horizontal ? rect[2] - 2 * rect[3] : rect[3] - 2 * rect[2];
  }

  /** 1 on the up/left arrow, 2 on the down/right arrow, 0 elsewhere. */
  public final int hitTest(int x, int y) {
    if (!contains(x, y)) {
      return 0;
    }
    int v = horizontal ? x : y;
    if (v < getTrackX()) {
      return 1;
    }
    if (v > getTrackX() + getTrackWidth()) {
      return 2;
    }
    return 0;
  }

  /** A tap on the track moves the thumb there. */
  public final void onPointer(int x, int y) {
    int v = (horizontal ? x : y) - getTrackX();
    if (hitTest(x, y) == 0 && contains(x, y) && getTrackWidth() > 0) {
      // The tap is mapped to one of steps+1 equal slots. With track 80, total 5 and visible 1,
      // each slot is 16 px, so a tap at 40 gives position 2.
      setPosition(v * Math.max(total - visible + 1, 1) / getTrackWidth());
    }
  }

  public final void paint(Graphics g) {
    int track = getTrackWidth();
    // The thumb covers the visible share of the track, or the whole track when total is 0.
    int thumb = total > 0 ? track * Math.min(visible, total) / total : track;
    int steps = total - visible;
    // The thumb moves over track - thumb pixels in proportion to position.
    int offset = getTrackX() + (steps > 0 ? (track - thumb) * position / steps : 0);
    UiPainter.drawScrollBar(g, AppConfig.layout, rect, offset, thumb, horizontal, focused);
  }
}
