/*
 * A mutable pixel position with public x and y fields.
 */
package unnamed;

/**
 * A pixel position.
 */
public final class Point {
	public int x;
	public int y;

	public Point(int x, int y) {
		this.x = x;
		this.y = y;
	}
}
