/*
 * Checks TextUtil's byte and number helpers in isolation: decoding config.ini the way
 * AppConfig.loadConfig does, unpacking and formatting packed decimals, and fixed-point formatting,
 * parsing and text wrapping.
 */
package app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

public class TextUtilTest {

    @Test
    public void configIniIsUtf16LeWithBomAndItsEvenBytesXored() throws Exception {
        byte[] data = "\uFEFF# c\r\nblocksocket=2\nnet=1".getBytes("UTF-16LE");
        for (int i = 0; i < data.length; i += 2) {
            // Only even indices, the low bytes of UTF-16LE, are XORed, and xorEvenBytes must undo
            // exactly that.
            data[i] ^= 0x24;
        }
        TextUtil.xorEvenBytes(data);                    // as AppConfig.loadConfig decodes /config.ini
        StringBuffer line = new StringBuffer();
        Vector lines = new Vector();
        // Reading starts at 2 to skip the byte-order mark. readLine returns the offset past each
        // line, and both \r\n and \n end a line.
        for (int offset = 2; offset < data.length; ) {
            offset = TextUtil.readLine(line, data, offset, data.length);
            lines.addElement(line.toString());
        }
        assertEquals(Arrays.asList("# c", "blocksocket=2", "net=1"), lines);
    }

    @Test
    public void packedDecimalsCarryExponentAndSignBits() {
        // unpackValue gives four decimal places as whole units: 12.34 becomes 123400, and 5 * 10 =
        // 50 becomes 500000.
        assertEquals(123400L, TextUtil.unpackValue(0xA00004D2, 4));   // 12.34: bit31 = divide, e = 2
        assertEquals(-123400L, TextUtil.unpackValue(0xA80004D2, 4));  // bit27 = negative
        assertEquals(500000L, TextUtil.unpackValue(0x10000005, 4));   // 5 * 10^1
        assertEquals(0L, TextUtil.unpackValue(-1, 4));
        assertEquals("12.34", TextUtil.formatPacked(0xA00004D2, null).toString());
        assertEquals("-12.34", TextUtil.formatPacked(0xA80004D2, null).toString());
        assertEquals("50", TextUtil.formatPacked(0x10000005, null).toString());
    }

    @Test
    public void fixedPointRoundsIntoTheWholePadsAndParses() {
        // 9950 with four decimals is 0.995, which rounds to two places as 1.00; 19999 is 1.9999
        // and carries into the whole part as 2.00.
        assertEquals("1.00", TextUtil.formatFixed(9950, 4, 2));
        assertEquals("2.00", TextUtil.formatFixed(19999, 4, 2));
        assertEquals("12.3400", TextUtil.formatFixed(1234, 2, 4));
        assertEquals(12500L, TextUtil.parseFixed("1.25"));
        assertEquals(0L, TextUtil.parseFixed("1.2.3"));                 // a parse error gives 0
        assertArrayEquals(new String[] {""}, TextUtil.wrapText(null, null, 100));   // no text: one empty line
    }
}
