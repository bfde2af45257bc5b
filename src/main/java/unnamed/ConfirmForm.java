/*
 * Abstract OK/Cancel prompt built on an LCDUI Form holding a single message item. show() puts the
 * form on the Display, either at once or after AppConfig.uiDelay milliseconds via a Timer and
 * ShowConfirmTask. Both commands switch back to the return screen, and OK then calls the
 * subclass's onConfirm.
 */
package unnamed;

import app.AppConfig;

import java.util.Timer;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;

public abstract class ConfirmForm implements CommandListener {

  private Display display;
  private Form form;
  private StringItem messageItem;
  private Command okCommand;
  private Command cancelCommand;
  private Displayable returnScreen;

  public ConfirmForm(Display display, Displayable defaultScreen, String title,
      String message) {
    super();
    this.display = display;
    returnScreen = defaultScreen;
    // getForm builds the form lazily on its first call, so the title and message land on the same
    // instances that show later displays.
    getForm().setTitle(title);
    getMessageItem().setText(message);
  }

  public final void show() {
    showScreen(null, getForm());
  }

  private void showScreen(Alert alert, Displayable displayable) {
    // With uiDelay 0 the switch is immediate; otherwise each call creates its own Timer, and the
    // alert argument is passed on as null.
    if (AppConfig.uiDelay == 0) {
      display.setCurrent(displayable);
      return;
    }
    (new Timer()).schedule(new ShowConfirmTask(this, null, displayable),
        AppConfig.uiDelay);
  }

  public void commandAction(Command command, Displayable displayable) {
    if (displayable == form) {
      if (command == cancelCommand) {
        onCancel();
      } else if (command == okCommand) {
        // The return screen is requested before onConfirm runs, so with a delay set, the timed
        // switch back can fire after any screen that onConfirm shows.
        onCancel();
        onConfirm();
      }
    }
  }

  private Form getForm() {
    if (form == null) {
      form = new Form("", new Item[] { getMessageItem() });
      if (okCommand == null) {
        okCommand = new Command("确定", Command.OK, 0);
      }
      form.addCommand(okCommand);
      if (cancelCommand == null) {
        cancelCommand = new Command("取消", Command.BACK, 0);
      }
      form.addCommand(cancelCommand);
      form.setCommandListener(this);
    }
    return form;
  }

  private StringItem getMessageItem() {
    if (messageItem == null) {
      messageItem = new StringItem(null, null);
    }
    return messageItem;
  }

  public final Display getDisplay() {
    return display;
  }

  private void onCancel() {
    showScreen(null, returnScreen);
  }

  public abstract void onConfirm();
}
