/*
 * Job tests that drive the whole MIDlet in the headless emulator through Phone. Most tests begin
 * with Phone.loggedIn, which wipes the record stores and starts a logged-in phone. They press
 * keys, tap, or run form commands, then read screen objects and static fields back by reflection
 * on the MIDlet's class loader. Some tests restart without a wipe, so what the MIDlet saved to its
 * stores decides what the next start shows. The helpers at the end find a system-menu row by name
 * and turn it into its digit key, answer first-run forms in order, and run the server form's speed
 * test.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

/** Menu jobs: option menu and soft keys, system and info menus, network and server choice, restore, pause, debug. */
public class MenusJobTest {

    /**
     * These are titles and row names matched against the screen. TIMED is a regular expression,
     * not a literal: a bracket, digits, a dot, exactly one digit, one more character and a closing
     * bracket, so any measured time matches.
     */
    private static final String DISCLAIMER = "\u514D\u8D23\u6761\u6B3E", NETWORK = "\u8054\u7F51\u65B9\u5F0F\u9009\u62E9",
            SERVERS = "\u8FDE\u63A5\u670D\u52A1\u5668\u9009\u62E9", TIMED = "\\(\\d+\\.\\d\u79D2\\)",
            REAL_TIME = "\u5B9E\u65F6\u6570\u636E", SAVE_ACCOUNT = "\u59D4\u6258\u5E10\u53F7\u4FDD\u5B58", FULL_SCREEN = "\u5168\u5C4F\u6A21\u5F0F";

    @Test
    public void optionMenuPagesTakesATapAndBackGoesThroughThePageStack() throws Exception {
        Phone.loggedIn("2");
        // Keys 4 then 1 open a page. waitForPage holds until its title shows and busy is no longer
        // TRUE, so the soft keys below act on the loaded page.
        Phone.key('4');
        Phone.key('1');
        waitForPage("\u8D22\u7ECF\u8981\u95FB");
        // The right soft key goes back through the page stack to a list whose first row carries
        // the same label as that page's title, numbered 1.
        Phone.key(Phone.RIGHT_SOFT);
        assertEquals("1.\u8D22\u7ECF\u8981\u95FB", Phone.menuRows()[0][0]);
        Phone.key(Phone.LEFT_SOFT);
        Object menu = Phone.field(Phone.ui(), "optionMenu");
        String[] labels = (String[]) Phone.field(menu, "labels");
        assertEquals("1. \u5173\u4E8E\u6F14\u793A\u670D\u52A1\u5668", labels[0]);
        assertTrue("the whole system menu", labels[labels.length - 1].endsWith(FULL_SCREEN));
        for (int i = 1; i < labels.length; i++) {
            Phone.key(Phone.DOWN);
        }
        // The menu holds more items than fit, so selecting the last one must scroll it and raise
        // firstVisible above 0.
        assertTrue("the last item pages the menu", (Integer) Phone.field(menu, "firstVisible") > 0);
        // This walks up from the last label and stops with the selection on the SAVE_ACCOUNT item,
        // without pressing it.
        for (int i = labels.length - 1; !labels[i].contains(SAVE_ACCOUNT); i--) {
            Phone.key(Phone.UP);
        }
        Object box = Phone.field(menu, "hitBox");
        int rowHeight = (Integer) Phone.field(menu, "rowHeight");
        // The row counts the selection relative to firstVisible, plus one. The tap's y lands
        // mid-row: with getTop 100, rowHeight 20, selected 9 and firstVisible 4, row is 6 and y is
        // 100 + 2 + 120 + 10 = 232.
        int row = 1 + (Integer) Phone.field(menu, "selected") - (Integer) Phone.field(menu, "firstVisible");
        Phone.tap(20, (Integer) Phone.call(box, "getTop") + 2 + row * rowHeight + rowHeight / 2);
        // The toggle must flip exactly once, because a tap run twice would leave it back at its
        // start value. The menu must also have closed.
        assertEquals("the tapped 委托帐号保存 runs once", Boolean.FALSE, Phone.stat("app.AppConfig", "saveAccount"));
        assertEquals(Boolean.FALSE, Phone.field(Phone.ui(), "menuVisible"));
        Phone.key(Phone.RIGHT_SOFT);
        // After the menu action the page stack still works: the right soft key now goes back to
        // the main list.
        assertEquals("1.\u5927\u76D8\u6307\u6570", Phone.menuRows()[0][0]);
    }

