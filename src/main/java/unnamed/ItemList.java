/*
 * Lays out its Buttons lazily as equal-width cells across the strip. Any add, insert, remove or
 * invalidate clears laidOut, and the next paint or hit test works out the bounds again. A press
 * goes to the enabled button under the pointer and that button is remembered, so the release and
 * any drag go to the same button. Each change stores that button's bounds in focusRegion for the
 * caller.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import app.AppConfig;
import app.GestureTracker;
import app.UiPainter;

/**
 * Horizontal strip of Buttons sharing its width equally, with pointer hit-testing.
 */
public final class ItemList extends GestureTracker {
	/** Bounds of the button the last pointer event changed, for repainting. */
	public Region focusRegion = new Region();
	private Vector items = new Vector();
	private boolean laidOut = false;
	private Button pressed;

	public ItemList(int top, int left, int bottom, int right) {
		super(top, left, bottom, right);
	}

	public final void addItem(Button item) {
		items.addElement(item);
		laidOut = false;
	}

	public final void insertItem(Button item, int index) {
		items.insertElementAt(item, index);
		laidOut = false;
	}

	public final void removeItem(Button item) {
		items.removeElement(item);
		laidOut = false;
	}

	public final Button getItem(int index) {
		return (Button) items.elementAt(index);
	}

	public final int getItemCount() {
		return items.size();
	}

	public final void invalidate() {
		laidOut = false;
	}

	private void layout() {
		int n = items.size();
		for (int i = 0; i < n; i++) {
			// Cell i spans width*i/n to width*(i+1)/n with a 1-pixel margin: width 240 and three
			// buttons give x at left+1, +81 and +161, each 78 wide.
			getItem(i).setBounds(left + width() * i / n + 1, top + 1, width() / n - 2, height() - 2);
		}
		laidOut = true;
	}

	public final void paint(Graphics g) {
		if (!laidOut) {
			layout();
		}
		UiPainter.drawSeparator(g, AppConfig.layout, left, top, width(), height(), 0);
		for (int i = 0; i < items.size(); i++) {
			getItem(i).paint(g);
		}
	}

	public final boolean findItemAt(int x, int y) {
		return itemAt(x, y) != null;
	}

	private Button itemAt(int x, int y) {
		if (!laidOut) {
			layout();
		}
		for (int i = 0; i < items.size(); i++) {
			Button item = getItem(i);
			// Disabled buttons are never hit, so they can never be pressed.
			if (item.isEnabled() && item.contains(x, y)) {
				return item;
			}
		}
		return null;
	}

	public final boolean onPointerPressed(int x, int y) {
		super.onPointerPressed(x, y);
		pressed = itemAt(x, y);
		// A press outside every enabled button is reported as unhandled and leaves pressed null.
		if (pressed == null) {
			return false;
		}
		setFocusRegion(pressed);
		return pressed.onPointerPressed(x, y);
	}

	public final boolean onPointerReleased(int x, int y) {
		super.onPointerReleased(x, y);
		Button item = pressed;
		// The press is cleared first, so each press is released at most once.
		pressed = null;
		if (item == null) {
			return false;
		}
		setFocusRegion(item);
		// Releasing outside the pressed button cancels the press instead of releasing it, but the
		// event is still reported as handled.
		if (item.contains(x, y)) {
			return item.onPointerReleased(x, y);
		}
		item.setPressed(false);
		return true;
	}

	// a drag that leaves the pressed button cancels the press
	public final boolean recordGesture(int x, int y) {
		super.recordGesture(x, y);
		// Returns true only on the drag that first leaves a still-pressed button; later moves find
		// it unpressed and return false.
		if (pressed == null || pressed.contains(x, y) || !pressed.isPressed()) {
			return false;
		}
		pressed.setPressed(false);
		setFocusRegion(pressed);
		return true;
	}

	private void setFocusRegion(Button item) {
		focusRegion = new Region(item.getX(), item.getY(), item.getWidth(), item.getHeight());
	}
}
