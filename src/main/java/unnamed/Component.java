package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Base class for all UI Components
 */
public abstract class Component
{
	protected int index;
	public Rect bounds;
	/**
	 * Set when the contents have changed.
	 */
	protected boolean dirty;
	private boolean visible;
	private boolean selectable;
	protected app.ThemeStyle theme;
	private int alignment = Graphics.LEFT;
	private int verticalAlignment = Graphics.TOP;

	private RectListener listener;

	/**
	 * Get the current focused state
	 */
	public final boolean isFocused()
	{
		return focused;
	}

	/**
	 * Set the current focused state
	 */
	public final void setFocused(final boolean b)
	{
		focused = b;
	}

	/**
	 * Get the current pressed state
	 */
	public final boolean isPressed()
	{
		return pressed;
	}

	/**
	 * Set the current pressed state
	 */
	public final void setPressed(final boolean b)
	{
		pressed = b;
	}

	/**
	 * Determine if the item was set as unselectable
	 */
	public final boolean isSelectable()
	{
		return selectable;
	}

	public final void setSelectable(final boolean b)
	{
		selectable = b;
	}

	/**
	 * Flag the form field as 'dirty', i.e. its contents have changed
	 */
	public final void markDirty(final boolean redraw)
	{
		dirty = true;
	}

	/**
	 * Get the current text alignment
	 */
	public final int getAlignment()
	{
		return alignment;
	}

	/**
	 * Set the text alignment; values other than HCENTER, LEFT or RIGHT fall back to LEFT
	 */
	public final void setAlignment(final int align)
	{
		switch (align)
		{
		case Graphics.HCENTER:
		case Graphics.LEFT:
		case Graphics.RIGHT:
			alignment = align;
			break;
		default:
			alignment = Graphics.LEFT;
		}
	}

	public final int getVerticalAlignment()
	{
		return verticalAlignment;
	}

	/**
	 * Set the vertical alignment; the argument is ignored and Graphics.BOTTOM is used
	 */
	public final void setVerticalAlignment(final int h)
	{
		verticalAlignment = Graphics.BOTTOM;
	}

	public final int getX()
	{
		return bounds.getLeft();
	}

	/**
	 * Returns the item's y position
	 */
	public final int getY()
	{
		return bounds.getTop();
	}

	/**
	 * Returns the item's width
	 */
	public int getWidth()
	{
		return bounds.getWidth();
	}

	/**
	 * Returns the item's height
	 */
	public int getHeight()
	{
		return bounds.getHeight();
	}

	/**
	 * Determine if the item's bounds contain the specified point
	 */
	public boolean contains(final int x, final int y)
	{
		return bounds.contains(x, y);
	}

	public final void setBounds(final int x, final int y, final int w, final int h)
	{
		bounds.setBounds(x, y, w, h);
	}

	/**
	 * Returns a reference to the item's bounds rect
	 */
	public final Rect getBounds()
	{
		return bounds;
	}

	public final void setVisible(boolean b)
	{
		// onHide fires only on a change from visible to hidden, not when already hidden.
		if (visible != b)
		{
			visible = b;
			if (!b)
			{
				onHide();
			}
		}
	}

	/**
	 * Called when the item becomes invisible.
	 */
	protected void onHide()
	{
	}

	/**
	 * Copy the specified rect into the item's bounds
	 */
	public void copyBounds(final Rect rc)
	{
		if (rc != null)
		{
			bounds.copyFrom(rc);
		}
	}

	public String getLabel()
	{
		return null;
	}

	/**
	 * Set the item's index.
	 */
	public final void setIndex(final int x)
	{
		index = x;
	}

	/**
	 * Get the item's index.
	 */
	public final int getIndex()
	{
		return index;
	}

	/**
	 * Same as paintComponent, taking position and size from rc.
	 */
	public final void paintInBounds(Graphics g, RectListener listener, app.ThemeStyle style, final Rect rc,
			final boolean focused)
	{
		paintComponent(g, listener, style, rc.getLeft(), rc.getTop(), rc.getWidth(), rc.getHeight(), focused);
	}

	/**
	 * Hidden components, and those wholly outside the current clip, are skipped. Bounds and
	 * listener are recorded here, so repaint and hit tests use the position from the last paint.
	 */
	public final void paintComponent(Graphics g, RectListener listener, app.ThemeStyle style,
			final int x, final int y, final int w, final int h, final boolean focused)
	{
		if (visible && Rect.intersectsClip(g, x, y, w, h))
		{
			this.listener = listener;
			bounds.setLeft(x);
			bounds.setTop(y);
			bounds.setWidth(w);
			bounds.setHeight(h);
			final int clipX = g.getClipX();
			final int clipY = g.getClipY();
			final int clipW = g.getClipWidth();
			final int clipH = g.getClipHeight();
			final int color = g.getColor();
			final int stroke = g.getStrokeStyle();
			final Font f = g.getFont();

			// Content paints at 0,0 within w by h; the caller's clip, color, font and stroke are
			// restored afterwards so siblings are unaffected.
			g.translate(x, y);
			g.clipRect(0, 0, w, h);
			g.setStrokeStyle(Graphics.SOLID);
			paintContent(g, style, w, h, focused);

			// Translate back before restoring the clip, because the saved clip is in the caller's
			// coordinates.
			g.translate(-x, -y);
			g.setClip(clipX, clipY, clipW, clipH);
			g.setColor(color);
			g.setFont(f);
			g.setStrokeStyle(stroke);
		}
	}

