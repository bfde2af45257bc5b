package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

/**
 * Jobs: trade login and order entry on the server's forms (委托交易 folder of the stand-in, all nodes encrypted).
 * Form controls: login 0/1 branch and account type, 2 account, 4 password, 7/8 save checkboxes, 9 登录;
 * order 0 code, 1 name, 2 price, 3 limits grid, 4 可买, 5 quantity, 6 bid/ask grid, 7 submit, 8 委托查询.
 */
public class TradeJobTest {

    /**
     * The server accepts this account with this password. Any other password, such as "111", is
     * refused.
     */
    static final String ACCOUNT = "10001", PASSWORD = "123456";

    /** A MIDlet another test left where it cannot exit (its exit splash waits for resources it never loaded) is ended. */
    @Before
    public void endAMidletThatCannotExit() {
        // Only a running MIDlet that has not loaded its resources is ended. A normal one is left
        // to later steps.
        if (Phone.running() && !Boolean.TRUE.equals(Phone.call(Phone.stat("app.HexinMidlet", "instance"), "isLoadResource"))) {
            Phone.call(Phone.stat("app.HexinMidlet", "instance"), "notifyDestroyed");
        }
    }

    /**
     * The form is looked up on every call, so it follows page changes.
     */
    static Object form() {
        return Phone.field(Phone.ui(), "formPanel");
    }

    static Object item(int i) {
        return Phone.call(form(), "getItem", i);
    }

    static String text(int i) {
        return (String) Phone.call(item(i), "getLabel");
    }

    static void waitForForm(final int mode) throws Exception {
        Phone.waitFor("form mode " + mode, new Phone.Check() {
            // The form counts as ready only when it has the mode, the UI is idle and the form is
            // the shown list view.
            public boolean ok() { return Integer.valueOf(mode).equals(Phone.field(form(), "mode")) && !Boolean.TRUE.equals(Phone.field(Phone.ui(), "busy"))
                    && Phone.field(Phone.ui(), "listView") == form(); } // the whole stream read (a login form's update too)
        });
    }

    /** The text of the dialog the server's reply opened, then closes it with a tap (a key would also go back a page). */
    static String dialog() throws Exception {
        Phone.waitFor("a dialog", new Phone.Check() {
            public boolean ok() { return Boolean.TRUE.equals(Phone.field(Phone.ui(), "popupShown")); }
        });
        // The text is read before the tap below closes the dialog.
        String text = (String) Phone.field(Phone.field(Phone.field(Phone.ui(), "popup"), "text"), "text");
        // The tap lands mid-width, 4 pixels above the bottom edge of the screen.
        Phone.tap(width() / 2, (Integer) Phone.stat("app.AppConfig", "screenHeight") - 4);
        return text;
    }

    static void type(String digits) throws Exception {
        for (int i = 0; i < digits.length(); i++) {
            Phone.key(digits.charAt(i));
        }
    }

    static int width() {
        return (Integer) Phone.stat("app.AppConfig", "screenWidth");
    }

    /**
     * The store is read through the running MIDlet's class loader, so the PacketBuffer used is the
     * app's own.
     */
    static byte[] store(String name) throws Exception {
        Class<?> c = Class.forName("app.PacketBuffer", true, Phone.stat("app.HexinMidlet", "instance").getClass().getClassLoader());
        return (byte[]) c.getMethod("loadFromStore", String.class).invoke(null, name);
    }

    static int get(Object rect, String getter) {
        return (Integer) Phone.call(rect, getter);
    }

    /** Taps control i at (dx, dy) inside it, first scrolling the form with its scroll bar until the spot is in view. */
    static void tapItem(int i, int dx, int dy) throws Exception {
        final Object list = Phone.field(form(), "itemList");
        Phone.waitFor("the form laid out", new Phone.Check() {
            public boolean ok() { return Phone.field(list, "slots") != null; }
        });
        Object slot = ((Object[]) Phone.field(list, "slots"))[i];
        int top = get(list, "getY"), bottom = top + (Integer) Phone.field(list, "viewportSize"), y;
        // y is the spot on screen: list top + slot top + dy − scroll offset. For example, 20 + 300
        // + 10 − 0 = 330. Tapping the scroll bar repeats until y lies at least 4 pixels inside the
        // view.
        while ((y = top + get(slot, "getTop") + dy - (Integer) Phone.call(list, "getScrollOffset")) < top + 4 || y > bottom - 4) {
            // The tap goes at the end of the bar on the side where the spot lies.
            Phone.tap(width() - 2, y < top ? top + 4 : bottom - 4);
        }
        Phone.tap(get(list, "getX") + get(slot, "getLeft") + dx, y);
    }

    /** After the login: the tip dialog closed, then 委托交易 > 买入; the stand-in asks for the trade login first. */
    static void openBuyThenLogin(String password) throws Exception {
        // This watches for the full two seconds instead of stopping at the first popup, because
        // the tip can come more than once.
        for (long end = System.currentTimeMillis() + 2000; System.currentTimeMillis() < end; Thread.sleep(100)) {
            if (Boolean.TRUE.equals(Phone.field(Phone.ui(), "popupShown"))) {
                Phone.key(Phone.OK);                // the login tip (the client logs in twice over HTTP)
            }
        }
        Phone.key('5');
        Phone.key('2');
        // Mode 100 is the trade login form.
        waitForForm(100);
        type(ACCOUNT);
        // DOWN moves focus from the account field to the password field.
        Phone.key(Phone.DOWN);
        type(password);
        tapItem(9, 20, 10);
    }

