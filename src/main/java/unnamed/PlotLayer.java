/*
 * Two hooks a ScrollPanel layer implements: one computes bounds for a size, the other lays out the
 * items with a given style.
 */
package unnamed;

import app.ThemeStyle;

public interface PlotLayer {
    int[] computeBounds(ScrollPanel panel, int width, int height);

    void layoutItems(ScrollPanel panel, ThemeStyle style, int width, int height);
}
