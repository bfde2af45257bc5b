/*
 * Message form whose confirm and exit handlers both clear the first-load flag and save the
 * configuration, so either way out is recorded.
 */
package app;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import unnamed.MessageForm;

final class CloseDialogListener extends MessageForm {
    CloseDialogListener(HexinMidlet hexinMidlet, Display display,
        Displayable nextScreen, String title, String content) {
        super(display, nextScreen, title, content);
    }
	public final void onConfirm() {
        AppConfig.firstLoad = false;
		AppConfig.saveConfig();
    }
	public final void exitApp() {
        AppConfig.firstLoad = false;
		AppConfig.saveConfig();
    }
}
