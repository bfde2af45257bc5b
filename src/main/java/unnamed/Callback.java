/*
 * Single-method hook; RadioItem calls onActivate when the user activates it.
 */
package unnamed;

public interface Callback {
	void onActivate();
}
