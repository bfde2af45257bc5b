/*
 * Timer task that sets the owner's key repeat step to 6 for chart type 131072, or 3 otherwise,
 * then replays the owner's last key code.
 */
package app;

import java.util.TimerTask;

/**
 * 定时任务：设置重复步长后重新处理最近一次按键
 */
final class ResetTask extends TimerTask {
    private final StockChartScreen owner;
    ResetTask(StockChartScreen owner) {
        this.owner = owner;
    }

    public final void run() {
        owner.keyRepeatStep = owner.chartType == 131072 ? 6
                : 3;
        owner.handleDirectKey(owner.lastKeyCode);
    }
}
