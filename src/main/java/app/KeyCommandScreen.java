/*
 * A confirmation form that carries one key character; confirming sends that key to the given
 * screen through handleKey with false, the same flag DialogCanvas uses for key releases.
 */
package app;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import unnamed.ConfirmForm;

final class KeyCommandScreen extends ConfirmForm {
    private final BaseScreen screen;
    private final char key;

    KeyCommandScreen(BaseScreen baseScreen, Display display, Displayable nextScreen, String message, String visibleText, char key) {
        super(display, nextScreen, message, visibleText);
        this.screen = baseScreen;
        this.key = key;
    }

    public final void onConfirm() {
        // The char is widened to an int key code for handleKey.
        this.screen.handleKey(this.key, false);
    }
}
