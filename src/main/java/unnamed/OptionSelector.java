/*
 * A one-line selector that cycles through options split from newline-separated text. The left key,
 * or a tap on the left triangle, steps backward; the right key, or a tap on the right triangle,
 * steps forward. Presses only set the held flags so the arrow draws pressed. The index changes on
 * release, wraps at both ends and dispatches action 3. Painting passes the current text, the count
 * and the held flags to UiPainter.drawToggleSwitch.
 */
package unnamed;

import app.AppConfig;
import app.TextUtil;
import app.ThemeStyle;
import app.UiPainter;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class OptionSelector extends Component {
	private int padding = 2;
	private String[] options;
	private int selectedIndex;
	/**
	 * prevHeld and nextHeld are set while the left or right control is held down, so the painter
	 * can show it pressed; release clears them.
	 */
	private boolean prevHeld = false;
	private boolean nextHeld = false;
	/**
	 * Key code of the last step, AppConfig.keyLeft or keyRight; it stays 0 until a move happens.
	 */
	private int lastDirection = 0;
	private int bgColor;

	public OptionSelector() {
		setSelectable(true);
		this.dirty = false;
		this.bgColor = 0xffffff;
	}

	public final void setSelectedIndex(int index) {
		this.selectedIndex = index;
	}

	public final int getSelectedIndex() {
		return this.selectedIndex;
	}

	public final String getCurrent() {
		if ((this.options != null) && (this.selectedIndex >= 0) && (this.selectedIndex < this.options.length)) {
			return this.options[this.selectedIndex];
		}
		return null;
	}

	private int count() {
		if (this.options != null) {
			return this.options.length;
		}
		return 0;
	}

	public final void setText(String text) {
		// Only null text is ignored; an empty string still reaches the split.
		if ((text == null) || (text.length() < 0)) {
			return;
		}
		String[] parts;
		// A null or empty split result keeps the previous options.
		if ((parts = TextUtil.splitString(text, "\n")) != null && (parts.length > 0)) {
			this.options = parts;
		}
	}

	public final boolean onKeyPressed(int keyCode) {
		boolean b = false;
		if (keyCode == AppConfig.keyLeft) {
			b = true;
			this.prevHeld = true;
		} else if (keyCode == AppConfig.keyRight) {
			b = true;
			this.nextHeld = true;
		}
		if (b)
			repaint();
		return b;
	}

	public final boolean onKeyReleased(int keyCode) {
		// A release clears both held flags, even for keys this selector then ignores.
		this.prevHeld = false;
		this.nextHeld = false;
		boolean b = false;
		if (keyCode == AppConfig.keyLeft) {
			move(true);
			b = true;
		} else if (keyCode == AppConfig.keyRight) {
			move(false);
			b = true;
		}
		if (b)
			repaint();
		return b;
	}

	/**
	 * With zero or one option, nothing moves and no action fires. With 3 options, index 0 backward
	 * gives -1, wrapped to 2; index 2 forward gives 3, wrapped to 0.
	 */
	private void move(boolean backward) {
		if (backward) {
			if (count() > 1) {
				this.selectedIndex -= 1;
				if (this.selectedIndex < 0) {
					this.selectedIndex = (count() - 1);
				}
				this.lastDirection = AppConfig.keyLeft;
				dispatchAction(3);
			}
		} else if (count() > 1) {
			this.selectedIndex += 1;
			if (this.selectedIndex > count() - 1) {
				this.selectedIndex = 0;
			}
			this.lastDirection = AppConfig.keyRight;

			dispatchAction(3);
		}
	}

	public final int getLastDirection() {
		return this.lastDirection;
	}

	public final boolean onPointerDragged(int x, int y) {
		return false;
	}

	public final boolean onPointerPressed(int x, int y) {
		this.prevHeld = false;
		this.nextHeld = false;
		if ((hasOptions()) || (isScrollable())) {
			// A tap within one triangle width of the left edge counts as previous, and one near
			// the right edge counts as next. A tap in the middle only repaints.
			if (x < this.bounds.getLeft() + this.theme.getComboTriangleWidth()) {
				this.prevHeld = true;
			} else if (x > this.bounds.getRight() - this.theme.getComboTriangleWidth()) {
				this.nextHeld = true;
			}
			repaint();
		}
		// The method returns true on every path, so a tap is consumed even with fewer than two
		// options.
		return true;
	}

	public final boolean onPointerReleased(int x, int y) {
		if ((hasOptions()) || (isScrollable())) {
			if (x < this.bounds.getLeft() + this.theme.getComboTriangleWidth()) {
				move(true);
			} else if (x > this.bounds.getRight() - this.theme.getComboTriangleWidth()) {
				move(false);
			}
			this.prevHeld = false;
			this.nextHeld = false;
			repaint();
		}
		return true;
	}

	private boolean hasOptions() {
		boolean b = false;
		if ((this.options != null) && (this.options.length > 1)) {
			b = true;
		}
		return b;
	}

	private boolean isScrollable() {
		boolean b = false;
		if ((this.options != null) && (this.options.length > 1)) {
			b = true;
		}
		return b;
	}

	protected final void paintContent(Graphics g, ThemeStyle ts, int w, int h, boolean focused) {
		String s = getCurrent();
		int totalCount = count();
		UiPainter.drawToggleSwitch(g, ts, 0, 0, w, h, s, totalCount, this.selectedIndex, focused, this.prevHeld,
				this.nextHeld);
	}

	protected final int[] computePrefContentSize(ThemeStyle ts, int parentW, int parentH) {
		Font f = ThemeStyle.getFont();
		// Height is the font height plus padding above and below, e.g. 16 + 2*2 = 20; width takes
		// all the parent offers.
		return new int[] { parentW, f.getHeight() + 2 * this.padding };
	}
}
