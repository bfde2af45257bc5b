// Stand-in for the real quote server: what each request gets (login, pages of the node table, files, ticker, search).
package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.CRC32;
import standin.Market.Stock;
import standin.Menu.Node;
import standin.StandInServer.Reply;
import standin.StandInServer.Request;
import standin.StandInServer.Session;

final class Pages {
    /** Header ids of StockDataFile (see its setLongField/setStringField), already combined with their encoding bits. */
    static final int PERIOD = 0xA001, PAGE_DECIMALS = 0xA005, DATA_ID = 0xA006, AVG_LINE = 0xA008, SINGLE_CHART = 0xA007,
            TECH_LINES = 0x8009, TIMES = 0x8002, PREV_CLOSE = 0x1006, DECIMALS = 0xA201, CODE = 0x8502,
            NAME = 0x8505, TITLE = 0x0004, FACTORS = 0x0001, MARKS = 0x0002, OVERLAY = 0xA305, HIGH = 0x1008, LOW = 0x1009;
    /** Table column ids (type & 0x8FFF). */
    static final int COL_CODE = 4, COL_NAME = 55, COL_PRICE = 10, COL_CHANGE = 264, COL_PCT = 199, COL_VOL = 13, COL_AMOUNT = 19;
    static final int UP = 1, DOWN = 2, NAME_COLOR = 3, PCT = 0x20, WAN_SHOU = 0x10;
    /** Tradable shares of every stock (the K-line's 407 column), 1.5 billion. */
    static final long FLOAT_SHARES = 1500000000L;
    static final int PAGE_ROWS = 5;
    private static final String[] GRAL = {
        "早盘两市小幅高开，银行板块护盘，沪指围绕3450点窄幅震荡。",
        "午后地产股走弱，资金流向消费板块，白酒个股表现活跃。",
        "尾盘大盘企稳回升，成交量较昨日温和放大，短线关注3500点压力。"};

    final StandInServer server;
    final Menu menu;
    final Market market;
    final Trade trade;
    final Views views;
    private final Map<String, List<String[]>> texts = new LinkedHashMap<>();
    /** DES keys per passport; kept in the file -Dstandin.keys names (bin/start sets it), so that a restarted stand-in
     *  still knows the key a client has stored, as the real server does. */
    private final Map<String, byte[]> keys = new ConcurrentHashMap<>();
    private final String keyFile = System.getProperty("standin.keys");
    private final Map<String, byte[]> files = new LinkedHashMap<>();
    private final Map<String, String> versions = new LinkedHashMap<>();
    private final AtomicInteger guests = new AtomicInteger(1000);

    Pages(StandInServer server) throws IOException {
        this.server = server;
        menu = new Menu(server.data.resolve("menu.txt"));
        market = new Market(server.data);
        trade = new Trade(this, server.data.resolve("accounts.txt"));
        views = new Views(this);
        List<String[]> current = null;
        for (String line : Files.readAllLines(server.data.resolve("texts.txt"), StandardCharsets.UTF_8)) {
            if (line.startsWith("#")) {
                continue;
            } else if (line.startsWith("[") && line.endsWith("]")) {
                current = new ArrayList<>();
                texts.put(line.substring(1, line.length() - 1), current);
            } else if (current != null && (current.isEmpty() || line.equals("----"))) {
                current.add(new String[] {line.equals("----") ? null : line, ""});
            } else if (current != null) {
                line = line.replace("{port}", String.valueOf(server.port));
                String[] p = current.get(current.size() - 1);
                if (p[0] == null) {
                    p[0] = line;
                } else {
                    p[1] += (p[1].isEmpty() ? "" : "\n") + line;
                }
            }
        }
        addFile("address.txt", Wire.xorEven(serverList().getBytes(StandardCharsets.UTF_16LE)));
        for (String name : new String[] {"logoinfo.xml", "imagelist.xml", "splash.png"}) {
            addFile(name, Files.readAllBytes(server.data.resolve("files").resolve(name)));
        }
        try (DirectoryStream<Path> help = Files.newDirectoryStream(server.data.resolve("files"), "klin*.txt")) {
            for (Path p : help) { // 指标说明 texts: the client keeps klin<n>.txt in the record store "klin<n>"
                addFile(p.getFileName().toString(), Files.readAllBytes(p));
            }
        }
        StringBuilder list = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        for (String name : files.keySet()) {
            if (name.endsWith(".png")) {
                continue; // images are asked by the image list (imagelist.xml), not by the file list
            }
            list.append("<file><name>").append(name).append("</name><version>0</version><update>0</update></file>\n");
        }
        String self = crc(list.toString().getBytes(StandardCharsets.UTF_8));
        list.append("<file><name>filelist.xml</name><version>").append(self).append("</version><update>0</update></file>\n");
        files.put("filelist.xml", list.toString().getBytes(StandardCharsets.UTF_8));
        versions.put("filelist.xml", self);
        if (keyFile != null && Files.exists(Paths.get(keyFile))) {
            for (String line : Files.readAllLines(Paths.get(keyFile))) { // later lines win
                String[] f = line.split(" ");
                keys.put(new String(Base64.getDecoder().decode(f[0]), StandardCharsets.UTF_8), Base64.getDecoder().decode(f[1]));
            }
        }
    }

