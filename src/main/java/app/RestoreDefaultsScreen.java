/*
 * On confirmation, deletes each record store the platform lists, resets the passport data, logs a
 * fixed message and exits the MIDlet.
 */
package app;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;

import unnamed.ConfirmForm;
import unnamed.Logger;

final class RestoreDefaultsScreen extends ConfirmForm {
    RestoreDefaultsScreen(Display display, Displayable nextScreen, String message, String visibleText) { super(display, nextScreen, message, visibleText); }

    public final void onConfirm() {
        String[] stores = null;
        try {
            // listRecordStores returns null when the MIDlet owns no record stores, so the null
            // check skips the loop in that case.
            stores = RecordStore.listRecordStores();
            if (stores != null) {
                for (int i = 0; i < stores.length; i++) {
                    PacketBuffer.deleteStores(stores[i]);
                }
            }
            AppConfig.resetPassport(null);
        } catch (Exception e) {
            Logger.info("hexinConfig==", "hexinConfig====\u6062\u590d\u7f3a\u7701\u6210\u529f\uff0c\u5e76\u9000\u51fa");
        }
        Logger.info("hexinConfig==", "hexinConfig====\u6062\u590d\u7f3a\u7701\u6210\u529f\uff0c\u5e76\u9000\u51fa");
        HexinMidlet.GetMidlet().exit();
        Logger.info("hexinConfig==", "hexinConfig====\u6062\u590d\u7f3a\u7701\u6210\u529f\uff0c\u5e76\u9000\u51fa");
    }
}
