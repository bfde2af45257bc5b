/*
 * Clickable widget with an optional caption, image, enabled flag and action id. Key and pointer
 * handlers keep a pressed state, and a release while pressed fires performAction, which dispatches
 * the action id. Painting goes through UiPainter.drawItemBox, using either the widget's bounds or
 * the size it is given.
 */
package unnamed;

import app.AppConfig;
import app.ThemeStyle;
import app.UiPainter;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Button extends Component {

  private boolean focusable;
  private Image image;
  private String caption;
  private boolean enabled;
  private int padding;
  private int actionId;
  private Palette palette;

  public Button(int offsetX, int offsetY, int width, int height) {
    this.enabled = true;
    // -1 means no explicit action, so performAction falls back to action 14.
    this.actionId = -1;
    this.palette = null;
    this.focusable = true;
    this.padding = 1;
    this.getBounds().setBounds(offsetX, offsetY, width, height);
    // The palette is derived from the inherited theme at construction, and no method here rebuilds
    // it afterwards.
    this.palette = Palette.create(this.theme);
    this.setSelectable(true);
  }

  public Button(Rect bounds, int actionId) {
    this(bounds.getLeft(), bounds.getTop(), bounds.getWidth(), bounds
        .getHeight());
    this.actionId = actionId;
  }

  /**
   * Starts with empty bounds; the preferred width later comes from getContentSize, which measures
   * the caption.
   */
  public Button(String caption, int actionId) {
    this(0, 0, 0, 0);
    this.caption = caption;
    this.actionId = actionId;
  }

  public final int getActionId() {
    return this.actionId;
  }

  public final void setActionId(int actionId) {
    this.actionId = actionId;
  }

  public final Palette getPalette() {
    return this.palette;
  }

  public final boolean isFocusable() {
    return this.focusable;
  }

  public final void setFocusable(boolean focusable) {
    this.focusable = focusable;
  }

  public final Image getImage() {
    return this.image;
  }

  public final void setImage(Image img) {
    this.image = img;
  }

  public final String getCaption() {
    return this.caption;
  }

  public final void setCaption(String caption) {
    this.caption = caption;
  }

  public final boolean isEnabled() {
    return this.enabled;
  }

  public final void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public final void setPadding(int padding) {
    this.padding = padding;
  }

  public void paint(Graphics g) {
    UiPainter.drawItemBox(g, this.theme, this, this.bounds.getLeft(),
        this.bounds.getTop(), this.bounds.getWidth(), this.bounds.getHeight());
  }

  /**
   * Height always comes from the theme. Width is w unless there is a caption, then the caption
   * width plus padding on both sides, e.g. a 40-pixel caption with padding 1 gives 42.
   */
  public final int[] getContentSize(int w) {
    int[] contentSize = { w, this.theme.getButtonHeight() };
    if (this.caption != null) {
      contentSize[0] = ThemeStyle.getFont().stringWidth(this.caption)
          + 2 * this.padding;
    }
    return contentSize;
  }

  public final boolean onKeyPressed(int keyCode) {
    // Only the OK key arms the button; the action itself fires on release.
    if (this.enabled && keyCode == AppConfig.keyOk) {
      this.setPressed(true);
      this.repaint();
      return true;
    }
    return false;
  }

  public final boolean onKeyReleased(int keyCode) {
    // Any key released while the button is pressed triggers the action, not just the OK key.
    if (this.enabled && this.isPressed()) {
      this.performAction();
      this.setPressed(false);
      this.repaint();
      return true;
    }
    return false;
  }

  public final boolean onPointerPressed(int startX, int startY) {
    // Any press on an enabled button arms it; the coordinates are not checked.
    if (this.enabled) {
      this.setPressed(true);
      this.repaint();
      return true;

    }
    return false;
  }

  public final boolean onPointerReleased(int startX, int startY) {
    if (this.enabled && this.isPressed()) {
      this.setPressed(false);
      this.performAction();
      this.repaint();
      return true;
    }
    return false;
  }

  public void performAction() {
    // Ids of 0 or below, including the default -1, dispatch action 14 instead.
    if (this.actionId > 0) {
      this.dispatchAction(this.actionId);
      return;
    }
    this.dispatchAction(14);
  }

  protected final int[] computePrefContentSize(ThemeStyle style, int lw, int lh) {
    return this.getContentSize(lw);
  }

  protected void paintContent(Graphics g, ThemeStyle style, int width,
      int height, boolean focused) {
    // The focus flag passed in is stored on the widget before drawItemBox draws it at the local
    // origin.
    this.setFocused(focused);
    UiPainter.drawItemBox(g, style, this, 0, 0, width, height);
  }

}
