package unnamed;

import java.util.TimerTask;

final class SubmitTask extends TimerTask
{
  private final InputPopup controller;
  
  SubmitTask(final InputPopup controller)
  {
    this.controller = controller;
  }
  
  public final void run()
  {
    InputPopup.submit(controller);
  }
}
