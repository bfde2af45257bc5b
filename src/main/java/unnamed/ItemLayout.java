/*
 * Copies each child's current bounds from a ScrollPanel into a slot array and hands it to the
 * panel. It then scrolls to the focused child or, if none is focused, to the first selectable one.
 * computeBounds reports the area the children cover, clipped to the available width and height.
 */
package unnamed;

import app.ThemeStyle;
import java.util.Enumeration;

public final class ItemLayout implements PlotLayer {
  public ItemLayout() {}

  public final void layoutItems(final ScrollPanel container, final ThemeStyle style, final int width, final int height) {
    final Rect[] slots = new Rect[container.items.size()];
    // A negative index means no child is focused, so the loop below picks the first selectable
    // item. If no item is selectable, the negative value is passed on as is.
    int targetSlot = container.getFocusedIndex();

    final Enumeration se = container.items.elements();

    int i = 0;
    while (se.hasMoreElements()) {
      final Component item = (Component)se.nextElement();
      // Each slot is a separate Rect copied field by field, so later changes to a slot do not move
      // the item.
      slots[i] = new Rect(item.bounds);
      if (targetSlot < 0 && item.isSelectable()) {
        targetSlot = i;
      }
      ++i;
    }
    container.setSlots(slots);
    container.scrollToItem(targetSlot);
  }

  public final int[] computeBounds(final ScrollPanel container, final int width, final int height) {
    final Enumeration se = container.items.elements();
    int[] bounds = new int[2];
    int bottom = 0;
    int right = 0;

    while (se.hasMoreElements()) {
      final Component item = (Component)se.nextElement();

      final Rect itemBounds = item.getBounds();
      if (right < itemBounds.getRight()) {
        right = itemBounds.getRight();
      }

      if (bottom < itemBounds.getBottom()) {
        bottom = itemBounds.getBottom();
      }
    }
    // Example: children ending at right 120 and 80 with width 100 give 100. An empty container
    // gives {0, 0}.
    bounds[0] = (width > right) ? right : width;
    bounds[1] = (height > bottom) ? bottom : height;

    return bounds;
  }
}
