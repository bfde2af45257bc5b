package unnamed;

import app.HexinMidlet;

import java.util.TimerTask;

final class OpenTabTask extends TimerTask {
    private final TabbedList tabBar;

    private OpenTabTask(TabbedList tabBar, byte unused) {
        this.tabBar = tabBar;
    }

    public final void run() {
        int code = app.AppConfig.parseInt(TabbedList.getCodes(tabBar)[TabbedList.getSelected(tabBar)]);
        HexinMidlet.GetUI().setView2((char)code, true);
    }

    OpenTabTask(TabbedList tabBar) {
        this(tabBar, (byte)0);
    }
}
