package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

/** Job: the 特色视图 nodes, each shown in the view its style chooses, on the data the stand-in computes. */
public class SpecialViewsJobTest {

    static Object view() {
        return Phone.field(Phone.ui(), "listCtrl");
    }

    static void waitUntil(String what, final Phone.Check check) throws Exception {
        Phone.waitFor(what, check);
    }

    /** Item {@code item} of the 特色视图 menu, once its view is of class {@code name} and {@code ready} holds. */
    static Object open(final int item, final String name, final String field) throws Exception {
        Phone.key('0' + item);
        waitUntil(name, new Phone.Check() {
            public boolean ok() { return view().getClass().getSimpleName().equals(name) && Phone.field(view(), field) != null; }
        });
        return view();
    }

    static void backToMenu() throws Exception {
        Phone.key(Phone.RIGHT_SOFT);
        menu();
    }

    static void menu() throws Exception {
        waitUntil("the 特色视图 menu", new Phone.Check() {
            public boolean ok() { return Phone.menuRows().length == 9; }
        });
    }

    @Test
    public void eachStyleGetsItsViewAndTheViewsBehaveOnTheServerData() throws Exception {
        Phone.loggedIn("2");
        Phone.key('2');
        Phone.key('3');
        menu();

        assertEquals(2, ((Vector) Phone.field(open(1, "MultiGrid", "views"), "views")).size());   // best three | worst three
        backToMenu();
        String[][] bids = (String[][]) Phone.call(Phone.field(open(2, "SplitGrid", "left2"), "left2"), "getValues");
        assertEquals("\u4E701", bids[0][0]);
        backToMenu();

        final Object pages = Phone.field(open(3, "PagedListView", "pageModel"), "pageModel");
        assertEquals(5, Phone.call(pages, "getColumnCount"));
        int[] bar = (int[]) Phone.field(Phone.field(view(), "scrollBar"), "rect");
        Phone.tap(bar[0] + bar[2] / 2, bar[1] + bar[3] - bar[2] / 2);       // the page bar's down arrow: the last row
        assertEquals(4, Phone.call(pages, "getSelectedColumn"));
        Phone.tap(bar[0] + bar[2] / 2, bar[1] + bar[2] / 2);                 // its up arrow: the first row again
        assertEquals(0, Phone.call(pages, "getSelectedColumn"));
        for (int i = 0; i < 5; i++) {
            Phone.key(Phone.DOWN);
        }
        waitUntil("the next server page", new Phone.Check() {
            public boolean ok() { return ((Integer) Phone.call(pages, "getColumnCount")) == 3; }
        });
        backToMenu();

        final Object queue = open(4, "DataTableView", "rows");
        final Object first = Phone.field(queue, "rows");
        waitUntil("ReconnectTask's refresh of the order queue", new Phone.Check() {
            public boolean ok() { return Phone.field(queue, "rows") != first; }
        });
        backToMenu();
        final String row = Phone.menuRows()[(Integer) Phone.field(view(), "selectedRow")][0];
        Phone.key(Phone.OK);                                                 // OK opens the row, though the page left (order 415) takes OK as back
        waitUntil(row + " by OK", new Phone.Check() {
            public boolean ok() { return row.endsWith("." + Phone.field(Phone.call(Phone.ui(), "getCurrentNode"), "name")); }
        });
        backToMenu();

        assertEquals(8, Phone.call(Phone.field(open(6, "ContentPanel", "dataSource"), "dataSource"), "getColumnCount"));
        Object footer = Phone.callStatic("app.AppConfig", "getContentHeight", true);
        assertEquals("laid out above the footer", footer, Phone.field(view(), "bottom"));
        backToMenu();
        open(7, "ForecastChart", "amountText");
        assertEquals(Boolean.TRUE, Phone.field(view(), "hasParams"));
        assertEquals("laid out above the footer", footer, Phone.field(view(), "bottom"));
        backToMenu();
        assertTrue(((String) Phone.field(open(8, "ForecastChart2", "summary"), "summary")).indexOf("\u5BB6\u7814\u7A76\u673A\u6784\u9884\u6D4B") > 0);
        backToMenu();

        Object letters = open(5, "LetterIndexList", "items");
        Object grid = Phone.field(letters, "m_alphabetArea");
        int width = (Integer) Phone.call(grid, "getWidth");
        Phone.tap(width * 6 / 7 + width / 14, (Integer) Phone.call(grid, "getTop") + (Integer) Phone.call(grid, "getHeight") / 4);   // G
        assertEquals(1, ((Vector) Phone.field(letters, "m_visibleItems")).size());
        Phone.key(Phone.OK);
        waitUntil("贵州茅台's chart", new Phone.Check() {
            public boolean ok() { return ((String) Phone.field(Phone.ui(), "titleText")).startsWith("\u8D35\u5DDE\u8305\u53F0"); }
        });
        Phone.key(Phone.RIGHT_SOFT);
        backToMenu();

        open(9, "TabBar2", "codes");
        Phone.key(Phone.RIGHT);                                              // the next tab: 代码排序, opened after a pause
        Phone.call(Phone.ui(), "sendBackRequest");                           // the real-time refresh, within the pause
        waitUntil("the 代码排序 page", new Phone.Check() {
            public boolean ok() { return Phone.menuRows()[0][0].equals("000002") && view().getClass().getSimpleName().equals("SelectableList"); }
        });
        assertEquals("the chosen tab", "\u4EE3\u7801\u6392\u5E8F", Phone.field(Phone.call(Phone.ui(), "getCurrentNode"), "name"));
    }
}
