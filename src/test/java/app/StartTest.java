/*
 * Starts the MIDlet on an empty store. The first test answers the disclaimer, network and server
 * forms and reaches the six-row main menu. It then restarts without wiping, so the saved choices
 * skip the forms and the login waits for the first data page, and finally it exits. The other
 * tests log in over the socket link, and start against an unreachable server to get the
 * connection-failure alert. Each test calls Phone.wipe first, so none depends on stores left
 * behind by an earlier one.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Alert;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Job: start the MIDlet, answer the first-run forms, log in through the stand-in and see its main menu. */
public class StartTest {

    @Test
    public void firstRunFormsThenMainMenuFromTheServerThenStraightInThenExit() throws Exception {
        Phone.wipe();
        Phone.start("blocksocket=2");
        Phone.waitFor("the disclaimer", new Phone.Check() {
            public boolean ok() { return Phone.current().getTitle() != null && Phone.current().getTitle().indexOf("\u514D\u8D23") >= 0; }
        });
        // Pausing and resuming on the disclaimer must leave that form showing rather than jumping
        // ahead.
        MIDletBridge.getMIDletAccess().pauseApp();                 // paused before the main screen is made
        MIDletBridge.getMIDletAccess().startApp();
        assertTrue(Phone.current().getTitle().indexOf("\u514D\u8D23") >= 0);
        // The same command label accepts all three forms; the next form's title shows the previous
        // one was taken.
        Phone.command("\u786E\u5B9A");
        Phone.waitFor("the network form", new Phone.Check() {
            public boolean ok() { return "\u8054\u7F51\u65B9\u5F0F\u9009\u62E9".equals(Phone.current().getTitle()); }
        });
        Phone.command("\u786E\u5B9A");
        Phone.waitFor("the server form", new Phone.Check() {
            public boolean ok() { return "\u8FDE\u63A5\u670D\u52A1\u5668\u9009\u62E9".equals(Phone.current().getTitle()); }
        });
        Phone.command("\u786E\u5B9A");
        Phone.waitFor("the main menu", new Phone.Check() {
            public boolean ok() { return Phone.menuRows().length == 6; }
        });
        assertEquals("1.\u5927\u76D8\u6307\u6570", Phone.menuRows()[0][0]);
        assertEquals("6.\u7CFB\u7EDF\u8BBE\u7F6E", Phone.menuRows()[5][0]);

        // There is no wipe before this start, so the choices the forms saved are still stored and
        // the forms are skipped.
        Phone.start("openWapToNet=true");
        Phone.waitFor("the main menu again", new Phone.Check() {
            public boolean ok() { return Phone.menuRows() != null && Phone.menuRows().length == 6 && Phone.current() == Phone.ui(); }
        });
        assertEquals("the saved server choice and the descriptor's openWapToNet are read", Arrays.asList(true, true),
                Arrays.asList(Phone.stat("app.AppConfig", "selectedServer"), Phone.stat("app.AppConfig", "openWapToNet")));
        // Reaching the menu must not log in; the login happens only when key 1 asks for the index
        // table.
        assertTrue("no connection before a page needs data", !Boolean.TRUE.equals(Phone.stat("app.HexinMidlet", "isLogIn")));
        Phone.key('1');
        Phone.waitFor("the index table after a login with the stored passport", new Phone.Check() {
            public boolean ok() { return "1A0001".equals(Phone.menuRows()[0][0]); }
        });
        // This first back leaves the table; the second asks to exit, and the command confirms it.
        Phone.key(Phone.RIGHT_SOFT);

        Phone.key(Phone.RIGHT_SOFT);
        Phone.command("\u786E\u5B9A");
        Phone.waitFor("the MIDlet to end", new Phone.Check() {
            public boolean ok() { return !Phone.running(); }
        });
    }

    @Test
    public void theSocketLinkLogsInAndServesThePages() throws Exception {
        Phone.wipe();
        Phone.startLoggedIn("0");
        // The login tip is closed with OK before any page is asked for.
        Phone.waitFor("the login tip", () -> Boolean.TRUE.equals(Phone.field(Phone.ui(), "popupShown")));
        Phone.key(Phone.OK);
        // The transport's class name shows that link 0 chose the socket.
        assertEquals("unnamed.SocketTransport", Phone.call(Phone.stat("app.HexinMidlet", "netManager"), "getConnection").getClass().getName());
        Phone.key('1');
        Phone.waitFor("the index table over the socket", new Phone.Check() {
            public boolean ok() { return "1A0001".equals(Phone.menuRows()[0][0]); }
        });
        assertNull("no connecting box left over the page", Phone.field(Phone.ui(), "progressText"));
    }

    @Test
    public void aWrongServerAddressEndsInTheConnectionFailureMessage() throws Exception {
        Phone.wipe();
        Phone.start("server_info=nowhere,127.0.0.1,1,127.0.0.1,1", "netmode=4", "servermode=4", "blocksocket=2", "firstload=false");
        Phone.waitFor("the failure message", new Phone.Check() {
            public boolean ok() {
                // The alert text must equal AppConfig.netFailTip exactly.
                return Phone.current() instanceof Alert && ((Alert) Phone.current()).getString().equals(Phone.stat("app.AppConfig", "netFailTip"));
            }
        });
    }
}
