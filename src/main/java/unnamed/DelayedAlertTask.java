/*
 * Timer task that, when run, sets the screen on the UpgradeForm's Display, first showing the alert
 * in front of it when one was supplied, else showing the screen directly.
 */
package unnamed;

import java.util.TimerTask;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Displayable;

final class DelayedAlertTask extends TimerTask {

	private final Alert alert;
	private final Displayable displayable;
	private final UpgradeForm formRef;

	DelayedAlertTask(UpgradeForm form, Alert alert, Displayable displayable) {
		this.formRef = form;
		this.alert = alert;
		this.displayable = displayable;
	}

	public final void run() {
		if (alert == null)
			formRef.getDisplay().setCurrent(displayable);
		else
			formRef.getDisplay().setCurrent(alert, displayable);
	}
}
