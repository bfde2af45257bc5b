package unnamed;

import java.util.TimerTask;

final class IncrementTask extends TimerTask {

  private final ScrollText owner;

  private IncrementTask(ScrollText owner, byte marker) {
    super();
    this.owner = owner;
  }

  public final void run() {
    ScrollText.setScrollOffset(owner, ScrollText.getScrollOffset(owner)
        + ScrollText.getAlignment2(owner));
    owner.repaint();
  }

  IncrementTask(ScrollText scrolltext) {
    this(scrolltext, (byte) 0);
  }
}
