/*
 * Checks how a finished request is protected on the link. The private request helper builds a
 * packet the way a screen sends one, checks its 4-byte flags word in the header, and returns the
 * body. The test then decodes each body to see which protection it got. With no DES key, a command
 * to the encrypted node decrypts with the server's RSA private key. With a DES key installed, it
 * decrypts with that key. Codes 0x40001 and 0x10000 come back readable without decryption. The
 * node table and the DES key are shared static state, so both are restored at the end.
 */
package app;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.spec.RSAPrivateKeySpec;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.microedition.lcdui.Display;

import org.junit.Test;

import unnamed.NetTestSupport;

/** The rules the trade pages rest on: GetCryptType, WriteRandomData and PacketBuffer.finishHeader per the crypt bits. */
public class TradeCryptTest {

    /** A request as BaseScreen.sendRequest builds it, finished as it goes on the link; returns its body as the server reads it. */
    private static byte[] request(HexinMidlet midlet, int code, int flags) throws Exception {
        // Steps run in send order: random data first, then the control string, then finishHeader,
        // which fills the header and encodes the body, so the flags can be read only after it.
        PacketBuffer packet = midlet.GetRequestStream(code);
        midlet.WriteRandomData(packet);
        PacketBuffer.writeString(packet, "ctrlid=-1");
        packet.finishHeader(true);
        byte[] b = packet.getBuffer();
        // The header starts at byte 13, and its flags word is 4 bytes at offset 6 inside it (byte
        // 19), compared as hex so a failure shows which bits differ.
        assertEquals(Integer.toHexString(flags), Integer.toHexString(PacketBuffer.readUnsigned(b, 13 + 6, 4)));
        // The body starts 20 bytes into the header (byte 33) and runs to the packet's size, not to
        // the end of the backing buffer.
        return Arrays.copyOfRange(b, 33, packet.size());
    }

    @Test
    public void commandsToAnEncryptedNodeGoRsaWithoutADesKeyAndDesWithOneCtrlGoesPlain() throws Exception {
        NetTestSupport.initEmulator();
        HexinMidlet midlet = new HexinMidlet();
        // No UI is created by the constructor here, so one is built for the emulator display and
        // put into the private field by reflection.
        Field ui = HexinMidlet.class.getDeclaredField("ui");
        ui.setAccessible(true);
        ui.set(midlet, HexinMidlet.CreateUI(Display.getDisplay(midlet)));
        midlet.GetUI().currentPage = 0;                        // on the plain node 0
        CatalogItem[] nodes = AppConfig.nodeTable;
        // Index 0 is the plain node the current page points at; index 1 holds the node built with
        // 0x10000000.
        AppConfig.nodeTable = new CatalogItem[] {new CatalogItem(0), new CatalogItem(0x10000000)};
        try {
            midlet.ClearDesKey();
            // A fixed random value lets the decoded bodies be checked for it.
            midlet.m_nRandom = 0x4321;
            // Only the second and third lines of the key file are used, as the hex modulus and
            // private exponent.
            List<String> key = Files.readAllLines(Paths.get("stubs/server-data/rsa-private.txt"));
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA")
                    .generatePrivate(new RSAPrivateKeySpec(new BigInteger(key.get(1), 16), new BigInteger(key.get(2), 16))));
            ByteArrayInputStream in = new ByteArrayInputStream(rsa.doFinal(request(midlet, 0x10001, 0x20010001)));
            assertEquals(0x4321, PacketBuffer.readIntFrom(in, 2));
            assertEquals("ctrlid=-1", PacketBuffer.readString(in));

            byte[] des = "0123456789abcdef".getBytes();
            midlet.InitDes(des);
            // With a DES key the body carries three 2-byte ints before the string: the id, the
            // random value and the page.
            byte[] body = request(midlet, 0x10001, 0x10010001);
            // The final false argument is passed so the same DES key reverses what finishHeader
            // applied.
            new DesCipher(des).process(body, 0, body.length, false);
            in = new ByteArrayInputStream(body);
            assertEquals(midlet.m_nId, PacketBuffer.readIntFrom(in, 2));
            assertEquals(0x4321, PacketBuffer.readIntFrom(in, 2));
            assertEquals(1, PacketBuffer.readIntFrom(in, 2));  // the request code's page
            assertEquals("ctrlid=-1", PacketBuffer.readString(in));

            // For these two codes the expected flags equal the code itself, and the body parses as
            // the string with nothing before it.
            assertEquals("ctrlid=-1", PacketBuffer.readString(new ByteArrayInputStream(request(midlet, 0x40001, 0x40001))));
            assertEquals("ctrlid=-1", PacketBuffer.readString(new ByteArrayInputStream(request(midlet, 0x10000, 0x10000))));
        } finally {
            // The static node table and DES key are put back even on failure, so later tests see
            // the real configuration.
            AppConfig.nodeTable = nodes;
            midlet.ClearDesKey();
        }
    }
}