	/**
	 * Called by paintComponent
	 */
	protected abstract void paintContent(Graphics g, app.ThemeStyle style, final int w,
			final int h, final boolean f);

	/**
	 * Get the preferred width and height of the content, in pixels.
	 */
	public final int[] getPrefContentSize(app.ThemeStyle style, final int w, final int h)
	{
		final int[] wh = computePrefContentSize(style, w, h);

		// Subclasses must return exactly width then height; any other array throws.
		if (wh == null || wh.length != 2)
		{
			throw new RuntimeException("getPrefContentSize mast retrun 2 values");
		}

		return wh;
	}

	protected abstract int[] computePrefContentSize(app.ThemeStyle style, final int w, final int h);

	public void setText(String s)
	{
	}

	public boolean onKeyPressed(final int keyCode)
	{
		return false;
	}

	public boolean onKeyReleased(final int keyCode)
	{
		return false;
	}

	public void repaint()
	{
		// Nothing is requested until the component has been painted with a nonzero height.
		if (visible && bounds.getHeight() > 0)
		{
			repaintRegion(bounds.getLeft(), bounds.getTop(), bounds.getWidth(), bounds.getHeight());
		}
	}

	/**
	 * repaint passes left, top, width and height in that order.
	 */
	public void repaintRegion(final int x0, final int y0, final int x1, final int y1)
	{
		if (visible && listener != null && bounds.getHeight() > 0)
		{
			listener.onRectChanged(x0, y0, x1, y1);
		}
	}

	public int getContentWidth()
	{
		return getWidth();
	}

	public int getContentHeight()
	{
		return getHeight();
	}

	/**
	 * Swipe directions
	 */
	protected final static int EAST = 1, WEST = 2, SOUTH = 4, NORTH = 8;
	private int swipeThreshold = 16;

	public boolean onPointerPressed(int x, int y)
	{
		clearHistory();
		return false;
	}

	/**
	 * Records the pointer path and reports a swipe once the history is full.
	 */
	public boolean onPointerDragged(int x, int y)
	{
		if (historyCount >= historySize)
		{
			clearHistory();
		}
		final boolean full = historyCount == historySize - 1;

		history[historyCount][0] = x;
		history[historyCount][1] = y;
		historyCount++;

		if (full)
		{
			// Example: points (0,0) to (10,0) give dx 10, dy 0, squared 100 > 16, so EAST.
			onSwipe(getSwipeDirection(
					history[historySize - 1][0] - history[0][0], history[historySize - 1][1] - history[0][1]));
		}

		return false;
	}

	public boolean onPointerReleased(int x, int y)
	{
		clearHistory();
		return false;
	}

	public void onSwipe(int dir)
	{
	}

	private int[][] history;
	private int historySize = 4;
	private short historyCount = 0;
	private boolean pressed = false;
	private boolean focused = false;

	private void clearHistory()
	{
		for (int i = 0; i < history.length; i++)
		{
			history[i][1] = history[i][0] = 0;
		}
		historyCount = 0;
	}

	/**
	 * Returns 0 when the squared distance is at most swipeThreshold (16, a move of 4 pixels or
	 * less), and -1 when neither axis strictly dominates, e.g. dx 3, dy 3.
	 */
	protected final int getSwipeDirection(final int dx, final int dy)
	{

		int swipe = -1;
		int sq = dx * dx + dy * dy;
		if (sq > swipeThreshold)
		{
			if (dx > Math.abs(dy) && dx > 0)
			{
				swipe = EAST;
			}
			else if (Math.abs(dx) > Math.abs(dy) && dx < 0)
			{
				swipe = WEST;
			}
			else if (dy > Math.abs(dx) && dy > 0)
			{
				swipe = SOUTH;
			}
			else if (Math.abs(dy) > Math.abs(dx) && dy < 0)
			{
				swipe = NORTH;
			}
		}
		else
		{
			swipe = 0;
		}

		return swipe;
	}

	// ---- EVENT HANDLING / ACTION DISPATCHING -------------------------------

	private ActionHandler actionHandler;

	public final void setActionHandler(final ActionHandler handler)
	{
		this.actionHandler = handler;
	}

	/**
	 * Returns false when no handler is set.
	 */
	public final boolean dispatchAction(final int id)
	{
		boolean handled = false;
		if (actionHandler != null)
		{
			handled = actionHandler.onCommand(this, id);
		}
		return handled;
	}

	public final void setListener(RectListener listener)
	{
		this.listener = listener;
	}

	// ---- CONSTRUCTORS ------------------------------------------------------

	public Component()
	{
		// Index -1 means not yet placed. history is sized from historySize, which is already 4
		// when this runs.
		index = -1;
		dirty = false;
		visible = true;
		selectable = true;
		bounds = new Rect();
		// Every component starts with the shared layout theme.
		theme = app.AppConfig.layout;
		history = new int[historySize][2];
	}
}
