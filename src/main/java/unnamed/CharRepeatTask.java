/*
 * Timer task that, on each run, parses the code string at the list's currently selected index and
 * passes it to the UI's setView as a char, with the flag true.
 */
package unnamed;

import app.HexinMidlet;

import java.util.TimerTask;

final class CharRepeatTask extends TimerTask {
    private final TabBar2 list;

    private CharRepeatTask(TabBar2 list, byte unused) {
        this.list = list;
    }

    public final void run() {
        int code = app.AppConfig.parseInt(TabBar2.getCodes(list)[TabBar2.getSelected(list)]);
        HexinMidlet.GetUI().setView((char)code, true);
    }

    CharRepeatTask(TabBar2 list) {
        this(list, (byte)0);
    }
}
