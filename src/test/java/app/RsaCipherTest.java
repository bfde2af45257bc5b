/*
 * Keys RsaCipher with a modulus cut from the bundled pubkey.png and encrypts a 60-byte body. The
 * JDK's standard RSA/ECB/PKCS1Padding cipher then decrypts it with the private key read from a
 * text file, and the result must match the body.
 */
package app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.spec.RSAPrivateKeySpec;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;

import org.junit.Test;

public class RsaCipherTest {

    @Test
    public void bodyEncryptedWithThePubkeyPngModulusDecryptsWithTheServerKey() throws Exception {
        InputStream in = getClass().getResourceAsStream("/pubkey.png");
        byte[] png = new byte[600];
        in.read(png);                                       // as HexinMidlet.GetRsa
        // Bytes 194 to 257 of the image are taken as a 64-byte modulus, so each ciphertext block
        // is 64 bytes long.
        byte[] modulus = Arrays.copyOfRange(png, 194, 258);
        RsaCipher rsa = new RsaCipher();
        rsa.init(true, new RsaKey(1, modulus), new RsaKey(new byte[] {1, 0, 1}));
        byte[] body = new byte[60];
        for (int i = 0; i < body.length; i++) {
            body[i] = (byte) i;
        }
        byte[] encrypted = rsa.encrypt(body, 0, body.length);
        // PKCS#1 v1.5 padding takes 11 bytes, so a 64-byte block carries at most 64 - 11 = 53
        // bytes of data.
        assertEquals(128, encrypted.length);                // 53 + 7 bytes -> two 64-byte blocks

        List<String> key = Files.readAllLines(Paths.get("stubs/server-data/rsa-private.txt"));
        // The second and third lines of the key file are the modulus and the private exponent in
        // hex; the assert ties that file to the image's key.
        BigInteger n = new BigInteger(key.get(1), 16);
        assertEquals(new BigInteger(1, modulus), n);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA")
                .generatePrivate(new RSAPrivateKeySpec(n, new BigInteger(key.get(2), 16))));
        ByteArrayOutputStream plain = new ByteArrayOutputStream();
        // Each 64-byte block is decrypted on its own, and the plain parts are joined in order.
        plain.write(cipher.doFinal(encrypted, 0, 64));
        plain.write(cipher.doFinal(encrypted, 64, 64));
        assertArrayEquals(body, plain.toByteArray());
    }
}
