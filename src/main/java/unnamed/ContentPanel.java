/*
 * Presents two charts stacked in a scrolling grid, with headers and rows kept in one DataModel
 * that both charts share. setHeaders only passes labels to the model. setData loads the model,
 * hands that same model to the pie chart and to the volume chart, and invalidates the grid so both
 * are laid out again. Painting and key input go straight to the grid; pointer presses and releases
 * go there only when they fall inside it.
 */
package unnamed;

import app.HexinMidlet;

import javax.microedition.lcdui.Graphics;

/**
 * Lays out a PieChart and a TradeVolumeChart in a ScrollPanel,
 * both fed from one DataModel.
 */
public final class ContentPanel extends app.SelectableList {
    private ScrollPanel grid;
    private DataModel dataSource;
    private PieChart pieChart;
    private TradeVolumeChart volumeChart;

    public ContentPanel(int x, int y, int width, int height) {
        super(0, 0, width, height);
        // The grid starts one space height below the panel top and is shortened by the same
        // amount, so its bottom edge meets the panel bottom.
        Rect rect = new Rect(0, 0 + app.AppConfig.getSpaceHeight(),
            this.width(),
            this.height() - app.AppConfig.getSpaceHeight());
        this.grid = new ScrollPanel();
        this.grid.copyBounds(rect);
        this.grid.setListener(HexinMidlet.GetUI());
        this.grid.disablePadding(0);
        this.grid.setItemGap(app.AppConfig.fontHeight);
        this.pieChart = new PieChart();
        this.volumeChart = new TradeVolumeChart();
        this.grid.addItem(this.pieChart);
        this.grid.addItem(this.volumeChart);
        this.dataSource = new DataModel();
    }

    public final synchronized void paint(Graphics graphics) {
        graphics.setColor(app.AppConfig.layout.getDialogBgColor());
        // When the menu bar is showing, the background fill grows by one more line height below
        // the panel.
        int extra = HexinMidlet.GetUI().getMenuBar() != null
                    && HexinMidlet.GetUI().getMenuBar().isVisible()
                    ? 1 : 0;
        graphics.fillRect(this.left, this.top, this.width(),
            this.height()
                + app.AppConfig.getTitleBarHeight()
                + (extra != 0 ? app.AppConfig.getLineHeight() : 0));
        this.grid.paintInBounds(graphics, HexinMidlet.GetUI(), app.AppConfig.layout, this.grid.bounds, true);
        app.BaseScreen.drawFooter(graphics, this.footerText);
    }

    public final boolean onKeyPressed(int keyCode) {
        return this.grid.onKeyPressed(keyCode);
    }

    public final boolean onKeyReleased(int keyCode) {
        return this.grid.onKeyReleased(keyCode);
    }

    // forwards a drag in grid-local coordinates
    public final boolean recordGesture(int x, int y) {
        // Unlike presses and releases, a drag is passed on without a bounds check, and the gesture
        // always counts as handled whatever the grid returns.
        int localX = x - this.grid.getX();
        int localY = y - this.grid.getY();
        this.grid.onPointerDragged(localX, localY);
        return true;
    }

    public final boolean onPointerPressed(int x, int y) {
        // Points outside the grid are refused, returning false, so other handlers can take them;
        // points inside are converted to grid-local coordinates.
        if (this.grid.contains(x, y)) {
            int localX = x - this.grid.getX();
            int localY = y - this.grid.getY();
            return this.grid.onPointerPressed(localX, localY);
        }
        return false;
    }

    public final boolean onPointerReleased(int x, int y) {
        if (this.grid.contains(x, y)) {
            int localX = x - this.grid.getX();
            int localY = y - this.grid.getY();
            return this.grid.onPointerReleased(localX, localY);
        }
        return false;
    }

    public final void setHeaders(String[] headers) {
        this.dataSource.setLabels(headers);
    }

    public final void setData(String[][] data, int[][] colors) {
        // The model is loaded before either chart reads it, and both charts then hold the same
        // model.
        this.dataSource.setData(data, colors);
        this.pieChart.setData(this.dataSource);
        this.volumeChart.setData(this.dataSource);
        this.grid.invalidate();
    }
}
