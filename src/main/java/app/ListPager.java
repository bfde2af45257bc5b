package app;

import javax.microedition.lcdui.Graphics;

/**
 * Interface for paged list views.
 */
public interface ListPager {
    void paintItems(int[] offsets, Graphics g);

    void setData(String[][] names, int[][] flags);

    void setPageIndex(int index);

    int getPageIndex();

    int getCount();

    void setTotal(int total);
}
