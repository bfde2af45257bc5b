/*
 * After network settings are saved, flags them for saving, clears the UI busy flag and shows one
 * of two fixed system messages. Which one appears depends on whether the MIDlet is currently
 * connected.
 */
package app;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import unnamed.NetworkSettingsForm;

final class SettingSavedScreen extends NetworkSettingsForm {
    SettingSavedScreen(BaseScreen baseScreen, Display display, Displayable nextScreen) { super(display, nextScreen); }

    public final void onSaved() {
        AppConfig.saveNetConfig = true;
        BaseScreen ui = HexinMidlet.GetUI();
        ui.busy = false;
        if (HexinMidlet.GetMidlet().isConnected()) {
            ui.showErrorMessage("\u7cfb\u7edf\u63d0\u793a", "\u6b64\u8bbe\u7f6e\u5728\u7a0b\u5e8f\u91cd\u65b0\u542f\u52a8\u540e\u751f\u6548\uff01");
        } else {
            ui.showErrorMessage("\u7cfb\u7edf\u63d0\u793a", "\u8bbe\u7f6e\u6210\u529f\uff01");
        }
    }
}
