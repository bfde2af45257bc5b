package unnamed;

final class PopupStyle extends app.ThemeStyle
{
  PopupStyle(final InputPopup popup, final byte[] data)
  {
    super(data);
  }
  
  public final int getTypeTag()
  {
    return 4901617;
  }
}
