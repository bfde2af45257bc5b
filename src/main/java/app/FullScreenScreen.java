/*
 * An upgrade form that keeps the screen it was given; choosing to upgrade later puts that screen
 * back into full-screen mode.
 */
package app;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import unnamed.UpgradeForm;

final class FullScreenScreen extends UpgradeForm {
    private final BaseScreen screen;

    FullScreenScreen(BaseScreen baseScreen, Display display, Displayable nextScreen, String title) { super(display, nextScreen, title); this.screen = baseScreen; }

    public final void onLater() {
        this.screen.setFullScreenMode(true);
    }
}
