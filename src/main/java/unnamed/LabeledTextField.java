/*
 * A T9TextField variant drawn as an optional title on the left, an optional subtitle on the right
 * and a Button between them that shows the text. getLabel and setInputText work through the
 * button's caption. The OK key, or a pointer release on the button, dispatches action 16 instead
 * of editing inline.
 */
package unnamed;

import app.AppConfig;
import app.ThemeStyle;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class LabeledTextField  extends T9TextField
{
  private Button textBox = null;

  public LabeledTextField()
  {
    super();
    textBox = new Button("", 0);
  }

  public LabeledTextField(T9TextField textField)
  {
    super();
    if(textField!=null)
    {
      // Copies the source field's caption, index, title, subtitle, a new buffer with its text, and
      // its bounds. copyBounds runs last because it needs the title, subtitle and textBox already
      // set to place the button.
      textBox = new Button(textField.getLabel(), 0);
      setIndex(textField.getIndex());
      this.title = textField.title;
      this.subtitle = textField.subtitle;
      this.text = new StringBuffer(textField.text.toString());
      copyBounds(textField.getBounds());
    }
    else
    {
      textBox = new Button("", 0);
    }
  }

  public final void setText(String text)
  {
    super.setText(text);
  }

  public final void setInputText(String caption)
  {
    textBox.setCaption(caption);
    super.setInputText(caption);
  }

  public final String getLabel()
  {
    // Returns the button caption, which setInputText keeps in step; setText reaches only the
    // superclass and leaves the caption unchanged.
    return textBox.getCaption();
  }

  public final void copyBounds(Rect bounds)
  {
    super.copyBounds(bounds);

    int x = this.bounds.getLeft();
    int y = this.bounds.getTop();
    int width = this.bounds.getWidth();
    int height = this.bounds.getHeight();
    int titleWidth = 0;
    int subTitleWidth = 0;

    Font font = AppConfig.getBigFont();

    if(title!=null)
    {
      titleWidth = font.stringWidth(title);
    }
    if(subtitle!=null)
    {
      subTitleWidth = font.stringWidth(subtitle);
    }

    // The button spans the gap between the title and subtitle widths, measured with the big font,
    // less 4 px; e.g. width 200, title 40 and subtitle 20 give a button 136 wide at x + 40.
    textBox.setBounds(x + titleWidth, y, width - titleWidth
      - subTitleWidth - 4, height);
  }

  public final boolean onKeyPressed(int keyCode)
  {
    if (keyCode == AppConfig.keyOk)
    {
      // An OK press only marks the field as pressed; the action is sent on release.
      setPressed(true);
      return true;
    }
    else 
    {
      return super.onKeyPressed(keyCode);
    }
  }

  public final boolean onKeyReleased(int keyCode)
  {
    if (keyCode == AppConfig.keyOk)
    {
      setPressed(false);
      return dispatchAction(16);
    }
    else
    {
      return super.onKeyReleased(keyCode);
    }
  }

  public final boolean onPointerPressed(int x, int y)
  {
    // Points on the button go to it; anywhere else the field's own handling applies.
    if (textBox.contains(x, y))
      return textBox.onPointerPressed(x, y);
    else 
      return super.onPointerPressed(x, y);
  }
  
  public final boolean onPointerReleased(int x, int y)
  {
    if (textBox.contains(x, y))
    {      
      textBox.onPointerReleased(x, y);
      return dispatchAction(16);
    }
    else
      return super.onPointerReleased(x, y);
  }

  protected final void paintContent(Graphics g, ThemeStyle q,
    int width, int height, boolean focused)
  {
    // The pressed state is copied into dirty before painting and then drives the button's pressed
    // look.
    dirty = isPressed();
    String title = this.title;
    String subtitle = this.subtitle;
    Button box = this.textBox;

    boolean pressed = this.dirty;
    boolean selected = focused;
    int x = 0;
    int y = 0;

    int textWidth = 0;
    int subtitleWidth = 0;
    int textHeight = 0;

    g.setFont(AppConfig.getBigFont());

    if (title != null)
    {
      textHeight = g.getFont().getHeight();
      textWidth = g.getFont().stringWidth(title);
      if(textWidth>0)
      {
        g.setColor(AppConfig.layout.getEditBoardColor());
        g.drawString(title, x, y + (height - textHeight)/2, Graphics.TOP|Graphics.LEFT);
      }
    }

    if (subtitle != null)
    {
      textHeight = g.getFont().getHeight();
      subtitleWidth = g.getFont().stringWidth(subtitle);
      if(subtitleWidth>0)
      {
        g.setColor(AppConfig.layout.getEditUnitColor());
        g.drawString(subtitle, x + width - subtitleWidth, y + (height - textHeight)/2,
          Graphics.TOP|Graphics.LEFT);
      }
    }

    if (box != null)
    {
      // Laid out again in local coordinates, 2 px right of the title, so a 40 px title puts the
      // button at x 42 here versus x + 40 in copyBounds.
      box.setBounds(x + textWidth + 2, y, width - textWidth
        - subtitleWidth - 4, height);
      box.setPressed(pressed);
      box.setFocused(selected);
      box.paint(g);
    }
  }
}
