/*
 * ThemeStyle built from a raw byte array that reports a fixed type tag.
 */
package unnamed;

final class ResourceBlob extends app.ThemeStyle
{
  ResourceBlob(final InputPopup popup, final byte[] data)
  {
    super(data);
  }
  
  public final int getTypeTag()
  {
    return 4901617;
  }
}
