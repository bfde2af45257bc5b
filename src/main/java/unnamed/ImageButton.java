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
		ImageButton button = this;
		if ((button != null) && (button.isEnabled())) {
			int offsetX = (w - textMaxWidth) / 2;
			int offsetY = (h - textMaxHeight) / 2;

			if (button.isPressed()) {
				int color = 0x330066;
				g.setColor(color);
			} else if (button.isFocused()) {
				int color = 0x330066;
				g.setColor(color);
			} else {
				int color = 0x101010;
				g.setColor(color);
			}

			g.fillRect(0, 0, textMaxWidth, textMaxHeight);

			if (button.getImage() != null) {
				Image image = button.getImage();
				g.drawImage(image, 0 + textMaxWidth / 2, offsetY + textMaxHeight / 2, 3);
			}

			if (button.getCaption() != null) {
				Font originFont = AppConfig.getBigFont();
				g.setFont(Font.getFont(0, 4, AppConfig.getBigFont().getSize()));
				if (button.isPressed()) {
					int color = 0xffff00;
					g.setColor(color);
				} else {
					int color = 0xe9ff;
					g.setColor(color);
				}
				g.drawString(button.getCaption(), offsetX + textMaxWidth / 2, offsetY + (textMaxHeight - AppConfig.fontHeight) / 2, 17);
				g.setFont(originFont);
			}
		}
	}
}
