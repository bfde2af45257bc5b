package unnamed;

import app.BaseScreen;
import app.HexinMidlet;

import java.util.TimerTask;

final class ReconnectTask extends TimerTask {
   private final DataTableView view;

   private ReconnectTask(DataTableView view, byte unused) {
      this.view = view;
   }

   public final void run() {
      BaseScreen ui = HexinMidlet.GetUI();
      if(!BaseScreen.isBusy() && ui.getCurrentNode().pageId == 415) {
    	  ui.switchPage(0x10000 | ui.getCurrentPage(), null, false);
      } else {
         DataTableView.reconnect(this.view);
      }

   }

    ReconnectTask(DataTableView view) {
       this(view, (byte)0);
    }
}
