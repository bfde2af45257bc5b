/*
 * Callback receiving a rectangle's new position and size.
 */
package unnamed;

public interface RectListener {

  public void onRectChanged(int x, int y, int width, int height);
}
