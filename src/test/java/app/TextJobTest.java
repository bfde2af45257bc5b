/*
 * Runs the app through Phone against the server to check text pages. It covers paging and
 * scrolling; subtypes that open a dialog, a footer tip or a platform request; the commentary and
 * info-mine boxes; restricted pages with sample data; the ticker's timer and push; and the SMS
 * order in the login reply. Small helpers read the text panel, the current node and the midlet's
 * singleton. Several tests reset state by clearing the platform-request list, or by setting system
 * properties before Phone.wipe and startLoggedIn and clearing them in finally blocks.
 */
package app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Jobs: text pages, their subtypes, 实时解盘 / 信息地雷, restricted pages, the ticker and the login's SMS order. */
public class TextJobTest {

    /** Logs in over {@code link}, closes the login's tip and opens 资讯中心. */
    private static void openInfoCenter(String link) throws Exception {
        Phone.loggedIn(link);
        Phone.key('4');
        // The wait ends only when the menu's first row holds its numbered first item, so the keys
        // that follow pick menu items.
        Phone.waitFor("资讯中心", () -> "1.\u8D22\u7ECF\u8981\u95FB".equals(Phone.menuRows()[0][0]));
    }

    private static String caption() {
        return (String) Phone.field(Phone.field(Phone.ui(), "textPanel"), "caption");
    }

    private static Object view() {
        return Phone.field(Phone.field(Phone.ui(), "textPanel"), "view");
    }

    private static String nodeName() {
        return (String) Phone.field(Phone.call(Phone.ui(), "getCurrentNode"), "name");
    }

    private static Object midlet() {
        return Phone.stat("app.HexinMidlet", "instance");
    }

