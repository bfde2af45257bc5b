package app;

import java.util.TimerTask;

final class MidletTimerTask extends TimerTask {
    MidletTimerTask(HexinMidlet hexinMidlet) {}

    public final void run() {
        HexinMidlet.runTimer();
    }
}
