package app;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import unnamed.AppContext;
import unnamed.ServerSelector;

final class MidletCancelListener extends ServerSelector {
    MidletCancelListener(HexinMidlet hexinMidlet, Display display1, Displayable displayable) {
        super(display1, displayable);
		midlet = hexinMidlet;
    }
	public final void onServerChosen() {
		AppContext.getInstance();
		AppContext.getInstance().setCurrentServer(getSelectedIndex());
		AppConfig.saveServerConfig = true;
		HexinMidlet.proceedToMainUI(midlet);
	}
    private final HexinMidlet midlet;
}
