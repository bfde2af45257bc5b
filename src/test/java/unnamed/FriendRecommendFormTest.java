/*
 * Fills a friend-recommend form with three contacts, ticks two of them with the OK key, and checks
 * the numbers sent to its listener when the left soft key is pressed.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import app.AppConfig;
import app.HexinMidlet;

public class FriendRecommendFormTest {

    @BeforeClass
    public static void fontsAndMidlet() throws Exception {
        NetTestSupport.initEmulator();
        new HexinMidlet();
    }

    @Test
    public void okSendsTheTickedNumbersEachFollowedBySemicolon() {
        FriendRecommendForm form = new FriendRecommendForm(0, 0, 300, 240);
        form.setData(new String[][] {{"张三", "13800000001"}, {"李四", "13800000002"}, {"王五", "13800000003"}}, null);
        // OK released on a list row ticks that row.
        form.list.getItem(0).onKeyReleased(AppConfig.keyOk);     // tick 张三
        form.list.getItem(2).onKeyReleased(AppConfig.keyOk);     // tick 王五
        final String[] sent = new String[1];
        form.setListener(new RecommendListener() {
            public void onRecommend(String numbers) { sent[0] = numbers; }
        });
        // The left soft key sends the ticked numbers, each followed by a semicolon, to the
        // listener set just before.
        form.onKeyReleased(AppConfig.keySoftLeft);
        assertEquals("13800000003;13800000001;", sent[0]);        // last row first, as getSelection walks
    }
}
