package unnamed;

import app.ThemeStyle;

import javax.microedition.lcdui.Graphics;

/**
 * Colours of a button that is not focusable; its renderer draws the button frame.
 */
public final class Palette {
	private final ThemeColors colors = new ThemeColors();
	private final ThemeStyle theme;

	private Palette(ThemeStyle theme) {
		this.theme = theme;
	}

	public static Palette create(ThemeStyle theme) {
		return new Palette(theme);
	}

	public final ThemeColors getColors() {
		return this.colors;
	}

	public final int getTextColor() {
		return this.theme.getStaticFtColor();
	}

	public final int getFocusTextColor() {
		return this.theme.getButtonFtFocusColor();
	}

	/**
	 * The palette is its own renderer, so it serves both for colours and for drawing the frame.
	 */
	public final Palette getRenderer() {
		return this;
	}

	// draws the frame in the current colour, doubled when highlighted
	public final void paint(Graphics g, int x, int y, int w, int h, boolean highlighted) {
		int edge = this.theme.getBorderWidth();
		// Width and height are reduced by 1 because drawRoundRect covers w+1 by h+1 pixels. The
		// border width also sets the corner arc.
		g.drawRoundRect(x, y, w - 1, h - 1, edge, edge);
		if (highlighted) {
			// The second frame sits 1 px inside the first.
			g.drawRoundRect(x + 1, y + 1, w - 3, h - 3, edge, edge);
		}
	}
}
