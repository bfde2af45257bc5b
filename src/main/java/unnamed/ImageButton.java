/*
 * Paints a button as a filled rectangle, dark purple while pressed or focused and near-black
 * otherwise. Any image is drawn centred, and any caption is drawn underlined at the big font's
 * size, yellow when pressed. Nothing is drawn while the button is disabled.
 */
package unnamed;

import app.AppConfig;
import app.ThemeStyle;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageButton extends Button {
	public ImageButton(Rect rect, int i) {
		super(rect, 14);
	}

	public final void paint(Graphics g) {
		super.paint(g);
	}

	protected final void paintContent(Graphics g, ThemeStyle ts, int w, int h, boolean focused) {
		setFocused(focused);
		int textMaxWidth = w;
		int textMaxHeight = h;
		if (isEnabled()) {
			// Both offsets are zero because the text box is given the full width and height.
			int offsetX = (w - textMaxWidth) / 2;
			int offsetY = (h - textMaxHeight) / 2;

			if (isPressed()) {
				g.setColor(0x330066);
			} else if (isFocused()) {
				g.setColor(0x330066);
			} else {
				g.setColor(0x101010);
			}

			g.fillRect(0, 0, textMaxWidth, textMaxHeight);

			if (getImage() != null) {
				Image image = getImage();
				// Anchor 3 is HCENTER|VCENTER, so the image's centre lands at the middle of the
				// area.
				g.drawImage(image, 0 + textMaxWidth / 2, offsetY + textMaxHeight / 2, 3);
			}

			if (getCaption() != null) {
				Font originFont = AppConfig.getBigFont();
				g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_UNDERLINED, AppConfig.getBigFont().getSize()));
				if (isPressed()) {
					g.setColor(0xffff00);
				} else {
					g.setColor(0xe9ff);
				}
				// Anchor 17 is HCENTER|TOP: the caption is centred horizontally, and its top sits
				// half of the spare height (area height minus font height) below the top.
				g.drawString(getCaption(), offsetX + textMaxWidth / 2, offsetY + (textMaxHeight - AppConfig.fontHeight) / 2, 17);
				g.setFont(originFont);
			}
		}
	}
}
