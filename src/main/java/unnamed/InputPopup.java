package unnamed;

import app.AppConfig;
import app.HexinMidlet;
import app.ThemeStyle;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;

public final class InputPopup extends Component implements ActionHandler
{
  private T9TextField editor;
  private int paddingH;
  private int paddingTop;
  private int paddingBottom;

  private Timer timer;
  private TimerTask timerTask;

  public InputPopup()
  {
    font = new ResourceBlob(this, font.getStyleData());
    paddingH = AppConfig.popInputMarginX;
    paddingTop = AppConfig.popInputMarginY;
    paddingBottom = AppConfig.popInputSpace;
    
    editor = new T9TextField();
    
    String title = "输入代码或简拼";
    int ttw = AppConfig.getFontHeight()*title.length();
    int tth = AppConfig.getFontHeight();
    
    String sample = "ABC(#)"; // Get width of first part like "ABC(#)"
    int leftWidth = AppConfig.getBigFont().stringWidth(sample);
    int editw = leftWidth + AppConfig.alphaCharWidth*6 + 4;
    int edith = AppConfig.getFontHeight()+2;
    int w = Math.max(ttw, editw) + (paddingH<<1);
    int h = tth + edith + (paddingBottom<<1) + (paddingTop<<1);
    
    int x = (AppConfig.screenWidth-w)/2;
    int y = (AppConfig.screenHeight-h)/2;
    bounds.setBounds(x, y, w, h);
    
    Rect r = new Rect();
    r.setLeft(x + (w-editw)/2);
    r.setTop(y + tth + paddingTop + paddingBottom);
    r.setWidth(editw);
    r.setHeight(edith);
    editor.copyBounds(r);
    
    editor.setInputMode(1);
    editor.setAutoCase(true);
    editor.markDirty(true);
    editor.setEmptyPending(true);
    editor.setMaxLength(6);
    editor.setIndex(134218758);
    
    editor.setActionHandler(this);
  }

  public final void paint(Graphics g)
  {
    ThemeStyle saved = AppConfig.layout;
    AppConfig.layout = font;
    g.setFont(AppConfig.getBigFont());

g.setColor(font.getInputDlgBorderColor());
    g.fillRect(bounds.getLeft(),
      bounds.getTop(), bounds.getWidth(),
      bounds.getHeight());
    g.setColor(AppConfig.layout.getInputDlgBgColor());
    g.fillRect(bounds.getLeft()+2,
      bounds.getTop()+2, bounds.getWidth()-4,
      bounds.getHeight()-4);
    
    g.setColor(font.getInputDlgFtColor());
    String title = "输入代码或简拼";
    g.drawString(title,
      bounds.getLeft() + bounds.getWidth()/2,
      bounds.getTop()+paddingTop,
      Graphics.TOP|Graphics.HCENTER);
    
    editor.paintInBounds(g, HexinMidlet.GetUI(), font, editor.getBounds(), true);

    AppConfig.layout = saved;
  }

  public final String clearHistory()
  {
    String s = editor.getLabel();
    return s;
  }
  public final boolean onKeyReleased(int keycode)
  {
    return editor.onKeyReleased(keycode);
  }
  public final boolean onKeyPressed(int keycode)
  {
    return editor.onKeyPressed(keycode);
  }
  // a tap on the popup opens the screen's touch keyboard on the code field
  public final boolean onPointerReleased(int x, int y)
  {
    HexinMidlet.GetUI().openKeyboard(editor);
    return true;
  }
  protected final void paintContent(Graphics g, ThemeStyle q,
    int width, int height, boolean dirty)
  {
    paint(g);
  }

  protected final int[] computePrefContentSize(ThemeStyle q,
    int width, int height)
  {
    int[] pref = new int[2];

    String title = "输入代码或简拼";
    int ttw = AppConfig.getFontHeight()*title.length();

    String sample = "ABC(#)"; // Get width of first part like "ABC(#)"
    int leftWidth = AppConfig.getBigFont().stringWidth(sample);
    int editw = leftWidth + AppConfig.alphaCharWidth*6 + 4;
    
    int w = Math.max(ttw, editw) + (paddingH<<1);
    int tth = AppConfig.getFontHeight();
    int edith = AppConfig.getFontHeight()+2;
    int h = tth + edith + paddingBottom + (paddingTop<<1);

    pref[0] = Math.max(w, width);
    pref[1] = Math.max(h, height);
    return pref;
  }

  public final boolean onCommand(Component component, int action)
  {
    boolean consumed = false;
    if (component instanceof T9TextField)
    {
      switch (action)
      {
      case 1:
      {
        if (action == 1)
        {
          HexinMidlet.GetUI().repaint();
          HexinMidlet.GetUI().serviceRepaints();
          // Cancel any existing timer
          cancelTimer();
          if (timer == null)
          {
            timer = new Timer();
          }
          timerTask = new RefreshTask(this);
          timer.schedule(timerTask, 300L); // Perform after 300 ms
        }
        consumed = true;
        break;
      }
      case 10:
      {
        HexinMidlet.GetUI().markShown();
        HexinMidlet.GetUI().displayFlags &= ~2;
        HexinMidlet.GetUI().cancelTimeout();
        consumed = true;
        break;
      }
      case 24:
      {
        HexinMidlet.GetUI().markShown();
        
        HexinMidlet.GetUI().cancelTimeout();
        
        HexinMidlet.GetUI().submitHotkey(editor.getLabel());
        
        editor.clearHistory();
        
        consumed = true;
        break;
      }
      case 27:
      {
        cancelTimer();
        break;
      }
      }
    }
    return consumed;
  }
  
  private void cancelTimer()
  {
    // Cancel the existing timer
    if (timerTask != null)
    {
      timerTask.cancel();
      timerTask = null;
    }
    if (timer != null)
    {
      timer.cancel();
      timer = null;
    }
  }

  // Submits the typed text of the given popup and clears its editor
  static void submit(InputPopup popup)
  {
    HexinMidlet.GetUI().markShown();
    HexinMidlet.GetUI().cancelTimeout();
    HexinMidlet.GetUI().submitHotkey(popup.editor.getLabel());
    popup.editor.clearHistory();
  }
}
