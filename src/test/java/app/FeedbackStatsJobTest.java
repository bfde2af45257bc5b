/*
 * Presses key 1 on a logged-in phone with stdout captured until the index table shows. It then
 * finds the printed request line for page 1 and checks that the feedback collector holds one entry
 * whose count, index and flags match that request.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** Job: with feedback on, the pages of feedback.nodeid are counted and each request header carries the collector's figure. */
public class FeedbackStatsJobTest {

    @Test
    public void aVisitedPageIsCountedOverHttpAndItsRequestCarriesTheFigure() throws Exception {
        Phone.loggedIn("2");
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        PrintStream out = System.out;
        // Stdout goes to the buffer only while the page loads and is restored in finally.
        System.setOut(new PrintStream(log, true, "UTF-8"));
        try {
            Phone.key('1');
            Phone.waitFor("the index table", () -> "1A0001".equals(Phone.menuRows()[0][0]));
        } finally {
            System.setOut(out);
        }
        // The id group must equal the entry's index, and the stats group, the figure sent in the
        // request, must not be negative.
        Matcher request = Pattern.compile("id=(\\d+) flags=00010001 page=1 stats=(-?\\d+)").matcher(log.toString("UTF-8"));
        assertTrue(log.toString("UTF-8"), request.find());
        assertTrue("the time the previous request took", Integer.parseInt(request.group(2)) >= 0);
        Vector entries = (Vector) Phone.field(Phone.stat("app.AppConfig", "feedbackStats"), "entries");
        assertEquals("pages counted", 1, entries.size());
        Object page = entries.elementAt(0);
        assertEquals("node order 4 (大盘指数)", 4, Phone.field(page, "count"));
        assertEquals(Integer.parseInt(request.group(1)), Phone.field(page, "index"));
        assertEquals("replies counted", 1, Phone.field(page, "flags"));
    }
}
