package unnamed;

/**
 * Receives the actions a Component fires (Component.dispatchAction).
 */
public interface ActionHandler {
	/**
	 * Receives the firing component and the action number it dispatched.
	 */
	public boolean onCommand(Component source, int actionId);
}
