package unnamed;

import app.ThemeStyle;
import java.util.Enumeration;

public final class ItemLayout implements PlotLayer {
  public ItemLayout() {}

  public final void draw(final ScrollPanel container, final ThemeStyle style, final int WIDTH, final int HEIGHT) {
    final Rect[] slots = new Rect[container.items.size()];
    int targetSlot = container.getFocusedIndex();

    final Enumeration se = container.items.elements();

    int i = 0;
    while (se.hasMoreElements()) {
      final Component item = (Component)se.nextElement();
      slots[i] = new Rect(item.bounds);
      if (targetSlot < 0 && item.isSelectable()) {
        targetSlot = i;
      }
      ++i;
    }
    container.setSlots(slots);
    container.scrollToItem(targetSlot);
  }

  public final int[] computeBounds(final ScrollPanel container, final int WIDTH, final int HEIGHT) {
    final Enumeration se = container.items.elements();
    int[] bounds = new int[2];
    int bottom = 0;
    int right = 0;

    while (se.hasMoreElements()) {
      final Component temp = (Component)se.nextElement();

      final Rect tempRect = temp.getBounds();
      if (right < tempRect.getRight()) {
        right = tempRect.getRight();
      }

      if (bottom < tempRect.getBottom()) {
        bottom = tempRect.getBottom();
      }
    }
    bounds[0] = (WIDTH > right) ? right : WIDTH;
    bounds[1] = (HEIGHT > bottom) ? bottom : HEIGHT;

    return bounds;
  }
}
