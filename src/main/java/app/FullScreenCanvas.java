/*
 * Base canvas that turns on full-screen mode each time it is shown and ignores key presses and
 * releases.
 */
package app;

import javax.microedition.lcdui.Canvas;

public abstract class FullScreenCanvas extends Canvas
{
    protected void keyReleased(int keyCode)
    {
    }

    protected void keyPressed(int keyCode)
    {
    }

    protected void showNotify()
    {
        super.showNotify();
        setFullScreenMode(true);
    }

    protected void hideNotify()
    {
        super.hideNotify();
    }
}
