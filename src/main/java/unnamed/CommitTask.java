package unnamed;

import java.util.TimerTask;

/**
 * Commits the pending multi-tap character of a T9TextField.
 */
final class CommitTask extends TimerTask {
	private final T9TextField owner;

	CommitTask(T9TextField owner) {
		this.owner = owner;
	}

	/**
	 * Runs on the Timer thread, not the UI event thread.
	 */
	public final void run() {
		owner.advanceCursor();
	}
}
