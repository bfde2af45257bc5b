/*
 * Runs HttpTransport against local socket servers. Each test sends a login packet and watches a
 * probe for states, payloads and failures. The tests check the posted body layout, how the session
 * id from a reply is reused or overridden, and that a non-200 status or a short body delivers
 * nothing. A final test checks that restarting the link leaves one worker thread.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

import app.PacketBuffer;

public class HttpTransportTest {

    /**
     * The 16-byte payload each server sends after the 4-byte session, which the probe must receive
     * unchanged.
     */
    private static final byte[] REPLY = {16, 0, 1, 0, 0, 0, 6, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    @BeforeClass
    public static void init() throws Exception {
        NetTestSupport.initEmulator();
    }

    /** A local HTTP server: answers each POST with {@code status} and body [session:4 LE] + REPLY; keeps the request bodies. */
    private static List<byte[]> serve(final ServerSocket server, final int status, final int session) {
        // The server thread adds bodies while the test reads them, so the list must allow
        // concurrent access.
        final List<byte[]> bodies = new CopyOnWriteArrayList<byte[]>();
        new Thread() {
            public void run() {
                try {
                    // Serves connections one after another until closing the ServerSocket makes
                    // accept throw, which ends the thread.
                    while (true) {
                        Socket socket = server.accept();
                        bodies.add(NetTestSupport.readHttpRequest(socket.getInputStream(), new StringBuilder()));
                        byte[] body = new byte[4 + REPLY.length];
                        // The session leads the body as 4 bytes written by
                        // PacketBuffer.writeIntTo.
                        PacketBuffer.writeIntTo(session, body, 0, 4);
                        System.arraycopy(REPLY, 0, body, 4, REPLY.length);
                        OutputStream out = socket.getOutputStream();
                        // Content-Length matches the 20-byte body, so the client can read the
                        // whole reply.
                        out.write(("HTTP/1.0 " + status + " X\r\nContent-Length: " + body.length + "\r\n\r\n").getBytes("ISO-8859-1"));
                        out.write(body);
                        socket.close();
                    }
                } catch (Exception e) {
                    // server closed
                }
            }
        }.start();
        return bodies;
    }

    @Test
    public void loginPacketIsPostedWithoutPrefixAndTheReplyReachesTheListener() throws Exception {
        // Port 0 lets the system choose a free port, which the server entry then names.
        ServerSocket server = new ServerSocket(0);
        List<byte[]> bodies = serve(server, 200, 0x12345680);
        NetTestSupport.Probe probe = new NetTestSupport.Probe();
        HttpTransport http = new HttpTransport(probe);
        // A server entry in the same comma form as AppContext lists, with the local port as the
        // fifth field.
        http.setServer(NetTestSupport.server("A,127.0.0.1,1,127.0.0.1," + server.getLocalPort(), 0));
        http.setDelay(5000);
        PacketBuffer login = NetTestSupport.loginPacket();
        // The packet is queued before restart starts the link, and it must still be posted.
        login.send(http);
        http.restart();

        assertTrue(probe.received.await(10, TimeUnit.SECONDS));
        byte[] sent = bodies.get(0);
        // The posted body is a 4-byte session followed by the packet without its first 13 bytes.
        // Its header then sits at offset 4.
        assertEquals(4 + login.size() - 13, sent.length);
        assertEquals(0, PacketBuffer.readUnsigned(sent, 0, 4));                   // no session yet
        assertEquals(0x70000, PacketBuffer.readUnsigned(sent, 4 + 6, 4));
        // The header's length word at offset 12 holds the body size after the 20-byte header, that
        // is size - 33.
        assertEquals(login.size() - 33, PacketBuffer.readUnsigned(sent, 4 + 12, 4));
        assertArrayEquals(REPLY, probe.payloads.get(0));
        // States 1, 2 and 3 must all be reported, in any order, around the exchange.
        assertTrue(probe.states.containsAll(java.util.Arrays.asList(1, 2, 3)));

        NetTestSupport.loginPacket().send(http);                                  // the reply's session is kept
        // Polls for up to 5 seconds (100 × 50 ms) until the second request arrives.
        for (int i = 0; i < 100 && bodies.size() < 2; i++) {
            Thread.sleep(50);
        }
        // The session from the first reply, 0x12345680, leads the next request.
        assertEquals(0x12345680, PacketBuffer.readUnsigned(bodies.get(1), 0, 4));
        http.setSession(0x2468);                                                // a session set is the one sent
        NetTestSupport.loginPacket().send(http);
        for (int i = 0; i < 100 && bodies.size() < 3; i++) {
            Thread.sleep(50);
        }
        assertEquals(0x2468, PacketBuffer.readUnsigned(bodies.get(2), 0, 4));
        http.close();
        server.close();
    }

    @Test
    public void aStatusOtherThan200IsAConnectFailure() throws Exception {
        ServerSocket server = new ServerSocket(0);
        // answerOnce sends a 500 header with a full 16-byte body, so only the status can cause the
        // failure.
        CountDownLatch closed = NetTestSupport.answerOnce(server, "HTTP/1.1 500 X\r\nContent-Length: 16\r\n\r\n", REPLY);
        NetTestSupport.Probe probe = new NetTestSupport.Probe();
        HttpTransport http = new HttpTransport(probe);
        http.setServer(NetTestSupport.server("A,127.0.0.1,1,127.0.0.1," + server.getLocalPort(), 0));
        http.setDelay(5000);
        NetTestSupport.loginPacket().send(http);
        http.restart();

        assertTrue(probe.failed.await(10, TimeUnit.SECONDS));
        // The failure ends with state -3, and no payload reaches the probe.
        assertEquals(Integer.valueOf(-3), probe.states.get(probe.states.size() - 1));
        assertEquals(0, probe.payloads.size());
        assertTrue("the connection is closed", closed.await(10, TimeUnit.SECONDS));
        http.close();
        server.close();
    }

    @Test
    public void aReplyEndingBeforeItsContentLengthIsNotDelivered() throws Exception {
        ServerSocket server = new ServerSocket(0);
        byte[] body = new byte[4 + REPLY.length];
        PacketBuffer.writeIntTo(0x12345680, body, 0, 4);
        System.arraycopy(REPLY, 0, body, 4, REPLY.length);
        // Content-Length claims 40 bytes but only 20 follow before the server closes.
        CountDownLatch closed = NetTestSupport.answerOnce(server, "HTTP/1.1 200 X\r\nContent-Length: 40\r\n\r\n", body);
        NetTestSupport.Probe probe = new NetTestSupport.Probe();
        HttpTransport http = new HttpTransport(probe);
        http.setServer(NetTestSupport.server("A,127.0.0.1,1,127.0.0.1," + server.getLocalPort(), 0));
        http.setDelay(5000);
        NetTestSupport.loginPacket().send(http);
        http.restart();

        assertTrue(closed.await(10, TimeUnit.SECONDS));
        // The server has closed, so the short reply has already been read, and still nothing
        // reaches the probe.
        assertEquals(0, probe.payloads.size());
        http.close();
        server.close();
    }

    /** Stopped and started again, the link keeps one worker, which serves the next request. */
    @Test
    public void stopAndStartLeaveOneWorker() throws Exception {
        ServerSocket server = new ServerSocket(0);
        serve(server, 200, 0x12345680);
        NetTestSupport.Probe probe = new NetTestSupport.Probe();
        HttpTransport http = new HttpTransport(probe);
        http.setServer(NetTestSupport.server("A,127.0.0.1,1,127.0.0.1," + server.getLocalPort(), 0));
        http.setDelay(5000);
        // Counted first, so worker threads from other tests do not count against this one.
        int before = workers();
        for (int i = 0; i < 3; i++) {
            http.restart();
            Thread.sleep(100);
            http.close();
        }
        http.restart();
        Thread.sleep(300);
        // Three restart and close cycles followed by one restart may add at most one running
        // worker.
        assertTrue(workers() <= before + 1);
        // The remaining worker must still carry a request through to the probe.
        NetTestSupport.loginPacket().send(http);
        assertTrue(probe.received.await(10, TimeUnit.SECONDS));
        http.close();
        server.close();
    }

    /**
     * Counts stack frames of HttpTransport.run over all live threads, as a count of running
     * workers.
     */
    private static int workers() {
        int n = 0;
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().equals(HttpTransport.class.getName()) && frame.getMethodName().equals("run")) {
                    n++;
                }
            }
        }
        return n;
    }
}
