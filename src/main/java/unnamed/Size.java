/*
 * A mutable width and height pair with value equality. hashCode is 71*(213+width)+height, so 10 by
 * 5 gives 71*223 + 5 = 15838.
 */
package unnamed;

public final class Size {
	private int width;
	private int height;

	public Size() {
	}

	public Size(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public final void setWidth(int width) {
		this.width = width;
	}

	public final void setHeight(int height) {
		this.height = height;
	}

	public final int getWidth() {
		return this.width;
	}

	public final int getHeight() {
		return this.height;
	}

	public final String toString() {
		return "width = " + this.width + " height = " + this.height;
	}

	public final int hashCode() {
		return (71 * (213 + this.width) + this.height);
	}

	public final boolean equals(Object other) {
		if ((((Size) other).width == this.width) && (((Size) other).height == this.height)) {
			return true;
		}
		return false;
	}
}
