/*
 * Timer task that stops its TimedTask when the state is 3 or -5; otherwise it resets the state to
 * -1 and restarts the task.
 */
package unnamed;

import java.util.TimerTask;

final class PollTask extends TimerTask {

  private final TimedTask owner;

  PollTask(TimedTask owner) {
    super();
    this.owner = owner;
  }

  public final void run() {
    if (owner.getState() == 3 || owner.getState() == -5) {
      owner.stopTask();
    } else {
      owner.setState(-1);
      owner.restart();
    }
  }
}
