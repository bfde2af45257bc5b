/*
 * Abstract upgrade prompt that shows AppConfig.updateInfo and updateInfo2 in a Form with upgrade
 * and later commands. show() builds the form once, then displays it at once or after
 * AppConfig.uiDelay milliseconds via DelayedAlertTask. Later calls onLater and returns to the
 * previous screen; upgrade hands the stored url to the MIDlet's GotoURL.
 */
package unnamed;

import app.AppConfig;
import app.HexinMidlet;

import java.util.Timer;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;

public abstract class UpgradeForm implements CommandListener {

  private Display display;
  private Form form;
  private StringItem versionItem;
  private StringItem noteItem;
  private Command upgradeCommand;
  private Command laterCommand;
  private String url;
  private Displayable returnScreen;

  public UpgradeForm(Display display, Displayable defaultScreen,
      String url) {
    super();
    this.display = display;
    this.url = url;
    returnScreen = defaultScreen;
  }

  public final void show() {
    // The texts are read only when the form is first built, so later changes to the AppConfig
    // strings don't reach an existing form.
    if (form == null) {
      Item[] array = new Item[2];
      if (versionItem == null) {
        versionItem = new StringItem("", AppConfig.updateInfo);
      }
      array[0] = versionItem;
      if (noteItem == null) {
          noteItem = new StringItem("", AppConfig.updateInfo2);
      }
      array[1] = noteItem;
      form = new Form("软件升级", array);
      if (upgradeCommand == null) {
        upgradeCommand = new Command("升级", Command.OK, 0);
      }
      form.addCommand(upgradeCommand);
      if (laterCommand == null) {
        laterCommand = new Command("下次", Command.BACK, 0);
      }
      form.addCommand(laterCommand);
      form.setCommandListener(this);
    }
    showScreen(null, form);
  }

  private void showScreen(Alert alert, Displayable displayable) {
    // A zero delay switches at once; otherwise a new Timer schedules the switch, with the alert
    // passed as null.
    if (AppConfig.uiDelay == 0) {
      display.setCurrent(displayable);
      return;
    }
    (new Timer()).schedule(new DelayedAlertTask(this, null, displayable),
        AppConfig.uiDelay);
  }

  public void commandAction(Command command, Displayable displayable) {
    if (displayable == form) {
      if (command == laterCommand) {
        onLater();
        // onLater runs before the switch back is requested.
        showScreen(null, returnScreen);
      } else if (command == upgradeCommand) {
        HexinMidlet midlet = HexinMidlet.GetMidlet();
        // No screen change is made here, so the prompt stays current after GotoURL.
        midlet.GotoURL(url);
      }
    }
  }

  public final Display getDisplay() {
    return display;
  }

  public abstract void onLater();

}
