package app;

import java.util.TimerTask;

final class SplashTimeoutTask extends TimerTask {
    private final SplashCanvas owner;

    SplashTimeoutTask(SplashCanvas splashCanvas) {
        owner = splashCanvas;
    }

    public final void run() {
        if(SplashCanvas.getMidlet(owner) != null && SplashCanvas.getMidlet(owner).isLoadResource()) {
            SplashCanvas.getMidlet(owner).splashTimeOut();
            cancel();
            owner.stopTimer(); // MicroEmulator re-runs a periodic task cancelled inside its run()
        }
    }
}
