/*
 * Builds request packets in a growable byte buffer and serves as the shared codec for
 * little-endian integers, length-prefixed UTF-16 strings and single-record stores. createPacket
 * leaves room for the 13-byte transport prefix, and callers then append a 20-byte header and a
 * body. send runs finishHeader, which encrypts the body according to the header's crypt field and
 * fills in the lengths and marker, and then hands buf and count to the transport. Stores hold one
 * record, which is read back as record 1 or else from a jar resource.
 */
package app;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.rms.RecordStore;

import unnamed.TimedTask;

/**
 * 数据包缓冲区：组织并发送请求包，兼作小端整数、UTF-16 字符串和记录存储的读写工具
 */
public final class PacketBuffer extends ByteArrayOutputStream {
    /** 传输层前缀长度：[0xFD][会话:4][长度:4][0:4] */
    private static final int PREFIX = 13;

    public PacketBuffer(int size) {
        super(size);
    }

    /**
     * 创建请求包，预留传输层前缀
     */
    public static PacketBuffer createPacket() {
        PacketBuffer packet = new PacketBuffer(256);
        // Moving count past the prefix makes the first write land at offset 13, and finishHeader
        // fills the skipped bytes later.
        packet.count = PREFIX;
        return packet;
    }

    /**
     * Returns the live backing array, which is usually longer than the data, so only the first
     * size() bytes are meaningful.
     */
    public final byte[] getBuffer() {
        return buf;
    }

    public final void save(String name) {
        // Saving starts at offset 0, so the prefix bytes are stored too.
        saveToStore(name, buf, 0, count);
    }

    public final void send(TimedTask transport) {
        // finishHeader encrypts the body in place, so each packet should go through send only
        // once.
        finishHeader(true);
        transport.send(buf, count);
    }

    public final void sendTo(TimedTask transport) {
        send(transport);
    }

    /**
     * 按包头的加密位加密包体，回填包体长度和传输层前缀
     *
     * @param encrypt 是否加密包体
     */
    public final void finishHeader(boolean encrypt) {
        // The body starts after the 13-byte prefix and the 20-byte header, at offset 33.
        int body = PREFIX + 20;
        // The crypt mode comes from the 4-byte header field at offset 19, masked with CRYPT_MASK.
        int crypt = readUnsigned(buf, PREFIX + 6, 4) & HexinMidlet.CRYPT_MASK;
        if (encrypt && crypt == HexinMidlet.CRYPT_DES) {
            // DES works in place and leaves any tail shorter than 8 bytes unencrypted.
            HexinMidlet.GetMidlet().m_pDes.process(buf, body, count - body, true);
        } else if (encrypt && crypt == HexinMidlet.CRYPT_RSA) {
            byte[] data = HexinMidlet.GetMidlet().RSAPublicEncrypt(buf, body, count - body);
            // RSA output can differ in length, so the body is cut back to offset 33 and replaced.
            count = body;
            write(data, 0, data.length);
        }
        // For example, count 53 writes body length 20 at offset 25 and 40, the size after the
        // prefix, at offset 5.
        writeIntTo(count - body, buf, PREFIX + 12, 4);
        buf[0] = (byte) 0xFD;
        writeIntTo(count - PREFIX, buf, 5, 4);
    }

    // 小端整数
    public static int readUnsigned(byte[] data, int offset, int n) {
        int value = 0;
        for (int i = n - 1; i >= 0; i--) {
            // Walks from the highest byte down: bytes 34 12 with n 2 give 0x1234, and n 4 with the
            // top bit set gives a negative int.
            value = (value << 8) | (data[offset + i] & 0xFF);
        }
        return value;
    }

    public static int readIntFrom(InputStream in, int n) throws IOException {
        int value = 0;
        for (int i = 0; i < n; i++) {
            int b = in.read();
            if (b < 0) {
                // Short input ends with an IOException instead of a partial value.
                throw new IOException("EOF");
            }
            value |= b << (i << 3);
        }
        return value;
    }

    public static void writeIntTo(OutputStream out, int value, int n) {
        // Any IOException is caught here, so this method declares none.
        try {
            for (int i = 0; i < n; i++) {
                // OutputStream.write keeps only the low 8 bits, so the bytes are emitted lowest
                // first.
                out.write(value >> (i << 3));
            }
        } catch (IOException e) {
        }
    }

