package unnamed;

import app.HexinMidlet;

import java.util.TimerTask;

final class CharRepeatTask extends TimerTask {
    private final TabBar2 tabBar;

    private CharRepeatTask(TabBar2 tabBar, byte unused) {
        this.tabBar = tabBar;
    }

    public final void run() {
        int code = app.AppConfig.parseInt(TabBar2.getCodes(tabBar)[TabBar2.getSelected(tabBar)]);
        HexinMidlet.GetUI().setView((char)code, true);
    }

    CharRepeatTask(TabBar2 tabBar) {
        this(tabBar, (byte)0);
    }
}
