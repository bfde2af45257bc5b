package unnamed;

import app.HexinMidlet;

import java.util.TimerTask;

final class OpenTabTask extends TimerTask {
    private final TabbedList list;

    private OpenTabTask(TabbedList tabBar, byte unused) {
        this.list = tabBar;
    }

    public final void run() {
        int code = app.AppConfig.parseInt(TabbedList.getCodes(list)[TabbedList.getSelected(list)]);
        HexinMidlet.GetUI().setView2((char)code, true);
    }

    OpenTabTask(TabbedList tabBar) {
        this(tabBar, (byte)0);
    }
}
