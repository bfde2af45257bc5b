/*
 * Base for pointer handlers tied to a Region and an optional Canvas. Presses and releases clear a
 * four-slot history of points. recordPoint appends points and, on the fourth, measures the
 * displacement between the first and last. The repaint helpers forward to the canvas when one is
 * set, and subclasses supply onPaint.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public abstract class GestureHandler
{
    private Canvas canvas;
    private int historySize;
    private int[][] history;
    private short historyIndex;
    protected Region owner;

    protected GestureHandler(Canvas canvas, Region owner)
    {
        historySize = 4;
        history = new int[historySize][2];
        historyIndex = 0;
        this.canvas = canvas;
        this.owner = owner;
    }

    public final boolean hitTest(int x, int y)
    {
        return owner.contains(x, y);
    }

    public final void paint(Graphics g)
    {
        onPaint(g);
    }

    protected abstract void onPaint(Graphics g);

    protected boolean onPointerPressed(int x, int y)
    {
        clearHistory();
        return false;
    }

    protected boolean onPointerReleased(int x, int y)
    {
        clearHistory();
        return false;
    }

    protected boolean recordPoint(int x, int y)
    {
        // History fills slots 0 to 3; the fifth call finds the index at 4 and clears first, so
        // each group of four points is measured on its own.
        if (historyIndex >= historySize)
        {
            clearHistory();
        }
        boolean isLastIndex = historyIndex == historySize - 1;
        history[historyIndex][0] = x;
        history[historyIndex][1] = y;
        historyIndex++;

        if (isLastIndex)
        {
            // Classify the swipe direction; the result is not used
            int gesture = -1;
            int dx = history[historySize - 1][0] - history[0][0];
            int dy = history[historySize - 1][1] - history[0][1];
            int dsquare = dx * dx + dy * dy;

            // A squared distance over 16 means the pointer moved more than 4 px. The axis with the
            // larger movement decides the direction, and equal |dx| and |dy| leave -1.
            if (dsquare > 16)
            {
                if (dx > Math.abs(dy) && dx > 0)
                {
                    gesture = Component.EAST;
                }
                else if (Math.abs(dx) > Math.abs(dy) && dx < 0)
                {
                    gesture = Component.WEST;
                }
                else if (dy > Math.abs(dx) && dy > 0)
                {
                    gesture = Component.SOUTH;
                }
                else if (Math.abs(dy) > Math.abs(dx) && dy < 0)
                {
                    gesture = Component.NORTH;
                }
            }
        }

        // Returns true whether or not a direction was found.
        return true;
    }

    public final void repaintAll()
    {
        // Without a canvas, repaint requests are dropped.
        if (canvas != null)
        {
            canvas.repaint();
        }
    }

    public final void repaintRegion(int x, int y, int w, int h)
    {
        if (canvas != null)
        {
            canvas.repaint(x, y, w, h);
        }
    }

    private void clearHistory()
    {
        for (int i = 0; i < history.length; i++)
        {
            history[i][1] = 0;
            history[i][0] = 0;
        }
        historyIndex = 0;
    }

}
