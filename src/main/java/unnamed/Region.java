/*
 * Holds an integer position together with a Size, which supplies the width and height.
 */
package unnamed;

public final class Region
{
  private int x;
  private int y;
  private Size size;
  
  /**
   * The position fields keep their default of 0. Only the Size is created.
   */
  public Region()
  {
    size = new Size();
  }
  
  public Region(int x, int y, int width, int height)
  {
    this.x = x;
    this.y = y;
    size = new Size(width, height);
  }
  
  public final Size getSize()
  {
    return size;
  }
  
  public final int getX()
  {
    return x;
  }
  
  public final int getY()
  {
    return y;
  }
  
  public final int getHeight()
  {
    return size.getHeight();
  }
  
  public final int getWidth()
  {
    return size.getWidth();
  }
  
  public final String toString()
  {
    return "x = " + x + " y = " + y + " size = " + size;
  }
  
  public final void setX(int x)
  {
    this.x = x;
  }
  
  public final void setY(int y)
  {
    this.y = y;
  }
  
  /**
   * Every edge is inclusive. For example, the region (0, 0, 10, 10) contains both (0, 0) and (10,
   * 10), so the hit area is one pixel wider and taller than the size.
   */
  public final boolean contains(int px, int py)
  {
    if (x <= px && y <= py && x + size.getWidth() >= px && y + size.getHeight() >= py) {
      return true;
    }
    return false;
  }
}
