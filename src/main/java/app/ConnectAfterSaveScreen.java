/*
 * Handles a server choice from the selector: flags the server config for saving, clears the UI
 * busy flag, shows the main UI, restarts the shared connection and records the selected index as
 * the current server.
 */
package app;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import unnamed.ServerSelector;

final class ConnectAfterSaveScreen extends ServerSelector {
    ConnectAfterSaveScreen(BaseScreen baseScreen, Display display, Displayable nextScreen, boolean isNetSettings) { super(display, nextScreen, isNetSettings); }

    public final void onServerChosen() {
        AppConfig.saveServerConfig = true;
        BaseScreen ui = HexinMidlet.GetUI();
        ui.busy = false;
        switchTo(null, ui);
        // Pause and close come before connect, so the old link is shut down before a new one
        // opens.
        HexinMidlet.netManager.getConnection().setPaused(true);
        HexinMidlet.netManager.getConnection().close();
        HexinMidlet.netManager.getConnection().connect();
        unnamed.AppContext.getInstance().setCurrentServer(getSelectedIndex());
    }
}
