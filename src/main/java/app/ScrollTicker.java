/*
 * Runs the title-area ticker. loadConfig reads the item strings from a packet body, joins them
 * with four-space gaps into one shared static line, and starts a single Timer the first time. Each
 * timer tick moves the shared offset on by 4 pixels and asks the current screen to repaint the top
 * strip; paint then draws the line shifted left by that offset. stop cancels the timer, so the
 * next loadConfig starts a new one.
 */
package app;

import java.io.ByteArrayInputStream;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;

/**
 * 跑马灯: the scrolling quote line in the title area.
 * Its items come in a packet with id -4 whose body is [u16 count] then count strings.
 */
public final class ScrollTicker extends TimerTask
{

    public static void loadConfig(ByteArrayInputStream in, int offset, byte data[])
    {
        try
        {
            // The count is a 2-byte integer; null strings are skipped, but itemCount still holds
            // the count that was read.
            int count = PacketBuffer.readIntFrom(in, 2);
            StringBuffer line = new StringBuffer();
            for(int i = 0; i < count; i++)
            {
                String item = PacketBuffer.readString(in);
                if(item != null)
                    line.append(item).append("    ");
            }
            itemCount = count;
            text = line.toString();
            // Only one timer runs at a time; a later config replaces the text while the existing
            // timer keeps scrolling it.
            if(timer == null)
            {
                timer = new Timer();
                timer.schedule(new ScrollTicker(), HexinMidlet.TICKER_PAINT, HexinMidlet.TICKER_PAINT);
                HexinMidlet.SetTickerTimer();
            }
        }
        catch(Exception exception) { }
    }

    public static void stop()
    {
        if(timer != null)
        {
            timer.cancel();
            timer = null;
        }
        started = false;
    }

    /** Draws the ticker line into the given strip; returns false when there is nothing to show. */
    public static boolean paint(Graphics g, int x, int y, int width, int height)
    {
        if(text == null || text.length() == 0)
            return false;
        int textWidth = g.getFont().stringWidth(text);
        // Once the text has scrolled fully off to the left, setting offset to -width brings it
        // back in from the right edge: with width 100, the text starts at x+100.
        if(offset > textWidth)
            offset = -width;
        g.setClip(x, y, width, height);
        g.drawString(text, x - offset, y + (height - g.getFont().getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
        // After drawing, the clip is reset to the whole screen.
        g.setClip(0, 0, AppConfig.screenWidth, AppConfig.screenHeight);
        return true;
    }

    public void run()
    {
        offset += 4;
        BaseScreen screen = HexinMidlet.GetUI();
        if(screen != null)
            screen.repaint(0, 0, AppConfig.screenWidth, AppConfig.getSpaceHeight());
    }

    public static boolean started = false;
    public static int itemCount = 0;
    private static String text = null;
    private static int offset = 0;
    private static Timer timer = null;
}
