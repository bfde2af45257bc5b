/*
 * Lays out and paints a caption bar with a single cancel button at its right edge. Pointer presses
 * and releases are passed to that button only when they land inside it. The button's bounds are
 * derived from the bar's bounds, both in the constructor and in setBarBounds, so the bar must be
 * moved through setBarBounds to keep the two aligned.
 */
package unnamed;

import app.ThemeStyle;
import app.UiPainter;

import javax.microedition.lcdui.Graphics;

public final class CancelBar extends Component 
{

  private Button cancelButton;
  private String text;
  private int style;

  public CancelBar(int x, int y, int width, int height)
  {
    cancelButton = new Button("取消", 0);

    setBounds(x, y, width, height);

    // The button sits 1 px inside the bar's top, bottom and right edges; e.g. bar (0, 100, 240,
    // 30) gives a button at (179, 101) sized 60 x 28.
    cancelButton.setBounds(
      x + width - CANCEL_BUTTON_WIDTH - BOUNDS_PADDING,
      y + BOUNDS_PADDING,
      CANCEL_BUTTON_WIDTH,
      height - (BOUNDS_PADDING<<1));
  }

  public final void setBarBounds(int x, int y, int width, int height)
  {
    super.setBounds(x, y, width, height);

    cancelButton.setBounds(
      x + width - CANCEL_BUTTON_WIDTH - BOUNDS_PADDING,
      y + BOUNDS_PADDING,
      CANCEL_BUTTON_WIDTH,
      height - (BOUNDS_PADDING<<1));
  }

  public final void paint(Graphics g)
  {
    UiPainter.drawCaptionBar(g, this, getX(), getY(),
      getWidth(), getHeight(), style);
  }

  public final boolean onPointerPressed(int x, int y)
  {
    // Returns true, marking the event handled, only for points inside the button; other points
    // return false so the caller can route them elsewhere.
    if (cancelButton.contains(x, y))
    {
      cancelButton.onPointerPressed(x, y);
      return true;
    }
    return false;
  }

  public final boolean onPointerReleased(int x, int y)
  {
    if (cancelButton.contains(x, y))
    {
      cancelButton.onPointerReleased(x, y);
      return true;
    }
    return false;
  }

  public final Button getCancelButton()
  {
    return cancelButton;
  }

  public final String getText()
  {
    return text;
  }

  public final void setText(String text)
  {
    this.text = text;
  }

  public final void setStyle(int i)
  {
    style = i;
  }

  protected final void paintContent(Graphics g, ThemeStyle q, int width,
    int height, boolean hilite)
  {
    // Paints at the local origin, unlike paint, which uses the bar's own position.
    UiPainter.drawCaptionBar(g, this, 0, 0, width, height, style);
  }

  protected final int[] computePrefContentSize(ThemeStyle q, int width,
    int height)
  {
    return new int[] {width, height};
  }
  private static final int BOUNDS_PADDING = 1;
  private static final int CANCEL_BUTTON_WIDTH = 60;
}
