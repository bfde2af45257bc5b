/*
 * NetworkSettingsForm subclass tied to a ServerSelector: once the settings are saved, it asks that
 * selector to run its speed test.
 */
package unnamed;

import app.AppConfig;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

final class AutoRetryTask extends NetworkSettingsForm {

  private final ServerSelector owner;

  AutoRetryTask(ServerSelector owner, Display display,
      Displayable defaultScreen) {
    super(display, defaultScreen);
    this.owner = owner;
  }

  public final void onSaved() {
    // A block-socket value of -1 skips the speed test entirely.
    if (AppConfig.getBlockSocket() != -1) {
      ServerSelector.triggerSpeedTest(owner);
    }
  }
}
