/*
 * Checks DesCipher in two ways. A 16-byte key with equal halves must act as single DES on a known
 * block, leaving bytes past the last full 8-byte block unchanged. Encrypting and then decrypting a
 * range must restore it in place.
 */
package app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.math.BigInteger;
import java.util.Arrays;

import org.junit.Test;

public class DesCipherTest {

    @Test
    public void equalKeyHalvesGiveSingleDesAndTheTrailingBytesStay() {
        // The leading byte 0x01 is positive, so BigInteger gives exactly 16 key bytes with no sign
        // byte.
        byte[] key = new BigInteger("0123456789ABCDEF0123456789ABCDEF", 16).toByteArray();
        byte[] data = "Now is t!".getBytes();
        new DesCipher(key).process(data, 0, data.length, true);
        assertArrayEquals(new BigInteger("3FA40E8A984D4815", 16).toByteArray(), Arrays.copyOf(data, 8));
        assertEquals('!', data[8]);
    }

    @Test
    public void bodyRoundTripsInPlace() {
        DesCipher des = new DesCipher("0123456789abcdef".getBytes());
        byte[] data = "hdHello, trading world".getBytes();
        byte[] plain = data.clone();
        // Offset 2 skips two bytes, leaving 20: two full blocks plus 4 trailing bytes, and the
        // round trip must still restore all of them.
        des.process(data, 2, data.length - 2, true);
        assertFalse(Arrays.equals(plain, data));
        des.process(data, 2, data.length - 2, false);
        assertArrayEquals(plain, data);
    }
}
