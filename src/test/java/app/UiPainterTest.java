/*
 * Draws into emulator images and reads single pixels back. This checks two things: gradient bands
 * stay between their end colours when less than half is on top, and a toggle switch paints nothing
 * past the width it is given.
 */
package app;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.NetTestSupport;

public class UiPainterTest {

    @BeforeClass
    public static void emulator() throws Exception {
        NetTestSupport.initEmulator();
    }

    private static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        // Reads one pixel. The mask drops the alpha byte, so only the RGB value is compared.
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
    }

    @Test
    public void gradientsWithLessThanHalfOnTopStayBetweenTheirColours() throws Exception {
        Image image = Image.createImage(20, 40);
        Graphics g = image.getGraphics();
        // The first call fills the whole area at 0, and the second paints the 25 case over it, so
        // the bottom pixel shows the second call's colour.
        UiPainter.fillGradientBands(g, 0, 0, 20, 40, true, 0xffffff, 0x000000, 0);
        UiPainter.fillGradientBands(g, 0, 0, 20, 40, true, 0xffffff, 0x000000, 25);
        assertEquals(0xf6f6f6, pixel(image, 5, 39));    // 29/30 of the way back to white
        Method roundBox = UiPainter.class.getDeclaredMethod("drawGradientRoundBox", Graphics.class, int.class, int.class,
                int.class, int.class, boolean.class, int.class, int.class, int.class);
        roundBox.setAccessible(true);
        // drawGradientRoundBox is private, so it is reached by reflection, running from black to
        // white at 25.
        roundBox.invoke(null, g, 0, 0, 20, 40, true, 0x000000, 0xffffff, 25);
        assertEquals(0x171717, pixel(image, 10, 39));   // white less 29 steps of 8, towards black
    }

    @Test
    public void aToggleSwitchStaysInsideItsWidth() {
        Image image = Image.createImage(200, 30);
        Graphics g = image.getGraphics();
        // A background colour fills the whole 200-pixel image first, so any pixel the switch draws
        // past its 100-pixel width would show.
        g.setColor(0x123456);
        g.fillRect(0, 0, 200, 30);
        UiPainter.drawToggleSwitch(g, AppConfig.layout, 0, 0, 100, 30, "x", 2, 0, false, false, false);
        // x = 110 lies 10 pixels right of the switch's width, so it must keep the background
        // colour.
        assertEquals(0x123456, pixel(image, 110, 15));
    }
}
