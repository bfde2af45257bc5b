/*
 * A plain holder of a start index, an end index and a name.
 */
package app;

final class Span {
	public int start;
	public int end;
	public String name;

	public Span() {
		super();
	}
}
