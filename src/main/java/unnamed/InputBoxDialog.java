/*
 * Shows a native TextBox and, on either command, switches the display back to the screen it was
 * given. Only OK with a target set writes the entered string into the T9TextField. It first flags
 * whether the string is empty, then sets the text and notifies.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

/**
 * Native text entry for a T9TextField; OK writes the text back, both commands return to the previous screen.
 */
public final class InputBoxDialog extends TextBox implements CommandListener {
	private final Display display;
	private final Displayable previous;
	private final Command okCommand = new Command("确定", Command.OK, 1);
	private final Command cancelCommand = new Command("取消", Command.CANCEL, 1);
	/**
	 * If this stays null, OK only returns to the previous screen, the same as cancel.
	 */
	private T9TextField target;

	public InputBoxDialog(Display display, Displayable previous, String title, String text, int maxSize,
			int constraints) {
		super(title, text, maxSize, constraints);
		this.display = display;
		this.previous = previous;
		addCommand(okCommand);
		addCommand(cancelCommand);
		setCommandListener(this);
	}

	public final void setTarget(T9TextField target) {
		this.target = target;
	}

	public final void show() {
		display.setCurrent(this);
	}

	public final void commandAction(Command c, Displayable d) {
		if (c == okCommand && target != null) {
			String s = getString();
			target.setEmptyPending(s.length() == 0);
			target.setTextAndNotify(s);
		}
		display.setCurrent(previous);
	}
}