    private void addFile(String name, byte[] content) {
        files.put(name, content);
        versions.put(name, crc(content));
    }

    private static String crc(byte[] b) {
        CRC32 c = new CRC32();
        c.update(b);
        return Long.toString(c.getValue() % 100000 + 1);
    }

    /** The server list: this server, plus a VIP-only entry (visible=0). */
    String serverList() {
        String p = String.valueOf(server.port);
        return "演示行情,127.0.0.1," + p + ",127.0.0.1," + p + ",1,1,1\n演示行情VIP,127.0.0.1," + p + ",127.0.0.1," + p + ",1,0,0";
    }

    byte[] keyOf(Session s) {
        return s.passport == null ? null : keys.get(s.passport);
    }

    void remember(Session s) {
        if (s.passport != null && s.des != null) {
            keep(s.passport, s.des);
        }
    }

    private synchronized void keep(String passport, byte[] key) {
        keys.put(passport, key);
        if (keyFile != null) {
            String line = Base64.getEncoder().encodeToString(passport.getBytes(StandardCharsets.UTF_8)) + " "
                    + Base64.getEncoder().encodeToString(key) + "\n";
            try {
                Files.write(Paths.get(keyFile), line.getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE,
                        StandardOpenOption.APPEND);
            } catch (IOException e) {
                System.out.println("stand-in: keys not kept in " + keyFile + ": " + e);
            }
        }
    }

    // ------------------------------------------------------------------ login

    /** LOGIN: body = login text (empty when the client has a passport) + [u16 len][passport]. Reply type 6 (login). */
    void login(Session s, Request r, Wire.In b, List<Reply> out) {
        int len = b.p + 2 <= b.b.length ? b.u16() : 0;
        String passport = len > 0 ? new String(b.b, b.p, Math.min(len, b.b.length - b.p), StandardCharsets.UTF_8) : null;
        boolean full = !r.params.isEmpty() || passport == null;
        String clientVersion = full ? r.param("ResourceVersion") : field(passport, "res");
        klineCount(s, r);
        if (r.param("RealData") != null) {
            s.realData = Boolean.parseBoolean(r.param("RealData"));
        }
        boolean resource = !menu.version.equals(clientVersion);
        String issued = null;
        if (full || resource) {
            issued = "signauthver=1\nuser=guest" + guests.incrementAndGet() + "\nres=" + menu.version + "\nsid="
                    + Integer.toHexString(s.id) + "\nissued=" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + "\n";
            if (passport != null && keys.containsKey(passport)) {
                keep(issued, keys.get(passport));
            }
        }
        s.passport = issued != null ? issued : passport;
        if (s.des == null) {
            s.des = keyOf(s);
        }
        byte[] pp = issued == null ? new byte[0] : issued.getBytes(StandardCharsets.UTF_8);
        byte[] res = resource ? menu.resource() : new byte[0];
        String list = serverList();
        String[] sms = System.getProperty("standin.sms", "").split(",", 2);
        Wire.Out o = new Wire.Out().u8(sms.length == 2 ? 0x40 : 0).u16(s.random).u16(pp.length).raw(pp);
        o.str(full ? "欢迎使用股市通演示行情，数据为2010年6月18日的虚构行情。" : null);
        o.u16(res.length).raw(res).u8(0);
        if (sms.length == 2) {
            // login flag 0x40: the SMS order takes the place of the server list: [u16 0][u16 1][u16 48][number][text]
            o.u16(0).u16(1).u16(48).str(sms[0]).str(sms[1]);
        } else {
            o.u16(list.length()).chars(list);
        }
        int page = resource || r.page >= menu.nodes.size() ? 0 : r.page;
        out.add(new Reply(r.id, 6, page, o.toByteArray()));
        if (s.socket != null) {
            out.add(s.ticker = ticker());
        }
        next(s, gralNotice(), -1, out);
    }

    /** "KLINE_COUNT=-n" (login text, SETVAR): how many K-line bars the client's screen takes. */
    private static void klineCount(Session s, Request r) {
        try {
            s.sent.put("klinecount", Math.max(10, Math.abs(Integer.parseInt(r.param("KLINE_COUNT")))));
        } catch (RuntimeException e) {
            // absent or not a number: keep the default
        }
    }

