/*
 * Tests SocketTransport against a local server thread that reads frames made of a 13-byte header
 * and a payload. The header holds the marker 0xFD, a 4-byte session at offset 1 and a 4-byte
 * payload length at offset 5. The server answers the first frame with one REPLY frame per session
 * value it is given. A NetTestSupport.Probe records the listener's states and payloads, and the
 * tests wait on its latches. The tests cover the framing of the login packet, the reuse of the
 * session, a reply frame the transport drops, and a refused connection.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

import app.PacketBuffer;

public class SocketTransportTest {

    /**
     * The payload the server sends back; the first test expects the listener to receive exactly
     * these 16 bytes.
     */
    private static final byte[] REPLY = {16, 0, 1, 0, 0, 0, 6, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    @BeforeClass
    public static void init() throws Exception {
        NetTestSupport.initEmulator();
    }

    private static void writeFrame(OutputStream out, int session, byte[] payload) throws Exception {
        // Header bytes 9 to 12 are left zero.
        byte[] frame = new byte[13 + payload.length];
        frame[0] = (byte) 0xFD;
        PacketBuffer.writeIntTo(session, frame, 1, 4);
        PacketBuffer.writeIntTo(payload.length, frame, 5, 4);
        System.arraycopy(payload, 0, frame, 13, payload.length);
        out.write(frame);
        out.flush();
    }

    /** A local socket server: keeps each frame it reads (prefix included) and answers the first with a frame per session given. */
    private static List<byte[]> serve(final ServerSocket server, final int... sessions) {
        final List<byte[]> frames = new CopyOnWriteArrayList<byte[]>();
        new Thread() {
            public void run() {
                try {
                    Socket socket = server.accept();
                    DataInputStream in = new DataInputStream(socket.getInputStream());
                    while (true) {
                        byte[] head = new byte[13];
                        in.readFully(head);
                        // The length field is read unsigned, and the stored frame keeps the
                        // header, so the assertions can check the prefix too.
                        byte[] frame = new byte[13 + PacketBuffer.readUnsigned(head, 5, 4)];
                        System.arraycopy(head, 0, frame, 0, 13);
                        in.readFully(frame, 13, frame.length - 13);
                        frames.add(frame);
                        // Replies are written only after the first frame; frames read later are
                        // only recorded.
                        for (int i = 0; frames.size() == 1 && i < sessions.length; i++) {
                            writeFrame(socket.getOutputStream(), sessions[i], REPLY);
                        }
                    }
                } catch (Exception e) {
                    // closed
                }
            }
        }.start();
        return frames;
    }

    private static SocketTransport link(NetTestSupport.Probe probe, int port) throws Exception {
        SocketTransport socket = new SocketTransport(probe, NetTestSupport.loginPacket());
        // A one-entry server list whose entry 0 points at the local server's port.
        socket.setServer(NetTestSupport.server("A,127.0.0.1," + port + ",127.0.0.1,1", 0));
        socket.setDelay(5000);
        return socket;
    }

    @Test
    public void loginPacketIsFramedAndTheReplyPayloadReachesTheListener() throws Exception {
        // Port 0 lets the system pick a free port.
        ServerSocket server = new ServerSocket(0);
        List<byte[]> frames = serve(server, 0x00ABCD80);
        NetTestSupport.Probe probe = new NetTestSupport.Probe();
        SocketTransport socket = link(probe, server.getLocalPort());
        socket.connect();

        assertTrue(probe.received.await(10, TimeUnit.SECONDS));
        byte[] sent = frames.get(0);
        assertEquals(0xFD, sent[0] & 0xFF);
        // The first frame carries session 0, because no reply has yet given the client a session.
        assertEquals(0, PacketBuffer.readUnsigned(sent, 1, 4));
        assertEquals(sent.length - 13, PacketBuffer.readUnsigned(sent, 5, 4));
        // loginPacket writes 20 at payload offset 0 and 1 at offset 2, so the code 0x70000 sits at
        // offset 6.
        assertEquals(0x70000, PacketBuffer.readUnsigned(sent, 13 + 6, 4));
        // The packet's own header takes 2 + 4 + 4 + 2 + 4 + 4 = 20 bytes. Its field at offset 12,
        // written as 0, must come out as the length after that header: sent.length - 13 - 20 =
        // sent.length - 33.
        assertEquals(sent.length - 33, PacketBuffer.readUnsigned(sent, 13 + 12, 4));
        assertArrayEquals(REPLY, probe.payloads.get(0));
        assertEquals(java.util.Arrays.asList(1, 2, 3), probe.states);

        NetTestSupport.loginPacket().send(socket);                                // later frames carry the session
        // Polls up to 100 times, 50 ms apart (about 5 s), for the second frame.
        for (int i = 0; i < 100 && frames.size() < 2; i++) {
            Thread.sleep(50);
        }
        assertEquals(0x00ABCD80, PacketBuffer.readUnsigned(frames.get(1), 1, 4));
        socket.close();
        server.close();
    }

    @Test
    public void aFrameWithoutTheSessionBitIsDroppedAndResetsTheSession() throws Exception {
        ServerSocket server = new ServerSocket(0);
        // Of the two reply frames, 0x100 has bit 0x80 clear and 0x280 has it set, as 0x00ABCD80
        // did in the test above.
        serve(server, 0x100, 0x280);
        NetTestSupport.Probe probe = new NetTestSupport.Probe();
        SocketTransport socket = link(probe, server.getLocalPort());
        socket.connect();

        assertTrue(probe.received.await(10, TimeUnit.SECONDS));
        assertEquals(java.util.Arrays.asList(1, 2, 3, 0, 3), probe.states);
        // Only one of the two replies reaches the listener as a payload.
        assertEquals(1, probe.payloads.size());
        socket.close();
        server.close();
    }

    @Test
    public void aRefusedConnectionIsAConnectFailure() throws Exception {
        // Closing the server at once leaves a port where nothing listens, so the connect is
        // refused.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        NetTestSupport.Probe probe = new NetTestSupport.Probe();
        link(probe, closed.getLocalPort()).connect();

        assertTrue(probe.failed.await(10, TimeUnit.SECONDS));
        // Only -3 is recorded; the Probe releases failed on any negative state.
        assertEquals(java.util.Arrays.asList(-3), probe.states);
    }
}
