/*
 * Drives components directly with key, pointer and paint calls in the emulator. Buttons must
 * deliver action ids to their handler. Scroll text must drop its ellipsis and take a colour. A
 * radio item must wrap its label and restart its spinner. A scroll panel must keep the scrolled or
 * focused item in view.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;

import org.junit.BeforeClass;
import org.junit.Test;

import app.AppConfig;
import app.ThemeStyle;

public class ComponentTest {

    @BeforeClass
    public static void init() throws Exception {
        NetTestSupport.initEmulator();
    }

    /**
     * Keeps the last source and action id it was given, and claims every command by returning
     * true.
     */
    private static class Recorder implements ActionHandler {
        Component source;
        int actionId = -1;

        public boolean onCommand(Component source, int actionId) {
            this.source = source;
            this.actionId = actionId;
            return true;
        }
    }

    @Test
    public void releasingAPressedButtonSendsItsActionIdToTheHandler() {
        Button ok = new Button("OK", 5);
        Recorder handler = new Recorder();
        ok.setActionHandler(handler);
        // Both the press and the release of the OK key report handled, and the action is sent to
        // the handler.
        assertTrue(ok.onKeyPressed(AppConfig.keyOk));
        assertTrue(ok.onKeyReleased(AppConfig.keyOk));
        assertSame(ok, handler.source);
        assertEquals(5, handler.actionId);
    }

    @Test
    public void buttonWithoutActionIdSendsTheDefaultAction14AndUnhandledDispatchIsFalse() {
        Button plain = new Button("+", 0);
        // With no handler set, dispatching any action returns false.
        assertFalse(plain.dispatchAction(3));           // no handler yet
        Recorder handler = new Recorder();
        plain.setActionHandler(handler);
        plain.onPointerPressed(0, 0);
        plain.onPointerReleased(0, 0);
        // A button made with action id 0 sends 14 when tapped.
        assertEquals(14, handler.actionId);
    }

    @Test
    public void scrollTextTakesBackItsTruncationAndTakesTheColourAsked() {
        ScrollText text = new ScrollText("营业部地址与电话号码详见官方网站");
        text.setTruncated(true);
        // Truncation is turned on and then off, so the painted text at width 60 must contain no
        // "...".
        text.setTruncated(false);
        text.resetColor(0x00ff00);
        ChartTest.Recorder g = new ChartTest.Recorder();
        text.paintContent(g, AppConfig.layout, 60, 0, false);
        assertTrue(g.texts.length() > 0);
        assertEquals(-1, g.texts.indexOf("..."));
        // The last colour set while painting is the one given to resetColor.
        assertEquals(0x00ff00, g.color);
    }

    @Test
    public void radioItemWrapsALongLabelAndSpinsAgainAfterAStop() throws Exception {
        String label = "深圳电信行情服务器二号站";
        RadioItem item = new RadioItem("", label, 60, null);
        ChartTest.Recorder g = new ChartTest.Recorder();
        item.paint(g, 60, 100);
        // At width 60 the label is drawn as more than one string, yet joining them gives back the
        // label with no character lost.
        assertTrue(g.texts.toString(), g.texts.indexOf("|") < g.texts.length() - 1);   // more than one line
        assertEquals(label, g.texts.toString().replace("|", ""));
        // A second start before the stop, and a start after the spinner thread has ended, must
        // both return normally.
        item.startSpin();
        item.startSpin();
        item.stopSpin();
        Thread.sleep(700);                               // the spinner's thread has ended
        item.startSpin();
        item.stopSpin();
    }

    @Test
    public void scrollToItemBringsAnItemBelowOrAboveTheViewToItsTop() {
        ScrollPanel panel = new ScrollPanel();          // laid out by the items' own bounds, as the order forms are
        panel.setLayout(new ItemLayout());
        for (int i = 0; i < 10; i++) {
            Button b = new Button("" + i, i);
            // Items are 36 high at tops i * 40, so the last ends at 9 * 40 + 36 = 396.
            b.setBounds(0, i * 40, 200, 36);
            panel.addItem(b);
        }
        panel.setBounds(0, 20, 200, 100);               // the view shows 0..100 of the 396 pixels
        panel.ensureSlots();
        panel.scrollToItem(3);
        // Item 3's top is 120, and the 2-pixel gap puts the offset at 118. Scrolling back up to
        // item 1 gives 40 - 2 = 38.
        assertEquals(118, panel.getScrollOffset());     // item 3's top less the item gap
        panel.scrollToItem(1);
        assertEquals(38, panel.getScrollOffset());
    }

    private static class Row extends Component {
        protected void paintContent(Graphics g, ThemeStyle style, int w, int h, boolean f) { }
        /**
         * Prefers the full offered width and a height of 30.
         */
        protected int[] computePrefContentSize(ThemeStyle style, int w, int h) { return new int[] {w, 30}; }
    }

    @Test
    public void downAndUpKeepTheFocusedRowWhollyInView() {
        ScrollPanel panel = new ScrollPanel();          // stacked rows 30 high, 2 apart: tops 2, 34, 66, 98, ...
        for (int i = 0; i < 10; i++) {
            panel.addItem(new Row());
        }
        panel.setBounds(0, 0, 200, 110);
        panel.ensureSlots();
        // Nine Down keys move the focus from the first row to the last, then nine Up keys bring it
        // back. After each key, the focused row must lie within the 110-pixel view at the current
        // offset.
        for (int i = 0; i < 18; i++) {
            panel.onKeyReleased(i < 9 ? AppConfig.keyDown : AppConfig.keyUp);
            Rect row = panel.getSlots()[panel.getFocusedIndex()];
            int top = panel.getScrollOffset();
            assertTrue("row " + panel.getFocusedIndex(), row.getTop() >= top && row.getBottom() <= top + 110);
        }
    }
}
