/*
 * A single radio-style CustomItem. It paints an outlined circle, filled when selected, then the
 * label wrapped to the item width, and a spinner after the last text line while spinning. paint
 * and getContentHeight walk the same line geometry over wrapText's output, so the height reported
 * to the form matches what is drawn. A thread from startSpin repaints every 500 ms until stopSpin
 * clears the flag, and each paint turns the spinner. Releasing the select key while focused, or a
 * pointer release inside the content, calls the Callback and marks the item selected.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.CustomItem;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class RadioItem extends CustomItem implements Runnable, Choice {

  /**
   * Text drawn beside the circle, separate from the CustomItem title passed to super.
   */
  private String label;
  /**
   * Start angle in degrees of the spinner's filled wedge; drawSpinner advances it by 50 on every
   * paint.
   */
  private int spinAngle = 0;
  private int width;
  
  /**
   * Each size derives from the default font height; with a 16 px font, circleSize and spinnerSize
   * are 24 and lineHeight and spinnerInnerSize are 16.
   */
  private static final int circleSize = 
    Font.getDefaultFont().getHeight() * 3 / 2;

  private static final int lineHeight = 
    Font.getDefaultFont().getHeight();

  private static final int spinnerSize = 
    Font.getDefaultFont().getHeight() * 3 / 2;

  private static final int spinnerInnerSize =
    Font.getDefaultFont().getHeight();

  private static final Font font = Font.getDefaultFont();
  private boolean selected;
  private boolean focused;
  
  /**
   * keyReleased activates the item only on this keycode.
   */
  private static int selectKey = -5;

  /**
   * Written by startSpin and stopSpin, read by the run loop and by drawSpinner.
   */
  private boolean spinning;

  private Callback callback;

  private Thread spinThread;

  protected RadioItem(final String title, String label, int width, Callback callback) {
    super(title);

    this.width = width;
    this.label = label;
    this.callback = callback;
  }

  public final void setSelected(boolean state) {
    this.selected = state;  
  }
  
  public final boolean isSelected() {
    return this.selected;  
  }  

  protected final int getMinContentHeight() {
  
    return 0;
  }

  protected final int getMinContentWidth() {
    
    return 0;
  }

  protected final int getPrefContentHeight(int width) {
    
    // The width argument is ignored; the height always comes from wrapping at the fixed width
    // field.
    return getContentHeight();
  }

  protected final int getPrefContentWidth(int height) {
  
    return this.width;
  }

  protected final void paint(final Graphics g, int w, int h) {
    Vector lines;
  
    int y = 0;
    int x = 0;
  
    int i;
    int lineY;
    g.setFont(font);
    
    // Focus only changes the drawing colour for the circle and the text.
    if (focused) {
      g.setColor(0xFFF);
    } else {
      g.setColor(0);
    }
  
    // Paint the 'circle'.
    x = 0;
    // The circle outline has diameter circleSize/2, inset by circleSize/4. With circleSize 24 it
    // is drawn at (6, y+6), 12 px wide.
    y = 0 + (h - circleSize) / 2;
    g.drawArc(x + (circleSize / 4), y + (circleSize / 4),
      circleSize / 2, circleSize / 2, 0, 360);
  
    if (selected) {
      // Inset by a further (circleSize - lineHeight)/4, the dot stays concentric. With 24 and 16
      // it sits at 8 with diameter 8, so both centres are at 12.
      g.fillArc(x + (circleSize / 4) + (circleSize - lineHeight) / 4, 
        y + (circleSize / 4) + (circleSize - lineHeight) / 4, 
        lineHeight / 2, lineHeight / 2, 0, 360);
    }
  
    // Wrap the given text.
    if ((lines = wrapText(label)) == null) { return; }
  
    // Write the text to the screen.
    if (lines.size() == 1) {
      /*
       * Nothing fancy to be done; if the text fits on one line, we
       * just have to worry about having room for the spinner.
       */
  
      x = 0;
      y = 0;
      g.drawString((String) lines.elementAt(0), x + circleSize, y + (h - font.getHeight()) / 2, Graphics.LEFT|Graphics.TOP);
  
      // The spinner goes to its own row when circle, text and spinner together exceed the item
      // width.
      if ((x + circleSize + spinnerSize + font.stringWidth((String)lines.elementAt(0))) > width) {
        // Wrap the spinner to the next line.
        drawSpinner(g, x, y + (circleSize > font.getHeight() ? circleSize : font.getHeight()) + ((h - spinnerSize) / 2), 
          spinnerSize, spinnerInnerSize);
      } else {
        drawSpinner(g, x + circleSize + font.stringWidth((String) lines.elementAt(0)), 
          y + (h - spinnerSize) / 2, spinnerSize, spinnerInnerSize);
      }
  
      y += spinnerSize > font.getHeight() ? spinnerSize : font.getHeight();
    } else {
      /*
       * There are multiple strings in the Vector. Things are a bit
       * more complicated.
       */
  
      x = 0;
      y = 0;
      lineY = y;
  
      for (i = 0; i < lines.size(); i++) {
        if (i == 0) {
          // Make space for the first circle.
          g.drawString((String) lines.elementAt(i), x + circleSize, lineY, Graphics.LEFT|Graphics.TOP);
          // The first row is at least circleSize tall, so the next line clears the circle.
          lineY += circleSize > font.getHeight() ? circleSize :
            font.getHeight();
        } else if (i == (lines.size() - 1)) {
          // Make space for the spinner.
          if ((x + spinnerSize + font.stringWidth((String) lines.elementAt(i))) <= width) {
            // The text will fit on the current line
            g.drawString((String) lines.elementAt(i), x, lineY, Graphics.LEFT|Graphics.TOP);
            drawSpinner(g, x + font.stringWidth((String) lines.elementAt(i)), 
              lineY, spinnerSize, spinnerInnerSize);
            lineY += spinnerSize > font.getHeight() ? spinnerSize : font.getHeight();
  
          } else {
            // Wrap the text and the spinner.
            g.drawString((String) lines.elementAt(i), x, lineY, Graphics.LEFT|Graphics.TOP);
            lineY += font.getHeight();
            drawSpinner(g, x, lineY, spinnerSize, spinnerInnerSize);
            lineY += spinnerSize;
          }
        } else {
          // Paint the text.
          g.drawString((String) lines.elementAt(i), x, lineY, Graphics.LEFT|Graphics.TOP);
          lineY += font.getHeight();
        }
      }
    }
  }

  /**
   * Mirrors paint's row arithmetic and must change with it. With a 16 px font, one fitting line
   * gives max(24, 16, 24) = 24, and one line with a wrapped spinner gives 24 + 24 = 48. Three
   * lines whose last one fits give 24 + 16 + 24 = 64.
   */
  private int getContentHeight() {
    int y;
    int i;
    int height;
    int lineY;
    Vector lines;
  
    y = 0;
    height = 0;
  
    // Wrap the text.
    if ((lines = wrapText(label)) == null) { return 0; }
  
    // Measure the wrapped text.
    if (lines.size() == 1) {
      // Nothing fancy to be done.
      if ((circleSize + spinnerSize + font.stringWidth((String)lines.elementAt(0))) > width) {
        // Wrap the spinner to the next line.
        height = y + (circleSize > font.getHeight() ? circleSize : font.getHeight());
        height += spinnerSize;
      } else {
        // The spinner fits on the current line.
        height = y + ((circleSize > font.getHeight() ? circleSize : font.getHeight()) > spinnerSize ? circleSize > font.getHeight() ? circleSize : font.getHeight() : spinnerSize);
      }
    } else {
      lineY = y;
      for (i = 0; i < lines.size(); i++) {
        if (i == 0) {
          // Make space for the first circle.
          lineY += circleSize > font.getHeight() ? circleSize : font.getHeight();
        } else if (i == (lines.size() - 1)) {
          // Make space for the spinner.
          if ((spinnerSize + font.stringWidth((String) lines.elementAt(i))) <= width) {
            // The text will fit on the current line
            lineY += spinnerSize > font.getHeight() ? spinnerSize : font.getHeight();
          } else {
            // Wrap the text and the spinner.
            lineY += font.getHeight();
            lineY += spinnerSize;
          }
        } else {
          // Plain text line.
          lineY += font.getHeight();
        }
      }
      height = lineY;
    }
  
    return height;
  }

  /**
   * Greedily splits the string where the running sum of char widths passes the width. The
   * overflowing character starts the next line. Example: width 20, 8 px chars, "abcde" gives "ab",
   * "cd", "e". A null or empty string returns null, which paint treats as nothing to draw and
   * getContentHeight as height 0.
   */
  private Vector wrapText(final String str) {
    Vector lines;
    int i;
    int lastPos;
    int lineWidth = 0;

    lastPos = 0;

    if (str == null || str.equals("")) { return null; }

    lines = new Vector();

    for (i = 0; i < str.length(); i++) {
      if ((lineWidth += font.charWidth(str.charAt(i))) > width) {
        lines.addElement(str.substring(lastPos, i));
        lastPos = i;
        lineWidth = font.charWidth(str.charAt(i));
      }

      // The remainder from lastPos is added once, on the final character.
      if (i == str.length() - 1) {
        lines.addElement(str.substring(lastPos, str.length()));
      }
    }
    
    return lines;
  }

  public final int append(final String stringPart, Image imagePart) {
    // A label is taken only when none is set yet; otherwise the call changes nothing. It returns 0
    // in both cases.
    if (label == null || label.equals("")) {
      label = stringPart;
      repaint();
    } else {
      //Not Support
    }

    return 0;
  }    

  public final void refresh() {
    repaint();
  }    

  public final void delete(int elementNum) {
    
  }          

  public final void deleteAll() {
    
  }            

  public final int getFitPolicy() {
    
    return 0;
  }
              
  public final Font getFont(int elementNum) {
    
    return null;
  }
                  
  public final Image getImage(int elementNum) {
    
    return null;
  }
                    
  public final int getSelectedFlags(final boolean[] selectedArray) {
    
    return 0;
  }
                      
  public final int getSelectedIndex() {
    
    return 0;
  }
                           
  public final String getString(int elementNum) {
    
    return null;
  }
                             
  public final void insert(int elementNum, String stringPart, Image imagePart) {
    
  }
                               
  public final boolean isSelected(int elementNum) {
    
    return false;
  }
                                 
  public final void set(int elementNum, String stringPart, Image imagePart) {
    // Replaces the label whatever elementNum is given.
    this.label = stringPart;
    repaint();
  }
                                   
  public final void setFitPolicy(int fitPolicy) {
    
  }
                                    
  public final void setFont(int elementNum, Font elementFont) {
    
  }
                                     
  public final void setSelectedFlags(final boolean[] selectedArray) {
    
  }
                                      
  public final void setSelectedIndex(int elementNum, boolean state) {
    
  }
                                       
  public final int size() {
    
    return 0;
  }                                                                         

  // Render side
  public final void startSpin() {
      // A new thread is made only when none exists or the last one has ended. If stopSpin is
      // followed by startSpin while the old thread is still sleeping, that thread sees spinning
      // true again and keeps looping, so two loops never run at once.
      boolean idle = spinThread == null || !spinThread.isAlive();
      if (idle) {
          spinThread = new Thread(this);
      }
      // The flag is set before start so the new thread's loop condition is already true.
      spinning = true;
      if (idle) spinThread.start();
  }

  public final void stopSpin() {
      // Takes effect only after the current 500 ms sleep, and nothing repaints here. The spinner
      // disappears on the next paint, because drawSpinner draws only while spinning.
      spinning = false; 
  }

  public final void run() {
      // Each refresh repaints, and every paint advances spinAngle, so the wedge turns about twice
      // a second.
      while (spinning) {
          refresh();

          try {
            Thread.sleep(500);
          } catch (Exception e) {
          
          }
      }
  }

  // On user input
  protected final boolean traverse(int dir, int viewportWidth, int viewportHeight, int[] visRect) {
    // Returning false tells the form the item has no internal traversal, so the next traverse
    // moves focus on and traverseOut clears the flag.
    focused = true; 
    repaint();

    return false;
  }

  protected final void traverseOut() {
    focused = false;
    repaint();
  }

  protected final void keyPressed(int keycode) {
    
  
  }

  private void activate() {
    // The callback runs before selected is set, so it still sees isSelected() as false. The
    // callback field must be non-null, or this line throws NullPointerException.
    callback.onActivate();

    selected = true;
    repaint();
  }

  protected final void keyReleased(int keycode) {
    // Once selected, the item ignores further activation until setSelected(false).
    if (focused && keycode == selectKey && !selected) {
      activate(); 
    }
  }

  protected final void keyRepeated(int keyCode) {

  
  }

  protected final void pointerPressed(int x, int y) {

  
  }

  protected final void pointerReleased(int x, int y) {
    // Coordinates are relative to the content area; the hit box is the item width by the computed
    // content height.
    if (!selected && x <= width && y <= getContentHeight()) {
      activate();
    }
  }

  protected final void pointerDragged(int x, int y) {
  
  }

  /**
   * The outer ring has diameter w/2 and the inner one h/2, offset by (w-h)/4 so both share a
   * centre. With w 24 and h 16, the outer is at (x, y+6), 12 px, and the inner at (x+2, y+8), 8
   * px. A 50-degree wedge is filled, then the inner disc is filled white to hollow it. This leaves
   * the colour white, which is why callers draw their text first.
   */
  private void drawSpinner(Graphics g, int x, int y, int w, int h) {
      if (spinning) {            
          
      g.drawArc(x, y + (w / 4), w / 2, w / 2, 0, 360);
      g.drawArc(x + (w - h) / 4, y + (w / 4) + (w - h) / 4, h / 2, h / 2, 0, 360);
                  
      g.fillArc(x, y + (w / 4), w / 2, w / 2, spinAngle, 50);
          g.setColor(0xFFFFFF);
          g.fillArc(x + (w - h) / 4, y + (w / 4) + (w - h) / 4, h / 2, h / 2, 0, 360);
            
      spinAngle += 50;
      // Wraps the angle, e.g. 350 + 50 = 400 becomes 40.
      spinAngle %= 360;                    
      }
  }
}
