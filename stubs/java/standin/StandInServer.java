// Stand-in for the real quote and trading server: one port on 127.0.0.1 serving the socket link (0xFD frames) and HTTP POSTs.
package standin;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class StandInServer {
    /** Per client session: the DES key, the login random, the passport/account and what the pages last sent. */
    static final class Session {
        final int id;
        byte[] des;
        int random;
        String passport, account;
        Market.Stock stock;
        int period = 5;
        /** The table or chart page the client shows (the page of the last data reply; -1 none) and its 实时数据 setting. */
        int page = -1;
        boolean realData = true;
        /** Over HTTP: the reply waiting for the client's next request, and the page it is for (-1 any; Pages.next). */
        Reply next;
        int nextPage = -1;
        /** The ticker the socket link last carried (login, then push). */
        Reply ticker;
        final Map<String, Integer> sent = new HashMap<>();
        final Map<Integer, List<String>> rows = new HashMap<>();
        OutputStream socket;

        Session(int id) {
            this.id = id;
        }
    }

    /** One reply packet: 16-byte header + body; key != null encrypts the body with DES (crypt bits 0x10000000). */
    static final class Reply {
        final int id, page;
        int flags;
        byte[] body;
        byte[] key;

        Reply(int id, int flags, int page, byte[] body) {
            this.id = id;
            this.flags = flags;
            this.page = page;
            this.body = body;
        }

        byte[] encode() {
            byte[] b = body.clone();
            if (key != null) {
                Wire.des(key, b, 0, b.length, true);
            }
            return new Wire.Out().u16(16).i32(id).i32(key != null ? flags | 0x10000000 : flags).u16(page).i32(b.length).raw(b).toByteArray();
        }
    }

    /** A decoded request: its header fields and body. */
    static final class Request {
        int id, flags, page, crypt;
        /** The header's last field: the client's StatsCollector figure (ms its previous request took, -1 none). */
        int stats = -1;
        String params = "";

        int code() {
            return flags & 0xF0000;
        }

        int target() {
            return flags & 0xFFFF;
        }

        boolean realtime() {
            return (flags & 0x8000000) != 0;
        }

        /** Value of "key=value" in the CRLF/'||'-separated params, or null. */
        String param(String key) {
            for (String p : params.split("\r\n|\n|\\|\\|")) {
                int eq = p.indexOf('=');
                if (eq > 0 && p.substring(0, eq).trim().equalsIgnoreCase(key)) {
                    return p.substring(eq + 1).trim();
                }
            }
            return null;
        }
    }

    final int port;
    final Path data;
    final Pages pages;
    private final BigInteger rsaModulus, rsaExponent;
    private final Map<Integer, Session> sessions = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    StandInServer(int port, Path data) throws IOException {
        this.port = port;
        this.data = data;
        BigInteger[] k = loadKey(data.resolve("rsa-private.txt"));
        rsaModulus = k[0];
        rsaExponent = k[1];
        pages = new Pages(this);
    }

    /**
     * stubs/server-data/rsa-private.txt: the modulus then the private exponent in hex, as bare lines after '#'
     * comments or as "modulus=<hex>" / "privateExponent=<hex>" (absent: RSA requests cannot be read).
     */
    private static BigInteger[] loadKey(Path file) throws IOException {
        BigInteger[] k = new BigInteger[2];
        int next = 0;
        if (Files.exists(file)) {
            for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
                String[] kv = line.trim().split("=", 2);
                if (line.trim().isEmpty() || line.startsWith("#")) {
                    continue;
                }
                int i = kv.length == 1 ? next++ : kv[0].trim().equals("modulus") ? 0 : 1;
                k[Math.min(i, 1)] = new BigInteger(kv[kv.length - 1].trim(), 16);
            }
        }
        return k;
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(System.getProperty("standin.port", "8818"));
        Path data = Paths.get(System.getProperty("standin.data", "stubs/server-data"));
        StandInServer server = new StandInServer(port, data);
        ServerSocket listener = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        System.out.println("stand-in server on 127.0.0.1:" + port + " data " + data.toAbsolutePath());
        while (true) {
            Socket s = listener.accept();
            Thread t = new Thread(() -> server.serve(s), "client-" + s.getPort());
            t.setDaemon(true);
            t.start();
        }
    }

    private void serve(Socket sock) {
        try (Socket s = sock) {
            s.setTcpNoDelay(true);
            BufferedInputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            in.mark(1);
            int first = in.read();
            in.reset();
            if (first == 0xFD) {
                serveSocket(new DataInputStream(in), out);
            } else if (first >= 0) {
                while (serveHttp(in, out)) {
                    out.flush();
                }
            }
        } catch (EOFException e) {
            // client closed the link
        } catch (IOException e) {
            System.out.println("link closed: " + e);
        }
    }

    /** Socket link: frames [0xFD][session:4][len:4][0:4] + payload both ways; the link stays open. */
    private void serveSocket(DataInputStream in, OutputStream out) throws IOException {
        Session session = null;
        while (true) {
            byte[] prefix = new byte[13];
            in.readFully(prefix);
            Wire.In h = new Wire.In(prefix, 1);
            int sid = h.i32();
            int len = h.i32();
            if ((prefix[0] & 0xff) != 0xFD || len < 0 || len > 1 << 20) {
                throw new IOException("bad frame");
            }
            byte[] payload = new byte[len];
            in.readFully(payload);
            if (session == null) {
                session = session(sid);
                session.socket = out;
                push(session, out);
            }
            List<Reply> replies;
            synchronized (session) {
                replies = handle(session, payload);
            }
            for (Reply r : replies) {
                if (r.page < 0xFF00 && r.id != -4 && r.id != 0x7fffffff) {
                    session.page = (r.flags & 0xf) == 0 ? r.page : -1;
                }
                frame(session, r.encode());
            }
        }
    }

    /** Every standin.push seconds (15) while this link is open: the real-time rows of the page the session shows (Pages.push), and the ticker when it changed. */
    private void push(Session s, OutputStream out) {
        Thread t = new Thread(() -> {
            try {
                while (s.socket == out) {
                    Thread.sleep(Long.getLong("standin.push", 15) * 1000);
                    Reply r, ticker;
                    synchronized (s) {
                        r = pages.push(s);
                        ticker = pages.ticker();
                    }
                    if (r != null && s.socket == out) {
                        frame(s, r.encode());
                        System.out.printf("[%08x] push page=%d flags=%08x%n", s.id, r.page, r.flags);
                    }
                    if (s.ticker != null && !Arrays.equals(ticker.body, s.ticker.body) && s.socket == out) {
                        s.ticker = ticker;
                        frame(s, ticker.encode());
                        System.out.printf("[%08x] push ticker%n", s.id);
                    }
                }
            } catch (Exception e) {
                // the link is closed
            }
        }, "push-" + Integer.toHexString(s.id));
        t.setDaemon(true);
        t.start();
    }

    /** Writes one frame to a socket session (also used for pushes). */
    static void frame(Session s, byte[] payload) throws IOException {
        synchronized (s) {
            s.socket.write(new Wire.Out().u8(0xFD).i32(s.id).i32(payload.length).i32(0).raw(payload).toByteArray());
            s.socket.flush();
        }
    }

    /** One HTTP request (POST on any path, also proxy-style absolute URLs): body [session:4][packet], reply [session:4][payload]. */
    private boolean serveHttp(InputStream in, OutputStream out) throws IOException {
        String request = line(in);
        if (request == null) {
            return false;
        }
        Map<String, String> headers = new HashMap<>();
        for (String l = line(in); l != null && !l.isEmpty(); l = line(in)) {
            int c = l.indexOf(':');
            if (c > 0) {
                headers.put(l.substring(0, c).trim().toLowerCase(Locale.ROOT), l.substring(c + 1).trim());
            }
        }
        byte[] body = readBody(in, headers);
        boolean close = "close".equalsIgnoreCase(headers.get("connection"));
        if (!request.startsWith("POST ")) {
            byte[] t = "stand-in quote server: POST [session:4][packet]\n".getBytes(StandardCharsets.US_ASCII);
            respond(out, "text/plain", t, close);
            return !close;
        }
        Wire.Out reply = new Wire.Out();
        if (body.length < 4) {
            reply.i32(0);
        } else {
            Session s = session(new Wire.In(body, 0).i32());
            reply.i32(s.id);
            byte[] packet = new byte[body.length - 4];
            System.arraycopy(body, 4, packet, 0, packet.length);
            List<Reply> replies = handle(s, packet);
            if (!replies.isEmpty()) {
                reply.raw(replies.get(0).encode());
            }
        }
        respond(out, "application/octet-stream", reply.toByteArray(), close);
        return !close;
    }

    private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
            for (int n = Integer.parseInt(line(in).split(";")[0].trim(), 16); n > 0; n = Integer.parseInt(line(in).split(";")[0].trim(), 16)) {
                b.write(readN(in, n));
                line(in);
            }
            line(in);
            return b.toByteArray();
        }
        String len = headers.get("content-length");
        return len == null ? new byte[0] : readN(in, Integer.parseInt(len));
    }

    private static byte[] readN(InputStream in, int n) throws IOException {
        byte[] b = new byte[n];
        new DataInputStream(in).readFully(b);
        return b;
    }

    private static void respond(OutputStream out, String type, byte[] body, boolean close) throws IOException {
        String head = "HTTP/1.1 200 OK\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length
                + "\r\nConnection: " + (close ? "close" : "keep-alive") + "\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.US_ASCII));
        out.write(body);
    }

    private static String line(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        int c;
        while ((c = in.read()) >= 0 && c != '\n') {
            if (c != '\r') {
                sb.append((char) c);
            }
        }
        return c < 0 && sb.length() == 0 ? null : sb.toString();
    }

    /** Session 0 (or the speed-test marker 128) starts a new session; an unknown id with bit 0x80 is adopted. */
    private synchronized Session session(int id) {
        Session s = sessions.get(id);
        if (s == null) {
            if (id == 0 || id == 128 || (id & 0x80) == 0 || id == -1) {
                do {
                    id = random.nextInt() | 0x80;
                } while (id == -1 || sessions.containsKey(id));
            }
            s = new Session(id);
            s.random = random.nextInt(0x10000);
            sessions.put(id, s);
        }
        return s;
    }

    /** Decodes (and decrypts) one request packet, then lets the pages answer it. */
    List<Reply> handle(Session s, byte[] pkt) {
        List<Reply> out = new ArrayList<>();
        Request r = new Request();
        try {
            Wire.In in = new Wire.In(pkt, 0);
            int hdr = in.u16();
            r.id = in.i32();
            r.flags = in.i32();
            r.page = in.u16();
            int len = in.i32();
            r.stats = hdr >= 20 ? in.i32() : -1;
            in.p = hdr;
            len = Math.min(len <= 0 ? pkt.length - hdr : len, pkt.length - hdr);
            r.crypt = r.flags & 0xF0000000;
            byte[] body = new byte[len];
            System.arraycopy(pkt, hdr, body, 0, len);
            Wire.In b = new Wire.In(body, 0);
            if (r.crypt == 0x20000000) {
                if (rsaModulus == null) {
                    throw new IOException("no rsa-private.txt");
                }
                b = new Wire.In(Wire.rsaDecrypt(rsaModulus, rsaExponent, body, 0, body.length), 0);
                b.u16();
                byte[] key = new byte[16];
                random.nextBytes(key);
                byte[] sent = key.clone();
                Wire.des(new byte[16], sent, 0, 16, true);
                s.des = key;
                pages.remember(s);
                log(s, r, "RSA request: new DES key");
                out.add(new Reply(r.id, 0x10000004, r.page, sent));
                return out;
            } else if (r.crypt == 0x10000000) {
                if (s.des == null) {
                    s.des = pages.keyOf(s);
                }
                boolean ok = s.des != null;
                if (ok) {
                    Wire.des(s.des, body, 0, body.length, false);
                    int id = b.u16();
                    b.u16();
                    ok = id == (r.id & 0xFFFF) && b.u16() == (r.flags & 0xFFFF);
                }
                if (!ok) {
                    log(s, r, "DES request with an unknown key: client told to drop it");
                    s.des = null;
                    out.add(new Reply(r.id, 4, r.page, new byte[16]));
                    return out;
                }
            } else if (r.crypt != 0) {
                throw new IOException("crypt " + Integer.toHexString(r.crypt));
            }
            String p = b.str();
            r.params = p == null ? "" : p;
            if (r.code() == 0x70000) {
                pages.login(s, r, b, out);
            } else {
                pages.answer(s, r, out);
            }
            log(s, r, out.isEmpty() ? "no reply" : "reply flags=" + Integer.toHexString(out.get(0).flags) + " page=" + out.get(0).page);
        } catch (Exception e) {
            log(s, r, "failed: " + e);
            e.printStackTrace(System.out);
            out.clear();
            out.add(new Reply(r.id, 0x11, r.page, new Wire.Out().str("系统信息").str("服务器处理出错: " + e.getMessage()).toByteArray()));
        }
        if (r.crypt == 0x10000000 && s.des != null) {
            for (Reply x : out) {
                if ((x.flags & 0xf) != 4 && x.key == null) {
                    x.key = s.des;
                }
            }
        }
        return out;
    }

    private static void log(Session s, Request r, String what) {
        System.out.printf("[%08x] id=%d flags=%08x page=%d stats=%d %s | %s%n", s.id, r.id, r.flags, r.page, r.stats,
                r.params.replace("\r\n", "\\n").replace("\n", "\\n"), what);
    }
}
