/*
 * Feeds AppContext server lists as UTF-16LE text and checks how they are parsed and chosen from.
 * It also checks which source init prefers: the address record store first, otherwise the setting
 * from AppConfig. The singleton is shared by all three tests, and each one loads its own data
 * first.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import app.AppConfig;
import app.PacketBuffer;
import app.TextUtil;

public class AppContextTest {

    @BeforeClass
    public static void init() throws Exception {
        NetTestSupport.initEmulator();
    }

    @Test
    public void entriesSplitOnNewlineOrSemicolonWithOptionalFlags() throws Exception {
        AppContext list = AppContext.getInstance();
        // Semicolons and CRLF or LF split entries, and the empty line between them is skipped,
        // giving three entries. A has five fields, B has a sixth, and C has eight.
        list.loadData("A,s1,1,h1,2;B,s2,3,h2,4,0\r\n\nC,s3,5,h3,6,1,0,0\n".getBytes("UTF-16LE"));

        assertEquals(3, list.getItemCount());
        ItemInfo a = list.getItem(0);
        assertEquals("s1", a.getSource());
        assertEquals("1", a.getDescription());
        assertEquals("h1", a.getUrl());
        assertEquals("2", a.getAuthor());
        // With the trailing fields missing, enabled, visible and selected all default to true.
        assertTrue(a.getEnabled() && a.getVisible() && a.getSelected());
        assertFalse(list.getItem(1).getEnabled());
        ItemInfo c = list.getItem(2);
        assertTrue(c.getEnabled());
        // C's flags 1,0,0 leave it enabled but neither visible nor selected.
        assertFalse(c.getVisible() || c.getSelected());
        // An index past the last entry returns null rather than throwing.
        assertNull(list.getItem(3));
    }

    @Test
    public void choiceIndexesAndNextServerSkipDisabledEntries() throws Exception {
        AppContext list = AppContext.getInstance();
        list.loadData("A,s1,1,h1,2;B,s2,3,h2,4,0;C,s3,5,h3,6".getBytes("UTF-16LE"));

        // Only the two enabled entries count as servers, so server 1 is item 2.
        assertEquals(2, list.getServerCount());
        assertSame(list.getItem(2), list.getServer(1));
        list.setCurrentServer(1);
        // The current index is reported as the item index (2), not the server index (1).
        assertEquals(2, list.getCurrentIndex());
        // From the last item the next server wraps to item 0. From item 0 it skips disabled item 1
        // and lands on item 2.
        assertSame(list.getItem(0), list.getNextServer(2));
        assertSame(list.getItem(2), list.getNextServer(0));
    }

    @Test
    public void theAddressStoreWinsOverServerInfoAndSaveWritesIt() throws Exception {
        AppContext list = AppContext.getInstance();
        byte[] text = "S,s9,9,h9,9".getBytes("UTF-16LE");
        // The store holds the text run through xorEvenBytes, and init reads it back from that
        // form.
        PacketBuffer.saveToStore("address", TextUtil.xorEvenBytes(text), 0, text.length);   // as HexinMidlet stores a login list
        list.init();
        // The list is written back with the default flags filled in as 1,1,1 and a newline after
        // each entry.
        assertEquals("S,s9,9,h9,9,1,1,1\n", list.getServerList());

        list.loadData("T,s8,8,h8,8,1,0,1".getBytes("UTF-16LE"));
        // save stores T. The later loadData of U changes memory only, so init brings back T.
        list.save();
        list.loadData("U,s7,7,h7,7".getBytes("UTF-16LE"));
        list.init();
        assertEquals("T,s8,8,h8,8,1,0,1\n", list.getServerList());

        PacketBuffer.deleteStores("address");
        list.init();
        String fromSetting = list.getServerList();
        // With the store deleted, init falls back to AppConfig.getServerInfo, and loading that
        // text directly gives the same list.
        list.loadData(AppConfig.getServerInfo().getBytes("UTF-16LE"));
        assertEquals(list.getServerList(), fromSetting);
    }
}
