package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.util.MemoryRecordStoreManager;

import app.PacketBuffer;

/** Test support for the network tests: a window-less MicroEmulator, a login packet, a listener probe, HTTP reading. */
public final class NetTestSupport {

    /** MicroEmulator's record stores (in memory) and its default device without a window; Connector needs neither. */
    public static synchronized void initEmulator() throws Exception {
        // The in-memory record store emulator is installed once per JVM; a later call keeps
        // whichever emulator is already set.
        if (MIDletBridge.getMicroEmulator() == null) {
            MIDletBridge.setMicroEmulator((MicroEmulator) stub(MicroEmulator.class, new MemoryRecordStoreManager()));
        }
        // A device already set means the display and fonts were built before, so the rest runs
        // only once.
        if (DeviceFactory.getDevice() != null) {
            return;
        }
        // Must be set before any AWT class is loaded, or a window system is still required.
        System.setProperty("java.awt.headless", "true");
        final DisplayComponent component = (DisplayComponent) stub(DisplayComponent.class, null);
        final InputMethod input = new J2SEInputMethod();
        final FontManager fonts = new J2SEFontManager();
        // A one-element array because the context is built first, and the display it returns needs
        // that context to be created.
        final DeviceDisplay[] display = new DeviceDisplay[1];
        EmulatorContext context = new EmulatorContext() {
            public DisplayComponent getDisplayComponent() { return component; }
            public InputMethod getDeviceInputMethod() { return input; }
            public DeviceDisplay getDeviceDisplay() { return display[0]; }
            public FontManager getDeviceFontManager() { return fonts; }
            public InputStream getResourceAsStream(String name) { return NetTestSupport.class.getResourceAsStream(name); }
            public boolean platformRequest(String url) { return false; }
        };
        display[0] = new J2SEDeviceDisplay(context);
        DeviceFactory.setDevice(DeviceImpl.create(context, NetTestSupport.class.getClassLoader(), DeviceImpl.DEFAULT_LOCATION, J2SEDevice.class));
    }

    /**
     * A proxy of the interface that answers every call with a default: the given record store
     * manager, class-path resources, 1 for int results, false for boolean results, null for the
     * rest.
     */
    private static Object stub(Class<?> type, final Object stores) {
        return Proxy.newProxyInstance(NetTestSupport.class.getClassLoader(), new Class<?>[] {type}, new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) {
                if (method.getName().equals("getRecordStoreManager")) {
                    return stores;
                }
                if (method.getName().equals("getResourceAsStream")) {
                    return NetTestSupport.class.getResourceAsStream((String) args[0]);
                }
                if (method.getReturnType() == int.class) {
                    return 1;
                }
                return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
            }
        });
    }

    /** A login request (code 0x70000) as HexinMidlet.getLoginPacket lays it out, prefix not yet filled. */
    public static PacketBuffer loginPacket() {
        // Header widths 2+4+4+2+4+4 = 20 bytes; the code sits at offset 6, and SocketTransportTest
        // expects the field at offset 12 to hold the body length once the packet is sent.
        PacketBuffer packet = PacketBuffer.createPacket();
        PacketBuffer.writeIntTo(packet, 20, 2);
        PacketBuffer.writeIntTo(packet, 1, 4);
        PacketBuffer.writeIntTo(packet, 0x70000, 4);
        PacketBuffer.writeIntTo(packet, 0, 2);
        PacketBuffer.writeIntTo(packet, 0, 4);
        PacketBuffer.writeIntTo(packet, -1, 4);
        PacketBuffer.writeString(packet, "name=test\r\n");
        PacketBuffer.writeBytes(packet, null);
        return packet;
    }

    /** Loads {@code list} (the server-list text) into AppContext and returns its entry {@code index}. */
    public static ItemInfo server(String list, int index) throws Exception {
        AppContext.getInstance().loadData(list.getBytes("UTF-16LE"));
        return AppContext.getInstance().getItem(index);
    }

    /** Reads one HTTP request; returns its body and appends the header lines to {@code headers}. */
    public static byte[] readHttpRequest(InputStream in, StringBuilder headers) throws IOException {
        int length = 0;
        // Headers end at the first empty line; readLine drops CR, and a stream that ends at once
        // also gives an empty line.
        for (String line = readLine(in); line.length() > 0; line = readLine(in)) {
            headers.append(line).append('\n');
            if (line.toLowerCase().startsWith("content-length:")) {
                // 15 is the length of "content-length:"; without that header the body is empty.
                length = Integer.parseInt(line.substring(15).trim());
            }
        }
        byte[] body = new byte[length];
        for (int n = 0; n < length; ) {
            // read can return fewer bytes than asked, so the loop continues until the body is
            // complete.
            n += in.read(body, n, length - n);
        }
        return body;
    }

    /** Answers one request on {@code server} with {@code head} + {@code body}, then ends its side; the latch counts the client's close. */
    public static CountDownLatch answerOnce(final ServerSocket server, final String head, final byte[] body) {
        final CountDownLatch closed = new CountDownLatch(1);
        new Thread() {
            public void run() {
                try {
                    Socket socket = server.accept();
                    readHttpRequest(socket.getInputStream(), new StringBuilder());
                    // head and body in one write, so that the client finds the whole reply when it closes
                    ByteArrayOutputStream reply = new ByteArrayOutputStream();
                    // ISO-8859-1 turns each char of the head into exactly one byte.
                    reply.write(head.getBytes("ISO-8859-1"));
                    reply.write(body);
                    socket.getOutputStream().write(reply.toByteArray());
                    // Half-close: the client reaches end of stream after the reply, while this
                    // side can still see the client close.
                    socket.shutdownOutput();
                    // Waits at most 5 s for the client to close; a timeout leaves the latch at 1.
                    socket.setSoTimeout(5000);
                    // -1 means the client closed in order; a data byte instead leaves the latch at
                    // 1.
                    if (socket.getInputStream().read() == -1) {
                        closed.countDown();
                    }
                    socket.close();
                } catch (SocketTimeoutException e) {
                    // the client kept the connection open
                } catch (Exception e) {
                    // reset: the client closed the connection with the reply unread
                    closed.countDown();
                }
            }
        }.start();
        return closed;
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c != '\n' && c != -1; c = in.read()) {
            if (c != '\r') {
                line.write(c);
            }
        }
        // One byte per char, matching the encoding used for the head in answerOnce.
        return line.toString("ISO-8859-1");
    }

    /** The test's own listener of a link: records the states and the payloads it is given. */
    public static final class Probe implements ConnectionContext {
        /**
         * The link's callbacks add to these lists on another thread while the test thread reads
         * them.
         */
        public final List<Integer> states = new CopyOnWriteArrayList<Integer>();
        public final List<byte[]> payloads = new CopyOnWriteArrayList<byte[]>();
        public final CountDownLatch received = new CountDownLatch(1);
        public final CountDownLatch failed = new CountDownLatch(1);

        public void onStateChanged(TimedTask task, int state) {
            states.add(state);
            // Negative states are failures; the first one opens the latch, and later ones leave it
            // at zero.
            if (state < 0) {
                failed.countDown();
            }
        }

        public void onReceive(TimedTask task, byte[] data, int length) {
            // Only the first length bytes are kept, since data can be longer than the payload.
            payloads.add(java.util.Arrays.copyOf(data, length));
            received.countDown();
        }
    }
}
