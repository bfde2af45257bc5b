/*
 * Holds six colours for a themed control in two groups of three. setPrimary sets the background,
 * pressed background and line colour. setSecondary sets the background end, pressed background end
 * and pressed line colour. Both backgrounds start at 16777215 (0xFFFFFF); the others are 0 until
 * set.
 */
package unnamed;

public final class ThemeColors {
	private int bgColor = 16777215;
	private int pressedBgColor;
	private int lineColor;
	private int bgEndColor = 16777215;
	private int pressedBgEndColor;
	private int pressedLineColor;

	public final void setPrimary(int bgColor, int pressedBgColor, int lineColor) {
		this.bgColor = bgColor;
		this.pressedBgColor = pressedBgColor;
		this.lineColor = lineColor;
	}

	public final void setSecondary(int bgEndColor, int pressedBgEndColor, int pressedLineColor) {
		this.bgEndColor = bgEndColor;
		this.pressedBgEndColor = pressedBgEndColor;
		this.pressedLineColor = pressedLineColor;
	}

	public final int getPressedBgEndColor() {
		return this.pressedBgEndColor;
	}

	public final int getPressedLineColor() {
		return this.pressedLineColor;
	}

	public final int getBgEndColor() {
		return this.bgEndColor;
	}

	public final int getPressedBgColor() {
		return this.pressedBgColor;
	}

	public final int getLineColor() {
		return this.lineColor;
	}

	public final int getBgColor() {
		return this.bgColor;
	}
}
