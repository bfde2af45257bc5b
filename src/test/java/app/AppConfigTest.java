/*
 * Saves a logoinfo XML record, then checks that loadLogoInfo sets the show flag from its own
 * element and the title from the splashTitle element.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.NetTestSupport;

public class AppConfigTest {

    @Test
    public void theSplashTitleIsNotTakenFromItsShowFlag() throws Exception {
        NetTestSupport.initEmulator();
        byte[] info = "<logoinfo><showSplashTitle>true</showSplashTitle><splashTitle>T</splashTitle></logoinfo>".getBytes("UTF-8");
        PacketBuffer.saveToStore("logoinfo", info, 0, info.length);
        AppConfig.loadLogoInfo();
        assertTrue(AppConfig.showSplashTitleFlag);
        assertEquals("T", AppConfig.splashTitle);
    }
}
