// Stand-in for the real quote server: little-endian packet writer/reader, packed decimals and the two ciphers.
package standin;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.RSAPrivateKeySpec;
import java.util.Arrays;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

final class Wire {
    private Wire() {
    }

    /** Little-endian packet writer (the client's PacketBuffer formats). */
    static final class Out extends ByteArrayOutputStream {
        Out u8(int v) {
            write(v);
            return this;
        }

        Out u16(int v) {
            write(v);
            write(v >> 8);
            return this;
        }

        Out i32(int v) {
            u16(v);
            return u16(v >> 16);
        }

        /** [u16 count of UTF-16 chars][chars LE]; null and "" write count 0. */
        Out str(String s) {
            if (s == null) {
                return u16(0);
            }
            u16(s.length());
            return chars(s);
        }

        Out chars(String s) {
            byte[] b = s.getBytes(StandardCharsets.UTF_16LE);
            write(b, 0, b.length);
            return this;
        }

        Out raw(byte[] b) {
            write(b, 0, b.length);
            return this;
        }

        /** Fixed-width text cell: width bytes = width/2 chars, padded with spaces. */
        Out cell(String s, int width) {
            StringBuilder sb = new StringBuilder(s == null ? "" : s);
            sb.setLength(Math.min(sb.length(), width / 2));
            while (sb.length() < width / 2) {
                sb.append(' ');
            }
            return chars(sb.toString());
        }

        void put16(int off, int v) {
            buf[off] = (byte) v;
            buf[off + 1] = (byte) (v >> 8);
        }
    }

    /** Little-endian reader over a byte array. */
    static final class In {
        final byte[] b;
        int p;

        In(byte[] b, int p) {
            this.b = b;
            this.p = p;
        }

        int u8() {
            return b[p++] & 0xff;
        }

        int u16() {
            return u8() | (u8() << 8);
        }

        int i32() {
            return u16() | (u16() << 16);
        }

        String str() {
            int n = p + 2 <= b.length ? u16() : 0;
            if (n == 0 || p + 2 * n > b.length) {
                return null;
            }
            String s = new String(b, p, 2 * n, StandardCharsets.UTF_16LE);
            p += 2 * n;
            return s;
        }
    }

    /**
     * Packed decimal as TextUtil.unpackValue/formatPacked read it: the value is scaled/10^decimals.
     * bit31 = divide, bits 28-30 = exponent, bit27 = sign, bits 0-26 = mantissa.
     */
    static int packed(long scaled, int decimals) {
        long m = Math.abs(scaled);
        int e = decimals;
        while (m > 0x7FFFFFF || e > 7) {
            m = (m + 5) / 10;
            e--;
        }
        int fx = e > 0 ? 0x80000000 | (e << 28) : (-e) << 28;
        fx |= (int) m;
        return scaled < 0 ? fx | 0x8000000 : fx;
    }

    /** DESede K1K2K1, ECB, no padding, in place over the whole 8-byte blocks of [off, off+len). */
    static void des(byte[] key16, byte[] buf, int off, int len, boolean encrypt) {
        int n = len & ~7;
        if (n <= 0) {
            return;
        }
        try {
            byte[] k = Arrays.copyOf(key16, 24);
            System.arraycopy(key16, 0, k, 16, 8);
            Cipher c = Cipher.getInstance("DESede/ECB/NoPadding");
            c.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(k, "DESede"));
            byte[] out = c.doFinal(buf, off, n);
            System.arraycopy(out, 0, buf, off, n);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** PKCS#1 v1.5 private-key decryption of concatenated 64-byte blocks. */
    static byte[] rsaDecrypt(BigInteger modulus, BigInteger exponent, byte[] data, int off, int len) throws Exception {
        RSAPrivateKey key = (RSAPrivateKey) KeyFactory.getInstance("RSA").generatePrivate(new RSAPrivateKeySpec(modulus, exponent));
        Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        int block = (modulus.bitLength() + 7) / 8;
        Out out = new Out();
        for (int i = off; i + block <= off + len; i += block) {
            c.init(Cipher.DECRYPT_MODE, key);
            out.raw(c.doFinal(data, i, block));
        }
        return out.toByteArray();
    }

    /** The client's TextUtil.xorEvenBytes. */
    static byte[] xorEven(byte[] b) {
        for (int i = 0; i < b.length; i += 2) {
            b[i] ^= 0x24;
        }
        return b;
    }
}
