/*
 * Builds an in-canvas dialog from three parts: a title band across the top, a ScrollPanel holding
 * the message text below it, and, when labels are given, a bottom band of equal-width buttons.
 * onPaint fills the owner region, draws the title centred with a rule under it, paints the panel,
 * then paints the buttons. setTitle and setMessage change the content; show and
 * setNeedsRepaint(true) only ask for a repaint of the owner region.
 */
package unnamed;

import app.AppConfig;
import app.BaseScreen;
import app.ThemeStyle;

import javax.microedition.lcdui.Graphics;

/**
 * In-canvas modal text box: a title, a scrollable message and an optional row of buttons.
 */
public final class Dialog extends GestureHandler {
	private final BaseScreen screen;
	private String title;
	private final ScrollText text;
	private final ScrollPanel content = new ScrollPanel();
	private Button[] buttons;

	public Dialog(BaseScreen owner, Region r, String[] labels, String title, String message) {
		super(owner, r);
		this.screen = owner;
		this.title = title;
		this.text = new ScrollText(message);
		content.addItem(text);
		int x = r.getX(), y = r.getY(), w = r.getSize().getWidth(), h = r.getSize().getHeight();
		int buttonArea = 0;
		if (labels != null) {
			buttonArea = ThemeStyle.messageButtonAreaHeight;
			int bh = ThemeStyle.messageButtonHeight;
			buttons = new Button[labels.length];
			for (int i = 0; i < labels.length; i++) {
				// Button action ids start at 1, so the first label fires 1 and the second fires 2.
				buttons[i] = new Button(labels[i], i + 1);
				// Each button takes an equal share of the width, inset 2 pixels on each side, and
				// is centred vertically in the button band: width 240 with two labels puts buttons
				// at x+2 and x+122, each 116 wide.
				buttons[i].setBounds(x + w * i / labels.length + 2, y + h - buttonArea + (buttonArea - bh) / 2,
						w / labels.length - 4, bh);
			}
		}
		// The content area is the space between the title band and the button band; the button
		// band is 0 high when there are no labels.
		content.setBounds(x, y + ThemeStyle.messageTitleHeight, w, h - ThemeStyle.messageTitleHeight - buttonArea);
	}

	public final void setTitle(String title) {
		this.title = title;
	}

	public final void setMessage(String message) {
		text.setText(message);
		content.invalidate();
	}

	public final Component getContent() {
		return content;
	}

	public final void setNeedsRepaint(boolean b) {
		if (b) {
			repaintRegion(owner.getX(), owner.getY(), owner.getSize().getWidth(), owner.getSize().getHeight());
		}
	}

	public final void show() {
		setNeedsRepaint(true);
	}

	protected final void onPaint(Graphics g) {
		int x = owner.getX(), y = owner.getY(), w = owner.getSize().getWidth();
		int th = ThemeStyle.messageTitleHeight;
		g.setColor(AppConfig.layout.getDialogBgColor());
		g.fillRect(x, y, w, owner.getSize().getHeight());
		g.setFont(AppConfig.getBigFont());
		g.setColor(AppConfig.layout.getDialogTitleColor());
		g.drawString(title, x + w / 2, y + (th - g.getFont().getHeight()) / 2, Graphics.TOP | Graphics.HCENTER);
		g.drawLine(x, y + th - 1, x + w, y + th - 1);
		content.paintInBounds(g, screen, AppConfig.layout, content.getBounds(), true);
		for (int i = 0; buttons != null && i < buttons.length; i++) {
			buttons[i].paint(g);
		}
	}
}
