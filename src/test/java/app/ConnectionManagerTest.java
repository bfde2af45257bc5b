/*
 * Runs ConnectionManager against local ServerSockets that act as each server's socket, HTTP and
 * WAP proxy routes and log every connection they get. The tests check four things: the fallback
 * order, that racing links stop after the last server, that a 500 reply closes a synchronous HTTP
 * send, and that the first link to answer becomes the connection.
 */
package app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.HttpTransport;
import unnamed.NetTestSupport;

/**
 * ConnectionManager with a real HexinMidlet (its UI made by CreateUI) whose login packet and reply handling are the
 * test's: the packet is NetTestSupport.loginPacket(), replies are only recorded.
 */
public class ConnectionManagerTest {

    /**
     * Body sent after the four-byte session by each answering endpoint; replies are compared with
     * it.
     */
    private static final byte[] REPLY = {16, 0, 1, 0, 0, 0, 6, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    private static TestMidlet midlet;

    /**
     * Returns the test login packet and keeps a copy of each reply, so a test can wait on the
     * queue.
     */
    static final class TestMidlet extends HexinMidlet {
        final LinkedBlockingQueue<byte[]> replies = new LinkedBlockingQueue<byte[]>();

        public PacketBuffer getLoginPacket(boolean flag) {
            return NetTestSupport.loginPacket();
        }

        public void OnReceive(byte[] data, int length) {
            replies.add(Arrays.copyOf(data, length));
        }
    }

    @BeforeClass
    public static void init() throws Exception {
        NetTestSupport.initEmulator();
        midlet = new TestMidlet();
        // The ui field is set by reflection, so the midlet has its screens on the emulator display
        // without going through its start-up.
        Field ui = HexinMidlet.class.getDeclaredField("ui");
        ui.setAccessible(true);
        ui.set(midlet, HexinMidlet.CreateUI(Display.getDisplay(midlet)));
    }

    /**
     * One endpoint of the test: records "kind server" for each connection it gets and answers as {@code ok} says:
     * an HTTP 200 with [session][REPLY], else a refusal (socket: closed at once, HTTP: status 500).
     */
    private static int endpoint(final String kind, final List<String> log, final boolean ok, final String... hosts)
            throws Exception {
        // Port 0 binds a free port, which the caller gets back.
        final ServerSocket server = new ServerSocket(0);
        new Thread() {
            public void run() {
                try {
                    while (true) {
                        Socket socket = server.accept();
                        InputStream in = socket.getInputStream();
                        StringBuilder headers = new StringBuilder();
                        // Socket endpoints read nothing. HTTP and proxy endpoints read the request
                        // first, so its headers can be matched.
                        if (!kind.equals("net")) {
                            NetTestSupport.readHttpRequest(in, headers);
                        }
                        String name = "?";
                        for (int i = 0; i < hosts.length; i += 2) {
                            if (kind.equals("wap") ? headers.indexOf("X-Online-Host: " + hosts[i]) >= 0 : i == 0) {
                                name = hosts[i + 1];
                            }
                        }
                        log.add(kind + " " + name);
                        OutputStream out = socket.getOutputStream();
                        // Socket endpoints and the name "drop" close without answering. Others
                        // send HTTP/1.0 with status 200 or 500 and the body [0x12345680][REPLY].
                        if (!kind.equals("net") && !name.equals("drop")) {
                            byte[] body = new byte[4 + REPLY.length];
                            PacketBuffer.writeIntTo(0x12345680, body, 0, 4);
                            System.arraycopy(REPLY, 0, body, 4, REPLY.length);
                            out.write(("HTTP/1.0 " + (ok ? 200 : 500) + " X\r\nContent-Length: " + body.length + "\r\n\r\n")
                                    .getBytes("ISO-8859-1"));
                            out.write(body);
                        }
                        socket.close();
                    }
                } catch (Exception e) {
                    // test over
                }
            }
        }.start();
        return server.getLocalPort();
    }

    /**
     * Polls for up to 200 × 50 ms = 10 s until count entries are logged, then waits 300 ms more,
     * so any extra attempt also shows in the log.
     */
    private static void await(List<String> log, int count) throws InterruptedException {
        for (int i = 0; i < 200 && log.size() < count; i++) {
            Thread.sleep(50);
        }
        Thread.sleep(300);
    }

    @Test
    public void aFailingLinkFallsBackNetHttpWapThenToTheNextServer() throws Exception {
        List<String> log = new CopyOnWriteArrayList<String>();
        int netA = endpoint("net", log, false, "", "A");
        int httpA = endpoint("http", log, false, "", "A");
        int netB = endpoint("net", log, false, "", "B");
        int httpB = endpoint("http", log, false, "", "B");
        // The proxy maps each HTTP host:port to its server name, so a WAP attempt is logged under
        // the server it was meant for.
        int proxy = endpoint("wap", log, false, "127.0.0.1:" + httpA, "A", "127.0.0.1:" + httpB, "B");
        // Two server entries, A and B, separated by ';'. Every endpoint refuses, so each route
        // fails in turn.
        NetTestSupport.server("A,127.0.0.1," + netA + ",127.0.0.1," + httpA + ";B,127.0.0.1," + netB + ",127.0.0.1," + httpB, 0);
        unnamed.AppContext.getInstance().setCurrentIndex(0);
        // The server address points at the proxy endpoint, which receives the WAP attempts.
        AppConfig.setServerAddress("127.0.0.1:" + proxy);
        AppConfig.setNetType(1);
        AppConfig.setBlockSocket(0);
        AppConfig.selectedServer = false;
        // With one link at a time, the log order is the fallback order: net, http, wap for A, then
        // the same for B.
        AppConfig.connectThreadCount = 1;

        HexinMidlet.netManager.dispatch();
        await(log, 6);
        assertEquals(Arrays.asList("net A", "http A", "wap A", "net B", "http B", "wap B"), log);
    }

    /** Two racing links (connect_thread_count=2) that no server answers: after the last server the attempts end. */
    @Test
    public void racingLinksStopAfterTheLastServer() throws Exception {
        List<String> log = new CopyOnWriteArrayList<String>();
        // Binding and then closing leaves a port that refuses connections, so the socket route
        // fails fast.
        ServerSocket refused = new ServerSocket(0);
        int net = refused.getLocalPort();
        refused.close();
        int http = endpoint("http", log, false, "", "drop");
        int proxy = endpoint("wap", log, false, "127.0.0.1:" + http, "drop");
        NetTestSupport.server("A,127.0.0.1," + net + ",127.0.0.1," + http, 0);
        unnamed.AppContext.getInstance().setCurrentIndex(0);
        AppConfig.setServerAddress("127.0.0.1:" + proxy);
        AppConfig.setNetType(1);
        AppConfig.connectThreadCount = 2;
        Field pending = ConnectionManager.class.getDeclaredField("pendingServer");
        pending.setAccessible(true);
        // pendingServer is cleared before and after, so the test starts and ends with no pending
        // server.
        pending.set(HexinMidlet.netManager, null);

        HexinMidlet.netManager.dispatch();
        // The count taken after 2 s must not change in the next second, so no new attempts follow
        // the last server.
        Thread.sleep(2000);
        int attempts = log.size();
        Thread.sleep(1000);
        pending.set(HexinMidlet.netManager, null);
        assertTrue(attempts > 0);
        assertEquals(attempts, log.size());
    }

    @Test
    public void aSynchronousSendAnswered500ClosesItsConnection() throws Exception {
        ServerSocket server = new ServerSocket(0);
        CountDownLatch closed = NetTestSupport.answerOnce(server, "HTTP/1.1 500 X\r\nContent-Length: 16\r\n\r\n", REPLY);
        HttpTransport http = new HttpTransport(new NetTestSupport.Probe());
        http.setServer(NetTestSupport.server("A,127.0.0.1,1,127.0.0.1," + server.getLocalPort(), 0));
        http.setDelay(60000);
        NetTestSupport.loginPacket().send(http);
        // The 500 status makes tryConnect return false, and the latch then shows the server saw
        // its connection close.
        assertFalse(http.tryConnect());
        assertTrue("the connection is closed", closed.await(10, TimeUnit.SECONDS));
        http.close();
        server.close();
    }

    @Test
    public void racingLinksLetTheFirstAnsweringOneBecomeTheConnection() throws Exception {
        List<String> log = new CopyOnWriteArrayList<String>();
        ServerSocket refused = new ServerSocket(0);                               // a socket that connects would win
        int net = refused.getLocalPort();
        refused.close();
        // Only the HTTP endpoint answers 200; the proxy answers 500 and the socket port refuses.
        int http = endpoint("http", log, true, "", "A");
        int proxy = endpoint("wap", log, false, "127.0.0.1:" + http, "A");
        NetTestSupport.server("A,127.0.0.1," + net + ",127.0.0.1," + http, 0);
        unnamed.AppContext.getInstance().setCurrentIndex(0);
        AppConfig.setServerAddress("127.0.0.1:" + proxy);
        AppConfig.setNetType(1);
        AppConfig.connectThreadCount = 3;

        HexinMidlet.netManager.dispatch();
        byte[] reply = midlet.replies.poll(10, TimeUnit.SECONDS);
        assertArrayEquals(REPLY, reply);
        assertTrue(HexinMidlet.netManager.getConnection() instanceof HttpTransport);
        assertEquals(2, AppConfig.getBlockSocket());
        // With three racing links, the WAP attempt is made even though HTTP wins.
        await(log, 2);
        assertTrue(log.containsAll(Arrays.asList("http A", "wap A")));
    }
}
