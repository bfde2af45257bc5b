/*
 * A button placed at the given rect whose own action does nothing.
 */
package app;

import unnamed.Button;
import unnamed.Rect;

final class RightSoftKey extends Button {
    RightSoftKey(DialogCanvas dialogCanvas, Rect rect, int action) { super(rect, 0); }

    public final void performAction() {
    }
}