    @Test
    public void systemMenuTogglesRenameTheirRowAndSurviveARestart() throws Exception {
        Phone.loggedIn("2");
        // Key 6 opens the system menu. Rows are found by name, because the server's items come
        // first and shift the local rows' positions and digit keys.
        Phone.key('6');
        assertEquals("\u5B9E\u65F6\u6570\u636E\u5DF2\u5F00\u542F", row(REAL_TIME));
        // Each toggle is pressed once. row() strips the number, so the asserts compare only the
        // renamed label.
        Phone.key(rowKey(REAL_TIME));
        Phone.key(rowKey(SAVE_ACCOUNT));
        Phone.key(rowKey(FULL_SCREEN));
        assertEquals("\u5B9E\u65F6\u6570\u636E\u5DF2\u505C\u6B62", row(REAL_TIME));
        assertEquals("\u59D4\u6258\u5E10\u53F7\u4FDD\u5B58\u5DF2\u5173\u95ED", row(SAVE_ACCOUNT));
        assertEquals("\u5168\u5C4F\u6A21\u5F0F(*)", row(FULL_SCREEN));
        // getCommandBar is reached by reflection because the screen's class belongs to the
        // MIDlet's own class loader.
        assertEquals("全屏模式 hides the soft-key bar", Boolean.FALSE, Phone.call(Phone.call(Phone.ui(), "getCommandBar"), "isVisible"));

        // Phone.start does not wipe, so after this restart the toggled rows can only come from the
        // settings the MIDlet stored.
        Phone.start();
        Phone.waitFor("the main menu", new Phone.Check() {
            public boolean ok() { return Phone.current() == Phone.ui() && Phone.menuRows().length == 6; }
        });
        Phone.key('6');
        assertEquals("\u5B9E\u65F6\u6570\u636E\u5DF2\u505C\u6B62", row(REAL_TIME));
        assertEquals("\u5168\u5C4F\u6A21\u5F0F(*)", row(FULL_SCREEN));
    }

