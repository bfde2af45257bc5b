/*
 * Drives the running app through Phone to check stock search on a ranking page. Keys typed as
 * digits or pinyin initials, or taps on the touch keyboard, fill the input box; six characters or
 * OK submit it, and the test waits for the chart title of the stock found. The static helpers send
 * keys, wait on the title and tap a key's centre. Every check reads fields of the live UI, so each
 * step depends on the state the one before left.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job: stock search on a quote page: the code input by keys (digits, pinyin initials) or by the touch keyboard. */
public class StockSearchJobTest {

    static Object ui() {
        return Phone.ui();
    }

    static void type(String keys) throws Exception {
        for (int i = 0; i < keys.length(); i++) {
            Phone.key(keys.charAt(i));
        }
    }

    static void chartOf(final String name) throws Exception {
        Phone.waitFor(name + "'s chart", new Phone.Check() {
            public boolean ok() { return ((String) Phone.field(ui(), "titleText")).startsWith(name); }
        });
    }

    static int at(Object key, String x, String w) {
        // Centre along one axis: a key at x 100 that is 40 wide gives 100 + 40 / 2 = 120.
        return (Integer) Phone.field(key, x) + (Integer) Phone.field(key, w) / 2;
    }

    static void tapKey(Object key) throws Exception {
        Phone.tap(at(key, "x", "width"), at(key, "y", "height"));
    }

    @Test
    public void typedCodesAndInitialsAndTheTouchKeyboardOpenTheStockTheServerFinds() throws Exception {
        QuoteTableJobTest.openRanking("2");
        type("6");
        Object editor = Phone.field(Phone.field(ui(), "inputBox"), "editor");
        // Counting presses before and after one key shows that the editor updates on the key
        // itself, not later.
        int frames = (Integer) Phone.field(editor, "pressCount");
        type("0");
        assertTrue("the key shows in the box at once", (Integer) Phone.field(editor, "pressCount") > frames);
        type("0000");                                                         // the sixth character submits
        chartOf("\u6D66\u53D1\u94F6\u884C");
        type("zsyh");
        // Four letters do not reach six characters, so OK submits them.
        Phone.key(Phone.OK);
        chartOf("\u62DB\u5546\u94F6\u884C");
        Object logging = Phone.callStatic("unnamed.Logger", "isEnabled");
        type("hexin");                                                        // logoinfo's passport by letter keys
        assertEquals("toggles debug mode", !(Boolean) logging, Phone.callStatic("unnamed.Logger", "isEnabled"));

        Phone.key('6');
        Object box = Phone.call(Phone.field(ui(), "inputBox"), "getBounds");
        // A tap four pixels inside the box's top-left corner opens the touch keyboard overlay.
        Phone.tap((Integer) Phone.call(box, "getLeft") + 4, (Integer) Phone.call(box, "getTop") + 4);
        assertEquals(Boolean.TRUE, Phone.field(ui(), "overlayActive"));
        final Object keyboard = Phone.field(ui(), "keyboard");
        // The keys are laid out after the overlay opens, so the grid is read only once it is set.
        Phone.waitFor("the keys", new Phone.Check() {
            public boolean ok() { return Phone.field(keyboard, "keys") != null; }
        });
        Object[][] keys = (Object[][]) Phone.field(keyboard, "keys");
        assertEquals("600", Phone.call(keys[0][0], "getLabel"));
        tapKey(keys[3][3]);                                                   // back over the typed 6
        tapKey(keys[2][0]);                                                   // 000
        tapKey(keys[3][1]);                                                   // 002: six characters submit
        chartOf("\u4E07\u79D1A");
        assertEquals(Boolean.FALSE, Phone.field(ui(), "overlayActive"));
    }

    @Test
    public void anUnknownCodeGetsTheNotFoundAnswerAndAnEmptyEntryClosesTheInput() throws Exception {
        QuoteTableJobTest.openRanking("2");
        type("999999");
        Phone.waitFor("the server's answer", new Phone.Check() {
            public boolean ok() { return Boolean.TRUE.equals(Phone.field(ui(), "popupShown")); }
        });
        assertEquals("\u67E5\u627E\u80A1\u7968", Phone.field(Phone.field(ui(), "popup"), "title"));
        Phone.tap(10, 10);
        Object sent = Phone.field(ui(), "lastRequestParams");
        Phone.key('1');
        Phone.key(Phone.RIGHT_SOFT);                                          // clears the 1: the input stays
        assertTrue((Boolean) Phone.field(ui(), "inputActive"));
        Phone.key(Phone.OK);
        assertFalse((Boolean) Phone.field(ui(), "inputActive"));
        // An empty entry closes the input without a new request, so the last parameters stay the
        // ones sent for the unknown code.
        assertEquals(sent, Phone.field(ui(), "lastRequestParams"));
    }
}
