/*
 * Encrypts data with an RSA public key built from a modulus and exponent, using the JCE RSA cipher
 * with PKCS#1 v1.5 padding. init must run before encrypt, because it creates the cipher and sets
 * the largest plaintext chunk one block can carry. encrypt then feeds the input through doFinal
 * one chunk at a time and joins the output blocks.
 */
package app;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

/**
 * RSA 公钥加密（PKCS#1 v1.5），数据按块加密后依次拼接
 */
public final class RsaCipher {
    private Cipher cipher;

    private int blockSize;

    public final void init(boolean encrypt, RsaKey modulus, RsaKey exponent) {
        try {
            cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE,
                    KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(modulus, exponent)));
        } catch (Exception e) {
            throw new RuntimeException(e.toString());
        }
        // PKCS#1 v1.5 padding takes at least 11 bytes, so a 1024-bit modulus (128 bytes) allows
        // 117 data bytes per block.
        blockSize = (modulus.bitLength() + 7) / 8 - 11;
    }

    public final byte[] encrypt(byte[] data, int offset, int length) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // Each chunk gives one modulus-sized output block, so 300 bytes with a 117-byte chunk
            // size make 3 blocks; a length of zero gives an empty array.
            for (int i = 0; i < length; i += blockSize) {
                byte[] block = cipher.doFinal(data, offset + i, Math.min(blockSize, length - i));
                out.write(block, 0, block.length);
            }
        } catch (Exception e) {
            throw new RuntimeException(e.toString());
        }
        return out.toByteArray();
    }
}
