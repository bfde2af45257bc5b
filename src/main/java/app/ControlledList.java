/*
 * Passes pointer press, drag and release straight to the panel's view and turns gestures into page
 * moves, repainting the whole UI after every gesture.
 */
package app;

public final class ControlledList extends PagedTextPanel {
    private boolean dragging = false;

    public ControlledList(int left, int top, int height, int width) {
        super(left, top, height, width);
    }

    public final boolean recordGesture(int x, int y) {
        return this.view.onPointerDragged(x, y);
    }

    public final boolean onPointerReleased(int x, int y) {
        this.view.onPointerReleased(x, y);
        return true;
    }

    public final boolean onPointerPressed(int x, int y) {
        this.view.onPointerPressed(x, y);
        return true;
    }

    /**
     * Gesture 4 calls movePage(true) and 8 calls movePage(false); any other code moves nothing but
     * still repaints.
     */
    public final void onGesture(int gesture) {
        switch (gesture) {
            case 4:
                movePage(true);
                break;
            case 8:
                movePage(false);
                break;
            default:
                break;
        }
        HexinMidlet.GetUI().repaint();
    }
}
