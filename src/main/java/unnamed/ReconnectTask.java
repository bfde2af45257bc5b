/*
 * On each run, if the UI is not busy and the current node has order 415, the current page is
 * requested again; otherwise it stops the refresh of its table view.
 */
package unnamed;

import app.BaseScreen;
import app.HexinMidlet;

import java.util.TimerTask;

final class ReconnectTask extends TimerTask {
   private final DataTableView view;

   /**
    * The byte argument only sets this constructor apart; the package constructor delegates here
    * with 0.
    */
   private ReconnectTask(DataTableView view, byte unused) {
      this.view = view;
   }

   public final void run() {
      BaseScreen ui = HexinMidlet.GetUI();
      if(!BaseScreen.isBusy() && ui.getCurrentNode().order == 415) {
    	  ui.sendRequest(HexinMidlet.REQUEST_COMMAND | ui.getCurrentPage(), null, false);
      } else {
         DataTableView.stopRefresh(this.view);
      }

   }

    ReconnectTask(DataTableView view) {
       this(view, (byte)0);
    }
}
