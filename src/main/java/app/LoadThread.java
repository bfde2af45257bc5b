/*
 * Loads contacts on a background thread into the screen's loader, then clears a flag bit and the
 * request wait. If nothing loaded, it hides the log, drops the view and shows an error; otherwise
 * it fills the log view.
 */
package app;

final class LoadThread extends Thread {
    private final BaseScreen screen;

    LoadThread(BaseScreen baseScreen) { this.screen = baseScreen; }

    public final void run() {
        this.screen.contactLoader = new ContactLoader();
        this.screen.contactLoader.loadContacts();
        // Clears only the bit with value 8 and leaves the other bits as they were.
        this.screen.fullScreenFlags &= ~8;
        this.screen.cancelRequestWait();
        // A null array and an empty array both count as no contacts.
        if (this.screen.contactLoader.getContacts() == null || this.screen.contactLoader.getContacts().length == 0) {
            BaseScreen.commLogVisible = false;
            this.screen.commLogView = null;
            this.screen.showErrorMessage("\u6e29\u99a8\u63d0\u793a", AppConfig.contactListErrorInfo);
        } else {
            this.screen.commLogView.setData(this.screen.contactLoader.getContacts(), null);
            this.screen.commLogView.setListener(this.screen.ctrlPanel);
            this.screen.repaint();
        }
    }
}