    @Test
    public void loginAfterTheKeyExchangeRefusesAWrongPasswordAndTheSavedAccountComesBackAfterARestart() throws Exception {
        Phone.wipe();
        Phone.startLoggedIn("2");
        openBuyThenLogin("111");
        // The DES key in memory must match the one kept in the store.
        byte[] key = (byte[]) Phone.call(Phone.field(Phone.stat("app.HexinMidlet", "instance"), "m_pDes"), "getKey");
        assertEquals("the RSA request brought a DES key, kept in DesKey", Arrays.toString(key), Arrays.toString(store("DesKey")));
        // These are the login form's ten controls in order. The taps below address them by these
        // indexes.
        String[] kinds = {"OptionSelector", "OptionSelector", "T9TextField", "ScrollText", "T9TextField", "ScrollText", "T9TextField", "CheckBoxItem", "CheckBoxItem", "Button"};
        for (int i = 0; i < kinds.length; i++) {
            assertEquals(kinds[i], item(i).getClass().getSimpleName());
        }
        assertEquals("\u5E10\u53F7\u6216\u5BC6\u7801\u9519\u8BEF\uFF0C\u767B\u5F55\u5931\u8D25\u3002", dialog());

        tapItem(0, 5, 10);                             // its left arrow: 测试营业部, whose CTRL update finds no saved account
        Phone.waitFor("the empty account", new Phone.Check() {
            public boolean ok() { return text(2).length() == 0; }
        });
        tapItem(2, 100, 10);
        type(ACCOUNT);
        tapItem(4, 100, 10);
        type(PASSWORD);
        tapItem(8, 5, 10);                             // 保存密码 off: the account is kept, the password not
        tapItem(9, 20, 10);
        assertTrue(dialog().startsWith("\u5F20\u4E09\uFF0C\u767B\u5F55\u6210\u529F"));

        // A fresh start of the MIDlet. The stored account must outlast it.
        Phone.start("netmode=4", "servermode=4", "blocksocket=2", "firstload=false");
        Phone.waitFor("the main menu", new Phone.Check() {
            // Six menu rows with the UI on screen mean the main menu is up.
            public boolean ok() { return Phone.menuRows().length == 6 && Phone.current() == Phone.ui(); }
        });
        Phone.key('5');
        Phone.key('1');
        waitForForm(100);
        assertEquals("the saved account of 演示营业部 comes with the form", ACCOUNT + "/111", text(2) + "/" + text(4));
        assertEquals("保存密码 as chosen before the restart", Boolean.FALSE, Phone.call(item(8), "isChecked"));
        tapItem(0, 5, 10);
        Phone.waitFor("the saved account of 测试营业部", new Phone.Check() {
            public boolean ok() { return ACCOUNT.equals(text(2)) && "".equals(text(4)); }
        });
    }

    @Test
    public void orderEntryFillsFromTheCodeAndTheBidAskGridAndTheServerChecksTheOrder() throws Exception {
        Phone.wipe();
        Phone.startLoggedIn("2");
        openBuyThenLogin(PASSWORD);
        assertTrue(dialog().indexOf("\u767B\u5F55\u6210\u529F") > 0);
        Phone.key(Phone.RIGHT_SOFT);                   // 返回: back on 买入, now the order form
        // Mode 102 is the order form.
        waitForForm(102);
        String[] kinds = {"T9TextField", "ScrollText", "NumberSpinner", "ListCursor", "LabeledTextField", "NumberSpinner", "ListCursor", "Button", "ImageButton"};
        for (int i = 0; i < kinds.length; i++) {
            assertEquals(kinds[i], item(i).getClass().getSimpleName());
        }
        tapItem(6, 10, 5);                             // a "--" line (no code yet) fills nothing
        assertEquals("", text(2));
        tapItem(0, 20, 10);
        type("600000");                                // a second after the last digit: CTRL, the server fills the rest
        Phone.waitFor("the name", new Phone.Check() {
            public boolean ok() { return "\u6D66\u53D1\u94F6\u884C".equals(Phone.field(item(1), "text")); }
        });
        Object book = Phone.call(item(6), "getModel");
        int sell1 = (Integer) Phone.call(book, "getColumnCount") / 2 - 1, line = (Integer) Phone.field(item(6), "rowHeight");
        assertEquals("\u53561", Phone.call(book, "getValue", 0, sell1));
        tapItem(6, 10, sell1 * line + line / 2);       // the 卖1 line (the middle lines that fit are shown)
        assertEquals(Phone.call(book, "getValue", 1, sell1), text(2));

        // Submitting with no quantity must bring the server's refusal.
        tapItem(7, 20, 10);
        assertEquals("\u8BF7\u8F93\u5165\u6B63\u786E\u7684\u59D4\u6258\u4EF7\u683C\u548C\u6570\u91CF\u3002", dialog());
        tapItem(5, width() / 2, 10);
        type("100");
        Object list = Phone.field(form(), "itemList");
        // At most 20 presses, so focus that never reaches 7 fails at the assert instead of looping
        // forever.
        for (int i = 0; i < 20 && !Integer.valueOf(7).equals(Phone.call(list, "getFocusedIndex")); i++) {
            Phone.key(Phone.DOWN);                     // by keys only: through the bid/ask grid on to the 买入 button
        }
        assertEquals(7, Phone.call(list, "getFocusedIndex"));
        Phone.key(Phone.OK);
        assertTrue(dialog().startsWith("\u59D4\u6258\u5DF2\u63D0\u4EA4"));
        // The tap lands left of the middle of the image button.
        tapItem(8, width() / 2 - 10, 5);               // 委托查询 (COMMAND): the order is listed
        Phone.waitFor("the order list", new Phone.Check() {
            public boolean ok() { return "600000".equals(Phone.menuRows()[0][0]); }
        });
    }
}
