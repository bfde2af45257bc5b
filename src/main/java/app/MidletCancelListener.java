/*
 * Server selector that stores the chosen index as the current server in the shared context, flags
 * the server config for saving, then moves the midlet on to its main UI.
 */
package app;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import unnamed.AppContext;
import unnamed.ServerSelector;

final class MidletCancelListener extends ServerSelector {
    MidletCancelListener(HexinMidlet hexinMidlet, Display display, Displayable nextScreen) {
        super(display, nextScreen);
		midlet = hexinMidlet;
    }
	public final void onServerChosen() {
		AppContext.getInstance().setCurrentServer(getSelectedIndex());
		AppConfig.saveServerConfig = true;
		HexinMidlet.proceedToMainUI(midlet);
	}
    private final HexinMidlet midlet;
}
