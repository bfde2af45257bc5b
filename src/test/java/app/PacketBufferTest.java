/*
 * Unit tests of PacketBuffer's framing and encoding and of its record-store helpers. Integers are
 * little-endian in the width given. Strings are a 2-byte character count followed by each char as
 * two little-endian bytes, and null or empty strings both encode to a zero count.
 */
package app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.reflect.Proxy;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.util.MemoryRecordStoreManager;

public class PacketBufferTest {

    /** RecordStore needs an emulator; an in-memory record store manager is enough for the store helpers. */
    @BeforeClass
    public static void installRecordStores() {
        // An emulator set earlier in the same JVM is kept. Otherwise a proxy answers only
        // getRecordStoreManager, with an in-memory manager.
        if (MIDletBridge.getMicroEmulator() != null) {
            return;
        }
        final MemoryRecordStoreManager stores = new MemoryRecordStoreManager();
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(PacketBufferTest.class.getClassLoader(),
                new Class[] {MicroEmulator.class},
                (proxy, method, args) -> method.getName().equals("getRecordStoreManager") ? stores : null));
    }

    @Test
    public void requestHeaderAndBodyStringAreFramedBehindThe13BytePrefix() {
        PacketBuffer packet = PacketBuffer.createPacket();
        PacketBuffer.writeIntTo(packet, 20, 2);        // as HexinMidlet.GetRequestStream
        PacketBuffer.writeIntTo(packet, 7, 4);
        PacketBuffer.writeIntTo(packet, 0x10005, 4);
        PacketBuffer.writeIntTo(packet, 0x1234, 2);
        PacketBuffer.writeIntTo(packet, 0, 4);
        PacketBuffer.writeIntTo(packet, -1, 4);
        PacketBuffer.writeString(packet, "a=");
        packet.finishHeader(false);

        // finishHeader writes 0xFD first and, at offset 5, the 26 bytes after the 13-byte prefix.
        // The 0 written as the fifth field comes out as 6, the byte size of the string that
        // follows the -1 field.
        assertArrayEquals(new byte[] {
                (byte) 0xFD, 0, 0, 0, 0, 26, 0, 0, 0, 0, 0, 0, 0,
                20, 0, 7, 0, 0, 0, 5, 0, 1, 0, 0x34, 0x12, 6, 0, 0, 0, -1, -1, -1, -1,
                2, 0, 'a', 0, '=', 0}, packet.toByteArray());
    }

    @Test
    public void integersAreLittleEndianAndOnlyFourByteReadsAreSigned() throws IOException {
        byte[] data = {(byte) 0xFE, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF};
        // The same bytes read as 0xFFFE in two bytes and 0xFFFFFE in three; only the four-byte
        // read carries the sign, giving -2.
        assertEquals(0xFFFE, PacketBuffer.readUnsigned(data, 0, 2));
        assertEquals(0xFFFFFE, PacketBuffer.readUnsigned(data, 0, 3));
        assertEquals(-2, PacketBuffer.readUnsigned(data, 0, 4));
        assertEquals(-2, PacketBuffer.readIntFrom(new ByteArrayInputStream(data), 4));
        byte[] out = new byte[3];
        PacketBuffer.writeIntTo(0x123456, out, 0, 3);
        assertArrayEquals(new byte[] {0x56, 0x34, 0x12}, out);
    }

    @Test
    public void emptyOrMissingStringsReadAsNull() throws IOException {
        PacketBuffer packet = new PacketBuffer(16);
        PacketBuffer.writeString(packet, null);
        PacketBuffer.writeString(packet, "");
        PacketBuffer.writeString(packet, "股票");
        byte[] data = packet.toByteArray();
        assertArrayEquals(new byte[] {0, 0, 0, 0, 2, 0, (byte) 0xA1, (byte) 0x80, 0x68, 0x79}, data);
        // A zero count reads back as null, not "". The next string starts at offset 4, after the
        // two empty ones.
        assertNull(PacketBuffer.readString(data, 0));
        assertEquals("股票", PacketBuffer.readString(data, 4));
        // Null also comes back when the 2-byte count cannot be read, or when the count, 5 here,
        // runs past the data.
        assertNull(PacketBuffer.readString(data, data.length - 1));
        assertNull(PacketBuffer.readString(new byte[] {5, 0, 'a', 0}, 0));
        ByteArrayInputStream in = new ByteArrayInputStream(data);
        assertNull(PacketBuffer.readString(in));
        assertNull(PacketBuffer.readString(in));
        assertEquals("股票", PacketBuffer.readString(in));
    }

    @Test(expected = IOException.class)
    public void readingPastTheEndOfAStreamFails() throws IOException {
        PacketBuffer.readIntFrom(new ByteArrayInputStream(new byte[] {1}), 2);
    }

    @Test
    public void storeKeepsOneRecordAndAMissingStoreFallsBackToTheJarResource() {
        // Bytes 2 and 3 are saved, then replaced by the second save, so only one record remains.
        PacketBuffer.saveToStore("t", new byte[] {1, 2, 3}, 1, 2);
        PacketBuffer.saveToStore("t", new byte[] {9}, 0, 1);
        assertArrayEquals(new byte[] {9}, PacketBuffer.loadFromStore("t"));
        assertTrue(PacketBuffer.hasStore("t"));
        PacketBuffer.deleteStores("t");
        assertFalse(PacketBuffer.hasStore("t"));
        assertNull(PacketBuffer.loadFromStore("t"));
        // With no store of that name, loadFromStore falls back to the jar resource; "t" has
        // neither, so it gives null.
        assertTrue(new String(PacketBuffer.loadFromStore("device.ini")).startsWith("<cellcount>"));
    }
}