    /**
     * A reply the socket gets next to an answer (the 实时解盘 count after the login, a restricted page's sample after its
     * permission text). HTTP carries one reply per request: over HTTP it waits in the session and takes the place of the
     * answer to the next request that asks nothing new (INITDATA, the ticker, a real-time refresh), with that request's id unless it is a
     * push (id < 0); one for a page (page >= 0) goes only while the client shows that page.
     */
    private static void next(Session s, Reply reply, int page, List<Reply> out) {
        if (s.socket != null) {
            out.add(reply);
        } else {
            s.next = reply;
            s.nextPage = page;
        }
    }

    private static String field(String text, String key) {
        if (text != null) {
            for (String line : text.split("\n")) {
                if (line.startsWith(key + "=")) {
                    return line.substring(key.length() + 1).trim();
                }
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ requests

    void answer(Session s, Request r, List<Reply> out) throws IOException {
        Node n = menu.get(r.target());
        Reply q = s.next;
        if (q != null && (r.code() == 0 || r.code() == 0xC0000 || r.realtime())) {
            s.next = null;
            if (s.nextPage < 0 || s.nextPage == r.page) {
                out.add(new Reply(q.id < 0 ? q.id : r.id, q.flags, q.page, q.body));
                return;
            }
        }
        switch (r.code()) {
            case 0x80000:
                files(r, out);
                return;
            case 0xC0000:
                out.add(ticker());
                return;
            case 0x20000:
                hotkey(s, r, n, out);
                return;
            case 0x30000:
                keydown(s, r, n, out);
                return;
            case 0x40000:
                if (n != null) {
                    trade.form(s, r, n, out);
                }
                return;
            case 0x10000:
                if (n == null) {
                    out.add(dialog(r, "系统信息", "没有这个页面。"));
                } else if (r.realtime() && r.param("tech") != null) {
                    tech(s, r, n, out);
                } else {
                    page(s, r, n, r.realtime(), out);
                }
                return;
            case 0xB0000:
                String update = System.getProperty("standin.update");
                String mine = r.param("AppletVersion");
                if (update != null && mine != null && !update.equals(mine)) {
                    out.add(new Reply(r.id, 8, 0xFFF0, new Wire.Out().str("软件升级").str("新版本" + update + "已发布，当前版本" + mine + "。").toByteArray()));
                    return;
                }
                out.add(new Reply(r.id, 1, 0xFFF0, new byte[0]));
                return;
            default:
                // INITDATA, SETVAR (its reply is dropped), SPEED and the rest: an empty reply
                klineCount(s, r);
                out.add(new Reply(r.id, 1, 0xFFF0, new byte[0]));
        }
    }

    /** The data of node n: by its tag in menu.txt. */
    void page(Session s, Request r, Node n, boolean realtime, List<Reply> out) throws IOException {
        String tag = n.tag;
        if (tag.startsWith("trade:")) {
            trade.command(s, r, n, out);
        } else if (tag.equals("indices") || tag.equals("rank") || tag.equals("list")) {
            out.add(table(s, r, n, realtime, 0));
        } else if (tag.startsWith("view:")) {
            out.add(views.page(s, r, n, realtime, 0));
        } else if (tag.equals("intraday")) {
            out.add(intraday(s, r, n, realtime));
        } else if (tag.equals("kline")) {
            out.add(kline(s, r, n, realtime));
        } else if (tag.equals("period")) {
            s.period = (n.flags & 0xffff) - 256;
            s.sent.remove("chart:" + n.parent.parent.index);
            out.add(kline(s, r, n.parent.parent, false));
        } else if (tag.startsWith("text:")) {
            out.add(text(s, r, n, tag.substring(5), 0));
        } else if (tag.startsWith("say:")) {
            String[] t = texts.get(tag.substring(4)).get(0);
            int sub = 16 * (1 + Arrays.asList("dlg", "tip", "sms", "http", "tel").indexOf(tag.substring(4)));
            out.add(new Reply(r.id, 1 | sub, n.index, new Wire.Out().str(t[0]).str(t[1]).toByteArray()));
        } else if (tag.equals("restricted")) {
            out.add(new Reply(r.id, 1, n.index, new Wire.Out().str(n.name + "\r\ncmd=1\r\n本栏目为收费栏目，按确定查看样本数据。")
                    .str("开通深度资料后可查看全部内容。").toByteArray()));
            // then the sample data on the current page (0xFFF0): a second reply to the same request (over HTTP it waits, see next)
            String[] sample = texts.get("sample").get(0);
            next(s, new Reply(r.id, 1, 0xFFF0, new Wire.Out().str(sample[0]).str(sample[1]).toByteArray()), n.index, out);
        } else if (tag.equals("gral")) {
            out.add(gral(r));
        } else {
            out.add(new Reply(r.id, 1, n.index, new Wire.Out().str(n.name).str("暂无数据。").toByteArray()));
        }
    }

    /** KEYDOWN: refresh, table row select (enter), paging, 信息地雷 / 实时解盘 items, recommend (好友推荐 "mobile=n1;n2;"). */
    private void keydown(Session s, Request r, Node n, List<Reply> out) throws IOException {
        String key = r.param("keydown");
        String item = r.param("item");
        if ("landmine".equals(key)) {
            out.add(landmine(s, r, item == null ? 0 : Integer.parseInt(item)));
        } else if ("gral".equals(key)) {
            out.add(gral(r));
        } else if (n == null) {
            out.add(dialog(r, "系统信息", "没有这个页面。"));
        } else if (r.realtime() || key == null || key.equals("refresh")) {
            page(s, r, n, r.realtime(), out);
        } else if (key.equals("recommend")) {
            String mobile = r.param("mobile");
            out.add(dialog(r, "好友推荐", mobile == null || mobile.isEmpty() ? "没有选择好友。"
                    : "已向" + mobile.replaceAll(";$", "").replace(";", "、") + "发送推荐短信。"));
        } else if (key.equals("enter") && r.param("row") != null) {
            List<String> rows = s.rows.get(n.index);
            int row = Integer.parseInt(r.param("row"));
            Stock st = rows != null && row >= 0 && row < rows.size() ? market.find(rows.get(row)) : null;
            if (n.tag.startsWith("trade:")) {
                trade.command(s, r, n, out);
            } else if (st == null) {
                out.add(dialog(r, "系统信息", "请选择一只股票。"));
            } else {
                out.add(open(s, r, st, "intraday"));
            }
        } else if (key.equals("pagedown") || key.equals("pageup")) {
            int step = key.equals("pagedown") ? 1 : -1;
            if (n.tag.startsWith("text:")) {
                out.add(text(s, r, n, n.tag.substring(5), s.sent.getOrDefault("text:" + n.index, 0) + step));
            } else if (n.tag.startsWith("view:")) {
                out.add(views.page(s, r, n, false, s.sent.getOrDefault("table:" + n.index, 0) + step * PAGE_ROWS));
            } else {
                out.add(table(s, r, n, false, s.sent.getOrDefault("table:" + n.index, 0) + step * PAGE_ROWS));
            }
        } else {
            page(s, r, n, false, out);
        }
    }

    /** HOTKEY: "hotkey=<code or pinyin initials>" opens the stock's intraday; 05/07 on a chart switch to K-line / intraday. */
    private void hotkey(Session s, Request r, Node n, List<Reply> out) {
        String key = r.param("hotkey");
        if (key == null) {
            key = r.params.trim();
        }
        if (("05".equals(key) || "07".equals(key)) && "stock".equals(r.param("tp"))) {
            out.add(open(s, r, s.stock != null ? s.stock : market.stocks.get(2), key.equals("05") ? "kline" : "intraday"));
            return;
        }
        Stock st = market.find(key);
        if (st == null) {
            out.add(dialog(r, "查找股票", "没有找到代码或简拼为\"" + key + "\"的股票。"));
        } else {
            out.add(open(s, r, st, "intraday"));
        }
    }

    /** The chart page (intraday or K-line node fitting a stock or an index) of stock st. */
    private Reply open(Session s, Request r, Stock st, String tag) {
        s.stock = st;
        for (Node x : menu.nodes) {
            if (x.tag.equals(tag) && ((x.flags & 0x10000) != 0) == st.index) {
                s.sent.remove("chart:" + x.index);
                return tag.equals("kline") ? kline(s, r, x, false) : intraday(s, r, x, false);
            }
        }
        return dialog(r, "系统信息", "没有图表页面。");
    }

    static Reply dialog(Request r, String title, String text) {
        return new Reply(r.id, 0x11, 0xFFF0, new Wire.Out().str(title).str(text).toByteArray());
    }

    private Reply text(Session s, Request r, Node n, String key, int index) {
        List<String[]> pages = texts.get(key);
        if (pages == null) {
            return new Reply(r.id, 1, n.index, new Wire.Out().str(n.name).str("暂无内容。").toByteArray());
        }
        index = Math.max(0, Math.min(index, pages.size() - 1));
        s.sent.put("text:" + n.index, index);
        int flags = 1 | (index > 0 ? 0x100 : 0) | (index < pages.size() - 1 ? 0x200 : 0);
        String title = pages.get(index)[0];
        if (key.equals("news")) {
            title += "\r\n\r\nx=" + GRAL.length + "\r\ntime=" + market.day + "\r\n";
        }
        return new Reply(r.id, flags, n.index, new Wire.Out().str(title).str(pages.get(index)[1]).toByteArray());
    }

    /** The 实时解盘 item the request asks for ("item=n", 1 the oldest; the newest when it names none). */
    private Reply gral(Request r) {
        String item = r.param("item");
        int i = Math.max(1, Math.min(item == null ? GRAL.length : Integer.parseInt(item), GRAL.length));
        return new Reply(r.id, 1, 0xFFD0, new Wire.Out().str("实时解盘").str(GRAL[i - 1]).toByteArray());
    }

    /** Pushed after a socket login (id -2): a tip whose title tells the 实时解盘 item count (x=) and time; the newest item. */
    private Reply gralNotice() {
        int k = market.now();
        int mt = market.stocks.get(0).mt[k];
        String title = "实时解盘\r\n\r\nx=" + GRAL.length + "\r\ntime=" + String.format("%02d:%02d", mt / 100, mt % 100) + "\r\n";
        return new Reply(-2, 0x21, 0xFFF0, new Wire.Out().str(title).str("实时解盘: " + GRAL[GRAL.length - 1]).toByteArray());
    }

    /** 信息地雷 item: the ex-rights notices and the price news of the stock, newest first. */
    private Reply landmine(Session s, Request r, int item) {
        List<String> notes = landmines(s.stock != null ? s.stock : market.stocks.get(2));
        String text = notes.get(Math.max(0, Math.min(item, notes.size() - 1))).substring(9);
        return new Reply(r.id, 1, 0xFFD1, new Wire.Out().str("信息地雷").str(text).toByteArray());
    }

    /** "yyyymmdd text" entries, newest first. */
    List<String> landmines(Stock st) {
        List<String> l = new ArrayList<>();
        for (long[] x : st.xr) {
            l.add(x[0] + " " + st.name + "除权除息：每股派现" + x[1] / 10000.0 + "元" + (x[2] > 0 ? "，每股送" + x[2] / 10000.0 + "股" : "") + "。");
        }
        List<long[]> days = st.days;
        for (int i = days.size() - 1; i > 0 && l.size() < 4; i -= 23) {
            long chg = Market.pct(days.get(i)[4], days.get(i - 1)[4]);
            l.add(days.get(i)[0] + " " + st.name + "当日" + (chg >= 0 ? "上涨" : "下跌") + fmt(Math.abs(chg) * 100, 2) + "%，成交" + days.get(i)[5] + "手。");
        }
        l.sort((a, b) -> b.compareTo(a));
        return l;
    }

    // ------------------------------------------------------------------ ticker and files

    /** The ticker (id -4): [u16 count] + count strings; also the answer to "tickerdataid=n". */
    Reply ticker() {
        int k = market.now();
        List<String> items = new ArrayList<>();
        for (Stock st : market.stocks) {
            if (st.index) {
                items.add(st.name + " " + fmt(st.price(k), 2) + " " + (st.pct(k) >= 0 ? "+" : "") + fmt(st.pct(k) * 100, 2) + "%");
            }
        }
        items.add("实时解盘: " + GRAL[Math.min(GRAL.length - 1, k / 90)]);
        Wire.Out o = new Wire.Out().u16(items.size());
        for (String i : items) {
            o.str(i);
        }
        return new Reply(-4, 1, 0xFFFF, o.toByteArray());
    }

    /** value/10^4 with d decimals. */
    static String fmt(long v, int d) {
        return String.format("%." + d + "f", v / 10000.0);
    }

    /**
     * RES "RES_FILE=a,b,\nVER=1,0,": type 7 (id 0x7fffffff) with the files this server holds in another version; an
     * empty list (a first run) gets filelist.xml and the files it lists.
     */
    private void files(Request r, List<Reply> out) {
        String[] names = valueOf(r.params, "RES_FILE").split(",");
        String[] vers = valueOf(r.params, "VER").split(",");
        List<String> send = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            String name = names[i].trim();
            if (files.containsKey(name) && !versions.get(name).equals(i < vers.length ? vers[i].trim() : "0")) {
                send.add(name);
            }
        }
        if (names.length == 1 && names[0].trim().isEmpty()) {
            // a client without a file list holds none of the files: the list first, then what it lists
            send.add("filelist.xml");
            for (String name : files.keySet()) {
                if (!name.endsWith(".png") && !name.equals("filelist.xml")) {
                    send.add(name);
                }
            }
        }
        Wire.Out o = new Wire.Out().u8(send.size());
        for (String name : send) {
            String v = versions.get(name);
            byte[] data = files.get(name);
            o.u8(3).u16(2 * name.length()).chars(name).u16(2 * v.length()).chars(v).i32(data.length).raw(data);
        }
        out.add(new Reply(0x7fffffff, 7, 0xFFF0, o.toByteArray()));
    }

    private static String valueOf(String params, String key) {
        for (String line : params.split("\r?\n")) {
            if (line.startsWith(key + "=")) {
                return line.substring(key.length() + 1);
            }
        }
        return "";
    }

    /** The pages whose real-time rows the server pushes over the socket (over HTTP the client asks for them every 15 s). */
    private static final List<String> PUSHED = Arrays.asList("indices", "rank", "list", "intraday", "kline", "view:grid", "view:split",
            "view:paged", "view:flow", "view:tabs");

    /**
     * The socket push: the real-time rows of the table or chart page the
     * session shows, as the client's real-time request would get them, with reply id -1; null when there is none.
     */
    Reply push(Session s) throws IOException {
        Node n = s.realData ? menu.get(s.page) : null;
        if (n == null || !PUSHED.contains(n.tag)) {
            return null;
        }
        Request r = new Request();
        r.id = -1;
        r.flags = 0x8010000 | n.index;
        r.page = n.index;
        r.params = "curdataid=" + dataId(stockFor(s, n), n.tag.equals("intraday") ? 8 : s.period) + "\r\n"
                + (s.sent.getOrDefault("bbd:" + n.index, 0) == 1 ? "tech=BBD\r\n" : ""); // as the client's refresh asks
        List<Reply> out = new ArrayList<>();
        page(s, r, n, true, out);
        return out.get(0);
    }

    // ------------------------------------------------------------------ tables and charts

    /** "tb" quote tables: indices, stocks by change (paged), stocks by code. */
    private Reply table(Session s, Request r, Node n, boolean realtime, int first) {
        int k = market.now();
        boolean indices = n.tag.equals("indices");
        List<Stock> all = new ArrayList<>();
        if (indices) {
            for (Stock st : market.stocks) {
                if (st.index) {
                    all.add(st);
                }
            }
        } else {
            all = market.ranked(n.tag.equals("rank"));
        }
        if (realtime) {
            first = s.sent.getOrDefault("table:" + n.index, 0);
        }
        first = Math.max(0, Math.min(first, (all.size() - 1) / PAGE_ROWS * PAGE_ROWS));
        List<Stock> shown = all.subList(first, Math.min(all.size(), first + PAGE_ROWS));
        Table t = new Table(false).col(COL_CODE, 12, "代码").col(COL_NAME, 8, "名称").col(Table.PACKED | COL_PRICE, 4, "最新")
                .col(Table.PACKED | COL_PCT, 4, "涨幅");
        if (indices) {
            t.col(Table.PACKED | COL_CHANGE, 4, "涨跌").col(Table.PACKED | COL_AMOUNT, 4, "成交额");
        } else {
            t.col(Table.PACKED | COL_VOL, 4, "成交量");
        }
        List<String> codes = new ArrayList<>();
        for (Stock st : shown) {
            int c = st.pct(k) > 0 ? UP : st.pct(k) < 0 ? DOWN : 0;
            t.text(st.code, 0).text(st.name, NAME_COLOR).num(st.price(k) / 100, 2, c).num(st.pct(k), 2, c | PCT);
            if (indices) {
                t.num((st.price(k) - st.prevClose) / 100, 2, c).num(st.amount(k), 0, 0);
            } else {
                t.num(st.lots(k) / 100, 2, WAN_SHOU);
            }
            codes.add(st.code);
        }
        s.rows.put(n.index, codes);
        s.sent.put("table:" + n.index, first);
        t.str(TITLE, n.name + " " + String.format("%02d:%02d", market.stocks.get(0).mt[k] / 100, market.stocks.get(0).mt[k] % 100))
                .field(DECIMALS, 2);
        int flags = (first > 0 ? 16 : 0) | (first + PAGE_ROWS < all.size() ? 32 : 0) | (realtime ? 0x100000 : 0);
        return new Reply(r.id, flags, n.index, t.build(n.name, 0));
    }

    Stock stockFor(Session s, Node n) {
        boolean index = (n.flags & 0x10000) != 0;
        if (s.stock == null || s.stock.index != index) {
            for (Stock st : market.stocks) {
                if (st.index == index) {
                    return st;
                }
            }
        }
        return s.stock;
    }

    private static int dataId(Stock st, int kind) {
        return (st.code.hashCode() & 0xfff) * 16 + kind;
    }

    /**
     * Intraday "cv": time, price, cumulative lots (+ lead/breadth columns for an index); real-time = the new rows only.
     * "tech=BBD" (大单净量) adds 34110 (row slot 3) the minute's big sold and 34114 (slot 4) the day's big bought - big sold
     * so far, % of the tradable shares (the client's rows have as many slots as columns).
     */
    private Reply intraday(Session s, Request r, Node n, boolean realtime) {
        Stock st = stockFor(s, n);
        int k = market.now();
        int id = dataId(st, 8);
        String key = "chart:" + n.index;
        int from = 0;
        if (realtime && s.sent.containsKey(key) && String.valueOf(id).equals(r.param("curdataid"))) {
            from = Math.max(0, Math.min(s.sent.get(key) - 1, k));
        }
        s.sent.put(key, k + 1);
        Table t = new Table(true).col(Table.INT | 1, 4, "时间").col(Table.PACKED | COL_PRICE, 4, "价格").col(Table.PACKED | COL_VOL, 4, "成交量");
        if (st.index) {
            t.col(Table.INT | 40, 4, "领先").col(Table.INT | 41, 4, "涨跌家数");
        }
        boolean bbd = "BBD".equals(r.param("tech"));
        s.sent.put("bbd:" + n.index, bbd ? 1 : 0);
        if (bbd) {
            t.col(Table.PACKED | 34110, 4, "").col(Table.PACKED | 34114, 4, "大单净量");
        }
        List<long[]> bars = bbd ? market.bars(st, 0) : null;
        long lots = st.lots(from - 1), net = 0, big = 0, bought = 0;
        for (int i = bbd ? 0 : from; i <= k; i++) {
            if (bbd) { // README-server.md "Server indicators"; the net from the open, so from the first minute
                long[] f = flow(bars, i);
                big = f[0] + f[1];
                bought = big * f[4] / f[5];
                net += 2 * bought - big;
            }
            if (i < from) {
                continue;
            }
            lots += st.mv[i];
            t.val(market.stamp(st.mt[i]), 0).num(st.mp[i] / 100, 2, 0).num(lots * 100, 0, 0);
            if (st.index) {
                t.val((st.mp[Math.max(0, i - 3)] - st.prevClose) * 10000 / st.prevClose, 0).val(Market.noise(st.code, i, 1) + 100, 0);
            }
            if (bbd) {
                t.num(big - bought, 0, 0).num(net * 100 * 10000 / FLOAT_SHARES, 4, 0);
            }
        }
        t.str(NAME, st.name).str(CODE, st.code).field(PREV_CLOSE, Wire.packed(st.prevClose / 100, 2)).field(PAGE_DECIMALS, 2)
                .field(DATA_ID, id).field(AVG_LINE, st.index ? 0 : 1).field(SINGLE_CHART, st.index ? 1 : 0).times(TIMES, Market.SESSIONS)
                .field(HIGH, Wire.packed(st.high(k) / 100, 2)).field(LOW, Wire.packed(st.low(k) / 100, 2));
        return new Reply(r.id, from > 0 ? 0x100000 : 0, n.index, t.build(null, from));
    }

    /** K-line "cv" of the session's period: date, open, high, low, close, lots (+ the ex-rights factors for day/week/month). */
    private Reply kline(Session s, Request r, Node n, boolean realtime) {
        Stock st = stockFor(s, n);
        List<long[]> bars = market.bars(st, s.period);
        int id = dataId(st, s.period);
        String key = "chart:" + n.index;
        int max = s.sent.getOrDefault("klinecount", 120);
        int from = Math.max(0, bars.size() - max);
        boolean merge = realtime && s.sent.containsKey(key) && String.valueOf(id).equals(r.param("curdataid"));
        if (merge) {
            from = Math.max(0, bars.size() - 2);
        }
        s.sent.put(key, bars.size());
        Table t = new Table(true).col(Table.INT | 1, 4, "日期").col(Table.PACKED | 7, 4, "开盘").col(Table.PACKED | 8, 4, "最高")
                .col(Table.PACKED | 9, 4, "最低").col(Table.PACKED | 11, 4, "收盘").col(Table.PACKED | COL_VOL, 4, "成交量")
                .col(Table.PACKED | 407, 4, "流通股"); // the client's row slot 6: 换手 and 大单净量 divide by it
        for (long[] b : bars.subList(from, bars.size())) {
            t.val(b[0], 0).num(b[1] / 100, 2, 0).num(b[2] / 100, 2, 0).num(b[3] / 100, 2, 0).num(b[4] / 100, 2, 0).num(b[5] * 100, 0, 0).num(st.index ? 0 : FLOAT_SHARES, 0, 0);
        }
        t.field(PERIOD, s.period).str(NAME, st.name).str(CODE, st.code).field(PREV_CLOSE, Wire.packed(st.prevClose / 100, 2))
                .field(PAGE_DECIMALS, 2).field(DATA_ID, id);
        if (s.period >= 5) {
            t.blob(MARKS, landmineDates(st));
        }
        if (s.period >= 5 && !st.xr.isEmpty()) {
            t.blob(FACTORS, factors(st));
        }
        return new Reply(r.id, merge ? 0x100000 : 0, n.index, t.build(null, 0));
    }

    /**
     * The ex-rights factors blob (StockDataFile 0x7000 id 1 format 0): part A (forward) rows date, 456 rights price,
     * 463 cash, 455 rights ratio, 454 bonus ratio; part B (backward) rows date, 802 = cash - rights price * ratio,
     * 803 = bonus + rights ratio; values packed * 10^4, one column per event.
     */
    private static byte[] factors(Stock st) {
        Wire.Out o = new Wire.Out().u16(1).u16(0);
        int[][] parts = {{1, 456, 463, 455, 454}, {1, 802, 803}};
        for (int[] part : parts) {
            o.u16(part.length).u16(st.xr.size());
            for (int field : part) {
                o.u16((field == 1 ? Table.INT : Table.PACKED) | field);
                for (long[] x : st.xr) {
                    long v = field == 1 ? x[0] : field == 463 || field == 802 ? x[1] : field == 454 || field == 803 ? x[2] : 0;
                    o.i32(field == 1 ? (int) v : Wire.packed(v, 4));
                }
            }
        }
        return o.toByteArray();
    }

    /**
     * Server-side indicators asked with "tech=CODE": a "cv" aligned by date with the chart, its values in the
     * tech-data columns (34101 -> row slot 0, 34102 -> 2, 34110 -> 3, 34114 -> 4, 32991 -> 5, which mark the
     * data as indicator data); QKX (大盘晴雨表) is an overlay (0x8305) whose slot 0 is the weather level 0 sun,
     * 1 cloud, 2 rain (an index into logoinfo's qkx colours).
     */
    private void tech(Session s, Request r, Node n, List<Reply> out) {
        Stock st = stockFor(s, n);
        String code = r.param("tech");
        boolean intraday = (n.flags & 0x60000) == 0x20000;
        if (intraday && "BBD".equals(code)) {
            out.add(intraday(s, r, n, true));
            return;
        }
        List<long[]> bars = intraday ? market.bars(st, 0) : market.bars(st, s.period);
        int from = intraday ? 0 : Math.max(0, bars.size() - s.sent.getOrDefault("klinecount", 120));
        int kind = Arrays.asList("ZLMM", "BBD", "ZJLX", "JBCJ", "DDJE", "SHSL", "QKX").indexOf(code);
        int[] slots = kind == 6 ? new int[] {COL_VOL} : kind < 2 ? new int[] {34101, 34102, 34110, 34114, 32991} : kind == 2 ? new int[] {34101, 34102} : new int[] {34101};
        Table t = new Table(true).col(Table.INT | 1, 4, "日期");
        for (int id : slots) {
            t.col((kind == 6 ? Table.INT : Table.PACKED) | id, 4, ""); // shares, yuan or counts, packed as the client unpacks them
        }
        for (int i = from; i < bars.size(); i++) { // the rules: README-server.md "Server indicators"
            long[] b = bars.get(i), f = flow(bars, i);
            long chg = i > 0 ? b[4] - bars.get(i - 1)[4] : 0, v = b[5] * 100, big = f[0] + f[1], bigBought = big * f[4] / f[5];
            t.val(b[0], 0);
            if (kind == 6) {
                t.val(chg > b[4] / 200 ? 0 : chg < -b[4] / 200 ? 2 : 1, 0);
            } else if (kind < 2) {
                t.num(bigBought, 0, 0).num(0, 0, 0).num(big - bigBought, 0, 0).num(0, 0, 0).num(2 * bigBought - big, 0, 0);
            } else if (kind == 2) {
                t.num(v * f[4] / f[5] * f[6] / 10000, 0, 0).num((v - v * f[4] / f[5]) * f[6] / 10000, 0, 0);
            } else {
                t.num(kind == 3 ? (v - big) / 5 + big / 100 : kind == 4 ? big * f[6] / 10000 : (v - big) / 500, kind == 3 ? 2 : 0, 0);
            }
        }
        t.str(NAME, kind < 0 ? "暂无" + code + "数据" : st.name).str(CODE, st.code).field(PERIOD, intraday ? 0 : s.period);
        if (kind < 0) {
            t.str(TECH_LINES, code); // 0x8009 marks a notice: the client shows only the name text in the sub chart
        }
        if (kind == 6) {
            t.field(OVERLAY, 1);
        }
        out.add(new Reply(r.id, 0, n.index, t.build(null, 0)));
    }

    /**
     * Bar i's shares by order class (README-server.md "Server indicators"), 特大单 大单 中单 小单: the cuts are 2, 1 and 1/2
     * times the mean of the 5 bars before; then the part bought, f[4] / f[5], and the typical price (high + low + close) / 3.
     */
    static long[] flow(List<long[]> bars, int i) {
        long[] b = bars.get(i);
        long prev = bars.get(Math.max(0, i - 1))[4], hi = Math.max(b[2], prev), lo = Math.min(b[3], prev), v = b[5] * 100, sum = 0;
        for (int j = Math.max(0, i - 5); j < i; j++) {
            sum += bars.get(j)[5] * 100;
        }
        long mean = i == 0 ? v : sum / Math.min(i, 5), small = Math.min(v, mean / 2), mid = Math.min(v, mean), big = Math.min(v, 2 * mean);
        return new long[] {v - big, big - mid, mid - small, small, hi > lo ? b[4] - lo : 1, hi > lo ? hi - lo : 2, (b[2] + b[3] + b[4]) / 3};
    }

    /** The 信息地雷 dates (StockDataFile 0x7000 id 5 format 0 -> extraValues), newest first. */
    private byte[] landmineDates(Stock st) {
        List<String> notes = landmines(st);
        Wire.Out o = new Wire.Out().u16(5).u16(0).u16(1).u16(notes.size()).u16(Table.INT | 1);
        for (String note : notes) {
            o.i32(Integer.parseInt(note.substring(0, 8)));
        }
        return o.toByteArray();
    }
}
