/*
 * Network settings form that, once settings are saved, flags the network config for saving and
 * then sends the midlet on to login.
 */
package app;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import unnamed.NetworkSettingsForm;

final class MidletConfirmListener extends NetworkSettingsForm {
    MidletConfirmListener(HexinMidlet hexinMidlet, Display display, Displayable nextScreen) {
        super(display, nextScreen);
		midlet = hexinMidlet;
    }
	public final void onSaved() {
		AppConfig.saveNetConfig = true;
		HexinMidlet.proceedToLogin(midlet);
	}
    private final HexinMidlet midlet;
}
