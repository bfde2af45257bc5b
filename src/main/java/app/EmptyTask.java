/*
 * Button placed on the given bounds whose performAction does nothing at all.
 */
package app;

import unnamed.Button;
import unnamed.Rect;

final class EmptyTask extends Button {
    EmptyTask(DialogCanvas dialogCanvas, Rect bounds, int i) {
        super(bounds, 0);
    }

    public final void performAction() {
    }
}
