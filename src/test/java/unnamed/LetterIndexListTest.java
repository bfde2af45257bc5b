/*
 * Tests LetterIndexList by tapping letters with pointer events and collecting the strings its
 * paint call draws, through a Graphics subclass that records only drawString. The layout tests
 * read the private fields m_contentArea and m_rowPerPage by reflection and compare the list area's
 * height before and after setData. The emulator and a HexinMidlet are set up once for the whole
 * class, before any list is built.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import org.junit.BeforeClass;
import org.junit.Test;

import app.AppConfig;
import app.HexinMidlet;

public class LetterIndexListTest {

    private static final String NOT_FOUND = "\u3000\u5bf9\u4e0d\u8d77\uff0c\u672a\u627e\u5230\u5339\u914d\u9879\u3002";

    @BeforeClass
    public static void fontsAndMidlet() throws Exception {
        NetTestSupport.initEmulator();
        // The instance is dropped at once; only its construction is needed before the tests run.
        new HexinMidlet();
    }

    private static LetterIndexList banks() {
        LetterIndexList list = new LetterIndexList(0, 0, 300, 240);   // bounds 240 x 300
        // The second column holds the initials the letter filter matches: tapping G must keep gsyh
        // and gdyh and drop zgyh. The second setData argument is null here and in every call of
        // these tests.
        list.setData(new String[][] {{"中国银行", "zgyh"}, {"工商银行", "gsyh"}, {"光大银行", "gdyh"}}, null);
        return list;
    }

    /** Taps the letter in column col of the first letter row (A..G). */
    private static void tapLetter(LetterIndexList list, int col) {
        // Seven letters share the 240-pixel width, so each cell is 240 / 7 = 34 pixels. Column 6
        // is tapped at x = 6 * 34 + 17 = 221.
        int cell = 240 / 7;
        int x = col * cell + cell / 2;
        // The first letter row starts below the top space; y is the middle of that row.
        int y = AppConfig.getSpaceHeight() + AppConfig.layout.getAlphabetCellHeight() / 2;
        // A tap is a press and then a release at the same point.
        list.onPointerPressed(x, y);
        list.onPointerReleased(x, y);
    }

    private static Vector paintedText(LetterIndexList list) {
        final Vector texts = new Vector();
        // Every drawing call but drawString does nothing. The font is kept so that code reading it
        // back gets the last font set, starting with the big font.
        Graphics g = new Graphics() {
            private Font font = AppConfig.getBigFont();
            public void setFont(Font f) { font = f; }
            public Font getFont() { return font; }
            public void setColor(int rgb) { }
            public void fillRect(int x, int y, int w, int h) { }
            public void drawLine(int x1, int y1, int x2, int y2) { }
            public void drawString(String s, int x, int y, int anchor) { texts.addElement(s); }
        };
        // Strings drawn before the exception stay in texts, so the test still sees them.
        try {
            list.paint(g);
        } catch (NullPointerException noScreen) {
            // paint ends by flagging the screen, which a test does not have
        }
        return texts;
    }

    @Test
    public void tappingALetterKeepsOnlyTheItemsWhoseInitialsStartWithIt() {
        LetterIndexList list = banks();
        tapLetter(list, 6);                              // G
        Vector shown = paintedText(list);
        assertTrue(shown.contains("工商银行"));
        assertTrue(shown.contains("光大银行"));
        assertFalse(shown.contains("中国银行"));
    }

    @Test
    public void aLetterWithoutMatchesShowsTheSorryLine() {
        LetterIndexList list = banks();
        tapLetter(list, 0);                              // A
        Vector shown = paintedText(list);
        assertTrue(shown.contains(NOT_FOUND));
        assertFalse(shown.contains("工商银行"));
        // A true result is taken to mean the key was handled even though no item is opened.
        assertTrue(list.onKeyReleased(AppConfig.keyOk));   // OK on the sorry line opens nothing
    }

    private static Object field(LetterIndexList list, String name) throws Exception {
        // getDeclaredField finds only fields declared on LetterIndexList itself, not inherited
        // ones.
        Field f = LetterIndexList.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(list);
    }

    private static String[][] rows(int n, String name) {
        String[][] data = new String[n][];
        for (int i = 0; i < n; i++) {
            // All rows share the initials yh, so the rows differ only by name and index, e.g.
            // name0, name1.
            data[i] = new String[] {name + i, "yh"};
        }
        return data;
    }

    private static int listHeight(LetterIndexList list) throws Exception {
        return ((Rect) field(list, "m_contentArea")).getHeight();
    }

    @Test
    public void aListThatFillsOneColumnExactlyIsOnePageWithoutScrollBar() throws Exception {
        LetterIndexList list = banks();
        int full = listHeight(list);
        // m_rowPerPage is read after banks() has set its data. Exactly that many rows must keep
        // the full height, which means no scroll bar is taken, and the first row must still be
        // painted.
        list.setData(rows((Integer) field(list, "m_rowPerPage"), "银行"), null);
        assertEquals(full, listHeight(list));
        assertTrue(paintedText(list).contains("银行0"));
    }

    @Test
    public void theListAreaGrowsBackWhenNewDataNeedsNoScrollBar() throws Exception {
        LetterIndexList list = banks();
        int full = listHeight(list);
        list.setData(rows(60, "中国工商银行股份"), null);       // pages: a scroll bar below the list
        assertTrue(listHeight(list) < full);
        // Three rows fit on one page, so the height taken by the scroll bar must be given back.
        list.setData(rows(3, "银行"), null);
        assertEquals(full, listHeight(list));
    }
}
