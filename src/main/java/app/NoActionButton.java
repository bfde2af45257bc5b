package app;

import unnamed.Button;
import unnamed.Rect;

final class NoActionButton extends Button {
    NoActionButton(DialogCanvas dialogCanvas, Rect bounds, int i) {
        super(bounds, 0);
    }

    public final void performAction() {
    }
}