    @Test
    public void aTextPageShowsTitleAndBodyTurnsPagesByKeyScrollsByGestureAndComesBackFromItsCache() throws Exception {
        openInfoCenter("2");
        Phone.key('1');
        Phone.waitFor("财经要闻", () -> "\u8D22\u7ECF\u8981\u95FB".equals(caption()));
        assertTrue(Phone.field(Phone.field(Phone.ui(), "textPanel"), "buffer").toString().startsWith("\u6CAA\u6DF1\u4E24\u5E02"));
        Phone.key(Phone.DOWN);
        Phone.waitFor("the server's next page", () -> "\u8D22\u7ECF\u8981\u95FB(\u7EED)".equals(caption()));
        Phone.key(Phone.RIGHT_SOFT);
        Phone.key('1');
        // m_strTitle holds the cached page as soon as the item opens, before the new request
        // returns; the fresh first page replaces it afterwards.
        assertEquals("the cached page shown on opening", "\u8D22\u7ECF\u8981\u95FB(\u7EED)", Phone.stat("app.HexinMidlet", "m_strTitle"));
        Phone.waitFor("the first page again", () -> "\u8D22\u7ECF\u8981\u95FB".equals(caption()));

        Phone.key(Phone.RIGHT_SOFT);
        Phone.key('2');
        Phone.waitFor("公司公告", () -> "\u516C\u53F8\u516C\u544A".equals(caption()));
        Phone.key(Phone.DOWN);
        int scrolled = (Integer) Phone.field(view(), "scrollOffset");
        assertTrue("the long text scrolls by key", scrolled > 0);
        Phone.drag(120, 120, 280);
        assertTrue("and back by a downward stroke", (Integer) Phone.field(view(), "scrollOffset") < scrolled);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.RIGHT_SOFT);
        Phone.key('1');
        Phone.waitFor("财经要闻 again", () -> "\u8D22\u7ECF\u8981\u95FB".equals(caption()));
        assertEquals("a new text starts at its top", 0, Phone.field(view(), "scrollOffset"));
    }

    @Test
    public void textSubtypesShowADialogOrATipOrGoToPlatformRequest() throws Exception {
        // The request list is kept across tests, so it is cleared before the three requests below
        // are counted.
        Phone.platformRequests().clear();
        openInfoCenter("2");
        Phone.key('4');
        Phone.waitFor("the dialog", () -> Boolean.TRUE.equals(Phone.field(Phone.ui(), "popupShown")));
        assertEquals("\u64CD\u4F5C\u63D0\u793A", Phone.field(Phone.field(Phone.ui(), "popup"), "title"));
        Object asked = Phone.field(Phone.ui(), "lastRequestCode");
        // TimeOut(4) fires the real-time timer at once, so the check needs no 15-second wait.
        Phone.call(midlet(), "TimeOut", 4);                                  // the 15-s real-time tick
        assertEquals("a dialog page is asked once", asked, Phone.field(Phone.ui(), "lastRequestCode"));
        Phone.key(Phone.OK);
        assertEquals("OK closes it and goes back", "\u8D44\u8BAF\u4E2D\u5FC3", nodeName());
        Phone.key('5');
        Phone.waitFor("the tip scrolling in the footer", () -> Phone.field(Phone.ui(), "tipText") != null && (Integer) Phone.stat("app.BaseScreen", "tipOffset") > 0);
        // Each of items 6 to 8 is reached by going back first, and each issues one platform
        // request: sms, then http, then tel.
        for (char item = '6'; item <= '8'; item++) {
            Phone.key(Phone.RIGHT_SOFT);
            Phone.key(item);
        }
        Phone.waitFor("three platform requests", () -> Phone.platformRequests().size() == 3);
        assertEquals("sms:10658888?body=DY#HQ \u8BA2\u9605\u6BCF\u65E5\u884C\u60C5\u77ED\u4FE1(\u6587\u672C\u5B50\u7C7B\u578B48)", Phone.platformRequests().get(0));
        assertEquals("http://127.0.0.1:" + Phone.port + "/", Phone.platformRequests().get(1));
        assertEquals("tel:95588", Phone.platformRequests().get(2));
    }

    @Test
    public void commentaryAndInfoMineItemsShowInTheBoxWithPreviousAndNext() throws Exception {
        openInfoCenter("2");
        Phone.key('3');                                                     // the count came after the login, as on NET
        // The box opens on the newest item, three of three, and LEFT_SOFT steps to the one before.
        Phone.waitFor("the newest commentary", () -> "\u5B9E\u65F6\u89E3\u76D8(3/3)".equals(boxTitle()));
        Phone.key(Phone.LEFT_SOFT);
        Phone.waitFor("the one before", () -> "\u5B9E\u65F6\u89E3\u76D8(2/3)".equals(boxTitle()));
        assertTrue(((String) Phone.field(Phone.field(Phone.field(midlet(), "gralInofBox"), "text"), "text")).startsWith("\u5348\u540E"));
        assertFalse("the soft key stays with the box", (Boolean) Phone.field(Phone.ui(), "menuVisible"));
        Phone.key(Phone.OK);
        assertFalse(Boolean.TRUE.equals(Phone.field(midlet(), "isShowGral")));

        Phone.key(Phone.RIGHT_SOFT);
        Phone.key(Phone.RIGHT_SOFT);
        Phone.key('3');
        Phone.key('2');
        // Keys 3 then 2 open a K-line. Its extraValues carry the info-mine dates that '*' opens,
        // again starting at the newest of four.
        Phone.waitFor("the K-line with its info-mine dates", () -> Phone.field(Phone.field(Phone.ui(), "currentData"), "extraValues") != null);
        Phone.key('*');
        Phone.waitFor("the newest info mine", () -> "\u4FE1\u606F\u5730\u96F7(4/4)".equals(boxTitle()));
        Phone.key(Phone.LEFT_SOFT);
        Phone.waitFor("the one before", () -> "\u4FE1\u606F\u5730\u96F7(3/4)".equals(boxTitle()));
    }

    private static String boxTitle() {
        Object box = Phone.field(midlet(), "gralInofBox");
        // Returns null until the box exists, so the wait conditions stay false instead of failing.
        return box == null ? null : (String) Phone.field(box, "title");
    }

    @Test
    public void aRestrictedPageShowsThePermissionAndTheSampleOkAsksCmdCancelCloses() throws Exception {
        openInfoCenter("2");
        Phone.callStatic("app.HexinMidlet", "Cancel", 4);                   // no refresh or ticker: over HTTP the sample is asked at once
        Phone.callStatic("app.HexinMidlet", "Cancel", 10);
        Phone.key('9');
        // The page counts as shown only when the permission popup, the sample flag and the sample
        // caption all hold at once; the same check is reused after each return.
        Phone.Check shown = () -> Boolean.TRUE.equals(Phone.field(Phone.ui(), "popupShown")) && Boolean.TRUE.equals(Phone.stat("app.HexinMidlet", "receiveExemplarData"))
                && "\u6DF1\u5EA6\u8D44\u6599(\u6837\u672C)".equals(caption());
        Phone.waitFor("the permission text over the sample data", shown);
        assertEquals("\u6DF1\u5EA6\u8D44\u6599", Phone.field(Phone.field(Phone.ui(), "popup"), "title"));
        Phone.key(Phone.RIGHT_SOFT);
        assertFalse(Boolean.TRUE.equals(Phone.field(Phone.ui(), "popupShown")));
        assertFalse(Boolean.TRUE.equals(Phone.stat("app.HexinMidlet", "receiveExemplarData")));

        Phone.key(Phone.RIGHT_SOFT);
        Phone.key('9');
        Phone.waitFor("the sample again", shown);
        Phone.key(Phone.OK);
        // OK sends the command in the request parameters before the page it answers replaces the
        // sample.
        assertEquals("CMD=1", Phone.field(Phone.ui(), "lastRequestParams"));
        Phone.waitFor("the page the command answers", () -> "\u6837\u672C\u6570\u636E".equals(nodeName()) && !Boolean.TRUE.equals(Phone.field(Phone.ui(), "popupShown")));
        Phone.key(Phone.RIGHT_SOFT);
        Phone.waitFor("one 返回: the permission text over the sample again", shown);
    }

    @Test
    public void theTickerIsAskedEveryMinuteOverHttpScrollsAndIsPushedOverNetAsItChanges() throws Exception {
        Phone.loggedIn("2");
        Phone.waitFor("the ticker started", () -> Boolean.TRUE.equals(Phone.stat("app.ScrollTicker", "started")));
        int[] ids = (int[]) Phone.stat("app.HexinMidlet", "timerIds");
        long[] periods = (long[]) Phone.stat("app.HexinMidlet", "timerArgs");
        int slot = 0;
        // Finds the first slot holding timer id 10; timerArgs at the same slot is its period in
        // milliseconds.
        while (ids[slot] != 10) {
            slot++;
        }
        assertEquals("timer 10 asks every minute", 60000L, periods[slot]);
        Phone.call(midlet(), "TimeOut", 10);
        Phone.waitFor("the ticker items", () -> (Integer) Phone.stat("app.ScrollTicker", "itemCount") == 3);
        assertTrue(((String) Phone.stat("app.ScrollTicker", "text")).startsWith("\u4E0A\u8BC1\u6307\u6570"));
        // System.out is swapped for a buffer so the request log can be read. It is restored in
        // finally, so a failed wait still leaves later tests printing normally.
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true, "UTF-8"));
        try {
            Phone.call(midlet(), "TimeOut", 10);
            Phone.waitFor("the stand-in to log the next ticker request", () -> log.toString("UTF-8").contains("tickerdataid=3"));
        } finally {
            System.setOut(out);
        }
        int offset = (Integer) Phone.stat("app.ScrollTicker", "offset");
        Phone.waitFor("the line to scroll", () -> (Integer) Phone.stat("app.ScrollTicker", "offset") > offset);
        Phone.key('6');
        int[] title = titleStrip();
        int at = (Integer) Phone.stat("app.ScrollTicker", "offset");
        // A move of at least 12 in offset means the ticker has repainted while the settings page
        // is up, so comparing the two title strips shows whether it drew over the title.
        Phone.waitFor("the line to scroll on", () -> Math.abs((Integer) Phone.stat("app.ScrollTicker", "offset") - at) >= 12);
        assertArrayEquals("系统设置 keeps its title while the ticker scrolls", title, titleStrip());
        // The push property must be set before wipe and the fresh start on "0", the NET link. It
        // is cleared in finally so that later tests get no push.
        System.setProperty("standin.push", "1");
        try {
            Phone.wipe();
            Phone.startLoggedIn("0");
            Phone.waitFor("the ticker at login", () -> Phone.stat("app.ScrollTicker", "text") != null);
            Object first = Phone.stat("app.ScrollTicker", "text");
            // Nothing here fires timer 10, so the change is expected from the push within the
            // wait.
            Phone.waitFor("NET: the stand-in to push the ticker as it changes", () -> !first.equals(Phone.stat("app.ScrollTicker", "text")));
        } finally {
            System.clearProperty("standin.push");
        }
    }

    /** The middle half of the title bar, as painted. */
    private static int[] titleStrip() throws Exception {
        Image screen = Phone.paint();
        // w is half the screen width and h the title bar's height. getRGB reads from x = w / 2, so
        // a 240-pixel screen yields columns 60 to 179 of the top h rows.
        int w = screen.getWidth() / 2, h = (Integer) Phone.callStatic("app.AppConfig", "getSpaceHeight");
        int[] pixels = new int[w * h];
        screen.getRGB(pixels, 0, w, w / 2, 0, w, h);
        return pixels;
    }

    @Test
    public void theLoginReplysSmsOrderIsSent() throws Exception {
        Phone.platformRequests().clear();
        // The property makes the login reply carry an SMS order made of a number and a body. It is
        // set before wipe and start so that the reply sent at login includes it, and cleared in
        // finally.
        System.setProperty("standin.sms", "10658888,DY#HQ");
        try {
            Phone.wipe();
            Phone.startLoggedIn("2");
            Phone.waitFor("the SMS", () -> Phone.platformRequests().contains("sms:10658888?body=DY#HQ"));
        } finally {
            System.clearProperty("standin.sms");
        }
    }

    @Test
    public void processRealTitleKeepsTheFirstLineAndReadsTheCommentaryCountAndTime() {
        assertEquals("\u516C\u53F8\u516C\u544A", HexinMidlet.processRealTitle("\u516C\u53F8\u516C\u544A"));
        // processRealTitle keeps its state in static fields, so they are reset first to make the
        // counts below depend on this test alone.
        HexinMidlet.currentGralItem = -1;
        HexinMidlet.hasNewGrailInfo = false;
        // Only the text before the first line break is returned. x gives itemCount, and the first
        // count also makes the newest item, 3, the current one.
        assertEquals("\u8D22\u7ECF\u8981\u95FB", HexinMidlet.processRealTitle("\u8D22\u7ECF\u8981\u95FB\r\n\r\nx=3\r\ntime=10:30\r\n"));
        assertEquals(3, HexinMidlet.itemCount);
        assertEquals("the newest item is the current one", 3, HexinMidlet.currentGralItem);
        assertTrue(HexinMidlet.hasGrailInfo && HexinMidlet.hasNewGrailInfo);
        HexinMidlet.processRealTitle("t\r\n\r\nx=5\r\ntime=10:40\r\n");
        assertEquals("a later count keeps the item the user is on", 3, HexinMidlet.currentGralItem);
        // A count that is not a number sets itemCount to 0 and clears hasGrailInfo.
        HexinMidlet.processRealTitle("t\r\n\r\nx=?\r\ntime=10:50\r\n");
        assertEquals(0, HexinMidlet.itemCount);
        assertFalse(HexinMidlet.hasGrailInfo);
    }
}
