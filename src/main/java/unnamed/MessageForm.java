/*
 * Shows a title and a text in a form with OK and Cancel commands. Both commands first return to
 * the screen given at construction; OK then calls the onConfirm hook, which is empty here, and
 * Cancel calls exitApp, which exits the midlet. The constructor only builds the form, and the
 * caller shows it through getForm.
 */
package unnamed;

import app.HexinMidlet;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;

/**
 * 信息显示
 */
public class MessageForm implements CommandListener {

	private Display display;

	private Form form;

	private StringItem textItem;

	private Command okCommand;
	
	private Command cancelCommand;

	private Displayable returnScreen;

	public MessageForm(Display display, Displayable returnScreen, String title, String content) {
		this.display = display;
		this.returnScreen = returnScreen;
		getForm().setTitle(title);
		getTextItem().setText(content);
	}

	/**
	 * The alert argument is not used; current becomes the displayed screen at once.
	 */
	public final void showScreen(Alert alert, Displayable current) {
		display.setCurrent(current);
	}

	public void commandAction(Command c, Displayable d) {
		// 信息显示页
		if (d == form) {
			if (c == okCommand) {
				// 解除当前屏幕
				dismiss();
				// 执行确定
				onConfirm();
			}
			else if (c == cancelCommand) {
				// 解除当前屏幕
				dismiss();
				// 退出当前程序
				exitApp();
			}
		}
	}

	/**
	 * 创建表单
	 */
	public final Form getForm() {
		// Built only once, so the title and text set in the constructor stay on this same form and
		// item.
		if (form == null) {
			form = new Form("", new Item[] {getTextItem()});
			
			if (okCommand == null)
				okCommand = new Command("确定", Command.OK, 0);
			form.addCommand(okCommand);
			
			if (cancelCommand == null)
				cancelCommand = new Command("取消", Command.CANCEL, 0);
			form.addCommand(cancelCommand);
			
			form.setCommandListener(this);
		}
		return form;
	}

	private StringItem getTextItem() {
		if (textItem == null) {
			textItem = new StringItem(null, null);
		}
		return textItem;
	}

	private void dismiss() {
		showScreen(null, returnScreen);
	}

	/* ==== 子类可覆盖的方法 ==== */
	public void onConfirm() {
		// 执行确定
	}

	public void exitApp() {
		HexinMidlet.GetMidlet().exit();
	}
	/* ==== 子类可覆盖的方法 ==== */
}
