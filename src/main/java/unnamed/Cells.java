package unnamed;

/** Layout of a grid page: number of side-by-side views and the marked cells ((row+1)<<16 | border). */
public final class Cells {
  public int columns;
  /**
   * Each mark packs row+1 above bit 16 and the border below. Row 2 with border 1 gives 0x30001.
   */
  public int[] marks;
}
