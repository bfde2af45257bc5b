package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Jobs: text pages, their subtypes, 实时解盘 / 信息地雷, restricted pages, the ticker and the login's SMS order. */
public class TextJobTest {

    /** Logs in over {@code link}, closes the login's tip and opens 资讯中心. */
    private static void openInfoCenter(String link) throws Exception {
        Phone.wipe();
        Phone.startLoggedIn(link);
        Phone.waitFor("the login tip", () -> Boolean.TRUE.equals(Phone.field(Phone.ui(), "popupShown")));
        Phone.tap(120, 200);
        Phone.key('4');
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
    }
}
