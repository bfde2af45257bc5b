/*
 * Gives each panel item a full-width slot at its preferred height, with the panel's item gap above
 * each slot, then reports the panel's bounds from the last slot.
 */
package unnamed;

import app.ThemeStyle;

/**
 * Stacks the items of a ScrollPanel vertically, each at its preferred height.
 */
final class DefaultLayout implements PlotLayer {

	public final void layoutItems(ScrollPanel panel, ThemeStyle style, int width, int height) {
		int gap = panel.getItemGap();
		Rect[] slots = new Rect[panel.getItemCount()];
		int y = gap;
		for (int i = 0; i < slots.length; i++) {
			int h = panel.getItem(i).getPrefContentSize(style, width, height)[1];
			slots[i] = new Rect(0, y, width, h);
			y += h + gap;
		}
		panel.setSlots(slots);
	}

	public final int[] computeBounds(ScrollPanel panel, int width, int height) {
		Rect[] slots = panel.getSlots();
		// The height is the last slot's bottom, capped at the available height; with no items it
		// is 0.
		int bottom = slots.length > 0 ? slots[slots.length - 1].getBottom() : 0;
		return new int[] { width, Math.min(bottom, height) };
	}
}
