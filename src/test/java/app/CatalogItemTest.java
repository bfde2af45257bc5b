/*
 * Writes three CatalogItem records into one PacketBuffer and reads them back with readFrom. It
 * checks the first encoded bytes, the subtype each record comes back as, and the restored fields.
 */
package app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Arrays;

import org.junit.Test;

public class CatalogItemTest {

    @Test
    public void nodeTableReadsBackAsWritten() throws IOException {
        // Flags 0x1810000 must give the bytes 00 00 81 01 and options 0x107 the bytes 07 01, so
        // numbers are written low byte first.
        CatalogItem menu = new CatalogItem(0x1810000, "行情", null, new char[] {3, 'A'});
        menu.order = 5;
        menu.options = 0x107;
        CatalogItem page = new CatalogItem(0, "个股", "600000", null);
        page.order = 6;
        PacketBuffer out = new PacketBuffer(64);
        menu.write(out);
        page.write(out);
        new CatalogItem(0x8000000, "实例", null, null).write(out);
        byte[] data = out.toByteArray();
        // [flags:4][order:2][options:2][name][value][u16 count + chars]
        assertArrayEquals(new byte[] {0, 0, (byte) 0x81, 1, 5, 0, 7, 1, 2, 0}, Arrays.copyOf(data, 10));

        ByteArrayInputStream in = new ByteArrayInputStream(data);
        CatalogItem m = CatalogItem.readFrom(in);
        CatalogItem p = CatalogItem.readFrom(in);
        // The flags decide the subtype: the menu and the 0x8000000 item come back as BytesRecord,
        // the plain page does not.
        assertTrue(m instanceof BytesRecord);
        assertEquals(4, m.getKind());
        assertTrue(m.isReadOnly() && m.isHidden());
        assertEquals(5, m.order);
        assertEquals("行情", m.name);
        assertNull(m.value);
        assertArrayEquals(new char[] {3, 'A'}, m.chars);
        assertFalse(p instanceof BytesRecord);
        assertEquals(1, p.getKind());
        assertEquals("600000", p.value);
        assertEquals(0, p.getLength());
        CatalogItem instance = CatalogItem.readFrom(in);
        assertTrue(instance instanceof BytesRecord);
        assertEquals(7, instance.getKind());
        // Nothing left to read shows the three reads used exactly the bytes written.
        assertEquals(0, in.available());
    }
}
