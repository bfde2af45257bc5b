/*
 * A message dialog whose OK and Cancel keys both return the display to the main UI; the display is
 * fetched from the MIDlet at construction.
 */
package app;

import javax.microedition.lcdui.Display;

final class ReturnScreen extends DialogCanvas {
    private Display display;

    ReturnScreen(BaseScreen baseScreen, String visibleText, String valueText) { super(visibleText, valueText); display = HexinMidlet.GetMidlet().getDisplay(); }

    public final void onLeftKey() {
        display.setCurrent(HexinMidlet.GetUI());
    }

    public final void onRightKey() {
        display.setCurrent(HexinMidlet.GetUI());
    }
}
