/*
 * A check-box row made of a square icon at the left and two side-by-side ScrollText labels, the
 * left one left-aligned and given one third of the text width, the right one right-aligned. An OK
 * key release or a pointer release flips the checked flag through toggle, which dispatches action
 * 23 and is followed by a repaint. While painting, each label wider than its slot is truncated and
 * scrolled once per focus, and its scroll state is reset when focus leaves.
 */
package unnamed;

import app.AppConfig;
import app.ThemeStyle;

import javax.microedition.lcdui.Graphics;

public final class ExpandablePanel extends Component
  implements RectListener
{
  // Icon size as a percentage of the font height
  private static final int ICON_SIZE_PERCENT = AppConfig.layout.getCheckboxRatio();
  private ScrollText leftPart;
  private ScrollText rightPart;
  private boolean checked;

  public ExpandablePanel()
  {
checked = false;
    leftPart = new ScrollText();
    rightPart = new ScrollText();
  }

  public final void setLeftText(String text)
  {
    leftPart.setText(text);
    leftPart.setAlignment(Graphics.LEFT);
  }

  public final void setRightText(String text)
  {
    rightPart.setText(text);
    rightPart.setAlignment(Graphics.RIGHT);
  }

  public final boolean isChecked()
  {
    return checked;
  }

  protected final void onHide()
  {
    super.onHide();
  }

  private static int computeIconSize(ThemeStyle q)
  {
    int height = ThemeStyle.getFont().getHeight();
    // Example: a font height of 20 and a ratio of 80 give a 16 px icon; integer division rounds
    // down.
    int width = height * ICON_SIZE_PERCENT / 100;
    return width;
  }

  public final boolean onKeyReleased(int keyCode)
  {
    // Only the OK key is consumed; any other key returns false and causes no repaint.
    boolean repaint = false;
    if (keyCode == AppConfig.keyOk)
    {
      toggle();
      repaint = true;
      repaint();
    }
    return repaint;
  }

  public final boolean onKeyPressed(int keyCode)
  {
    return super.onKeyPressed(keyCode);
  }

  public final boolean onPointerPressed(int x, int y)
  {
    // Don't change the state on pressed; just repaint the "button down" appearance
    repaint();
    super.onPointerPressed(x, y);

    return true;
  }

  public final boolean onPointerReleased(int x, int y)
  {
    // Change the state and repaint when pointer is released
    toggle();
    repaint();
    super.onPointerReleased(x, y);

    return true;
  }

  private void toggle()
  {
    checked = !checked;
    // The action is dispatched after the flag has flipped, so a handler that reads isChecked sees
    // the new state.
    dispatchAction(23);
  }

  protected final void paintContent(Graphics g, ThemeStyle q, int width,
    int height, boolean focused)
  {
    int h = getHeight();
    int w = getWidth();
    int iconSize = computeIconSize(q);

    // When focused, the whole square is filled with the title colour, and the inset fill below
    // leaves a 1 px frame of it; when unfocused, only the inset square is drawn.
    if (focused)
    {
      g.setColor(q.getDialogTitleColor());
      g.fillRect(0, 0 + (h - iconSize)/2, iconSize,
        iconSize);
    }
    g.setColor(q.getComboBgFocusColor());
    g.fillRect(1, 0 + (h - iconSize)/2 + 1, iconSize - 2,
      iconSize - 2);

    if (checked)
    {
      // Check mark
      g.setColor(q.getNoneColor());
      // The check mark has two strokes: a short one from the middle left down to the bottom
      // centre, drawn four times at x 3 to 6 for thickness, then a longer one up to the top right,
      // drawn three times.
      int leftY = 0 + (h-iconSize)/2 + iconSize/2;
      int midX = 0 + iconSize/2;
      int midY = 0 + (h-iconSize)/2 + iconSize - 3;
      int rightY = 0 + (h-iconSize)/2 + 3;
      
      g.drawLine(3, leftY, midX, midY);
      g.drawLine(4, leftY, midX, midY);
      g.drawLine(5, leftY, midX, midY);
      g.drawLine(6, leftY, midX, midY);
      
      g.drawLine(midX, midY, 0 + iconSize - 3, rightY);
      g.drawLine(midX, midY, 0 + iconSize - 4, rightY);
      g.drawLine(midX, midY, 0 + iconSize - 5, rightY);
    }

    // Text starts 2 px right of the icon; e.g. a width of 150 and an icon of 16 give 132 px of
    // text, 44 for the left part and 88 for the right part starting at x 62.
    int textWidth = w - (0 + iconSize + 2);
    int leftWidth = textWidth/3;

    int[] sz = leftPart.computePrefContentSize(q, leftWidth, h);
    sz[1] = ThemeStyle.getFont().getHeight();
    int textHeight = sz[1];
    int textY = 0 + (h - textHeight)/2;

    // Only overflowing text scrolls. Focus starts a scroll unless one is running or already done;
    // losing focus stops it and clears the done flag, so the next focus scrolls again.
    if (leftPart.getTextWidth() > leftWidth)
    {
      leftPart.setTruncated(true);
      if (focused)
      {
        // Only start scrolling once
        if (!leftPart.isScrollDone() && !leftPart.isScrolling())
        {
          leftPart.startScroll();
        }
      }
      else
      {
        // Stop scrolling when the text is no longer active
        if (leftPart.isScrolling())
        {
          leftPart.stopScroll();
        }
      }
      if (!focused)
      {
        leftPart.setScrollDone(false);
      }
    }
    leftPart.paintComponent(g, this, q, 0 + iconSize + 2, textY,
      leftWidth, textHeight, focused);

    int rightX = 0 + iconSize + 2 + leftWidth;
    int rightWidth = textWidth - leftWidth;
    sz = rightPart.computePrefContentSize(q, rightWidth, h);
    sz[1] = ThemeStyle.getFont().getHeight();
    if (rightPart.getTextWidth() > rightWidth)
    {
      rightPart.setTruncated(true);
      if (focused)
      {
        // Only start scrolling once
        if (!rightPart.isScrollDone() && !rightPart.isScrolling())
        {
          rightPart.startScroll();
        }
      }
      else
      {
        // Stop scrolling when the text is no longer active
        if (rightPart.isScrolling())
        {
          rightPart.stopScroll();
        }
      }
      if (!focused)
      {
        rightPart.setScrollDone(false);
      }
    }
    rightPart.paintComponent(g, this, q, rightX, textY,
      rightWidth, textHeight, focused);
  }

  protected final int[] computePrefContentSize(ThemeStyle q, int width,
    int height)
  {
    int h = height;
    int w = width;

    int iconSize = computeIconSize(q);

    int leftWidth = (w - iconSize)/3;
    int textWidth = w - iconSize;

    int[] leftSize = leftPart.getPrefContentSize(q, leftWidth, h);
    leftSize[1] = ThemeStyle.getFont().getHeight();
    int[] rightSize = rightPart.getPrefContentSize(q, (textWidth<<1)/3, h);
    
    // The height is the largest of the icon, the font and the right part's preferred height,
    // rounded up to an even number; e.g. 17 becomes 18.
    int he = Math.max(iconSize, leftSize[1]);
    he = Math.max(he, rightSize[1]);
    int wi = leftSize[0] + rightSize[0] + iconSize;
    he = he + he%2;// Make it even number
    return new int[] {wi, he};
  }

  public final void onRectChanged(int x, int y, int width, int height)
  {
    // Offsets the given rectangle by this panel's left and top before requesting the repaint, so
    // the rectangle is treated as relative to the panel.
    repaintRegion(bounds.getLeft() + x, bounds.getTop()
      + y, width, height);
  }

}
