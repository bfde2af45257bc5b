/*
 * Opens item 2 of the system menu and the contact page, ticks the first and third contacts and
 * sends them with the left soft key. It then checks the popup's title and text. A second pass
 * points the contacts at a file with no mobile number and expects the alert holding AppConfig's
 * contactListErrorInfo.
 */
package app;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.microedition.lcdui.Alert;

import org.junit.Test;

/** Job: 手机通讯录 on a page of style 10: the contacts with mobile numbers, the ticked ones recommended through the server. */
public class FriendRecommendJobTest {

    @Test
    public void tickedContactsGoToTheServerAndNoMobileNumberEndsInTheNotice() throws Exception {
        Phone.loggedIn("0");
        Phone.key('6');
        Phone.waitFor("the system menu", () -> "2.\u63A8\u8350\u7ED9\u597D\u53CB".equals(Phone.menuRows()[1][0]));
        Phone.key('2');
        Phone.waitFor("the 手机通讯录 button", () -> (Boolean) Phone.call(Phone.field(Phone.ui(), "pageButton"), "isFocusable"));
        tapCentre(Phone.field(Phone.ui(), "pageButton"), 0, 0);
        Phone.waitFor("the contacts with 11-digit numbers", () -> ((Integer) Phone.call(list(), "getItemCount")) == 4);
        // Item positions are offset by the list's X and Y before the centre is tapped.
        tapCentre(Phone.call(list(), "getItem", 0), (Integer) Phone.call(list(), "getX"), (Integer) Phone.call(list(), "getY"));
        tapCentre(Phone.call(list(), "getItem", 2), (Integer) Phone.call(list(), "getX"), (Integer) Phone.call(list(), "getY"));
        Phone.key(Phone.LEFT_SOFT);
        Phone.waitFor("the server's answer", () -> (Boolean) Phone.field(Phone.ui(), "popupShown"));
        Object popup = Phone.field(Phone.ui(), "popup");
        assertEquals("\u597D\u53CB\u63A8\u8350", Phone.field(popup, "title"));
        assertEquals("\u5DF2\u541115000001111\u300113800138000\u53D1\u9001\u63A8\u8350\u77ED\u4FE1\u3002", Phone.field(Phone.field(popup, "text"), "text"));

        Phone.tap(120, 160);
        // The file's only line has a five-digit number, so no contact is left and the alert should
        // appear instead of the list.
        File none = File.createTempFile("contacts", ".txt");
        Files.write(none.toPath(), "\u5BA2\u670D,95588\n".getBytes(StandardCharsets.UTF_8));
        System.setProperty("standin.contacts", none.getPath());
        try {
            tapCentre(Phone.field(Phone.ui(), "pageButton"), 0, 0);
            Phone.waitFor("the notice", () -> Phone.current() instanceof Alert
                    && ((Alert) Phone.current()).getString().equals(Phone.stat("app.AppConfig", "contactListErrorInfo")));
        } finally {
            System.clearProperty("standin.contacts");
        }
    }

    private static Object list() {
        return Phone.field(Phone.field(Phone.ui(), "commLogView"), "list");
    }

    /**
     * Taps the middle of c, shifted by dx and dy: X 10, width 100 and dx 5 give x = 65.
     */
    private static void tapCentre(Object c, int dx, int dy) throws Exception {
        Phone.tap(dx + (Integer) Phone.call(c, "getX") + (Integer) Phone.call(c, "getWidth") / 2,
                dy + (Integer) Phone.call(c, "getY") + (Integer) Phone.call(c, "getHeight") / 2);
    }
}
