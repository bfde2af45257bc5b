/*
 * Timer task that hands its stored popup to the static InputPopup.submit each time it runs.
 */
package unnamed;

import java.util.TimerTask;

final class RefreshTask extends TimerTask
{
  private final InputPopup controller;
  
  RefreshTask(final InputPopup controller)
  {
    this.controller = controller;
  }
  
  public final void run()
  {
    InputPopup.submit(controller);
  }
}
