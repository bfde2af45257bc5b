/*
 * Two-key triple DES applied in place to whole 8-byte blocks. The 16-byte key is copied when set
 * and expanded on each call to K1|K2|K1.
 */
package app;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 双密钥三重 DES（K1|K2|K1，ECB，无填充），原地加解密整 8 字节块，末尾不足一块的字节不变
 */
public final class DesCipher {
    private byte[] key;

    public DesCipher(byte[] key) {
        setKey(key);
    }

    public final void setKey(byte[] key) {
        this.key = new byte[16];
        // Only the first 16 bytes are kept, and a shorter array throws.
        System.arraycopy(key, 0, this.key, 0, 16);
    }

    public final byte[] getKey() {
        return key;
    }

    public final void process(byte[] data, int offset, int length, boolean encrypt) {
        byte[] k = new byte[24];
        System.arraycopy(key, 0, k, 0, 16);
        System.arraycopy(key, 0, k, 16, 8);
        try {
            Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
            cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(k, "DESede"));
            // The length is rounded down to whole blocks: a length of 20 processes 16 bytes and
            // leaves the last 4 as they were.
            cipher.doFinal(data, offset, length - length % 8, data, offset);
        } catch (Exception e) {
            throw new RuntimeException(e.toString());
        }
    }
}
