/*
 * Timer task that asks the splash canvas's midlet to build its UI, and does nothing while there is
 * no midlet.
 */
package app;

import java.util.TimerTask;

final class InitUiTimerTask extends TimerTask {
    private final SplashCanvas owner;

    InitUiTimerTask(SplashCanvas splashCanvas) {
        owner = splashCanvas;
    }

    public final void run() {
        if(SplashCanvas.getMidlet(owner) != null)
            SplashCanvas.getMidlet(owner).initUI();
    }
}
