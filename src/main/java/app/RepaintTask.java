package app;

import java.util.TimerTask;

/**
 * Timer task that refreshes a {@link CalcScreen}.
 *
 * Extends TimerTask so it can be scheduled.  On each tick it calls
 * exitWith(view, 5), refreshes the view, and flushes any pending
 * repaint requests.
 */
final class RepaintTask extends TimerTask {
    private final CalcScreen view;

    RepaintTask(CalcScreen view) {
        this.view = view;
    }

    public final void run() {
        CalcScreen.exitWith(view, 5);
        view.requestRepaint();
        // serviceRepaints blocks until queued repaints are painted, so each tick's frame is drawn
        // before the task returns.
        CalcScreen.getCanvas(view).serviceRepaints(); // flush pending
    }
}
