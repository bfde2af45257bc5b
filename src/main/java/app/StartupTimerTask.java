/*
 * Timer task that calls the static HexinMidlet.runTimer on every run.
 */
package app;

import java.util.TimerTask;

final class StartupTimerTask extends TimerTask {
    StartupTimerTask(HexinMidlet hexinMidlet) {}

    public final void run() {
        HexinMidlet.runTimer();
    }
}
