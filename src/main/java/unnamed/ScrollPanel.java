/*
 * Shows child Components in a vertical viewport that scrolls by a pixel offset, and draws a scroll
 * bar when the content is taller than the viewport. A PlotLayer lays out one Rect slot per item in
 * content coordinates, and painting pairs slot i with item i. Slots must therefore be thrown away
 * (resetSlots) and rebuilt (ensureSlots) whenever the items, padding or gap change. Painting hides
 * items outside the visible window and paints the rest shifted up by scrollOffset, with this panel
 * as their RectListener. Key and pointer handlers offer each event to the focused or hit item
 * first, then move focusedIndex and scrollOffset themselves.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ScrollPanel extends Component
		implements unnamed.RectListener
{
	// ---- PRIVATE VARS ------------------------------------------------------

	/**
	 * Panel state
	 */
	protected Vector items = new Vector();

	public ScrollPanel()
	{
		this(new DefaultLayout());
	}

	private ScrollPanel(final PlotLayer layout)
	{
		this.layout = layout;
	}

	/**
	 * Hiding a child runs that child's own onHide, so nested panels hide their children as well,
	 * and hidden children stop forwarding repaint requests.
	 */
	public final void onHide()
	{
		for (final Enumeration e = items.elements(); e.hasMoreElements();)
		{
			final Component next = (Component) e.nextElement();
			next.setVisible(false);
		}
		super.onHide();
	}

	public final void addItem(final Component item)
	{
		// Adding the panel to itself is refused, because painting would then recurse. Any change
		// to the list discards the layout and the focus.
		if (item != null && item != this)
		{
			resetSlots();
			items.addElement(item);
			// Child repaint requests then arrive in onRectChanged, which offsets them into this
			// panel's coordinates.
			item.setListener(this);
		}
	}

	/**
	 * Replace the current item at the specified index
	 */
	public final void setItem(final Component item, final int index)
	{
		// The replacement does not get a listener here; it gets one when it is next painted
		// through paintComponent. Vector.setElementAt throws if index is outside the current size.
		resetSlots();
		items.setElementAt(item, index);
	}

	public final void removeAll()
	{
		resetSlots();
		items.removeAllElements();
		focusedIndex = -1;
	}

	public final int getItemCount()
	{
		return items.size();
	}

	public final Component getItem(final int index)
	{
		Component item = null;

		// Any index out of range, including the -1 meaning "no focus", gives null, and callers
		// treat null as "no item".
		if (index >= 0 && index < items.size())
		{
			item = (Component) items.elementAt(index);
		}
		return item;
	}

	public final int getSelectedIndex()
	{
		// Maps "nothing focused" (-1) to 0, so callers always get a usable index when the panel
		// has items.
		return focusedIndex < 0 ? 0 : focusedIndex;
	}

	/**
	 * focusedIndex is -1 when nothing has focus. hitIndex records the slot hit at pointer press so
	 * the release can be checked against it.
	 */
	private int focusedIndex = -1;
	private int hitIndex = -1;

	public final int getFocusedIndex()
	{
		return focusedIndex;
	}

	public final void setFocusedIndex(final int index)
	{
		this.focusedIndex = index;
	}

	/**
	 * Horizontal padding applies to each side. The item gap starts out equal to it, 2 pixels.
	 */
	private int padding = 2;
	private int itemGap = padding;

	/**
	 * scrollOffset is the content y coordinate shown at the top of the viewport.
	 */
	private int scrollOffset = 0;

	public final int getScrollOffset()
	{
		return scrollOffset;
	}

	/**
	 * Set the scroll offset, limited to the bottom of the last slot.
	 */
	public final void setScrollOffset(final int offset)
	{
		// When slots are null or empty the call changes nothing.
		if (slots != null && slots.length > 0)
		{
			// An offset above the last slot's bottom is kept as given. Otherwise the offset is
			// pulled back to content height minus viewport, and never below 0. Example: bottom
			// 300, viewport 100, offset 350 gives 200, while 250 is accepted unchanged.
			if (slots[slots.length - 1].getBottom() > offset)
			{
				scrollOffset = offset;
				return;
			}
			scrollOffset = slots[slots.length - 1].getBottom() - viewportSize;
			if (scrollOffset < 0)
			{
				scrollOffset = 0;
			}
		}
	}

	/**
	 * An array of the item sizes, in pixels.
	 */
	private Rect[] slots = null;
	/**
	 * Computes the slots and the preferred bounds for this panel.
	 */
	private PlotLayer layout = null;

	/**
	 * The amount of pixels to scroll when a scroll key is pressed and no item
	 * fully fits on the screen. By default the scroll step is a tenth of the
	 * available height.
	 */
	private int scrollStep = -1;

	// ---- METHODS -----------------------------------------------------------

	private int viewportSize = 0;

	/**
	 * Locate the slot which contains the specified y coordinate.
	 */
	private int findSlot(final int x, final int y)
	{
		// Converts y into content coordinates by adding the scroll offset. For example, offset 40
		// and y 10 test content y 50. The result is the last matching slot, or -1 when none
		// matches.
		int found = -1;
		final int offsetY = scrollOffset + y;
		for (int i = 0; i < slots.length; i++)
		{
			if (slots[i].contains(x, offsetY))
			{
				found = i;
			}
			// Stops at the first slot whose top lies below the point, and later slots are not
			// examined.
			if (offsetY < slots[i].getTop())
			{
				break;
			}
		}
		return found;
	}

	/**
	 * Scroll the panel so that the item at the specified index is visible at the
	 * top of the panel.
	 */
	public final void scrollToItem(final int index)
	{
		// Indexes outside the list are ignored. A valid index also becomes the focused item, and
		// the layout is built first if there is none yet.
		if (index >= 0 && index < items.size())
		{
			focusedIndex = index;
			if (slots == null)
			{
				ensureSlots();
			}

			if (index == 0)
			{
				scrollOffset = 0;
			}
			else if (bounds.getHeight() > 0 && (slots[index].getTop() < scrollOffset || slots[index].getTop() > scrollOffset + bounds.getHeight()))
			{
				// Scrolls only when the item's top lies above the visible window or below its
				// bottom edge. The item is then placed one gap below the top edge.
				scrollOffset = slots[index].getTop() - itemGap;
			}
			// Clamps to the content height minus the panel height. For example, content 500 and
			// height 200 allow at most 300. When the content fits, the offset becomes 0.
			final int maxOffset = slots[slots.length - 1].getBottom() - bounds.getHeight();

			if (maxOffset <= 0)
			{
				scrollOffset = 0;
			}
			else
			{
				if (scrollOffset > maxOffset)
				{
					scrollOffset = maxOffset;
				}
			}
		}
	}

	/**
	 * Set the default layout to use.
	 */
	public final void setLayout(final PlotLayer layout)
	{
		this.layout = layout;
	}

	public final Rect[] getSlots()
	{
		return slots;
	}

	public final void setSlots(final Rect[] slots)
	{
		this.slots = slots;
	}

	public final int getWidth()
	{
		// Gives the usable content width rather than the full bounds: padding is removed from both
		// sides, and the scroller width too when a bar is needed. This call may trigger a layout.
		int contentWidth = bounds.getWidth() - 2 * padding;

		if (ensureSlots())
		{
			contentWidth -= theme.getScrollerWidth();
		}

		return contentWidth;
	}

	/**
	 * Determine whether a scroll bar is needed, laying out the items first if
	 * necessary.
	 */
	public final synchronized boolean ensureSlots()
	{
		// padding on left and right.
		int contentWidth = bounds.getWidth() - 2 * padding;

		// The viewport height comes from the bounds only while it is still 0. paintContent later
		// overwrites it with the height actually painted.
		if (viewportSize == 0)
		{
			viewportSize = bounds.getHeight();
		}

		// With no room left inside the padding, no layout runs, any existing slots are kept as
		// they are, and no bar is reported.
		if (contentWidth <= 0)
		{
			return false;
		}

		boolean relayout = false;
		if (slots == null)
		{
			// The first layout is done at full content width.
			layoutSlots(theme, contentWidth, viewportSize);
			relayout = true;
		}

		// A bar is needed when the last slot ends below the viewport. A layout done in this same
		// call is repeated narrower so items clear the bar: width 240, padding 2 and scroller 8
		// give 236, then 228. A layout that already existed is kept as is.
		if (slots != null && slots.length > 0 && slots[slots.length - 1].getBottom() > viewportSize)
		{
			if (relayout)
			{
				contentWidth -= theme.getScrollerWidth();
				layoutSlots(theme, contentWidth, viewportSize);
			}
			return true;
		}
		return false;
	}

	/**
	 * Invalidate the current layout and reset the scroll position and focus.
	 */
	private synchronized void resetSlots()
	{
		// Dropping the slots forces the next ensureSlots or computePrefContentSize to lay the
		// items out again.
		slots = null;
		setScrollOffset(0);
		focusedIndex = -1;
	}

	/**
	 * Disable the panel padding and invalidate the layout.
	 */
	public final void disablePadding(final int unused)
	{
		// Only the first call has any effect, because padding stays 0 afterwards.
		if (padding != 0)
		{
			padding = 0;
			resetSlots();
		}
	}

	/**
	 * Returns the item gap in pixels.
	 */
	public final int getItemGap()
	{
		return itemGap;
	}

	/**
	 * Set the item gap in pixels and invalidate the layout.
	 */
	public final void setItemGap(final int gap)
	{
		// A negative gap, or one equal to the current gap, is ignored, so the layout is only
		// discarded on a real change.
		if (gap >= 0 && itemGap != gap)
		{
			itemGap = gap;
			resetSlots();
		}
	}

	/**
	 * The amount of pixels to scroll when a scroll key is pressed and no item
	 * fully fits on the screen. By default the scroll step is a tenth of the
	 * available height.
	 */
	public final void setScrollStep(final int scrollStep)
	{
		this.scrollStep = scrollStep;
	}

	/**
	 * Lay out the items according to the specified layout.
	 */
	private synchronized void layoutSlots(app.ThemeStyle style, final int w, final int h)
	{
		// The layout receives the panel itself. This method does not assign slots.
		layout.layoutItems(this, style, w, h);
	}

	/**
	 * Invalidate the current layout.
	 */
	public final void invalidate()
	{
		resetSlots();
	}

	/**
	 * Lay out the items according to the specified layout.
	 */
	protected final int[] computePrefContentSize(app.ThemeStyle style, final int w, final int h)
	{
		// Unlike ensureSlots, this layout uses the given w and h as they are, with no padding or
		// scroller deduction.
		if (slots == null)
		{
			layoutSlots(style, w, h);
		}

		// The layout computes the preferred width and height from the panel.
		return layout.computeBounds(this, w, h);
	}

	protected final synchronized void paintContent(final Graphics g, final app.ThemeStyle style, final int contentWidth, final int h,
			final boolean focused)
	{
		// The paint height becomes the viewport height used by scrolling and hit testing until the
		// next paint.
		viewportSize = h;
		final boolean hasScroller = ensureSlots();

		if (hasScroller)
		{
			final int contentHeight = slots[slots.length - 1].getBottom();
			final int scrollerWidth = theme.getScrollerWidth();
			final int maxOffset = contentHeight - h;
			// The thumb is the track (h minus two scroller widths) scaled by the visible
			// percentage, rounded, and at least two scroller widths long. Example: h 200, content
			// 400, scroller 10 gives 50%, so (180*50+50)/100 = 90.
			final int thumbSize = Math.max(((h - scrollerWidth * 2) * (h * 100 / contentHeight) + 50) / 100, scrollerWidth * 2);
			// The travel left for the thumb. In the example above, 200 - 20 - 90 = 90.
			final int track = h - scrollerWidth * 2 - thumbSize / 2 * 2;
			// The percentage is taken before scaling. Continuing the example, offset 100 of a
			// maximum of 200 gives 50%, so 10 + (50*90+50)/100 = 55.
			final int thumbPosition = scrollerWidth + (scrollOffset * 100 / maxOffset * track + 50) / 100;
			// The bar occupies the rightmost scroller-width column inside the content width, over
			// the full height.
			app.UiPainter.drawScrollBar(
					g,
					theme,
					new int[] {
							contentWidth + 0 - scrollerWidth,
							0,
							scrollerWidth,
							h
					},
					thumbPosition,
					thumbSize,
					false,
					false);
		}
		// With an ItemLayout and a visible bar, each painted item is narrowed by the scroller
		// width.
		final boolean anchored = hasScroller && layout instanceof ItemLayout;
		// The first content y coordinate just below the viewport.
		final int lastPaintedY = scrollOffset + viewportSize;

		for (int i = 0; i < slots.length; i++)
		{
			final Component next = (Component) items.elementAt(i);
			final int top = slots[i].getTop();
			final int bottom = slots[i].getBottom();

			// Items wholly below or wholly above the window are hidden, which also stops their
			// repaint requests from reaching this panel.
			if (top >= lastPaintedY)
			{
				next.setVisible(false);
			}
			else if (bottom <= scrollOffset)
			{
				next.setVisible(false);
			}
			else
			{
				next.setVisible(true);
				final int x = slots[i].getLeft();
				// Converts the slot's top from content coordinates into viewport coordinates.
				final int y = top - scrollOffset;
				final int width = anchored ? slots[i].getWidth() - style.getScrollerWidth() : slots[i].getWidth();
				final int height = bottom - top;

				// Items outside the current clip are skipped, although they stay marked visible.
				if (Rect.intersectsClip(g, x, y, width, height))
				{
					// Passing this panel as the listener routes the child's repaint requests
					// through onRectChanged. Only the item at focusedIndex is painted as focused.
					next.paintComponent(
							g,
							this,
							style,
							x,
							y,
							width,
							height,
							i == focusedIndex);
				}
			}
		}
	}

	/**
	 * Does nothing until slots exist, so it depends on a prior layout.
	 */
	public final void moveFocus(final boolean forward)
	{
		if (slots == null || slots.length == 0)
		{
			return;
		}

		final int maxOffset = slots[slots.length - 1].getBottom() - viewportSize;

		// compute index change
		final int lastPaintedY = scrollOffset + viewportSize;

		int direction = 0;
		// With no focus, scroll distances are measured from slot 0.
		int sel = focusedIndex >= 0 ? focusedIndex : 0;
		int selTop = slots[sel].getTop();
		int selBottom = slots[sel].getBottom();
		int next = focusedIndex;

		if (forward)
		{
			final int count = items.size();
			// Searches for the nearest selectable item after the focus. Starting from -1 it begins
			// at 0. If none is found, next stays the current focus.
			for (int i = focusedIndex + 1; i < count; i++)
			{
				if (getItem(i).isSelectable())
				{
					next = i;
					break;
				}
			}
		}
		else
		{
			// Searches backwards. When focusedIndex is -1 this loop does not run.
			for (int i = focusedIndex - 1; i >= 0; i--)
			{
				if (getItem(i).isSelectable())
				{
					next = i;
					break;
				}
			}
		}

		// Without a scroll bar the focus simply moves and the offset is untouched.
		if (ensureSlots())
		{
			// Limits one move to 90% of the viewport, for example 180 pixels for a 200-pixel
			// viewport.
			int pageHeight = viewportSize * 9 / 10;

			if (next >= 0 && next != focusedIndex)
			{
				final int nextTop = slots[next].getTop();
				final int nextBottom = slots[next].getBottom();
				if (forward)
				{
					if (selTop < scrollOffset)
					{
						selTop = scrollOffset;
					}

					// Scrolls forward from the visible part of the current item to the next item's
					// top. No scroll happens if the next item already ends above the bottom edge.
					direction = nextTop - selTop;
					if (nextBottom < lastPaintedY)
					{
						direction = 0;
					}
				}
				else
				{
					if (selBottom > lastPaintedY)
					{
						selBottom = lastPaintedY;
					}
					// The backward move mirrors the forward case. No scroll happens if the
					// previous item's top is already visible.
					direction = selBottom - nextBottom;

					if (nextTop >= scrollOffset)
					{
						direction = 0;
					}
				}
			}
			else
			{
				// With no other selectable item in that direction, the view scrolls by a page.
				direction = pageHeight;
			}
			// A gap larger than a page scrolls one page and keeps the old focus, so reaching a
			// distant item may take several presses.
			if (direction > pageHeight)
			{
				direction = pageHeight;
			}
			else
			{
				focusedIndex = next;
			}

			// Scroll amounts are computed as positive, then negated for backward moves.
			if (!forward)
			{
				direction = -direction;
			}
			scrollOffset += direction;
			// Keeps the offset between 0 and the content height minus the viewport.
			if (scrollOffset < 0)
			{
				scrollOffset = 0;
			}
			else if (scrollOffset > maxOffset)
			{
				scrollOffset = maxOffset;
			}
		}
		else
		{
			focusedIndex = next;
		}

		repaint();
	}

	private void scrollByStep(final boolean forward)
	{
		// Scroll by scrollStep, or a tenth of the viewport if no step is set
		if (slots == null || slots.length == 0)
		{
			return;
		}

		// Does nothing when the content fits the viewport.
		if (slots[slots.length - 1].getBottom() > viewportSize)
		{
			final int maxOffset = slots[slots.length - 1].getBottom() - viewportSize;
			// An unset step (-1) scrolls a tenth of the viewport, for example 20 pixels of 200.
			int incr = scrollStep < 0 ? viewportSize / 10 : scrollStep;

			if (!forward)
			{
				incr = -incr;
			}
			scrollOffset += incr;
			if (scrollOffset < 0)
			{
				scrollOffset = 0;
			}
			else if (scrollOffset > maxOffset)
			{
				scrollOffset = maxOffset;
			}
			repaint();
		}
	}

	/**
	 * Scrolls 90% of the viewport but does not repaint; its caller repaints after it.
	 */
	private void scrollByPage(final boolean forward)
	{
		if (slots == null || slots.length == 0)
		{
			return;
		}

		final int maxOffset = slots[slots.length - 1].getBottom() - viewportSize;
		int incr = 9 * viewportSize / 10;

		if (!forward)
		{
			incr = -incr;
		}

		scrollOffset += incr;
		if (scrollOffset < 0)
		{
			scrollOffset = 0;
		}
		else
		{
			if (scrollOffset > maxOffset)
			{
				scrollOffset = maxOffset;
			}
		}
	}

	public final boolean onKeyPressed(int keyCode)
	{
		// With no focus yet, Up/Left focus the last item and Down/Right focus the first. The
		// moveFocus call that follows finds no further item in that direction, so with a bar it
		// pages the view toward that end.
		if (focusedIndex < 0 && items.size() > 0)
		{
			if (keyCode == app.AppConfig.keyUp || keyCode == app.AppConfig.keyLeft)
			{
				focusedIndex = items.size() - 1;
				moveFocus(true);
			}
			else if (keyCode == app.AppConfig.keyDown || keyCode == app.AppConfig.keyRight)
			{
				focusedIndex = 0;
				moveFocus(false);
			}
			else if (keyCode == app.AppConfig.keyCancel)
			{
				// Cancel with no focus is left for the caller to handle. Any other key falls
				// through to a null item and returns false.
				return false;
			}
		}

		boolean handled = false;
		Component item = getItem(focusedIndex);
		if (item != null)
		{
			// Key presses only reach the focused item; navigation happens on key release.
			handled = item.onKeyPressed(keyCode);
		}
		return handled;
	}

	public final boolean onKeyReleased(int keyCode)
	{
		if (focusedIndex < 0 && items.size() > 0)
		{
			if (keyCode == app.AppConfig.keyUp || keyCode == app.AppConfig.keyLeft)
			{
				focusedIndex = items.size() - 1;
				moveFocus(true);
			}
			else if (keyCode == app.AppConfig.keyDown || keyCode == app.AppConfig.keyRight)
			{
				focusedIndex = 0;
				moveFocus(false);
			}
			else if (keyCode == app.AppConfig.keyCancel)
			{
				return false;
			}
		}

		boolean handled = false;
		Component item = getItem(focusedIndex);
		if (item != null)
		{
			handled = item.onKeyReleased(keyCode);
		}
		// A focused nested ScrollPanel above index 0 that ignored the key is sent action 5. The
		// key counts as handled only when no handler accepted that action.
		if (!handled && item instanceof ScrollPanel && focusedIndex > 0)
		{
			handled = !item.dispatchAction(5);
		}
		if (!handled)
		{
			final int oldOffset = scrollOffset;
			final int oldIndex = focusedIndex;
			// Up/Left move focus back and Down/Right move it forward.
			if (keyCode == app.AppConfig.keyUp || keyCode == app.AppConfig.keyLeft)
			{
				moveFocus(false);
			}
			else if (keyCode == app.AppConfig.keyDown || keyCode == app.AppConfig.keyRight)
			{
				moveFocus(true);
			}
			// The key is consumed when either the offset or the focus changed. A newly focused
			// nested ScrollPanel is then sent action 6.
			if (oldOffset != scrollOffset || oldIndex != focusedIndex)
			{
				item = getItem(focusedIndex);
				if (item instanceof ScrollPanel)
				{
					item.dispatchAction(6);
				}
				handled = true;
			}
		}
		return handled;
	}

	/**
	 * The press point, used by drags in the scroll-bar strip to get a direction. It is reset to -1
	 * on release.
	 */
	private int lastX = -1;
	private int lastY = -1;
	private boolean dragged = false;

	public final boolean onPointerPressed(int x, int y)
	{
		lastX = x;
		lastY = y;

		boolean outOfItemList = false;
		// The scroll-bar strip is measured from the screen's right edge, not from this panel's
		// bounds.
		if (ensureSlots() && x >= app.AppConfig.screenWidth - theme.getScrollerWidth())
		{
			outOfItemList = true;
		}

		if (!outOfItemList)
		{
			// Focuses the hit item and forwards the press in the item's own coordinates. A miss or
			// an unselectable item returns false with no repaint.
			hitIndex = findSlot(x, y);
			Component item = getItem(hitIndex);
			if (item != null && item.isSelectable())
			{
				focusedIndex = hitIndex;
				item.onPointerPressed(x - item.bounds.getLeft(), y - item.bounds.getTop());
			}
			else
			{
				return false;
			}
		}

		repaint();
		// The base class clears the swipe history at the start of each gesture.
		super.onPointerPressed(x, y);
		return true;
	}

	public final boolean onPointerDragged(int x, int y)
	{
		// Remembered so that releasing on the scroll bar after a drag does not also page.
		dragged = true;
		boolean outOfItemList = false;
		if (ensureSlots() && x >= app.AppConfig.screenWidth - theme.getScrollerWidth())
		{
			outOfItemList = true;
			// The direction is measured from the press point, because lastX and lastY are not
			// updated while dragging. The move must exceed 4 pixels, since the squared distance
			// must pass 16.
			if (getSwipeDirection(x - lastX, y - lastY) == SOUTH)
			{
				scrollByStep(true);
			}
			else if (getSwipeDirection(x - lastX, y - lastY) == NORTH)
			{
				scrollByStep(false);
			}
		}

		if (!outOfItemList)
		{
			boolean hasHandled = false;
			Component item = getItem(focusedIndex);
			if (item != null)
			{
				// The focused item sees the drag first. If it does not handle it, the base class
				// records the path and may call onSwipe.
				hasHandled = item.onPointerDragged(x - item.bounds.getLeft(), y - item.bounds.getTop());
			}
			if (!hasHandled)
			{
				super.onPointerDragged(x, y);
			}
		}

		return true;
	}

	public final boolean onPointerReleased(int x, int y)
	{
		lastX = lastY = -1;
		boolean outOfItemList = false;
		if (ensureSlots())
		{
			int screenWidth = app.AppConfig.screenWidth;
			int scrollerWidth = theme.getScrollerWidth();
			if (x >= screenWidth - scrollerWidth)
			{
				// A release that ends a drag in the bar strip only finishes the drag.
				if (dragged)
				{
					dragged = false;
					return true;
				}
				outOfItemList = true;
				int viewPortHeight = viewportSize;
				int contentHeight = slots[slots.length - 1].getBottom();
				int maxOffset = contentHeight - viewPortHeight;
				// Recomputes a thumb position from the viewport height. A tap above it pages back,
				// and any other tap pages forward.
				int thumbSize = Math.max((viewPortHeight * (viewPortHeight * 100 / contentHeight) + 50) / 100, scrollerWidth * 2);
				int halfThumb = thumbSize / 2;
				int thumbPosition = scrollerWidth + halfThumb
						+ (scrollOffset * 100 / maxOffset * (viewPortHeight - scrollerWidth * 2 - halfThumb * 2) + 50) / 100
						+ halfThumb;

				if (y < thumbPosition)
				{
					scrollByPage(false);
				}
				else
				{
					scrollByPage(true);
				}
			}
		}

		if (!outOfItemList)
		{
			int itemIndex = findSlot(x, y);
			Component item = getItem(focusedIndex);
			// The release reaches the item only when it is selectable and was both pressed and
			// released on the focused item. Otherwise the focus and the pressed state are cleared.
			if (item != null && item.isSelectable() && focusedIndex == hitIndex && itemIndex == focusedIndex)
			{
				item.onPointerReleased(x - item.bounds.getLeft(), y - item.bounds.getTop());
			}
			else
			{
				if (item != null)
				{
					focusedIndex = -1;
					item.setPressed(false);
				}
				return false;
			}
		}
		repaint();
		super.onPointerReleased(x, y);
		return true;
	}

	public final void onSwipe(int dir)
	{
		// The content follows the finger: a downward swipe (SOUTH) scrolls back and an upward one
		// scrolls forward.
		switch (dir)
		{
		case SOUTH:
			scrollByStep(false);
			break;
		case NORTH:
			scrollByStep(true);
			break;
		}
	}

	/**
	 * Repaint a region given relative to this panel's position.
	 */
	public final void onRectChanged(int x0, int y0, int x1, int y1)
	{
		// The child reports its region relative to this panel, so only the origin is shifted by
		// the panel's left and top. The last two values pass through unchanged.
		super.repaintRegion(bounds.getLeft() + x0, bounds.getTop() + y0, x1, y1);
	}

}