    @Test
    public void infoMenuShowsTheLogoinfoTextsAndTheUpgradeFormHandsTheUrlOn() throws Exception {
        Phone.loggedIn("2");
        final List<String> requests = new ArrayList<String>();
        // MIDletBridge's static emulator is swapped for a proxy. platformRequest is recorded and
        // answered false, and every other call goes to the real emulator. The finally block
        // restores the real emulator for later tests.
        Field emulator = MIDletBridge.class.getDeclaredField("emulator");
        emulator.setAccessible(true);
        final Object real = emulator.get(null);
        emulator.set(null, Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {MicroEmulator.class}, new InvocationHandler() {
            public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
                if (m.getName().equals("platformRequest")) {
                    requests.add((String) args[0]);
                    return false;
                }
                return m.invoke(real, args);
            }
        }));
        try {
            Phone.key(Phone.LEFT_SOFT);
            // With seven option-menu labels, OK on the default selection opens an info screen; its
            // text is read through content.editor.text.
            assertEquals(7, ((String[]) Phone.field(Phone.field(Phone.ui(), "optionMenu"), "labels")).length);
            Phone.key(Phone.OK);
            assertEquals("\u80A1\u5E02\u901A\uFF1A\u624B\u673A\u4E0A\u7684\u884C\u60C5\u3001\u8D44\u8BAF\u4E0E\u4EA4\u6613\u3002",
                    Phone.field(Phone.field(Phone.field(Phone.current(), "content"), "editor"), "text"));
            Phone.key(Phone.RIGHT_SOFT);
            assertSame(Phone.ui(), Phone.current());
            // Back on the main screen, left soft, down and OK open the second item, a form with
            // two commands.
            Phone.key(Phone.LEFT_SOFT);
            Phone.key(Phone.DOWN);
            Phone.key(Phone.OK);
            assertEquals("\u8F6F\u4EF6\u5347\u7EA7", Phone.current().getTitle());
            Phone.command("\u5347\u7EA7");
            // The upgrade command must hand exactly AppConfig.updateUrl to platformRequest, and
            // only once.
            assertEquals("[" + Phone.stat("app.AppConfig", "updateUrl") + "]", requests.toString());
            Phone.command("\u4E0B\u6B21");
            assertSame(Phone.ui(), Phone.current());
            MIDletBridge.getMIDletAccess().getDisplayAccess().pointerReleased(20, 150);   // the releases whose press ran the command
            MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(Phone.LEFT_SOFT);
            // The pause lets the event thread handle both releases. currentPage is a char, so it
            // is cast to int before being joined into the compared string.
            Thread.sleep(300);
            assertEquals("they reach neither the menu nor a row", "false 0", Phone.field(Phone.ui(), "menuVisible") + " " + (int) (Character) Phone.field(Phone.ui(), "currentPage"));
        } finally {
            emulator.set(null, real);
        }
    }

    @Test
    public void networkChoiceFromTheMenuSaysItTakesEffectAfterARestart() throws Exception {
        Phone.loggedIn("2");
        Phone.key('6');
        Phone.key(rowKey("\u53C2\u6570\u8BBE\u7F6E"));   // 参数设置, left by 退出: the system menu takes its keys again
        Phone.key(Phone.RIGHT_SOFT);
        Phone.key(rowKey("\u7F51\u7EDC\u9009\u62E9"));
        Phone.waitFor("the network form", new Phone.Check() {
            public boolean ok() { return NETWORK.equals(Phone.current().getTitle()); }
        });
        ((ChoiceGroup) ((Form) Phone.current()).get(1)).setSelectedIndex(0, true);   // NET, not the HTTP in use
        // Confirming must show an alert rather than switch links at once; the alert's whole text
        // is compared.
        Phone.command("\u786E\u5B9A");
        assertEquals("\u6B64\u8BBE\u7F6E\u5728\u7A0B\u5E8F\u91CD\u65B0\u542F\u52A8\u540E\u751F\u6548\uFF01", ((Alert) Phone.current()).getString());
        Phone.command("OK");
        Phone.key(rowKey(REAL_TIME));   // a later save of the settings keeps the choice
        // This restart passes no blocksocket, so blockSocket 0 can only come from the choice that
        // was stored.
        Phone.start("netmode=4", "servermode=4", "firstload=false");
        Phone.waitFor("the main menu", new Phone.Check() {
            public boolean ok() { return Phone.current() == Phone.ui() && Phone.menuRows().length == 6; }
        });
        assertEquals("the next start takes the NET link chosen", 0, Phone.stat("app.AppConfig", "blockSocket"));
    }

    @Test
    public void serverSpeedTestTimesEachServerAndMarksAClosedOne() throws Exception {
        Phone.wipe();
        Phone.server();
        // Binding port 0 gets a free port, and closing it at once leaves a port with nothing
        // listening, so the second server entry must fail to connect.
        ServerSocket probe = new ServerSocket(0);
        int closed = probe.getLocalPort();
        probe.close();
        // Entries are separated by a semicolon, each with a name, then host and port twice:
        // localhost points at the test server, closed at the dead port.
        Phone.start("blocksocket=2", "server_info=localhost,127.0.0.1," + Phone.port + ",127.0.0.1," + Phone.port
                + ";closed,127.0.0.1," + closed + ",127.0.0.1," + closed);
        // After the wipe this is a first run, so the disclaimer and network forms come before the
        // server form.
        firstRunForms(DISCLAIMER, NETWORK);
        // Rows are matched in list order: the live server gets a time, the dead one a failure
        // mark.
        waitForServers(TIMED + "localhost", "\\(\u8FDE\u63A5\u5931\u8D25\\)closed");
        Phone.command("\u786E\u5B9A");
        closeTip();
        Phone.key('6');
        Phone.key(rowKey("\u53C2\u6570\u8BBE\u7F6E"));   // 参数设置, left by 保存
        Phone.key(Phone.LEFT_SOFT);
        Phone.key(rowKey("\u670D\u52A1\u5668\u9009\u62E9"));
        // Reached from the system menu, the form lists other names than the two given in
        // server_info, again each with a time.
        waitForServers(TIMED + "\u6F14\u793A\u884C\u60C5", TIMED + "\u6F14\u793A\u884C\u60C5VIP");
        Phone.command("\u786E\u5B9A");
        assertSame(Phone.ui(), Phone.current());
    }

    @Test
    public void restoreDefaultsDeletesTheStoresExitsAndTheNextStartIsAFirstRun() throws Exception {
        Phone.loggedIn("2");
        Phone.key('6');
        Phone.key(rowKey("\u6062\u590D\u7F3A\u7701"));
        Phone.command("\u786E\u5B9A");
        // Confirming the restore must end the MIDlet by itself. The next start then shows all
        // three first-run forms, including SERVERS, which proves the stores were deleted.
        Phone.waitFor("the MIDlet to end", new Phone.Check() {
            public boolean ok() { return !Phone.running(); }
        });
        Phone.start("blocksocket=2");
        firstRunForms(DISCLAIMER, NETWORK, SERVERS);
        Phone.waitFor("the main menu", new Phone.Check() {
            public boolean ok() { return Phone.current() == Phone.ui() && Phone.menuRows().length == 6; }
        });
    }

    @Test
    public void resumeBringsBackTheScreenThatShowed() throws Exception {
        Phone.loggedIn("2");
        Phone.key(Phone.LEFT_SOFT);
        Phone.key(Phone.UP);
        Phone.key(Phone.OK);
        Displayable about = Phone.current();
        assertEquals("\u5173\u4E8E", Phone.field(Phone.field(about, "content"), "caption"));
        // Pausing, showing another Form the way an incoming screen would, then starting again must
        // bring back the same about object; assertSame checks identity, not equality.
        MIDletBridge.getMIDletAccess().pauseApp();
        MIDletBridge.getMIDletAccess().getDisplayAccess().setCurrent(new Form("call"));
        MIDletBridge.getMIDletAccess().startApp();
        assertSame(about, Phone.current());
    }

    @Test
    public void thePassphraseTypedIntoTheCodeInputTogglesLoggingAndTheSpeed() throws Exception {
        Phone.loggedIn("2");
        Phone.key('1');
        // The wait for the index table's first code makes the keys that follow act on a loaded
        // table.
        Phone.waitFor("the index table", new Phone.Check() {
            public boolean ok() { return "1A0001".equals(Phone.menuRows()[0][0]); }
        });
        Phone.key('4');
        Phone.key(Phone.LEFT);
        Phone.key('#');
        // Logging is read before typing, so the test holds whether logging starts on or off.
        boolean logging = (Boolean) Phone.stat("unnamed.Logger", "enabled");
        // The digits before the last leave debug off. The final 6 turns debugEnabled on, flips
        // Logger.enabled and closes the code input.
        for (char c : "4433994446".toCharArray()) {
            Phone.key(c);
        }
        assertEquals(Boolean.FALSE, Phone.stat("app.AppConfig", "debugEnabled"));
        Phone.key('6');
        assertEquals(Boolean.TRUE, Phone.stat("app.AppConfig", "debugEnabled"));
        assertEquals(!logging, Phone.stat("unnamed.Logger", "enabled"));
        assertEquals(Boolean.FALSE, Phone.field(Phone.ui(), "inputActive"));
        Phone.key(Phone.RIGHT_SOFT);
        Phone.key('1');
        // spentTime is read only once busy is no longer TRUE, so the reply has arrived.
        Phone.waitFor("the time of the reply", new Phone.Check() {
            public boolean ok() { return !Boolean.TRUE.equals(Phone.field(Phone.ui(), "busy")) && (Long) Phone.stat("app.AppConfig", "spentTime") > 0; }
        });
        assertTrue("the request to its reply, not since 1970", (Long) Phone.stat("app.AppConfig", "spentTime") < 15000);
    }

    @Test
    public void thePageStackCutsBackToAPageOpenedAgainAndEndsOnTheMainPage() throws Exception {
        Phone.loggedIn("2");
        Object midlet = Phone.stat("app.HexinMidlet", "instance");
        Object list = Phone.field(Phone.ui(), "listCtrl");
        for (int page : new int[] {5, 7, 9, 7}) {
            // Each Push gives the page number twice as chars, the list control and zeros, through
            // reflection on the MIDlet instance.
            Phone.call(midlet, "Push", (char) page, (char) page, list, (char) 0, 0, 0);
        }
        // Pushing 7 again cut the stack back to it, leaving 5 and 7. Pop returns 7, then 5, then 0
        // once nothing is left, and 0 again on a further pop.
        assertEquals((char) 7, Phone.call(midlet, "Pop"));
        assertEquals("9 went with the cut", (char) 5, Phone.call(midlet, "Pop"));
        assertEquals((char) 0, Phone.call(midlet, "Pop"));
        assertEquals((char) 0, Phone.call(midlet, "Pop"));
    }

    @Test
    public void theConfigRecordBringsBackTheSettingsItSaved() throws Exception {
        Phone.loggedIn("2");
        // This saves one combination, overwrites the fields in memory with its opposite, then
        // loads. Every field must come back as saved, so all three go through the record.
        setConfig(false, false, true);
        callStatic("saveConfig");
        setConfig(true, true, false);
        callStatic("loadConfig");
        assertEquals(Boolean.FALSE, Phone.stat("app.AppConfig", "needRealData"));
        assertEquals(Boolean.FALSE, Phone.stat("app.AppConfig", "saveAccount"));
        assertEquals(Boolean.TRUE, Phone.stat("app.AppConfig", "fullScreen"));
    }

    // ------------------------------------------------------------------ helpers

    /** The index of the system menu's row named {@code name}: the server's own items come before the local ones. */
    private static int index(String name) {
        String[][] rows = Phone.menuRows();
        for (int i = 0; i < rows.length; i++) {
            // Labels are numbered from 1, so row i starts with i + 1, a dot and the name.
            // startsWith lets a toggled suffix follow the name.
            if (rows[i][0].startsWith((i + 1) + "." + name)) {
                return i;
            }
        }
        // A missing row fails the test at once instead of returning a bad index.
        throw new AssertionError("no row " + name);
    }

    /** That row's label without its number. */
    private static String row(String name) {
        String label = Phone.menuRows()[index(name)][0];
        // Everything up to the first dot is dropped, so "3.X" becomes "X".
        return label.substring(label.indexOf('.') + 1);
    }

    /** That row's digit key. */
    private static char rowKey(String name) {
        // Digit keys count from '1', so row index 2 maps to '3'.
        return (char) ('1' + index(name));
    }

    /** The login's tip dialog: a tap closes it. */
    private static void closeTip() throws Exception {
        Phone.waitFor("the tip", new Phone.Check() {
            public boolean ok() { return Boolean.TRUE.equals(Phone.field(Phone.ui(), "popupShown")); }
        });
        // A tap closes the tip. Waiting for popupShown first keeps the tap from landing on the
        // screen beneath.
        Phone.tap(100, 150);
    }

    /** Answers the forms of a first run with these titles (免责条款, 联网方式选择, 连接服务器选择) with 确定. */
    private static void firstRunForms(String... titles) throws Exception {
        // Titles are answered in the given order, each waiting for its form before the confirm
        // command runs.
        for (final String title : titles) {
            Phone.waitFor(title, new Phone.Check() {
                public boolean ok() { return title.equals(Phone.current().getTitle()); }
            });
            Phone.command("\u786E\u5B9A");
        }
    }

    private static void waitForPage(final String title) throws Exception {
        Phone.waitFor(title, new Phone.Check() {
            // The check treats a null busy field as idle, since only TRUE counts as busy.
            public boolean ok() { return title.equals(Phone.field(Phone.ui(), "titleText")) && !Boolean.TRUE.equals(Phone.field(Phone.ui(), "busy")); }
        });
    }

    /** Runs the speed test of the server form on the screen until its rows match {@code labels}. */
    private static void waitForServers(final String... labels) throws Exception {
        Phone.waitFor("the server form", new Phone.Check() {
            public boolean ok() { return SERVERS.equals(Phone.current().getTitle()); }
        });
        Phone.command("\u6D4B\u901F");
        Phone.waitFor("the speed test", new Phone.Check() {
            public boolean ok() {
                // Each pattern must match the row at the same index, and extra rows are ignored.
                // Too few rows throw a RuntimeException, which waitFor treats as not ready yet.
                ChoiceGroup servers = (ChoiceGroup) ((Form) Phone.current()).get(1);
                for (int i = 0; i < labels.length; i++) {
                    if (!servers.getString(i).matches(labels[i])) {
                        return false;
                    }
                }
                return true;
            }
        });
        Phone.key(Phone.UP);   // the form still takes keys after the test
    }

    private static void setConfig(boolean realData, boolean saveAccount, boolean fullScreen) throws Exception {
        // AppConfig is loaded through the running MIDlet's class loader, because the test's own
        // AppConfig would be a separate copy the MIDlet never reads.
        Class<?> c = Class.forName("app.AppConfig", true, MIDletBridge.getCurrentMIDlet().getClass().getClassLoader());
        c.getField("needRealData").setBoolean(null, realData);
        c.getField("saveAccount").setBoolean(null, saveAccount);
        c.getField("fullScreen").setBoolean(null, fullScreen);
    }

    private static void callStatic(String name) throws Exception {
        // saveConfig and loadConfig are public static no-argument methods, found with getMethod on
        // the same loader.
        Class.forName("app.AppConfig", true, MIDletBridge.getCurrentMIDlet().getClass().getClassLoader()).getMethod(name).invoke(null);
    }
}
