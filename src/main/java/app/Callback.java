/*
 * A callback with one method that receives a single string value.
 */
package app;

public interface Callback {
	public void accept(String str);
}
