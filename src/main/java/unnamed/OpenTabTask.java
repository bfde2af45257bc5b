package unnamed;

import app.HexinMidlet;

import java.util.TimerTask;

final class OpenTabTask extends TimerTask {
    private final TabbedList list;

    private OpenTabTask(TabbedList list, byte unused) {
        this.list = list;
    }

    public final void run() {
        int code = app.AppConfig.parseInt(TabbedList.getCodes(list)[TabbedList.getSelected(list)]);
        HexinMidlet.GetUI().setView2((char)code, true);
    }

    OpenTabTask(TabbedList list) {
        this(list, (byte)0);
    }
}
