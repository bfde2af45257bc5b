package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Legend cell: a square in the item colour followed by its label.
 */
final class ColorLabelItem extends BaseWidget {
	String text = "";

	public final void paint(Graphics g, int x, int y, int textColor) {
		// The swatch is font height minus 2, drawn 1 px lower so it centres on the text.
		int size = app.AppConfig.fontHeight - 2;
		if (this.highlighted) {
			g.setColor(this.color);
			g.fillRect(x, y + 1, size, size);
		}
		// The label keeps its offset even when no swatch is drawn.
		g.setColor(textColor);
		g.drawString(this.text, x + size + 2, y, Graphics.TOP | Graphics.LEFT);
	}

	public final void setLabel(String label) {
		this.text = label;
	}
}
