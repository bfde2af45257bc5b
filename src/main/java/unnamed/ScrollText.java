package unnamed;

import app.AppConfig;

import java.util.Timer;
import java.util.TimerTask;

import app.TextUtil;
import app.ThemeStyle;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class ScrollText extends Component {
  private String text;
  private String[] lines;
  private int wrapWidth;
  private int contentHeight;
  
  private int color = -1;
  private boolean truncated = false;
  
  private int scrollDelay = 2000;
  private int scrollPeriod = 1000 * 3 / 10;
  
  private int alignment2 = 6;
  private boolean scrolling = false;
  private boolean scrollDone = false;

  // Scroll X Offset
  private int scrollOffset = 0;

  private Timer timer = null;
  private TimerTask timerTask = null;

  public ScrollText() {
    super();
    this.setSelectable(false);
  }

  public ScrollText(final String text) {
    this();
    this.setText5(text);
  }

  public final synchronized void setText5(String text) {
    this.text = text;
    this.lines = null;
  }

  public final void resetColor(int color) {
    this.color = color;
  }

  protected final synchronized void paintContent(final Graphics g, final ThemeStyle style, final int WIDTH, final int y0, final boolean hasFocus) {
    if (this.text == null) {
      // nothing to do if no text is being shown 
    }
    else {
      final Font font = ThemeStyle.getFont();
      g.setFont(font);
      g.setColor(this.color >= 0 ? this.color : 0xffffff);
      final int lineHeight = font.getHeight();
      // Height of blank lines
      final int blankLineHeight = lineHeight / 2;
      int y = 0;
      final int x = (this.getAlignment() == Graphics.LEFT) ? 0 : (this.getAlignment() == Graphics.HCENTER) ? (WIDTH / 2) : WIDTH;
      final int alignment2 = this.getAlignment() | this.getPrefHeight();
      
      if ((this.lines == null) || (this.wrapWidth != WIDTH)) {
        this.lines = TextUtil.wrapText(font, this.text, WIDTH);
        this.wrapWidth = WIDTH;
      }

      if (truncated) {
        if (this.getPrefHeight() == Graphics.BOTTOM) {
          y = y0;
        }
        if (hasFocus && !scrollDone) {
          g.drawString(text, x - scrollOffset, y, alignment2);
          if (scrollOffset > font.stringWidth(this.text)) {
            setScrollDone(true);
            this.stopScroll();
            this.repaint();
          }
        } else {
          g.drawString(this.lines[0] + "...", x, y, alignment2);
        }
        
      }
      else {
        final int clipTop = g.getClipY();
        final int clipBottom = clipTop + g.getClipHeight();

        // Bottom-aligned text is laid out upwards, starting at y0
        if (this.getPrefHeight() == Graphics.BOTTOM) {
          y = y0;
          for (int i = this.lines.length - 1; i >= 0; --i) {
            if (this.lines[i] == null) {
              y -= blankLineHeight;
            }
            else {
              // Skip what goes outside of visible clip-region
              if ((y + lineHeight >= clipTop) && (y <= clipBottom)) {
                g.drawString(this.lines[i], x, y, alignment2);
              }
              y -= lineHeight;
            }
          }
        }
        else {
          for (int i = 0; i < this.lines.length; ++i) {
            if (this.lines[i] == null) {
              y += blankLineHeight;
            }
            else {
              // Skip what goes outside of visible clip-region
              if ((y + lineHeight >= clipTop) && (y <= clipBottom)) {
                g.drawString(this.lines[i], x, y, alignment2);
              }
              y += lineHeight;
            }
          }
        }

      }
      this.contentHeight = y;
    }
  }

  protected final int[] computePrefContentSize(final ThemeStyle style, final int WIDTH, final int HEIGHT) {
    int width = 0;
    this.contentHeight = ThemeStyle.getFont().getHeight();
    if (this.text == null) {
      // nothing to do if no text
    }
    else {
      final Font font = ThemeStyle.getFont();
      if ((this.lines == null) || (this.wrapWidth != WIDTH)) {
        this.lines = TextUtil.wrapText(font, this.text, WIDTH);
        this.wrapWidth = WIDTH;
      }
      
      final int lineHeight = font.getHeight();
      // Height of blank lines
      final int blankLineHeight = lineHeight / 2;
      for (int i = 0; i < this.lines.length ; ++i) {
        if (this.lines[i] == null) {
          this.contentHeight += blankLineHeight;
        }
        else {
          final int lineWidth = font.stringWidth(this.lines[i]);
          if (lineWidth > width) width = lineWidth;
          if (this.lines.length != 1 && i < this.lines.length - 1) {            
            this.contentHeight += lineHeight;
          }
        }
      }
    }
    return new int[] {width, this.contentHeight};
  }

  public final int getHeight3() {
    int height;

    if (lines == null) {
      height = ThemeStyle.getFont().getHeight();
    }
    else {
      height = contentHeight;
    }

    return height;
  }

  public final boolean clearHistory() {
    return this.scrolling;
  }

  public final void setTruncated(boolean truncated) {
    this.truncated = truncated;
  }

  public final int getTextWidth() {
    Font font;
    int width;

    width = 0;
    font = ThemeStyle.getFont();

    if (this.text != null) {
      width = font.stringWidth(this.text);
    }

    return width;
  }

  public final boolean isScrollDone() {
    return scrollDone;
  }

  public final void startScroll() {
    if (timer == null) timer = new Timer();
    timerTask = new IncrementTask(this);
    scrolling = true;
    this.scrollOffset = 0;
    this.timer.schedule(timerTask, scrollDelay, scrollPeriod);
  }

  public final void stopScroll() {
    if (timerTask != null) {
      timerTask.cancel();
    }
    if (timer != null) {
      timer.cancel();
      timer = null;
    }
    this.scrollOffset = 0;
    this.scrolling = false;
  }

  public final void setScrollDone(boolean scrollDone) {
    this.scrollDone = scrollDone;
  }

  static int setScrollOffset(ScrollText scrollText, int scrollOffset) {
    scrollText.scrollOffset = scrollOffset;
    return scrollOffset;
  }

  static int getScrollOffset(ScrollText scrollText) {
    return scrollText.scrollOffset;
  }

  static int getAlignment2(ScrollText scrollText) {
    return scrollText.alignment2;
  }
}
