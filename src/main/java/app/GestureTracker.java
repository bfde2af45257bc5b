package app;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import unnamed.Rect;

/**
 * Tracks touch gestures over a rectangular region of the UI.
 *
 * Determines the dominant direction of a stroke by comparing the
 * start and end points of a small history buffer of coordinate
 * samples.
 */
public class GestureTracker {
    // Region bounds
    public int top, left, bottom, right;

    /** Owning canvas, used for repainting. */
    private Canvas canvas;

    /** The Region wrapper for this gesture area. */
    public Rect bounds;

    /** Number of points in the history buffer. */
    private int historyLength = 4;

    /** Coordinate history, each entry is {x, y}. */
    private int[][] points = new int[historyLength][2];

    /** Number of valid entries currently in [points]. */
    private short pointCount = 0;

    /**
     * The parameter order is top, left, bottom, right, while Rect takes left, top, width, height.
     * Repaints go to the main UI until setCanvas is called.
     */
    public GestureTracker(int top, int left, int bottom, int right) {
        this.canvas = HexinMidlet.GetUI();
        this.top = top;
        this.left = left;
        this.bottom = bottom;
        this.right = right;
        bounds = new Rect(left, top, right - left, bottom - top);
    }

    // ----------------------------------------------------------------
    // Region management
    // ----------------------------------------------------------------

    /** Update the region bounds. */
    public final void setBounds(int top, int left, int bottom, int right) {
        this.top = top;
        this.left = left;
        this.bottom = bottom;
        this.right = right;
        // The existing Rect is reused when present, so any holder of bounds sees the new size.
        if (bounds != null) {
            bounds.setLeft(left);
            bounds.setTop(top);
            bounds.setWidth(right - left);
            bounds.setHeight(bottom - top);
        } else {
            bounds = new Rect(left, top, right - left, bottom - top);
        }
    }

    public final int width() { return right - left; }

    public final int height() { return bottom - top; }

    /** Attach the canvas used for repaints. */
    public final void setCanvas(Canvas canvas) { this.canvas = canvas; }

    /** Returns true when (x, y) falls inside this region. */
    public boolean contains(int x, int y) {
        // Edges are inclusive, so points on the right and bottom lines count as inside.
        if (left <= x && x <= right && top <= y && y <= bottom)
            return true;
        return false;
    }

    /** Override in subclasses to draw the tracker's UI. */
    public void paint(Graphics g) {}

    // ----------------------------------------------------------------
    // Event handling
    // ----------------------------------------------------------------

    public boolean onKeyPressed(int keyCode) { return false; }

    public boolean onKeyReleased(int keyCode) { return false; }

    public boolean onPointerPressed(int x, int y) {
        // Press and release both discard the history, so a stroke is classified only from drags
        // made in between.
        clearHistory();
        return false;
    }

    public boolean onPointerReleased(int x, int y) {
        clearHistory();
        return false;
    }

    /**
     * Record a pointer position and determine if a gesture stroke has
     * completed.
     *
     * When the buffer fills up, {@link #onGesture(int)} receives 1
     * (right), 2 (left), 4 (down), 8 (up), 0 for a stroke that is too
     * short, or -1 when no direction dominates.
     *
     * @param x horizontal coordinate
     * @param y vertical coordinate
     * @return always true
     */
    public boolean recordGesture(int x, int y) {
        // Reset the buffer if already full.
        if (pointCount >= historyLength)
            clearHistory();

        // The direction is decided on the call that fills the last slot, which is every 4th sample
        // by default. The next call clears the buffer first, so strokes never share samples.
        boolean determine = (pointCount == historyLength - 1);

        points[pointCount][0] = x;
        points[pointCount][1] = y;
        pointCount++;

        if (determine) {
            // This stays -1 when |dx| equals |dy|, as on an exact diagonal.
            int dirCode = -1;
            // Only the first and last samples count. For example, going from (10,10) to (20,12)
            // gives dx=10, dy=2 and distSq=104, which is more than 16, so the result is right (1).
            int dx = points[historyLength - 1][0] - points[0][0];
            int dy = points[historyLength - 1][1] - points[0][1];
            int distSq = dx * dx + dy * dy;

            // A movement of 4 px or less (distSq <= 16) reports 0.
            if (distSq > 16) {
                // Classify the dominant direction.
                if (dx > Math.abs(dy) && dx > 0)
                    dirCode = 1; // right
                else if (Math.abs(dx) > Math.abs(dy) && dx < 0)
                    dirCode = 2; // left
                else if (dy > Math.abs(dx) && dy > 0)
                    dirCode = 4; // down
                else if (Math.abs(dy) > Math.abs(dx) && dy < 0)
                    dirCode = 8; // up
            } else {
                dirCode = 0;
            }
            onGesture(dirCode);
        }
        return true;
    }

    /** Called when a stroke direction has been determined. */
    public void onGesture(int direction) {}

    /** Request a repaint from the canvas. */
    public final void requestRepaint() {
        if (canvas != null) canvas.repaint();
    }

    /** Request a partial repaint. */
    public final void repaintRegion(int x, int y, int width, int height) {
        if (canvas != null) canvas.repaint(x, y, width, height);
    }

    // ----------------------------------------------------------------
    // Internal helpers
    // ----------------------------------------------------------------

    /** Switch the history buffer to five points; the argument is ignored. */
    public final void resetHistory(int count) {
        // Any recorded points are dropped, and from now on 5 samples make one stroke.
        historyLength = 5;
        points = new int[5][2];
        pointCount = 0;
    }

    /** Clear all recorded coordinates from the buffer. */
    private void clearHistory() {
        // Every slot up to points.length is cleared, so the loop follows the current buffer size.
        for (int i = 0; i < points.length; i++) {
            int[] pt = points[i];
            points[i][1] = 0; // y
            pt[0] = 0;        // x
        }
        pointCount = 0;
    }
}
