package app;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import unnamed.MessageForm;

final class CloseDialogListener extends MessageForm {
    CloseDialogListener(HexinMidlet hexinMidlet, Display display1,
        Displayable displayable, String s, String s1) {
        super(display1, displayable, s, s1);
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