    public static void writeIntTo(int value, byte[] data, int offset, int n) {
        for (int i = 0; i < n; i++) {
            data[offset + i] = (byte) (value >> (i << 3));
        }
    }

    // UTF-16LE 字符串，前缀为2字节字符数，0 表示 null
    public static String decodeChars(byte[] data, int offset, int nChars) {
        // A zero, negative or overrunning count yields null, so an empty string reads back as
        // null.
        if (nChars <= 0 || offset + (nChars << 1) > data.length) {
            return null;
        }
        char[] chars = new char[nChars];
        for (int i = 0; i < nChars; i++) {
            chars[i] = (char) readUnsigned(data, offset + (i << 1), 2);
        }
        return new String(chars);
    }

    public static String readString(byte[] data, int offset) {
        // Two bytes are needed for the char count, and the chars start right after it.
        return offset + 2 > data.length ? null : decodeChars(data, offset + 2, readUnsigned(data, offset, 2));
    }

    public static String readString(InputStream in) throws IOException {
        return readStringOf(in, readIntFrom(in, 2));
    }

    public static String readStringOf(InputStream in, int nChars) throws IOException {
        if (nChars <= 0) {
            return null;
        }
        char[] chars = new char[nChars];
        for (int i = 0; i < nChars; i++) {
            chars[i] = (char) readIntFrom(in, 2);
        }
        return new String(chars);
    }

    public static void writeString(OutputStream out, String s) {
        // null and the empty string both encode as a zero count.
        int length = s == null ? 0 : s.length();
        writeIntTo(out, length, 2);
        for (int i = 0; i < length; i++) {
            writeIntTo(out, s.charAt(i), 2);
        }
    }

    public static void writeBytes(OutputStream out, byte[] data) {
        int length = data == null ? 0 : data.length;
        writeIntTo(out, length, 2);
        for (int i = 0; i < length; i++) {
            // Each value is one byte, and a negative byte still writes its low 8 bits unchanged.
            writeIntTo(out, data[i], 1);
        }
    }

    public static byte[] readBytesOf(InputStream in, int n) throws IOException {
        byte[] data = new byte[n];
        // readFully throws EOFException if the stream ends before n bytes.
        new DataInputStream(in).readFully(data);
        return data;
    }

    // 记录存储：每个存储只保存一条记录
    /**
     * 读取记录存储的内容；存储不存在时读取同名的 jar 资源，都没有时返回 null
     */
    public static byte[] loadFromStore(String name) {
        try {
            RecordStore store = RecordStore.openRecordStore(name, false);
            try {
                // Record id 1 is the first record of a fresh store, where saveToStore puts its
                // only record.
                return store.getRecord(1);
            } finally {
                store.closeRecordStore();
            }
        } catch (Exception e) {
        }
        try {
            // Falls back to the jar resource whenever the store cannot be opened or read.
            InputStream in = PacketBuffer.class.getResourceAsStream("/" + name);
            if (in == null) {
                return null;
            }
            PacketBuffer out = new PacketBuffer(1024);
            int b;
            while ((b = in.read()) != -1) {
                out.write(b);
            }
            in.close();
            return out.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }

    public static void saveToStore(String name, byte[] data, int offset, int length) {
        // Deleting first gives a fresh store, whose first record receives the id 1 that
        // loadFromStore reads.
        deleteStores(name);
        try {
            RecordStore store = RecordStore.openRecordStore(name, true);
            try {
                store.addRecord(data, offset, length);
            } finally {
                store.closeRecordStore();
            }
        } catch (Exception e) {
        }
    }

    public static void deleteStores(String name) {
        try {
            RecordStore.deleteRecordStore(name);
        } catch (Exception e) {
        }
    }

    public static boolean hasStore(String name) {
        try {
            RecordStore store = RecordStore.openRecordStore(name, false);
            int count = store.getNumRecords();
            store.closeRecordStore();
            // Returns true only when the store opens and holds at least one record, and any
            // exception gives false.
            return count > 0;
        } catch (Exception e) {
            return false;
        }
    }
}
