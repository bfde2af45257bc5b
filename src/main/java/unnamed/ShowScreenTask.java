/*
 * Timer task that later sets the ServerSelector's Display to a screen, preceded by an alert when
 * one is supplied.
 */
package unnamed;

import java.util.TimerTask;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Displayable;

final class ShowScreenTask extends TimerTask {

  private final ServerSelector owner;
  private final Alert alert;
  private final Displayable screen;

  ShowScreenTask(ServerSelector owner, Alert alert, Displayable screen) {
    super();
    this.owner = owner;
    this.alert = alert;
    this.screen = screen;
  }

  public final void run() {
    // With no alert the screen becomes current directly; otherwise the alert shows first and leads
    // to the screen.
    if (alert == null) {
      owner.getDisplay().setCurrent(screen);
    } else {
      owner.getDisplay().setCurrent(alert, screen);
    }
  }
}
