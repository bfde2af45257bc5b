/*
 * Timer task that shows the owner's displayable on its Display when run. If an alert was given,
 * the alert is shown first.
 */
package unnamed;

import java.util.TimerTask;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Displayable;

final class AlertTask extends TimerTask
{
  private final NetworkSettingsForm owner;
  private final Alert alert;
  private final Displayable displayable;
  
  AlertTask(final NetworkSettingsForm owner, final Alert alert, final Displayable displayable)
  {
    this.owner = owner;
    this.alert = alert;
    this.displayable = displayable;
  }
  
  public final void run()
  {
    if (alert == null) {
      owner.getDisplay().setCurrent(displayable);
    } else {
      // MIDP's two-argument setCurrent shows the alert and then switches to the displayable once
      // the alert is dismissed or times out.
      owner.getDisplay().setCurrent(alert, displayable);
    }
  }
}
